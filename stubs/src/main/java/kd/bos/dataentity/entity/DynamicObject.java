// Stand-in for the platform's data object (stubs/ replaces the host platform): a property bag whose names are
// read without regard to case. Dotted paths walk references; a reference holds the object or a bare id, and
// "x.id" reads the id either way; a bare id is loaded from the stand-in store when more is asked of it.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.DataStore;

public class DynamicObject implements Serializable {

    private DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private transient DynamicObject parent;

    public DynamicObject() {
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type != null && type.getProperty(name) != null;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String name, Object value) {
        DynamicProperty property = type == null ? null : type.getProperty(name);
        if (property != null) {
            value = property.convert(value);
        } else if ("id".equalsIgnoreCase(name) && value instanceof Number) {
            value = ((Number) value).longValue();
        }
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
        }
        values.put(name, value);
    }

    public void set(DynamicProperty property, Object value) {
        set(property.getName(), value);
    }

    public Object get(String name) {
        DynamicProperty property = type == null ? null : type.getProperty(name);
        if (property != null || values.containsKey(name)) {
            Object value = values.get(name);
            if (property != null && property.isEntry() && !(value instanceof DynamicObjectCollection)) {
                return getDynamicObjectCollection(name);
            }
            if (value instanceof Number && property != null && property.isReference()) {
                DynamicObject referenced = DataStore.loadById(property.getRefEntity(), value);
                if (referenced != null) {
                    values.put(name, referenced);
                    return referenced;
                }
            }
            return value;
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String rest = name.substring(dot + 1);
        Object value = get(name.substring(0, dot));
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get(rest);
        }
        return value instanceof Number && "id".equalsIgnoreCase(rest) ? value : null;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    public int getInt(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Integer.parseInt(((String) value).trim());
        }
        return 0;
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicProperty property = type == null ? null : type.getProperty(name);
        if (type != null && (property == null || !property.isEntry()) && value == null) {
            throw new IllegalArgumentException("No entry " + name + " on " + type.getName());
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(property == null ? null : property.getItemType(), this);
        values.put(name, rows);
        return rows;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
