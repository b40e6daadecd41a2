// Stand-in for the platform's field editor control (stubs/ replaces the host platform): its field is the one
// named by its key.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public String getFieldKey() {
        return getKey();
    }
}
