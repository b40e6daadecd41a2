// Stand-in for the platform's decimal field metadata (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

public class DecimalField extends Field<DecimalField> {

    private int scale;
    private boolean zeroShow;
    private boolean enableNull;
    private BigDecimal defValue;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public BigDecimal getDefValue() {
        return defValue;
    }

    public void setDefValue(BigDecimal defValue) {
        this.defValue = defValue;
    }
}
