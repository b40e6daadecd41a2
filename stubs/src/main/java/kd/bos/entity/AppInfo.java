// Stand-in for the platform's app description (stubs/ replaces the host platform).
package kd.bos.entity;

public class AppInfo {

    private String id;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
