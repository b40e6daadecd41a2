// Stand-in for the platform's app description (stubs/ replaces the host platform).
package kd.bos.entity;

public class AppInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
