// Stand-in for the platform's remote service dispatcher (stubs/ replaces the host platform).
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        throw new UnsupportedOperationException("DispatchServiceHelper.invokeBizService");
    }
}
