// Stand-in for the platform's type container (stubs/ replaces the host platform).
package kd.bos.dataentity;

public class TypesContainer {

    private TypesContainer() {
    }

    public static Object getOrRegisterSingletonInstance(String className) {
        throw new UnsupportedOperationException("TypesContainer.getOrRegisterSingletonInstance");
    }
}
