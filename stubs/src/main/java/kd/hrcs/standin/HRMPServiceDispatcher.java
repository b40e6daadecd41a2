// Stand-in dispatch of the HR platform's remote services (stubs/ replaces the host platform): by app and service
// name to the stand-in service, which answers from the stand-in store.
package kd.hrcs.standin;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public final class HRMPServiceDispatcher {

    private static final HRCSDataPermissionService DATA_PERMISSION = new HRCSDataPermissionService();

    private HRMPServiceDispatcher() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String app, String service, String method, Object[] args) {
        if ("hrcs".equals(app) && "IHRCSDataPermissionService".equals(service)) {
            long userId = ((Number) args[0]).longValue();
            if ("getDataRule".equals(method)) {
                return DATA_PERMISSION.getDataRule(userId, (String) args[1], (String) args[2], (String) args[3],
                        (Map<String, Object>) args[4]);
            }
            if ("matchDataRule".equals(method)) {
                return DATA_PERMISSION.matchDataRule(userId, (String) args[1], (String) args[2], (String) args[3],
                        (QFilter[]) args[4], (Map<String, Object>) args[5]);
            }
        }
        throw new UnsupportedOperationException("HRMServiceHelper.invokeHRMPService " + app + "." + service + "." + method);
    }
}
