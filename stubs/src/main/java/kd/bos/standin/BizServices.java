// Stand-in for the platform's remote service dispatch (stubs/ replaces the host platform): the stand-in service
// objects that HRMServiceHelper and DispatchServiceHelper reach, by cloud, app and service name; the method is
// called by name on the given arguments.
package kd.bos.standin;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.ai.standin.GaiService;
import kd.hrcs.standin.HRCSDataPermissionService;
import kd.sihc.soebs.business.domain.msg.EvalMsgTempService;

/**
 * Looks up the service object under "cloud/app/service" and calls the first method, in getMethods
 * order, whose name matches, whose parameter count equals the argument count and whose types
 * accept each non-null argument, with primitives checked through their wrappers. A null argument
 * array counts as no arguments, and runtime exceptions from the target pass through unchanged.
 */
public final class BizServices {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("sihc/soebs/IEvalMsgTempService", new EvalMsgTempService());
        SERVICES.put("hrmp/hrcs/IHRCSDataPermissionService", new HRCSDataPermissionService());
        SERVICES.put("ai/gai/GaiService", new GaiService());
    }

    private BizServices() {
    }

    public static Object invoke(String cloud, String app, String service, String method, Object... args) {
        Object target = SERVICES.get(cloud + "/" + app + "/" + service);
        if (target == null) {
            throw new IllegalArgumentException("No service " + cloud + "/" + app + "/" + service);
        }
        Object[] given = args == null ? new Object[0] : args;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && accepts(candidate.getParameterTypes(), given)) {
                try {
                    return candidate.invoke(target, given);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + method + " on " + service);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
