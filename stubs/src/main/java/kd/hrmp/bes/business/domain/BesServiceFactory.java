// Stand-in for the sibling app's service factory (stubs/ replaces the sibling app): one instance a class, made
// on first request.
package kd.hrmp.bes.business.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BesServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private BesServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        return SERVICES.computeIfAbsent(type, k -> {
            try {
                return k.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No service " + k.getName(), e);
            }
        });
    }
}
