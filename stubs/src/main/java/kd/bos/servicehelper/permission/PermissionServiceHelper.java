// Stand-in for the platform's permission service (stubs/ replaces the host platform). A user's function
// permissions are perm_grant records in the stand-in store, seeded by the host: user, app, entity, permission
// item and the org the grant holds in; a grant without an org holds in every org.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.DataStore;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** The orgs in which the user holds the item on the entity of the app (by app id). */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber,
                                                  String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : grants(userId, new QFilter("app.id", "=", appId), entityNumber, permItemId)) {
            long orgId = grant.getLong("org.id");
            if (orgId == 0L) {
                return new HasPermOrgResult(true, orgs);
            }
            orgs.add(orgId);
        }
        return new HasPermOrgResult(false, orgs);
    }

    /** Whether the user holds the item on the entity of the app (by app number), in any org. */
    public static boolean checkPermission(long userId, String appNumber, String entityNumber, String permItemId) {
        return !grants(userId, new QFilter("app.number", "=", appNumber), entityNumber, permItemId).isEmpty();
    }

    private static List<DynamicObject> grants(long userId, QFilter app, String entityNumber, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and(app).and("entity", "=", entityNumber)
                .and("permitem", "=", permItemId);
        return DataStore.load("perm_grant", filter.toArray(), null);
    }
}
