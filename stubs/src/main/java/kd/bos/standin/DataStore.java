// Stand-in store (stubs/ replaces the host platform's database): one in-memory table an entity, names without
// regard to case; an entity whose metadata names an alias shares that entity's table. Saving keeps a deep copy
// with references as ids and gives every record and entry row a unique non-zero id; loading gives copies whose
// references are resolved from the store when read. The host seeds data through the same helpers the code uses,
// and can reset the store.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Tables are kept under the lowercased entity or alias name, and save, loadById and load are
 * synchronized on the class. Save stamps ids in place on the caller's objects and raises the
 * shared counter past any id the caller already set. It then stores a copy whose records and entry
 * rows are new objects, with references reduced to primary keys, so later edits to the caller's
 * objects do not reach the table. Load and loadById hand back fresh copies, filtered by
 * QFilter.matchesAll and sorted field by field: nulls first, numbers by value, values of the same
 * Comparable class in their natural order, and anything else by text. QueryFlat lists the entry
 * paths its columns cross and fans each record out into one row for each combination of entry
 * rows. An empty entry still gives one row with nulls, and each column is read from the deepest
 * entry it lies in.
 */
public final class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private DataStore() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Empties every table. */
    public static void reset() {
        TABLES.clear();
    }

    /** The entity's metadata, or a bare type of that name when it has none. */
    public static MainEntityType type(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        return type == null ? new MainEntityType(entity.toLowerCase(Locale.ROOT)) : type;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        MainEntityType type = type(entity);
        String name = type.getAlias() != null ? type.getAlias() : type.getName();
        return TABLES.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    /** Inserts or replaces the records, giving ids to those (and to the rows) that have none. */
    public static synchronized void save(String entity, DynamicObject[] objects) {
        Map<Long, DynamicObject> table = table(entity);
        for (DynamicObject object : objects) {
            giveIds(object);
            table.put(object.getLong("id"), copy(object, true));
        }
    }

    private static void giveIds(DynamicObject object) {
        long id = object.getLong("id");
        if (id == 0L) {
            object.set("id", newId());
        } else {
            IDS.accumulateAndGet(id, Math::max);
        }
        for (Object value : new ArrayList<>(object.getValues().values())) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    giveIds(row);
                }
            }
        }
    }

    public static synchronized DynamicObject loadById(String entity, Object pk) {
        if (!(pk instanceof Number)) {
            if (pk == null || pk.toString().trim().isEmpty()) {
                return null;
            }
            pk = Long.valueOf(pk.toString().trim());
        }
        DynamicObject stored = table(entity).get(((Number) pk).longValue());
        return stored == null ? null : copy(stored, false);
    }

    /** Copies of the records that meet every filter, in the given order ("field [asc|desc], ..."). */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            DynamicObject object = copy(stored, false);
            if (QFilter.matchesAll(object, filters)) {
                result.add(object);
            }
        }
        sort(result, orderBy);
        return result;
    }

    /** Flat rows keyed by the selected names, one per row of the entries they name; references give ids. */
    public static DynamicObjectCollection queryFlat(String entity, String selectFields, QFilter[] filters, String orderBy) {
        MainEntityType type = type(entity);
        List<String> columns = new ArrayList<>();
        for (String column : selectFields.split(",")) {
            if (!column.trim().isEmpty()) {
                columns.add(column.trim());
            }
        }
        List<String> entries = new ArrayList<>();
        for (String column : columns) {
            entryPrefixes(type, column, entries);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : load(entity, filters, null)) {
            List<Map<String, DynamicObject>> contexts = new ArrayList<>();
            Map<String, DynamicObject> start = new LinkedHashMap<>();
            start.put("", record);
            contexts.add(start);
            for (String entry : entries) {
                contexts = expand(contexts, entry);
            }
            for (Map<String, DynamicObject> context : contexts) {
                DynamicObject row = new DynamicObject();
                for (String column : columns) {
                    row.set(column, value(context, column));
                }
                rows.add(row);
            }
        }
        sort(rows, orderBy);
        return rows;
    }

    private static void entryPrefixes(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, String column, List<String> entries) {
        String[] parts = column.split("\\.");
        String prefix = "";
        for (int i = 0; i < parts.length - 1 && type != null; i++) {
            DynamicProperty property = type.getProperty(parts[i]);
            if (property == null || !property.isEntry()) {
                return;
            }
            prefix = prefix.isEmpty() ? parts[i] : prefix + "." + parts[i];
            if (!entries.contains(prefix)) {
                entries.add(prefix);
            }
            type = property.getItemType();
        }
    }

    private static List<Map<String, DynamicObject>> expand(List<Map<String, DynamicObject>> contexts, String entry) {
        int dot = entry.lastIndexOf('.');
        String parent = dot < 0 ? "" : entry.substring(0, dot);
        String name = entry.substring(dot + 1);
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        for (Map<String, DynamicObject> context : contexts) {
            DynamicObject owner = context.get(parent);
            DynamicObjectCollection entryRows = owner == null ? null : owner.getDynamicObjectCollection(name);
            if (entryRows == null || entryRows.isEmpty()) {
                Map<String, DynamicObject> next = new LinkedHashMap<>(context);
                next.put(entry, null);
                result.add(next);
                continue;
            }
            for (DynamicObject entryRow : entryRows) {
                Map<String, DynamicObject> next = new LinkedHashMap<>(context);
                next.put(entry, entryRow);
                result.add(next);
            }
        }
        return result;
    }

    private static Object value(Map<String, DynamicObject> context, String column) {
        String owner = "";
        for (String entry : context.keySet()) {
            if (!entry.isEmpty() && column.startsWith(entry + ".") && entry.length() > owner.length()) {
                owner = entry;
            }
        }
        DynamicObject row = context.get(owner);
        if (row == null) {
            return null;
        }
        Object value = row.get(owner.isEmpty() ? column : column.substring(owner.length() + 1));
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.trim().split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> next = (a, b) -> compare(a.get(field), b.get(field));
            if (desc) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** A deep copy; with idsOnly, references are kept as their ids. */
    public static DynamicObject copy(DynamicObject source, boolean idsOnly) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                for (DynamicObject row : rows) {
                    copied.add(copy(row, idsOnly));
                }
                value = copied;
            } else if (value instanceof DynamicObject) {
                value = idsOnly ? ((DynamicObject) value).getPkValue() : copy((DynamicObject) value, false);
            }
            copy.getValues().put(entry.getKey(), value);
        }
        return copy;
    }
}
