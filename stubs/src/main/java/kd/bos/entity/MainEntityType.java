// Stand-in for the platform's entity or form metadata (stubs/ replaces the host platform), read by
// EntityMetadataCache from one small metadata file: fields, entries, operations with their plug-ins, the form's
// plug-ins and controls, and the entity whose table it shares.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;

public class MainEntityType extends DynamicObjectType implements Cloneable {

    private LocaleString displayName;
    private String alias;
    private Map<String, List<String>> operations = new LinkedHashMap<>();
    private List<String> plugins = new ArrayList<>();
    private Map<String, String> controls = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The entity whose records this one shares, or null. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Map<String, List<String>> getOperations() {
        return operations;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    /** Control key to control type ("entrygrid", "cardentry", "container", "button"...). */
    public Map<String, String> getControls() {
        return controls;
    }

    public void registerSimpleProperty(FieldProp property) {
        addProperty(property);
    }

    @Override
    public MainEntityType clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copyInto(copy);
        copy.operations = new LinkedHashMap<>(operations);
        copy.plugins = new ArrayList<>(plugins);
        copy.controls = new LinkedHashMap<>(controls);
        return copy;
    }
}
