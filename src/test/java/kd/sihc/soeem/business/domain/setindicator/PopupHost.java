package kd.sihc.soeem.business.domain.setindicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.FormView;

/** What the host and the (absent) popup plug-in do around the helpers: open forms, type, select, close dialogs. */
final class PopupHost {

    private PopupHost() {
    }

    static FormShowParameter param(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /** A new row in the given live entry rows, filled with name/value pairs. */
    static DynamicObject row(DynamicObjectCollection rows, Object... values) {
        DynamicObject row = rows.addNew();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /** The option rows grouped by their indicator, as the popup's opener hands them over. */
    static Map<Long, List<DynamicObject>> byIndicator(DynamicObjectCollection options) {
        return options.stream().collect(Collectors.groupingBy(o -> o.getLong("indicator"), LinkedHashMap::new, Collectors.toList()));
    }

    static List<DynamicObject> list(DynamicObjectCollection rows) {
        return new ArrayList<>(rows);
    }

    /** A person types a value into a popup cell: the model changes and the plug-in gets this change. */
    static ChangeData edit(FormView popup, String entry, int row, String field, Object value) {
        DynamicObject rowEntity = popup.getModel().getEntryRowEntity(entry, row);
        Object old = rowEntity.get(field);
        popup.getModel().setValue(field, value, row);
        return new ChangeData(row, rowEntity, old, rowEntity.get(field));
    }

    /** The change a batch left in a popup cell, as the popup plug-in hears it. */
    static ChangeData changed(FormView popup, String entry, int row, String field) {
        DynamicObject rowEntity = popup.getModel().getEntryRowEntity(entry, row);
        return new ChangeData(row, rowEntity, null, rowEntity.get(field));
    }

    static Object cell(FormView popup, String entry, int row, String field) {
        return popup.getModel().getEntryRowEntity(entry, row).get(field);
    }

    static void select(FormView popup, String entry, int... rows) {
        popup.<EntryGrid>getControl(entry).selectRows(rows);
    }

    /** A batch dialog closed with the given key/value pairs. */
    static ClosedCallBackEvent closed(Object... values) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            data.put((String) values[i], values[i + 1]);
        }
        return new ClosedCallBackEvent(new Object(), "batch", data);
    }
}
