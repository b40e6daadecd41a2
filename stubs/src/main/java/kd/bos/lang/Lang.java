// Stand-in for the platform's language (stubs/ replaces the host platform).
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
