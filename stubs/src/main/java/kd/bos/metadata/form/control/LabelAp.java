// Stand-in for the platform's label layout bean (stubs/ replaces the host platform).
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<LabelAp> {

    private boolean clickable;
    private String fontWeight;
    private String textAlign;

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
