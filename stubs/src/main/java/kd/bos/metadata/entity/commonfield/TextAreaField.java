// Stand-in for the platform's multi-line text field metadata (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

public class TextAreaField extends Field<TextAreaField> {

    private int maxLength;
    private boolean mustInput;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
