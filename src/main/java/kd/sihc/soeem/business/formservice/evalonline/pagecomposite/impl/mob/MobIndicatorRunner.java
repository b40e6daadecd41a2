/*
 * Adjusts the PC indicator layout. Every outer indicator panel is set to full width. In
 * one-evaluator-many-objects mode, each outer indicator panel is wrapped in a white row panel with
 * a top border and padding. The indicator data panel, the description panel and its field, and
 * each indicator label also get fixed custom styles. Label styling also depends on whether the
 * label key marks a must-input indicator.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCIndicatorRunner;

/**
 *
 * @Description 指标
 *
 */
public class MobIndicatorRunner extends PCIndicatorRunner {

    public MobIndicatorRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    protected FlexPanelAp wrapperOuterIndicatorFlexPanelAp(FlexPanelAp outIndicatorFlexPanelAp) {
        outIndicatorFlexPanelAp.setWidth(new LocaleString("100%"));
        // In one-evaluator-many-objects mode the context params must hold an
        // EvalContentIndicatorDTO under "param_indicator", or the cast fails. Its id keys the
        // wrapper, e.g. id 7 gives "allonemany_indiflex_7".
        if (param.isOneEvalManyObj()) {
            EvalContentIndicatorDTO paramIndicator = (EvalContentIndicatorDTO) param.getContextParams().get(PARAM_INDICATOR);
            FlexPanelAp allIndicatorFlexAp = super.getEmptyZipFlex("allonemany_indiflex_" + paramIndicator.getIndicatorId());
            allIndicatorFlexAp.setGrow(1);
            allIndicatorFlexAp.setDirection("row");
            allIndicatorFlexAp.setBackColor("#ffffff");
            // Style is set before the outer panel is added; it replaces any style the wrapper had.
            setEvalIndicatorPanelStyle(allIndicatorFlexAp);
            allIndicatorFlexAp.getItems().add(outIndicatorFlexPanelAp);
            return allIndicatorFlexAp;
        }
        return outIndicatorFlexPanelAp;
    }

    @Override
    protected FlexPanelAp genIndicatorFlexPanelAp(EvalContentIndicatorDTO indicator, int index) {
        // Keeps the parent's data panel and only swaps in a fixed custom style string.
        FlexPanelAp indicatorDataFlexPanelAp = super.genIndicatorFlexPanelAp(indicator, index);
        indicatorDataFlexPanelAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbmRpc3BsYXk6YmxvY2s7XG59XG4kIGRpdntcbmRpc3BsYXk6aW5saW5lICFpbXBvcnRhbnQ7XG4gICAgIHdoaXRlLXNwYWNlOiBpbmhlcml0O1xufSJ9");
        return indicatorDataFlexPanelAp;
    }

    protected void setEvalIndicatorPanelStyle(FlexPanelAp flexPanelAp) {
        // Builds a new Style each call: 16px side padding, 12px top and bottom padding, and a 10px
        // top border that separates stacked indicators.
        Style style = new Style();
        Border border = new Border();
        Padding padding = new Padding();
        padding.setLeft(PX_16);
        padding.setRight(PX_16);
        padding.setTop("12px");
        padding.setBottom("12px");
        border.setTop("10px solid #f2f6f9");
        style.setBorder(border);
        style.setPadding(padding);
        flexPanelAp.setStyle(style);
    }

    @Override
    protected void wrapperDescLabelFlexAp(FlexPanelAp descFieldLabel, EvalContentIndicatorDTO indicator) {
        // An empty description collapses the panel to 0px height and skips the margin and style
        // below.
        if (HRStringUtils.isEmpty(indicator.getIndicatorDesc())) {
            descFieldLabel.setHeight(new LocaleString("0px"));
            return;
        }

        super.setTopMargin(descFieldLabel, "0px");
        // Same fixed custom style string the group runner applies to its panel.
        descFieldLabel.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG7CoMKgd2lkdGg6OTglICFpbXBvcnRhbnQ7XG7CoH1cbiJ9");
    }

    @Override
    protected void wrapperDescLabelItem(FieldAp descFieldAp) {
        descFieldAp.setCustomeStyles(
                "eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzNndHNPWUxnIHtcbiAgICAtd2Via2l0LWxpbmUtY2xhbXA6IGluaGVyaXQgIWltcG9ydGFudDtcbn1cbiR7XG5cdHdoaXRlLXNwYWNlOnByZS13cmFwO1xufSJ9");
    }

    @Override
    protected LabelAp wrapperIndicatorElement(LabelAp indicatorLabelAp, String marginRight) {
        // 认为全部自动换行，其他不需要去设置样式
        indicatorLabelAp.setAutoTextWrap(true);
        indicatorLabelAp.setGrow(0);
        indicatorLabelAp.setShrink(0);
        // Labels neither grow nor shrink and always wrap text; the custom style string is applied
        // on top of that.
        indicatorLabelAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG5tYXgtd2lkdGg6IDkwcHg7XG59In0=");

        // Keys starting "indicator_mustinput_" get font size 16 and keep their existing color. All
        // other labels are recolored to #212121.
        if (!indicatorLabelAp.getKey().startsWith("indicator_mustinput_")) {
            indicatorLabelAp.setForeColor("#212121");
        } else {
            indicatorLabelAp.setFontSize(16);
        }
        // Horizontal padding is zeroed for every label regardless of key.
        super.setLeftPadding(indicatorLabelAp, "0px");
        super.setRightPadding(indicatorLabelAp, "0px");
        return indicatorLabelAp;
    }
}
