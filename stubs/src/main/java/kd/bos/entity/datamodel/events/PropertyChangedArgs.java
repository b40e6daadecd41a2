// Stand-in for the platform's property-changed event args (stubs/ replaces the host platform).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PropertyChangedArgs extends EventObject {

    private final transient DynamicProperty property;
    private final transient ChangeData[] changeSet;

    public PropertyChangedArgs(Object source, DynamicProperty property, ChangeData[] changeSet) {
        super(source);
        this.property = property;
        this.changeSet = changeSet;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
