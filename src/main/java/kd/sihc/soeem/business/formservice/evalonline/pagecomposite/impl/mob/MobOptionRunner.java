/*
 * Adapts option-control generation to mobile by overriding the generators and hooks inherited from
 * PCOptionRunner. Each generator first builds the control through the parent, then hides titles
 * and sets flat combo styles, widths, alignment and margins for a narrow screen. The radio and
 * check-box branches depend on isOneLineOpt(paramIndicator) and param.isOneEvalManyObj().
 * paramIndicator is inherited state, so it must already hold the current indicator when these
 * methods run. The overridden hooks adjust the option panel, the reason panel, the line layout and
 * the option wrapper by indicator type.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalIndicatorOptionDTO;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCOptionRunner;

public class MobOptionRunner extends PCOptionRunner {

    public MobOptionRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    protected FieldAp genRadioOpt(List<EvalIndicatorOptionDTO> optList) {
        // The parent may return null, which the check below allows for; in that case nothing is
        // styled and null is returned unchanged.
        FieldAp fieldAp = super.genRadioOpt(optList);
        if (null != fieldAp) {
            int size = optList.size();
            // 标题隐藏
            fieldAp.setShowTitle(false);
            // In one-line layout the style string is chosen by option count: size 1 and size 2
            // each have their own, any multiple of 3 (3, 6, 9) takes the third, and everything
            // else (4, 5, 7) takes the last. The order of the tests matters: size 0 would also
            // satisfy size % 3 == 0.
            if (isOneLineOpt(paramIndicator)) {
                fieldAp.setComboFlatStyle(1);
                if (size == 1) {
                    fieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzM5V1R2b3hxIHtcblx0d2lkdGg6IDEwMCU7XG4gICAgYWxpZ24taXRlbXM6IHN0cmV0Y2g7IFxuwqB9XG5cbiQgLl8zOVdUdm94cSAuXzJKY0NoN0JsIHtcbiAgICB0ZXh0LW92ZXJmbG93OiBlbGxpcHNpcztcbiAgICBsaW5lLWhlaWdodDogMjBweDtcbiAgICB3aWR0aDogMTAwJTtcbiAgICB0ZXh0LWFsaWduOiBjZW50ZXI7XG4gICAgZGlzcGxheTogLXdlYmtpdC1ib3g7XG4gICAgLXdlYmtpdC1ib3gtb3JpZW50OiB2ZXJ0aWNhbDtcbiAgICAtd2Via2l0LWxpbmUtY2xhbXA6IDEwO1xuICAgIG92ZXJmbG93OiBoaWRkZW47XG4gICAgd2hpdGUtc3BhY2U6IHByZS13cmFwO1xuICAgIHdvcmQtYnJlYWs6IGJyZWFrLXdvcmQ7XG59In0=");
                } else if (size == 2) {
                    fieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzM5V1R2b3hxIHtcblx0d2lkdGg6IDUwJTtcbiAgICBhbGlnbi1pdGVtczogc3RyZXRjaDsgXG7CoH1cblxuJCAuXzM5V1R2b3hxIC5fMkpjQ2g3Qmwge1xuICAgIHRleHQtb3ZlcmZsb3c6IGVsbGlwc2lzO1xuICAgIGxpbmUtaGVpZ2h0OiAyMHB4O1xuICAgIHdpZHRoOiAxMDAlO1xuICAgIHRleHQtYWxpZ246IGNlbnRlcjtcbiAgICBkaXNwbGF5OiAtd2Via2l0LWJveDtcbiAgICAtd2Via2l0LWJveC1vcmllbnQ6IHZlcnRpY2FsO1xuICAgIC13ZWJraXQtbGluZS1jbGFtcDogMTA7XG4gICAgb3ZlcmZsb3c6IGhpZGRlbjtcbiAgICB3aGl0ZS1zcGFjZTogcHJlLXdyYXA7XG4gICAgd29yZC1icmVhazogYnJlYWstd29yZDtcbn0ifQ==");
                } else if (size % 3 == 0) {
                    fieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzM5V1R2b3hxIHtcblx0d2lkdGg6IDMzLjMlO1xuICAgIGFsaWduLWl0ZW1zOiBzdHJldGNoOyBcbsKgfVxuXG4kIC5fMzlXVHZveHEgLl8ySmNDaDdCbCB7XG4gICAgdGV4dC1vdmVyZmxvdzogZWxsaXBzaXM7XG4gICAgbGluZS1oZWlnaHQ6IDIwcHg7XG4gICAgd2lkdGg6IDEwMCU7XG4gICAgdGV4dC1hbGlnbjogY2VudGVyO1xuICAgIGRpc3BsYXk6IC13ZWJraXQtYm94O1xuICAgIC13ZWJraXQtYm94LW9yaWVudDogdmVydGljYWw7XG4gICAgLXdlYmtpdC1saW5lLWNsYW1wOiAxMDtcbiAgICBvdmVyZmxvdzogaGlkZGVuO1xuICAgIHdoaXRlLXNwYWNlOiBwcmUtd3JhcDtcbiAgICB3b3JkLWJyZWFrOiBicmVhay13b3JkO1xufSJ9");
                } else {
                    fieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzM5V1R2b3hxIHtcblx0d2lkdGg6IDI1JTtcbiAgICBhbGlnbi1pdGVtczogc3RyZXRjaDsgXG7CoH1cblxuJCAuXzM5V1R2b3hxIC5fMkpjQ2g3Qmwge1xuICAgIHRleHQtb3ZlcmZsb3c6IGVsbGlwc2lzO1xuICAgIGxpbmUtaGVpZ2h0OiAyMHB4O1xuICAgIHdpZHRoOiAxMDAlO1xuICAgIHRleHQtYWxpZ246IGNlbnRlcjtcbiAgICBkaXNwbGF5OiAtd2Via2l0LWJveDtcbiAgICAtd2Via2l0LWJveC1vcmllbnQ6IHZlcnRpY2FsO1xuICAgIC13ZWJraXQtbGluZS1jbGFtcDogMTA7XG4gICAgb3ZlcmZsb3c6IGhpZGRlbjtcbiAgICB3aGl0ZS1zcGFjZTogcHJlLXdyYXA7XG4gICAgd29yZC1icmVhazogYnJlYWstd29yZDtcbn0ifQ");
                }

            }
            // 宽度自适应
            fieldAp.setWidth(new LocaleString("100%"));
            // Full width and left alignment are applied whether or not the layout is one-line.
            fieldAp.setFieldTextAlign("left");
            // 一评多象去掉margin
            if (param.isOneEvalManyObj()) {
                super.setNullMargin(fieldAp);
            }
        }
        return fieldAp;
    }

    @Override
    protected FieldAp genShortAnswerOpt() {
        // Unlike the radio and check-box overrides, there is no null check here, so
        // setMobTextAreaStyle receives whatever the parent returned.
        FieldAp shortAnswerFieldAp = super.genShortAnswerOpt();
        setMobTextAreaStyle(shortAnswerFieldAp);
        return shortAnswerFieldAp;
    }

    @Override
    protected FieldAp genCheckBoxOpt(List<EvalIndicatorOptionDTO> optList) {
        FieldAp checkBoxFieldAp = super.genCheckBoxOpt(optList);
        if (null != checkBoxFieldAp) {
            checkBoxFieldAp.setShowTitle(false);
            // Multi-line layout uses combo flat style 2 and one-line layout uses style 1. The
            // one-line branch applies a single fixed style string whatever the option count,
            // unlike the radio path, which picks one by size.
            if (!super.isOneLineOpt(paramIndicator)) {
                checkBoxFieldAp.setComboFlatStyle(2);
            } else {
                checkBoxFieldAp.setComboFlatStyle(1);
                checkBoxFieldAp.setWidth(new LocaleString("100%"));
                checkBoxFieldAp.setFieldTextAlign("left");
                checkBoxFieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzM5V1R2b3hxIHtcblx0d2lkdGg6IDI1JTtcbiAgICBhbGlnbi1pdGVtczogc3RyZXRjaDsgXG7CoH1cblxuJCAuXzM5V1R2b3hxIC5fMkpjQ2g3Qmwge1xuICAgIHRleHQtb3ZlcmZsb3c6IGVsbGlwc2lzO1xuICAgIGxpbmUtaGVpZ2h0OiAyMHB4O1xuICAgIHdpZHRoOiAxMDAlO1xuICAgIHRleHQtYWxpZ246IGNlbnRlcjtcbiAgICBkaXNwbGF5OiAtd2Via2l0LWJveDtcbiAgICAtd2Via2l0LWJveC1vcmllbnQ6IHZlcnRpY2FsO1xuICAgIC13ZWJraXQtbGluZS1jbGFtcDogMTA7XG4gICAgb3ZlcmZsb3c6IGhpZGRlbjtcbiAgICB3aGl0ZS1zcGFjZTogcHJlLXdyYXA7XG4gICAgd29yZC1icmVhazogYnJlYWstd29yZDtcbn0ifQ");
            }

            // 一评多象去掉margin
            if (param.isOneEvalManyObj()) {
                super.setNullMargin(checkBoxFieldAp);
            }
        }
        return checkBoxFieldAp;
    }

    @Override
    protected FieldAp genNumberOpt() {
        FieldAp decimalFieldAp = super.genNumberOpt();
        // Number inputs get the same mobile text-area styling as short answers, plus a 7px top
        // padding.
        super.setMobTextAreaStyle(decimalFieldAp);
        super.setTopPadding(decimalFieldAp, "7px");
        return decimalFieldAp;
    }

    /**
     * Left padding is cleared for every indicator type before the type-specific changes; types not
     * listed below get only that change.
     */
    @Override
    protected void extPointForOptFlex(FlexPanelAp optFlex, IndicatorTypeEnum indicatorTypeEnum) {
        // optflex 去掉左padding
        super.setLeftPadding(optFlex, "0px");
        if (indicatorTypeEnum == IndicatorTypeEnum.CHECK_BOX) {
            super.setLeftMargin(optFlex, "-2px");
            // The extra container style applies only in single-object mode with a one-line layout;
            // the radio branch repeats this rule with its own string.
            if (!param.isOneEvalManyObj() && super.isOneLineOpt(paramIndicator)) {
                optFlex.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzNpNFY2SHlXIC5Tb0Z5TjduUy5fMVAwTXJiTlV7XG4gICBwYWRkaW5nOiAwcHggMHB4IDBweCAycHggIWltcG9ydGFudDtcbn0ifQ==");
            }
        } else if (indicatorTypeEnum == IndicatorTypeEnum.SHORT_ANSWER || indicatorTypeEnum == IndicatorTypeEnum.DECIMAL) {
            // Short answer and decimal containers take 95% width; the extra margins apply only in
            // one-eval-many-obj mode.
            optFlex.setWidth(new LocaleString("95%"));
            if (param.isOneEvalManyObj()) {
                super.setLeftMargin(optFlex, "12px");
                super.setTopMargin(optFlex, "4px");
                super.setBottomMargin(optFlex, "4px");
            }
        } else if (indicatorTypeEnum == IndicatorTypeEnum.RADIO) {
            optFlex.setWrap(true);
            if (!param.isOneEvalManyObj() && super.isOneLineOpt(paramIndicator)) {
                optFlex.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzNpNFY2SHlXIC5Tb0Z5TjduUy5fMVAwTXJiTlV7XG7CoMKgcGFkZGluZzogMHB4ICFpbXBvcnRhbnQ7XG7CoH0ifQ");
            }
        }
    }

    @Override
    protected void extPointForReason(FlexPanelAp reasonFlexAp, IndicatorTypeEnum indicatorTypeEnum) {
        // The parent runs first, and a null panel from it ends the method with no mobile changes.
        super.extPointForReason(reasonFlexAp, indicatorTypeEnum);
        if (null == reasonFlexAp) {
            return;
        }

        // Assumes the reason panel's first item is a FieldAp. An empty panel throws
        // IndexOutOfBoundsException and another control type throws ClassCastException.
        FieldAp reasonAp = (FieldAp) reasonFlexAp.getItems().get(0);
        // 设置评语为上下说明标签
        reasonAp.setLabelDirection("v");
        // 设置文本框边框
        reasonAp.setValueAreaStyle("border");
        // 设置文本框高度
        reasonAp.setHeight(new LocaleString("126px"));
        // The panel's style is replaced with an empty one before the margins below are set, so
        // they are applied on a fresh Style.
        Style style = new Style();
        reasonFlexAp.setStyle(style);
        // The -12px left shift applies only to non-short-answer indicators in single-object mode.
        if (indicatorTypeEnum != IndicatorTypeEnum.SHORT_ANSWER) {
            if (!param.isOneEvalManyObj()) {
                super.setLeftMargin(reasonFlexAp, "-12px");
            }
        }
        reasonFlexAp.setWidth(new LocaleString("100%"));

        setBottomMargin(reasonFlexAp, "12px");
        setTopMargin(reasonFlexAp, "-6px");
    }

    @Override
    protected void setFieldApLayoutIsLine(FieldAp fieldAp, EvalContentIndicatorDTO paramIndicator) {
        // 移动端单选框复选框样式根据配置移动端布局判断是否折行
        String mobLayout = paramIndicator.getMoblayout();
        // Comparing from the literal makes a null moblayout fall to layout 0. Only "20" gives
        // layout 1; any other value, such as "10", gives 0.
        if ("20".equals(mobLayout)) {
            fieldAp.setComboFlatLayout(1);
        } else {
            fieldAp.setComboFlatLayout(0);
        }
    }

    @Override
    protected void wrapperOptAp(FieldAp genOptFieldAp, IndicatorTypeEnum indicatorTypeEnum) {
        // Only check-box and radio options have their bottom margin zeroed; other types are left
        // as the parent built them.
        if (IndicatorTypeEnum.CHECK_BOX == indicatorTypeEnum || IndicatorTypeEnum.RADIO == indicatorTypeEnum) {
            super.setBottomMargin(genOptFieldAp, "0px");
        }

    }
}
