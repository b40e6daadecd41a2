// Stand-in for the platform's filter operator names (stubs/ replaces the host platform).
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";

    private QCP() {
    }
}
