// Stand-in for the platform's picture field metadata (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

public class PictureField extends Field<PictureField> {

    private boolean canUpload;
    private boolean editPreview;
    private boolean allowCropper;
    private boolean lockPreview;
    private String defaultImgKey;

    public boolean isCanUpload() {
        return canUpload;
    }

    public void setCanUpload(boolean canUpload) {
        this.canUpload = canUpload;
    }

    public boolean isEditPreview() {
        return editPreview;
    }

    public void setEditPreview(boolean editPreview) {
        this.editPreview = editPreview;
    }

    public boolean isAllowCropper() {
        return allowCropper;
    }

    public void setAllowCropper(boolean allowCropper) {
        this.allowCropper = allowCropper;
    }

    public boolean isLockPreview() {
        return lockPreview;
    }

    public void setLockPreview(boolean lockPreview) {
        this.lockPreview = lockPreview;
    }

    public String getDefaultImgKey() {
        return defaultImgKey;
    }

    public void setDefaultImgKey(String defaultImgKey) {
        this.defaultImgKey = defaultImgKey;
    }
}
