// Stand-in for the platform's type container (stubs/ replaces the host platform): one instance per class,
// created on first request. An interface p.IName stands for its implementation beside it, p.NameImpl or p.Name,
// so the interface's name and the implementation's give the same instance.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class TypesContainer {

    private static final Map<String, Object> INSTANCES = new HashMap<>();

    private TypesContainer() {
    }

    public static synchronized Object getOrRegisterSingletonInstance(String className) {
        Object instance = INSTANCES.get(className);
        if (instance != null) {
            return instance;
        }
        try {
            Class<?> type = Class.forName(className);
            if (type.isInterface()) {
                String name = type.getPackage().getName() + "." + type.getSimpleName().substring(1);
                try {
                    type = Class.forName(name + "Impl");
                } catch (ClassNotFoundException e) {
                    type = Class.forName(name);
                }
            }
            instance = INSTANCES.get(type.getName());
            if (instance == null) {
                instance = type.getDeclaredConstructor().newInstance();
                INSTANCES.put(type.getName(), instance);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no instance of " + className, e);
        }
        INSTANCES.put(className, instance);
        return instance;
    }
}
