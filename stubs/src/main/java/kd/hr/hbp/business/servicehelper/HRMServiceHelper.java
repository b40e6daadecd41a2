// Stand-in for the HR platform's remote service helper (stubs/ replaces the host platform).
package kd.hr.hbp.business.servicehelper;

public class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return kd.bos.standin.BizServices.invoke(cloud, app, service, method, args);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object... args) {
        return kd.bos.standin.BizServices.invoke("hrmp", app, service, method, args);
    }
}
