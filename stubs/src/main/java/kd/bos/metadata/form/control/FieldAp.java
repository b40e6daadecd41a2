// Stand-in for the platform's field layout bean (stubs/ replaces the host platform).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/**
 * Field layout bean; of its settings only the bound field reaches output, as its key in the
 * control map, and the runtime control is a FieldEdit carrying just id and key.
 */
public class FieldAp extends ControlAp<FieldAp> {

    private Field<?> field;
    private int fieldStyle;
    private boolean showTitle;
    private String radius;
    private int mobFieldPattern;
    private boolean fullLine;
    private String mobShowLines;
    private String fieldTextAlign;
    private int comboFlatLayout;
    private int comboFlatStyle;
    private boolean fireUpdEvt;
    private String lock;
    private boolean sectionMagnifier;
    private String labelDirection;
    private String valueAreaStyle;

    public void setField(Field<?> field) {
        this.field = field;
    }

    public void setFieldStyle(int fieldStyle) {
        this.fieldStyle = fieldStyle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setMobFieldPattern(int mobFieldPattern) {
        this.mobFieldPattern = mobFieldPattern;
    }

    public void setFullLine(boolean fullLine) {
        this.fullLine = fullLine;
    }

    public void setMobShowLines(String mobShowLines) {
        this.mobShowLines = mobShowLines;
    }

    public void setFieldTextAlign(String fieldTextAlign) {
        this.fieldTextAlign = fieldTextAlign;
    }

    public void setComboFlatLayout(int comboFlatLayout) {
        this.comboFlatLayout = comboFlatLayout;
    }

    public void setComboFlatStyle(int comboFlatStyle) {
        this.comboFlatStyle = comboFlatStyle;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setSectionMagnifier(boolean sectionMagnifier) {
        this.sectionMagnifier = sectionMagnifier;
    }

    public void setLabelDirection(String labelDirection) {
        this.labelDirection = labelDirection;
    }

    public void setValueAreaStyle(String valueAreaStyle) {
        this.valueAreaStyle = valueAreaStyle;
    }

    /**
     * Adds "field": the key of the bound field, or null.
     */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        // Without a bound field the map still gets a "field" entry, set to null.
        control.put("field", field == null ? null : field.getKey());
        return control;
    }

    /**
     * A new runtime field editor with this bean's id and key.
     */
    @Override
    public Control buildRuntimeControl() {
        FieldEdit fieldEdit = new FieldEdit();
        fieldEdit.setId(getId());
        fieldEdit.setKey(getKey());
        return fieldEdit;
    }
}
