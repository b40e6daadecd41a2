// Stand-in for the platform's form open style (stubs/ replaces the host platform).
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {

    private ShowType showType;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
