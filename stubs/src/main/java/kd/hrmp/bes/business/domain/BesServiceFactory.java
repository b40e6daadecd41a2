// Stand-in for the sibling app's service factory (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain;

public class BesServiceFactory {

    private BesServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        throw new UnsupportedOperationException("BesServiceFactory.getService");
    }
}
