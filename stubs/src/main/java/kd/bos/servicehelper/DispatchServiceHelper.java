// Stand-in for the platform's remote service dispatcher (stubs/ replaces the host platform): by cloud, app and
// service name to the stand-in service.
package kd.bos.servicehelper;

import kd.bos.standin.BizServices;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return BizServices.invoke(cloud, app, service, method, args);
    }
}
