// Stand-in for the platform's remote service dispatcher (stubs/ replaces the host platform): by cloud, app and
// service name to the stand-in service.
package kd.bos.servicehelper;

import kd.ai.standin.GaiService;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        if ("ai".equals(cloud) && "gai".equals(app) && "GaiService".equals(service)) {
            return GaiService.invoke(method, args);
        }
        throw new UnsupportedOperationException("DispatchServiceHelper.invokeBizService " + cloud + "." + app + "."
                + service + "." + method);
    }
}
