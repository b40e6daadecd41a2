// Stand-in for the platform's radio option group field metadata (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

import java.util.List;

public class RadioOptGroupField extends Field<RadioOptGroupField> {

    private List<ComboItem> items;

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }
}
