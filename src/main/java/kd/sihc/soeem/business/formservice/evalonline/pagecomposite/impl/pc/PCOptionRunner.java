/*
 * Builds the PC input controls for one evaluation indicator. pageMultiComposition reads the
 * indicator from the context params and stores it and the context evaluation object in fields,
 * which every gen method and layout hook then reads, so it must run first. It creates a column
 * flex container keyed by indicator id and fills it with one control chosen by indicator type: a
 * decimal field, a text area, a radio group or a checkbox group built from the options in the
 * param's option dictionary. Each generated field key is registered in the param's edit and
 * property contexts, and a reason panel is appended when NeedReasonBuilder yields one.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.entity.commonfield.CheckBoxGroupField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.RadioOptGroupField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalIndicatorOptionDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.AbstractEvalPageCompositionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.NeedReasonBuilder;

/**
 * 选项生成
 *
 */
public class PCOptionRunner extends AbstractEvalPageCompositionRunner {

    /**
     * Evaluation object taken from the context in pageMultiComposition; it is wrapped into every
     * generated field key, so the same indicator gets distinct keys for each evaluated object.
     */
    protected EvalObjectDTO contextEvalObjectDTO;
    /**
     * Indicator being rendered; null until pageMultiComposition sets it, and read by every gen and
     * layout method below.
     */
    protected EvalContentIndicatorDTO paramIndicator;

    /**
     * 执行选项构建，指标选项Ap放置容器中
     *
     * @param param
     */
    public PCOptionRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    public List<ControlAp<?>> pageMultiComposition() {
        //获取上下文指标
        EvalContentIndicatorDTO paramIndicator = (EvalContentIndicatorDTO)param.getContextParams().get(PARAM_INDICATOR);
        // With no indicator in context nothing is emitted, not even the empty option flex.
        if (null == paramIndicator) {
            return Collections.emptyList();
        }
        // Stored before any gen method runs, because those methods read the field rather than a
        // parameter.
        this.paramIndicator = paramIndicator;
        this.contextEvalObjectDTO = super.getEvalObjectByContext();
        //创建指标flex节点，选项放置到节点
        FlexPanelAp optFlex = getOptFlex(paramIndicator);
        String indicatorType = paramIndicator.getIndicatortype();
        IndicatorTypeEnum indicatorTypeEnum = IndicatorTypeEnum.getEnumByType(indicatorType);
        // Options are looked up by indicator id; the map value may be null or empty, which the
        // next check handles.
        List<EvalIndicatorOptionDTO> optSubEntry =
            param.getOptionDTODict().get(paramIndicator.getIndicatorId());
        if (HRCollUtil.isEmpty(optSubEntry)) {
            // With no options the control is still built: decimal and short-answer fields need no
            // options, while radio and checkbox get null from their gen method, so the result
            // holds only the empty flex.
            return wrapperOptButton(null, indicatorTypeEnum, optFlex);
        }
        // Keeps only options whose indicator id equals the current one; options with a null id are
        // dropped.
        List<EvalIndicatorOptionDTO> optList =
            optSubEntry.stream().filter(opt -> opt.getIndicatorId() != null
                && opt.getIndicatorId().equals(paramIndicator.getIndicatorId()))
                .collect(Collectors.toList());
        // Only the first matching option triggers the build, and the whole filtered list is passed
        // on; if no option matches, the method falls through to an empty list and no flex is
        // returned.
        for (EvalIndicatorOptionDTO optDto : optSubEntry) {
            //二次判断，防止过滤错误
            if (!paramIndicator.getIndicatorId().equals(optDto.getIndicatorId())) {
                continue;
            }
            return wrapperOptButton(optList, indicatorTypeEnum, optFlex);
        }
        return Collections.emptyList();
    }

    @Override
    public ControlAp<?> pageComposition() {
        return null;
    }

    /**
     * 使用弹性容器，纵向排布
     *
     * @param indicator
     * @return
     */
    protected FlexPanelAp getOptFlex(EvalContentIndicatorDTO indicator) {

        //内部内容，使用纵向布局，方便portal指标选项排版布局
        FlexPanelAp optFlexPanelAp = new FlexPanelAp();
        // Id and key come from the indicator id, e.g. id 123 gives "opt_flex_123", keeping keys
        // unique per indicator, and the object id is appended when the page shows several objects;
        // the display name uses the indicator name instead.
        String flexId = EvalDyFieldKeys.wrapperFieldApKeyByEval("opt_flex_" + indicator.getIndicatorId(), contextEvalObjectDTO);
        optFlexPanelAp.setName(new LocaleString("opt_flex_" + indicator.getIndicatorName()));
        optFlexPanelAp.setId(flexId);
        optFlexPanelAp.setKey(flexId);
        optFlexPanelAp.setDirection("column");
        optFlexPanelAp.setAlignItems("flex-start");
        optFlexPanelAp.setJustifyContent("flex-start");
        optFlexPanelAp.setAutoTextWrap(true);
        optFlexPanelAp.setWidth(new LocaleString("99%"));
        //固定容器
        optFlexPanelAp.setGrow(0);
        optFlexPanelAp.setShrink(0);
        optFlexPanelAp.setOverflow("visible");
        return optFlexPanelAp;
    }

    /**
     * 包裹指标选项Ap，返回指标选项flex，需要事由时追加事由Ap
     *
     * @param optList           选项实体
     * @param indicatorTypeEnum 指标类型枚举
     * @param optFlex           指标选项flex
     * @return
     */
    protected List<ControlAp<?>> wrapperOptButton(List<EvalIndicatorOptionDTO> optList,
                                                  IndicatorTypeEnum indicatorTypeEnum, FlexPanelAp optFlex) {
        // Result order is fixed: the option flex first, then the reason panel when one exists.
        List<ControlAp<?>> result = Lists.newArrayListWithExpectedSize(10);
        //构建指标录入控件
        FieldAp genOptFieldAp = null;
        if (indicatorTypeEnum == IndicatorTypeEnum.DECIMAL) {
            genOptFieldAp = genNumberOpt();
        } else if (indicatorTypeEnum == IndicatorTypeEnum.SHORT_ANSWER) {
            genOptFieldAp = genShortAnswerOpt();
        } else if (indicatorTypeEnum == IndicatorTypeEnum.RADIO) {
            genOptFieldAp = genRadioOpt(optList);
        } else if (indicatorTypeEnum == IndicatorTypeEnum.CHECK_BOX) {
            genOptFieldAp = genCheckBoxOpt(optList);
        }

        // The flex hook runs for every type, even when no field is generated, so an empty flex
        // still gets its margins.
        extPointForOptFlex(optFlex, indicatorTypeEnum);
        result.add(optFlex);

        // An unknown type, or radio/checkbox without options, leaves genOptFieldAp null, and the
        // flex is returned empty.
        if (genOptFieldAp != null) {
            // Styling is applied before the field is placed in the flex.
            wrapperOptAp(genOptFieldAp, indicatorTypeEnum);
            optFlex.getItems().add(genOptFieldAp);

            //构建事由
            //上下文指标，非历史评价指标
            ControlAp<?> reasonAp = buildNeedReason(genOptFieldAp, paramIndicator);
            if (null != reasonAp) {
                //扩展点-特殊布局拓展
                extPointForReason((FlexPanelAp)reasonAp, indicatorTypeEnum);
                result.add(reasonAp);
            }
            return result;
        }
        return result;
    }

    /**
     * 扩展点
     *
     * @param genOptFieldAp
     * @param indicatorTypeEnum
     */
    protected void wrapperOptAp(FieldAp genOptFieldAp, IndicatorTypeEnum indicatorTypeEnum) {
        //选项下边距
        if (param.isPc()) {
            // Margins are set only on PC; mobile fields get no styling here. These base values are
            // overwritten below per type: radio in layout "20" ends with left 6px, bottom 16px and
            // top padding 10px.
            super.setBottomMargin(genOptFieldAp, "12px");
            super.setRightMargin(genOptFieldAp, "12px");
            super.setLeftMargin(genOptFieldAp, "0px");

            if (indicatorTypeEnum == IndicatorTypeEnum.RADIO) {
                // "20" is the same value that setFieldApLayoutIsLine maps to flat combo layout 1.
                if ("20".equals(paramIndicator.getPclayout())) {
                    super.setTopPadding(genOptFieldAp, "10px");
                    super.setLeftMargin(genOptFieldAp, "6px");
                    super.setBottomMargin(genOptFieldAp, PX_16);
                } else {
                    //竖排
                    genOptFieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAua2QtY3EtZGVmYXVsdC1yYWRpbyB7XG4gbWFyZ2luLXJpZ2h0OiA0OHB4ICFpbXBvcnRhbnQ7XG59In0");
                    super.setBottomMargin(genOptFieldAp, "4px");
                    super.setLeftMargin(genOptFieldAp, "4px");
                }
            }
            if (indicatorTypeEnum == IndicatorTypeEnum.CHECK_BOX) {
                super.setLeftMargin(genOptFieldAp, "4px");
                // The custom style is added only when the base class reports the options fit on
                // one line.
                if (super.isOneLineOpt(paramIndicator)) {
                    genOptFieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCAua2QtY3EtY2hlY2tib3hncm91cC1jaGVja2JveC1pdGVtIHtcbiBtYXJnaW4tcmlnaHQ6IDQ4cHggIWltcG9ydGFudDtcbn0ifQ==");
                }
            }
            if (indicatorTypeEnum == IndicatorTypeEnum.DECIMAL) {
                // Decimal fields get 12px on top and 24px below, replacing the 12px base bottom
                // margin.
                setTopMargin(genOptFieldAp, "12px");
                super.setBottomMargin(genOptFieldAp, "24px");
            }
        }
    }

    protected void extPointForReason(FlexPanelAp reasonAp, IndicatorTypeEnum indicatorTypeEnum) {
        // Only a checkbox indicator in layout "20" pushes its reason panel down by 12px; other
        // types keep the builder's spacing.
        if (indicatorTypeEnum == IndicatorTypeEnum.CHECK_BOX && "20".equals(paramIndicator.getPclayout())) {
            super.setTopMargin(reasonAp, "12px");
        }
    }

    protected void extPointForOptFlex(FlexPanelAp optFlex, IndicatorTypeEnum indicatorTypeEnum) {
        //移动不需要设置
        if (param.isMob()) {
            return;
        }
        if (indicatorTypeEnum == IndicatorTypeEnum.SHORT_ANSWER) {
            super.setTopMargin(optFlex, "6px");
        }
    }

    /**
     * 使用单选Ap标记指标选项-单选
     *
     * @param optList
     * @return
     */
    protected FieldAp genRadioOpt(List<EvalIndicatorOptionDTO> optList) {
        // Returning null makes wrapperOptButton skip adding a field and a reason.
        if (HRCollUtil.isEmpty(optList)) {
            return null;
        }
        //使用选项组
        RadioOptGroupField radioOptGroupField = new RadioOptGroupField();
        //选项key
        String radioOptGroupFieldKey = EvalDyFieldKeys
            .wrapperFieldApKeyByEval(
                EvalDyFieldKeys.getRadioGroup(paramIndicator.getIndicatorId()),
                contextEvalObjectDTO);
        // The key is the radio-group key for the indicator id, wrapped with the evaluation object,
        // and the base helper binds it to the new field.
        FieldAp radioOptGroupFieldAp =
            setFieldKeyAndGetFieldAp(radioOptGroupField, radioOptGroupFieldKey);
        radioOptGroupFieldAp.setFullLine(true);
        radioOptGroupFieldAp.setAutoTextWrap(true);
        radioOptGroupFieldAp.setFieldTextAlign("left");
        // On PC, wrapperOptAp later overwrites this bottom margin.
        super.setBottomMargin(radioOptGroupFieldAp, "12px");

        //组合完整选项
        List<ComboItem> comboItemList = getComboItemsByOpt(optList);
        radioOptGroupField.setItems(comboItemList);
        //是否竖排布局
        setFieldApLayoutIsLine(radioOptGroupFieldAp, paramIndicator);
        // The key is registered in both contexts so later handling can find the field and treat it
        // as a radio answer.
        param.setTextEditContext(radioOptGroupFieldKey);
        param.setTextPropContext(radioOptGroupFieldKey, IndicatorTypeEnum.RADIO, true);
        return radioOptGroupFieldAp;
    }

    protected List<ComboItem> getComboItemsByOpt(List<EvalIndicatorOptionDTO> optList) {
        // Items follow optList order, one per option.
        return optList.stream().map(opt -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(opt.getOptname()));
            // The stored value is the option's sequence turned into text, e.g. optsindicaseq 3
            // gives "3", so a saved answer refers to the sequence, not to an option id.
            comboItem.setValue(String.valueOf(opt.getOptsindicaseq()));
            comboItem.setItemVisible(true);
            return comboItem;
        }).collect(Collectors.toList());
    }

    /**
     * 构建多选组
     *
     * @param optList
     * @return
     */
    protected FieldAp genCheckBoxOpt(List<EvalIndicatorOptionDTO> optList) {
        // Same empty rule as the radio group: no options, no field.
        if (HRCollUtil.isEmpty(optList)) {
            return null;
        }

        //使用选项组
        CheckBoxGroupField checkBoxGroupField = new CheckBoxGroupField();
        //选项key
        String checkBoxGroupKey = EvalDyFieldKeys
            .wrapperFieldApKeyByEval(
                EvalDyFieldKeys.getCheckBoxGroup(paramIndicator.getIndicatorId()),
                contextEvalObjectDTO);
        FieldAp checkBoxGroupFieldAp =
            setFieldKeyAndGetFieldAp(checkBoxGroupField, checkBoxGroupKey);
        checkBoxGroupFieldAp.setFullLine(true);
        checkBoxGroupFieldAp.setAutoTextWrap(true);
        checkBoxGroupFieldAp.setFieldTextAlign("left");
        //是否竖排布局
        setFieldApLayoutIsLine(checkBoxGroupFieldAp, paramIndicator);

        List<ComboItem> comboItemList = getComboItemsByOpt(optList);
        checkBoxGroupField.setItems(comboItemList);
        // Registered like the radio key, but typed as CHECK_BOX.
        param.setTextEditContext(checkBoxGroupKey);
        param.setTextPropContext(checkBoxGroupKey, IndicatorTypeEnum.CHECK_BOX, true);
        return checkBoxGroupFieldAp;
    }

    /**
     * 设置复选框，单选按钮是否平铺展示
     *
     * @param fieldAp
     * @param paramIndicator
     */
    protected void setFieldApLayoutIsLine(FieldAp fieldAp, EvalContentIndicatorDTO paramIndicator) {
        String pcLayout = paramIndicator.getPclayout();
        // Only "20" gives flat layout 1; any other value, including null, gives 0.
        if ("20".equals(pcLayout)) {
            fieldAp.setComboFlatLayout(1);
        } else {
            fieldAp.setComboFlatLayout(0);
        }
    }

    /**
     * 构建数值录入选项
     * 分数是数值类型，根据上下文处理小数位数
     *
     * @return
     */
    protected FieldAp genNumberOpt() {
        String indicatorName = paramIndicator.getIndicatorName();
        String indicatorDesc = paramIndicator.getIndicatorDesc();
        //总分 关键处可统一读取字段key，不区分集合
        String score = ResManager.loadKDString("总分", "PCOptionRunner_0", "sihc-soeem-business", new Object[0]);
        //自动生成 匹配-使用总得分字段
        String genMark = ResManager.loadKDString("自动生成", "PCOptionRunner_1", "sihc-soeem-business", new Object[0]);
        DecimalField decimalField = new DecimalField();
        String decimalFieldKey;
        //通过指标的描述和名称 判断是否是总分
        if (HRStringUtils.equals(indicatorName, score) && HRStringUtils.equals(indicatorDesc, genMark)) {
            decimalFieldKey = EvalDyFieldKeys
                .wrapperFieldApKeyByEval(
                    EvalDyFieldKeys
                        .getOverAllScoreField(paramIndicator.getIndicatorId())
                    , contextEvalObjectDTO);
        } else {
            //匹配数值录入类型字段模板
            decimalFieldKey = EvalDyFieldKeys
                .wrapperFieldApKeyByEval(
                    EvalDyFieldKeys
                        .getDecimalField(paramIndicator.getIndicatorId())
                    , contextEvalObjectDTO);
        }
        //小数位取精度，其余操作都使用精度操作
        // 设置小数位数，前端控制住❗️ 若存到数据库，可能丢失精度
        int scoreAccuracy = param.getScoreAccuracy();
        // The same accuracy sets the field scale, truncates min and max, and is passed to the
        // front end as "scoreaccuracy", so all three always agree.
        decimalField.setScale(scoreAccuracy);
        //是否显示0值，默认true
        decimalField.setZeroShow(true);
        //可空
        decimalField.setEnableNull(true);
        // 补充默认值
        decimalField.setDefValue(paramIndicator.getDefaultmum());

        // The default value is set on both the field and the property returned by
        // setTextPropContext, so each carries the indicator's default.
        FieldAp decimalFieldAp = setFieldKeyAndGetFieldAp(decimalField, decimalFieldKey);
        FieldProp decimalFieldProp =
            param.setTextPropContext(decimalFieldKey, IndicatorTypeEnum.DECIMAL, true);
        //来自指标定义
        decimalFieldProp.setDefValue(paramIndicator.getDefaultmum());
        //数值容器，比较大小逻辑需要使用数值
        BigDecimal low = paramIndicator.getMinimum();
        BigDecimal high = paramIndicator.getMaximum();

        // Bounds are truncated toward zero at the accuracy: with accuracy 1, a minimum of -2.35
        // becomes -2.3 and a maximum of 9.99 becomes 9.9. Setting either bound also turns on
        // update events.
        if (null != low) {
            //使用补零精度，和总分保持一致
            low = low.setScale(scoreAccuracy, RoundingMode.DOWN);
            //自定义属性 添加最小值
            decimalFieldProp.setCustomProperty("minimum", low);
            //添加最小值更改事件
            decimalFieldAp.setFireUpdEvt(true);
        }
        // A null maximum leaves the field without an upper bound property.
        if (null != high) {
            //保留小数位数，直接丢弃后面的位数，避免超出输入
            high = high.setScale(scoreAccuracy, RoundingMode.DOWN);
            //自定义属性
            decimalFieldProp.setCustomProperty("maximum", high);
            //设置事件
            decimalFieldAp.setFireUpdEvt(true);
        }
        //设置精度到属性，前端输入框限制
        decimalFieldProp.setCustomProperty("scoreaccuracy", scoreAccuracy);
        // These flags repeat on the property what the field already carries.
        decimalFieldProp.setZeroShow(true);
        decimalFieldProp.setEnableNull(true);
        param.setTextEditContext(decimalFieldKey);
        // Fixed 36px height and full line; field style 2 is shared with the short-answer field.
        decimalFieldAp.setHeight(new LocaleString("36px"));
        decimalFieldAp.setFieldTextAlign("left");
        decimalFieldAp.setFieldStyle(2);
        decimalFieldAp.setFullLine(true);
        return decimalFieldAp;
    }

    /**
     * 长答案
     *
     * @return
     */
    protected FieldAp genShortAnswerOpt() {
        //选项对应录入组件
        TextAreaField shortAnswerField = new TextAreaField();
        //设置key
        String shortAnswerFieldKey = EvalDyFieldKeys
            .wrapperFieldApKeyByEval(
                EvalDyFieldKeys
                    .getShortAnswerField(paramIndicator.getIndicatorId()),
                contextEvalObjectDTO);
        // The key is the short-answer key for the indicator id, wrapped with the evaluation
        // object, and is registered in both contexts.
        FieldAp shortAnswerFieldAp = setFieldKeyAndGetFieldAp(shortAnswerField, shortAnswerFieldKey);
        param.setTextPropContext(shortAnswerFieldKey, IndicatorTypeEnum.SHORT_ANSWER, true);
        param.setTextEditContext(shortAnswerFieldKey);
        //一行高
        shortAnswerFieldAp.setHeight(new LocaleString("76px"));
        shortAnswerFieldAp.setFieldStyle(2);
        shortAnswerFieldAp.setFullLine(true);

        // Only a right margin is set here; on PC the top spacing comes from the flex hook.
        super.setRightMargin(shortAnswerFieldAp, "12px");
        return shortAnswerFieldAp;
    }

    /**
     * 选中后与新字段交互，勾选需要事由 yes-true no-false
     * 动态控制事由字段是否可见，和容器间距，所以对需要事由做了改造
     */
    protected ControlAp<?> buildNeedReason(FieldAp buildOptFieldAp, EvalContentIndicatorDTO indicator) {
        // The builder is created from the indicator and param in option mode; a null result means
        // this indicator needs no reason.
        NeedReasonBuilder reasonBuilder =
            new NeedReasonBuilder.Builder(indicator, param).opt().build();
        if (null != reasonBuilder) {
            //添加监听
            buildOptFieldAp.setFireUpdEvt(true);
            List<String> haveReasonEditKeys = reasonBuilder.getHaveReasonEditKey();
            // Every reason edit key is mapped to the same NeedReasonBO in the param, so any of
            // them can find the reason rules.
            for (String haveReasonEditKey : haveReasonEditKeys) {
                //设置事由字段的缓存
                param.setReasonEditContext(haveReasonEditKey, reasonBuilder.getNeedReasonBO());
            }
            // The reason control is returned separately and is placed next to the option flex, not
            // inside it.
            return reasonBuilder.getReasonAp();
        }
        return null;
    }

}
