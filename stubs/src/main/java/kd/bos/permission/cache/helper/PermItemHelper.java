// Stand-in for the platform's permission item cache (stubs/ replaces the host platform).
package kd.bos.permission.cache.helper;

public class PermItemHelper {

    private PermItemHelper() {
    }

    public static String getPermItemNameById(String permItemId) {
        throw new UnsupportedOperationException("PermItemHelper.getPermItemNameById");
    }
}
