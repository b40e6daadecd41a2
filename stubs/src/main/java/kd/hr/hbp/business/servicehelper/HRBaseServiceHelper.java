// Stand-in for the HR platform's entity service helper (stubs/ replaces the host platform), bound to one entity
// and working over the stand-in store. Queries give whole records (a superset of the selected fields);
// queryOriginalCollection gives flat rows keyed by the selected names.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

/**
 * Each call goes straight to DataStore under the entity name given at construction, except count,
 * which uses its own entityName argument. SelectFields is ignored everywhere but
 * queryOriginalCollection. The filter-based single-record methods give the first match in the
 * table's insertion order, or in orderBy order when one is given, or null when nothing matches.
 */
public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(DataStore.type(entityName));
    }

    public Object[] save(DynamicObject[] objects) {
        DataStore.save(entityName, objects);
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = objects[i].getPkValue();
        }
        return ids;
    }

    public void update(DynamicObject[] objects) {
        DataStore.save(entityName, objects);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.load(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return first(DataStore.load(entityName, filter == null ? null : filter.toArray(), null));
    }

    public DynamicObject loadOne(String selectFields, Object pk) {
        return DataStore.loadById(entityName, pk);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.load(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.loadById(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return DataStore.loadById(entityName, pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return first(DataStore.load(entityName, filters, null));
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        return first(DataStore.load(entityName, filters, orderBy));
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return DataStore.queryFlat(entityName, selectFields, filters, null);
    }

    public int count(String entityName, QFilter[] filters) {
        return DataStore.load(entityName, filters, null).size();
    }


    private static DynamicObject first(List<DynamicObject> objects) {
        return objects.isEmpty() ? null : objects.get(0);
    }
}
