/*
 * Holds one need-reason entry: a FieldEdit, an IndicatorTypeEnum, two BigDecimal values named min
 * and max, and a list of string items. All of them are set once by the constructor and exposed
 * only through getters. The list is kept as passed, not copied. Entries are registered with
 * EMPageCompositeParam.setReasonEditContext under a string key.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.form.field.FieldEdit;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;

public class NeedReasonBO {
    private FieldEdit fieldEdit;
    private IndicatorTypeEnum indicatorTypeEnum;
    private BigDecimal minVal;
    private BigDecimal maxVal;

    private List<String> needReasonItems;

    public List<String> getNeedReasonItems() {
        return needReasonItems;
    }

    public NeedReasonBO(FieldEdit fieldEdit, IndicatorTypeEnum indicatorTypeEnum, BigDecimal minVal,
        BigDecimal maxVal, List<String> needReasonItems) {
        this.fieldEdit = fieldEdit;
        this.indicatorTypeEnum = indicatorTypeEnum;
        this.minVal = minVal;
        this.maxVal = maxVal;
        this.needReasonItems = needReasonItems;
    }

    public FieldEdit getFieldEdit() {
        return fieldEdit;
    }

    public IndicatorTypeEnum getIndicatorTypeEnum() {
        return indicatorTypeEnum;
    }

    public BigDecimal getMinVal() {
        return minVal;
    }

    public BigDecimal getMaxVal() {
        return maxVal;
    }
}
