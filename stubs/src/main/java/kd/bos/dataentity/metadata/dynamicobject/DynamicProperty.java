// Stand-in for the platform's property metadata (stubs/ replaces the host platform).
// kind: text, long, int, decimal, boolean, date, ref, mulref or entry; refEntity names a reference's target,
// itemType holds an entry's row type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicProperty implements Serializable {

    private String name;
    private String kind = "text";
    private String refEntity;
    private DynamicObjectType itemType;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isEntry() {
        return itemType != null;
    }

    public boolean isReference() {
        return "ref".equals(kind);
    }

    /** The value as this property keeps it: numbers and ids of their kind, references as ids or objects. */
    public Object convert(Object value) {
        if (value == null || itemType != null) {
            return value;
        }
        switch (kind) {
            case "long":
            case "ref":
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                if (value instanceof String) {
                    return ((String) value).isEmpty() ? null : Long.valueOf((String) value);
                }
                return value;
            case "int":
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                return value instanceof String && !((String) value).isEmpty() ? Integer.valueOf((String) value) : value;
            case "decimal":
                if (value instanceof java.math.BigDecimal) {
                    return value;
                }
                if (value instanceof Number || value instanceof String) {
                    String text = value.toString();
                    return text.isEmpty() ? null : new java.math.BigDecimal(text);
                }
                return value;
            case "boolean":
                return value instanceof String ? Boolean.valueOf((String) value) : value;
            default:
                return value;
        }
    }
}
