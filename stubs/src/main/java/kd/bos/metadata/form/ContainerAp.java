// Stand-in for the platform's layout bean of a container control (stubs/ replaces the host platform).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class ContainerAp<T> extends ControlAp<T> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    /**
     * Adds "items": the children's maps, in order.
     */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> itemControls = new ArrayList<>();
        for (ControlAp<?> item : items) {
            itemControls.add(item.createControl());
        }
        control.put("items", itemControls);
        return control;
    }

    /**
     * A new runtime container holding new runtime controls of the children, recursively.
     */
    @Override
    public Control buildRuntimeControl() {
        Container container = new Container();
        container.setId(getId());
        container.setKey(getKey());
        for (ControlAp<?> item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }
}
