// Stand-in for the HR permission app's data-permission service (stubs/ replaces the host platform). Data rules
// are perm_datarule records in the stand-in store, seeded by the host: user, app, entity, permission item and one
// condition (property, cp, value); a user's rules on one item add up (or). No rule means no restriction.
package kd.hrcs.standin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class HRCSDataPermissionService {

    /** The user's rule on the entity of the app (by number), or null when unrestricted. */
    public QFilter getDataRule(long userId, String appNumber, String entityNumber, String permItemId,
                               Map<String, Object> params) {
        return rule(userId, new QFilter("app.number", "=", appNumber), entityNumber, permItemId);
    }

    /** For each record of the entity that meets the filters, whether the user's rule (app by id) lets it through. */
    public Map<Long, Boolean> matchDataRule(long userId, String appId, String entityNumber, String permItemId,
                                            QFilter[] filters, Map<String, Object> params) {
        QFilter rule = rule(userId, new QFilter("app.id", "=", appId), entityNumber, permItemId);
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject record : DataStore.load(entityNumber, filters, null)) {
            result.put(record.getLong("id"), rule == null || rule.matches(record));
        }
        return result;
    }

    private static QFilter rule(long userId, QFilter app, String entityNumber, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and(app).and("entity", "=", entityNumber)
                .and("permitem", "=", permItemId);
        QFilter rule = null;
        for (DynamicObject row : DataStore.load("perm_datarule", filter.toArray(), null)) {
            QFilter next = new QFilter(row.getString("property"), row.getString("cp"), row.getString("value"));
            rule = rule == null ? next : rule.or(next);
        }
        return rule;
    }
}
