// Stand-in for the platform's picture field metadata (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

/**
 * Stores picture field options through setters; nothing in this stub reads them back.
 */
public class PictureField extends Field<PictureField> {

    private boolean canUpload;
    private boolean editPreview;
    private boolean allowCropper;
    private boolean lockPreview;
    private String defaultImgKey;

    public void setCanUpload(boolean canUpload) {
        this.canUpload = canUpload;
    }

    public void setEditPreview(boolean editPreview) {
        this.editPreview = editPreview;
    }

    public void setAllowCropper(boolean allowCropper) {
        this.allowCropper = allowCropper;
    }

    public void setLockPreview(boolean lockPreview) {
        this.lockPreview = lockPreview;
    }

    public void setDefaultImgKey(String defaultImgKey) {
        this.defaultImgKey = defaultImgKey;
    }
}
