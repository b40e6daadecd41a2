// Stand-in for the platform's data type (stubs/ replaces the host platform): a named set of properties,
// looked up without regard to case. An entry's row type is named after the entry.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DynamicObjectType implements Serializable {

    private String name;
    private Map<String, DynamicProperty> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private List<DynamicProperty> ordered = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String name) {
        return name == null ? null : properties.get(name);
    }

    public List<DynamicProperty> getProperties() {
        return ordered;
    }

    public void addProperty(DynamicProperty property) {
        DynamicProperty old = properties.put(property.getName(), property);
        if (old != null) {
            ordered.remove(old);
        }
        ordered.add(property);
    }

    /** The entry, at any depth, that holds the field, or null. */
    public DynamicProperty findEntryOf(String field) {
        for (DynamicProperty property : ordered) {
            if (property.isEntry()) {
                DynamicObjectType item = property.getItemType();
                if (item.getProperty(field) != null) {
                    return property;
                }
                DynamicProperty deeper = item.findEntryOf(field);
                if (deeper != null) {
                    return deeper;
                }
            }
        }
        return null;
    }

    /** The entry property, at any depth, named so, or null. */
    public DynamicProperty findEntry(String entryName) {
        for (DynamicProperty property : ordered) {
            if (property.isEntry()) {
                if (property.getName().equalsIgnoreCase(entryName)) {
                    return property;
                }
                DynamicProperty deeper = property.getItemType().findEntry(entryName);
                if (deeper != null) {
                    return deeper;
                }
            }
        }
        return null;
    }

    /** The entry property that holds the given entry directly, or null when it sits on this type. */
    public DynamicProperty findParentEntry(String entryName) {
        for (DynamicProperty property : ordered) {
            if (property.isEntry()) {
                DynamicObjectType item = property.getItemType();
                DynamicProperty inner = item.getProperty(entryName);
                if (inner != null && inner.isEntry()) {
                    return property;
                }
                DynamicProperty deeper = item.findParentEntry(entryName);
                if (deeper != null) {
                    return deeper;
                }
            }
        }
        return null;
    }

    protected void copyInto(DynamicObjectType copy) {
        copy.name = name;
        copy.properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        copy.properties.putAll(properties);
        copy.ordered = new ArrayList<>(ordered);
    }
}
