// Stand-in for the platform's permission item cache (stubs/ replaces the host platform): permission items are
// perm_permitem records in the stand-in store, the item's id in "number".
package kd.bos.permission.cache.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class PermItemHelper {

    private PermItemHelper() {
    }

    /** The item's name, or null when there is no such item. */
    public static String getPermItemNameById(String permItemId) {
        List<DynamicObject> items = DataStore.load("perm_permitem", new QFilter("number", "=", permItemId).toArray(), null);
        return items.isEmpty() ? null : items.get(0).getString("name");
    }
}
