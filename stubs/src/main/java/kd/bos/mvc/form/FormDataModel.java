// Stand-in for the platform's form data model (stubs/ replaces the host platform): one data object of the form's
// type. A field is found on the header or in the entry (or sub-entry) that holds it; outside beginInit/endInit a
// set value raises propertyChanged to the view's plug-ins. Without a row index an entry is read at row 0. New data
// and new entry rows take their fields' metadata defaults; deleting an entry's rows drops their enabled state.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;

public class FormDataModel implements IDataModel {

    private final FormView view;
    private MainEntityType type;
    private DynamicObject dataEntity;
    private boolean initializing;
    private boolean dataChanged;

    FormDataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
    }

    void setDataEntity(MainEntityType type, DynamicObject dataEntity) {
        this.type = type;
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public Object getValue(String key) {
        DynamicProperty entry = type.getProperty(key) != null ? null : type.findEntryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObject row = getEntryRowEntity(entry.getName(), 0);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        if (type.getProperty(key) != null || type.findEntryOf(key) == null) {
            change(dataEntity, key, value, -1);
        } else {
            setValue(key, value, 0);
        }
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicProperty entry = type.findEntryOf(key);
        if (entry == null) {
            setValue(key, value);
            return;
        }
        change(rows(entry.getName(), 0).get(rowIndex), key, value, rowIndex);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
        DynamicProperty entry = type.findEntryOf(key);
        change(rows(entry.getName(), parentRowIndex).get(rowIndex), key, value, rowIndex);
    }

    private void change(DynamicObject row, String key, Object value, int rowIndex) {
        Object old = row.get(key);
        row.set(key, value);
        dataChanged = true;
        if (!initializing) {
            DynamicProperty property = row.getDynamicObjectType() == null ? null : row.getDynamicObjectType().getProperty(key);
            view.firePropertyChanged(new PropertyChangedArgs(this,
                    property == null ? new DynamicProperty(key, "text") : property,
                    new ChangeData[]{new ChangeData(rowIndex, row, old, row.get(key))}));
        }
    }

    /** The rows of an entry; a sub-entry's rows are those of the given row of the entry that holds it. */
    private DynamicObjectCollection rows(String entryKey, int parentRowIndex) {
        DynamicProperty parent = type.findParentEntry(entryKey);
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parentRows = rows(parent.getName(), 0);
        return parentRowIndex < parentRows.size() ? parentRows.get(parentRowIndex).getDynamicObjectCollection(entryKey)
                : new DynamicObjectCollection(type.findEntry(entryKey).getItemType(), null);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, 0);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        if (type.findEntry(entryKey) == null) {
            return null;
        }
        DynamicObjectCollection rows = rows(entryKey, 0);
        return rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = rows(entryKey, 0);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            withDefaults(rows.addNew());
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey, 0).clear();
        view.dropRowEnable(type.findEntry(entryKey).getItemType());
    }

    /** Gives a new data object or entry row its fields' metadata defaults. */
    static DynamicObject withDefaults(DynamicObject data) {
        for (DynamicProperty property : data.getDynamicObjectType().getProperties()) {
            if (property instanceof FieldProp && ((FieldProp) property).getDefValue() != null) {
                data.set(property, ((FieldProp) property).getDefValue());
            }
        }
        return data;
    }
}
