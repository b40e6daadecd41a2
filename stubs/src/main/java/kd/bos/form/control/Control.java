// Stand-in for the platform's runtime control (stubs/ replaces the host platform): a key bound to a view.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {

    private String id;
    private String key;
    private transient IFormView view;

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
