// Stand-in for the platform's field property (stubs/ replaces the host platform).
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    private LocaleString displayName;
    private Object defValue;
    private boolean zeroShow;
    private boolean enableNull;
    private final Map<String, Object> customProperties = new HashMap<>();

    public FieldProp() {
    }

    protected FieldProp(String kind) {
        setKind(kind);
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public Object getCustomProperty(String key) {
        return customProperties.get(key);
    }

    public void setCustomProperty(String key, Object value) {
        customProperties.put(key, value);
    }
}
