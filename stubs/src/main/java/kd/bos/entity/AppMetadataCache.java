// Stand-in for the platform's app metadata cache (stubs/ replaces the host platform).
package kd.bos.entity;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        throw new UnsupportedOperationException("AppMetadataCache.getAppInfo");
    }
}
