/*
 * Collects the output of a page composition: the root FlexPanelAp plus four string-keyed maps of
 * field properties, result-record properties, edits and need-reason entries. The maps are final,
 * start empty and are handed out live by their getters, so callers fill them in place. The panel
 * is set separately and stays null until setFlexPanelAp is called.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.container.FlexPanelAp;

public class DrawFlexResult {

    private FlexPanelAp flexPanelAp;
    private final Map<String, FieldProp> fieldPropMap = new HashMap<>();
    private final Map<String, FieldProp> recordResultPropMap = new HashMap<>();
    private final Map<String, NeedReasonBO> haveReasonEditMap = new HashMap<>();
    private final Map<String, FieldEdit> fieldEditMap = new HashMap<>();

    public FlexPanelAp getFlexPanelAp() {
        return flexPanelAp;
    }

    public void setFlexPanelAp(FlexPanelAp flexPanelAp) {
        this.flexPanelAp = flexPanelAp;
    }

    public Map<String, FieldProp> getFieldPropMap() {
        return fieldPropMap;
    }

    public Map<String, FieldEdit> getFieldEditMap() {
        return fieldEditMap;
    }

    public Map<String, FieldProp> getRecordResultPropMap() {
        return recordResultPropMap;
    }

    public Map<String, NeedReasonBO> getHaveReasonEditMap() {
        return haveReasonEditMap;
    }
}
