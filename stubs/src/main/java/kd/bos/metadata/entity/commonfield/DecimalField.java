// Stand-in for the platform's decimal field metadata (stubs/ replaces the host platform).
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

/**
 * Stores decimal settings through setters; nothing here reads them back.
 */
public class DecimalField extends Field<DecimalField> {

    private int scale;
    private boolean zeroShow;
    private boolean enableNull;
    private BigDecimal defValue;

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public void setDefValue(BigDecimal defValue) {
        this.defValue = defValue;
    }
}
