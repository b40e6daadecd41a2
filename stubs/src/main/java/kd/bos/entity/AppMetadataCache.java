// Stand-in for the platform's app metadata cache (stubs/ replaces the host platform): apps are bos_app records
// in the stand-in store, seeded by the host; an app's id is its record id as text.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    /** The app with the given number, or null when there is none. */
    public static AppInfo getAppInfo(String appNumber) {
        List<DynamicObject> apps = DataStore.load("bos_app", new QFilter("number", "=", appNumber).toArray(), null);
        if (apps.isEmpty()) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.setId(apps.get(0).getString("id"));
        return info;
    }
}
