// Stand-in for the platform's check box group field metadata (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

import java.util.List;

public class CheckBoxGroupField extends Field<CheckBoxGroupField> {

    private List<ComboItem> items;

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }
}
