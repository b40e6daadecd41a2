/*
 * Builds the layout controls for a list of evaluation indicators. Each indicator gets an outer
 * column flex. That flex holds a row of labels (sequence number, type name, indicator name, an
 * optional decimal range and an optional required mark) with a description text-area flex below
 * it. pageMultiComposition drives the loop, taking indicators from the group found in the context,
 * or from every group. After each indicator it appends whatever the next runners produce. The
 * current indicator is stored in the shared context params under "param_indicator" before its
 * controls and the next runners' controls are built. Protected hooks that do nothing or pass their
 * input through let subclasses restyle single pieces.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.AbstractEvalPageCompositionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface.GetIndicatorVal;

public class PCIndicatorRunner extends AbstractEvalPageCompositionRunner {

    public PCIndicatorRunner(EMPageCompositeParam param) {
        super(param);
    }

    /**
     * Returns null, which callers following the pattern in pageMultiComposition treat as a signal
     * to call pageMultiComposition instead.
     */
    @Override
    public ControlAp<?> pageComposition() {
        return null;
    }

    @Override
    public List<ControlAp<?>> pageMultiComposition() {
        List<EvalContentIndicatorDTO> indicatorDTOs = getIndicatorDTOs();
        // A missing or empty indicator list yields an empty list, so the next runners are never
        // invoked either.
        if (null == indicatorDTOs || indicatorDTOs.size() == 0) {
            return Collections.emptyList();
        }
        List<ControlAp<?>> result = Lists.newArrayListWithExpectedSize(indicatorDTOs.size());
        for (int index = 0; index < indicatorDTOs.size(); index++) {
            EvalContentIndicatorDTO indicator = indicatorDTOs.get(index);
            // This entry is overwritten on every pass, so it always holds the indicator currently
            // being built, including while the next runners run below.
            param.getContextParams().put(PARAM_INDICATOR, indicator);
            FlexPanelAp outIndicatorFlexPanelAp = super.getEmptyZipFlex("outer_indicatorflex_" + indicator.getIndicatorId());
            outIndicatorFlexPanelAp.setDirection("column");
            outIndicatorFlexPanelAp.setGrow(1);
            outIndicatorFlexPanelAp.setShrink(0);
            // Only single-object mode gets the 12px gap above each block; many-objects mode spaces
            // the description flex instead, in wrapperDescLabelFlexAp.
            if (!param.isOneEvalManyObj()) {
                super.setTopMargin(outIndicatorFlexPanelAp, "12px");
            }
            FlexPanelAp indicatorFlexPanelAp = genIndicatorFlexPanelAp(indicator, index);
            outIndicatorFlexPanelAp.getItems().add(indicatorFlexPanelAp);
            // The cast holds because getDescLabel here returns a FlexPanelAp; an override
            // returning another control type would fail with ClassCastException.
            FlexPanelAp descFieldLabel = (FlexPanelAp) getDescLabel(indicator);
            wrapperDescLabelFlexAp(descFieldLabel, indicator);
            outIndicatorFlexPanelAp.getItems().add(descFieldLabel);
            outIndicatorFlexPanelAp = wrapperOuterIndicatorFlexPanelAp(outIndicatorFlexPanelAp);
            result.add(outIndicatorFlexPanelAp);
            // Child controls are added once per indicator, right after its panel, e.g. two
            // indicators and one next runner give panel1, child, panel2, child.
            if (HRCollUtil.isNotEmpty(nextPageRunners)) {
                for (AbstractEvalPageCompositionRunner nextPageRunner : nextPageRunners) {
                    ControlAp<?> childControlAp = nextPageRunner.pageComposition();
                    if (null == childControlAp) {
                        List<ControlAp<?>> childControlApList = nextPageRunner.pageMultiComposition();
                        if (HRCollUtil.isNotEmpty(childControlApList)) {
                            result.addAll(childControlApList);
                        }
                    } else {
                        result.add(childControlAp);
                    }
                }
            }
        }
        return result;
    }

    protected FlexPanelAp wrapperOuterIndicatorFlexPanelAp(FlexPanelAp outIndicatorFlexPanelAp) {
        return outIndicatorFlexPanelAp;
    }

    protected FlexPanelAp genIndicatorFlexPanelAp(EvalContentIndicatorDTO indicator, int index) {
        EvalContentGroupDTO groupDO = getGroupDOByContext();
        // The number shown defaults to the position within the group. When there is no group and
        // the overall area applies, the online sequence is used, e.g. an indicator third in its
        // group but seventh overall shows "7. ".
        int indicatorIndex = indicator.getIndicgroupsortcode();
        if (super.noGroupAndOverAllArea(groupDO)) {
            indicatorIndex = indicator.getIndicatorOnlineSeq();
        }
        // Every key includes the indicator id so sibling controls stay distinct. The sequence,
        // type and name labels add the shown index, the type and the loop index respectively.
        String indicatorFlexKey = "indicator_data_" + indicator.getIndicatorId() + "_" + indicator.getIndicgroupsortcode();
        FlexPanelAp indicatorFlexPanelAp = super.getEmptyZipFlex(indicatorFlexKey);
        indicatorFlexPanelAp.setName(new LocaleString(indicatorFlexKey));
        indicatorFlexPanelAp.setDirection("row");
        indicatorFlexPanelAp.setAlignItems("flex-start");
        indicatorFlexPanelAp.setJustifyContent("flex-start");
        indicatorFlexPanelAp.setWrap(true);
        indicatorFlexPanelAp.setOverflow("visible");
        // The lambda needs an effectively final copy because indicatorIndex may be reassigned
        // above.
        int finalIndicatorIndex = indicatorIndex;
        indicatorFlexPanelAp.getItems().add(wrapperIndicatorElement(getIndicatorLabel(indicator,
                "indicator_seq_" + indicator.getIndicatorId() + "_" + indicatorIndex, indicatorDTO -> {
                    return finalIndicatorIndex + ". ";
                }), "8px"));
        indicatorFlexPanelAp.getItems().add(wrapperIndicatorElement(getIndicatorLabel(indicator,
                "indicator_type_" + indicator.getIndicatorId() + "_" + indicator.getIndicatortype(), indicatorDTO -> {
                    return "  " + IndicatorTypeEnum.getNameByType(indicator.getIndicatortype()) + "  ";
                }), null));
        indicatorFlexPanelAp.getItems().add(wrapperIndicatorElement(getIndicatorLabel(indicator,
                "indicator_name_" + indicator.getIndicatorId() + "_" + index, indicatorDTO -> {
                    return indicator.getIndicatorName();
                }), null));
        // Only decimal indicators show their range, rounded half-up to the score accuracy, e.g.
        // minimum 0, maximum 10 and accuracy 1 give "（0.0 - 10.0）".
        if (IndicatorTypeEnum.DECIMAL.getType().equals(indicator.getIndicatortype())) {
            indicatorFlexPanelAp.getItems().add(wrapperIndicatorElement(getIndicatorLabel(indicator,
                    "indicator_numvalue_" + indicator.getIndicatorId() + "_" + index,
                    indicatorDTO -> {
                        return "（" + indicator.getMinimum().setScale(param.getScoreAccuracy(), BigDecimal.ROUND_HALF_UP).toPlainString() + " - "
                                + indicator.getMaximum().setScale(param.getScoreAccuracy(), BigDecimal.ROUND_HALF_UP).toPlainString() + "）";
                    }), null));
        }
        // The required mark is added only when the flag string equals "true"; any other value,
        // null included, adds nothing.
        if (HRStringUtils.equals(indicator.getIsRequired(), "true")) {
            indicatorFlexPanelAp.getItems().add(wrapperIndicatorElement(super.genMustInputMark(indicator), null));
        }
        return indicatorFlexPanelAp;
    }

    /**
     * Applies one fixed custom style to every label and sets its right margin, using 3px when
     * marginRight is null or empty.
     */
    protected ControlAp<?> wrapperIndicatorElement(LabelAp indicatorElement, String marginRight) {
        indicatorElement.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbmRpc3BsYXk6aW5saW5lICFpbXBvcnRhbnQ7XG4gICAgIHdoaXRlLXNwYWNlOiBpbmhlcml0O1xufSJ9");
        if (HRStringUtils.isEmpty(marginRight)) {
            super.setRightMargin(indicatorElement, "3px");
        } else {
            super.setRightMargin(indicatorElement, marginRight);
        }
        return indicatorElement;
    }

    protected void wrapperDescLabelFlexAp(FlexPanelAp descFieldLabel, EvalContentIndicatorDTO indicator) {
        // In many-objects mode the description flex's style is replaced by the 4px group style
        // with a 16px bottom margin; otherwise it is left as built.
        if (param.isOneEvalManyObj()) {
            Style oneManyFlexStyle = super.getGroupStyle("4px");
            Margin margin = new Margin();
            margin.setBottom(PX_16);
            oneManyFlexStyle.setMargin(margin);
            descFieldLabel.setStyle(oneManyFlexStyle);
        }
    }

    // 如果是多区域，就拿到分区结构下的指标
    // 如果不是多区域就拿到所有的指标
    private List<EvalContentIndicatorDTO> getIndicatorDTOs() {
        // With no group in the context, the lists of all groups are flattened in the dictionary's
        // value order; with a group, only that group's list is used.
        EvalContentGroupDTO groupDO = getGroupDOByContext();
        List<EvalContentIndicatorDTO> indicatorDTOs = null;
        if (null == groupDO) {
            if (param.getIndicatorDTODict() == null || param.getIndicatorDTODict().isEmpty()) {
                indicatorDTOs = null;
            } else {
                indicatorDTOs = param.getIndicatorDTODict().values().stream().flatMap(Collection::stream).collect(Collectors.toList());
            }
        } else {
            indicatorDTOs = param.getIndicatorDTODict().get(groupDO.getGroupId());
        }
        // If the lookup finds nothing, a OneManyCompositeParam falls back to its own indicator
        // list; other params return null or empty.
        if (HRCollUtil.isEmpty(indicatorDTOs) && param instanceof OneManyCompositeParam) {
            OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) this.param;
            indicatorDTOs = oneManyCompositeParam.getIndicatorDTOs();
        }
        return indicatorDTOs;
    }

    protected ControlAp<?> getDescLabel(EvalContentIndicatorDTO indicator) {
        // The description field is keyed by the indicator id, shown without a title, and capped at
        // three lines on mobile.
        TextAreaField largeTextField = new TextAreaField();
        String descKey = EvalDyFieldKeys.getDesc(indicator.getIndicatorId());
        FieldAp largeTextFieldAp = super.setFieldKeyAndGetFieldAp(largeTextField, descKey);
        largeTextFieldAp.setFieldStyle(1);
        largeTextFieldAp.setForeColor("#666666");
        largeTextFieldAp.setFontSize(14);
        largeTextFieldAp.setMobFieldPattern(2);
        super.setLeftPadding(largeTextFieldAp, "0px");
        super.setRightPadding(largeTextFieldAp, "0px");
        largeTextFieldAp.setShowTitle(false);
        largeTextFieldAp.setAutoTextWrap(false);
        largeTextFieldAp.setAlignSelf("default");
        largeTextFieldAp.setMobShowLines("3");
        largeTextFieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcblx0d2hpdGUtc3BhY2U6cHJlLXdyYXA7XG59In0=");
        // Hook for subclasses to adjust the field before it is placed in its flex; it does nothing
        // here.
        wrapperDescLabelItem(largeTextFieldAp);
        // Registers the description key on the param as text-edit context and as short-answer
        // property context, so it is handled as a text answer field.
        param.setTextEditContext(descKey);
        param.setTextPropContext(descKey, IndicatorTypeEnum.SHORT_ANSWER);
        FlexPanelAp descFlexAp = super.getEmptyFlex("descflex_" + descKey);
        descFlexAp.setWrap(false);
        descFlexAp.setGrow(1);
        descFlexAp.setShrink(1);
        descFlexAp.getItems().add(largeTextFieldAp);
        if (param.isOneEvalManyObj()) {
            // The width style is applied only in many-objects mode.
            descFlexAp.setCustomeStyles(WIDTH_100);
        }
        super.setTopMargin(descFlexAp, "5px");
        return descFlexAp;
    }

    protected void wrapperDescLabelItem(FieldAp descFieldAp) {

    }

    /**
     * The label text is computed right away by calling get on the indicator; the lambdas passed
     * from genIndicatorFlexPanelAp ignore their argument and read the captured indicator.
     */
    protected LabelAp getIndicatorLabel(EvalContentIndicatorDTO indicator, String key, GetIndicatorVal get) {
        return super.getTitleLabel(key, get.getPropVal(indicator), null);
    }

}
