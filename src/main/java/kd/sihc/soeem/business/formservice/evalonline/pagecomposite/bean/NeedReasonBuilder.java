/*
 * Builds the optional "reason" text area that an evaluation indicator shows when an answer needs
 * justification, and collects the editor keys that trigger it. The Builder constructor handles
 * decimal indicators that have a lower or upper score threshold. opt() then adds radio or checkbox
 * options flagged as needing a reason. Both paths share buildReasonAp, which creates the panel
 * once and registers its edit context on the composite parameter. build() yields a
 * NeedReasonBuilder only when that panel and its FieldEdit exist, so callers must handle null for
 * indicators that never need a reason.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.FieldEdit;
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
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;

public class NeedReasonBuilder implements Serializable {

    private static final long serialVersionUID = 5790551167654421697L;
    /**
     * Holds the edit control, indicator type, score thresholds and reason-needing option
     * sequences, all copied from the Builder at construction.
     */
    private NeedReasonBO needReasonBO;
    /**
     * 需要填写原因的文本Ap
     */
    private ControlAp<?> reasonAp;
    /**
     * 需要填原因的key
     * 1、单选、多选的话是分组key拼接一个选项seq
     * 2、如果是输入框的话是输入框key
     */
    private List<String> haveReasonEditKey;

    /**
     * Private so instances come only from Builder.build(), which has already checked that the edit
     * control and reason panel are present.
     */
    private NeedReasonBuilder(Builder builder){
        this.needReasonBO = new NeedReasonBO(builder.fieldEdit,
                builder.indicatorTypeEnum,
                builder.minVal,
                builder.maxVal,
                builder.needReasonItems);
        this.reasonAp = builder.reasonAp;
        this.haveReasonEditKey = builder.haveReasonEditKey;
    }

    public NeedReasonBO getNeedReasonBO() {
        return needReasonBO;
    }

    public ControlAp<?> getReasonAp() {
        return reasonAp;
    }

    public List<String> getHaveReasonEditKey() {
        return haveReasonEditKey;
    }


    /**
     * Call order is constructor, then optionally opt(), then build(). The constructor and opt()
     * can both fill reasonAp and haveReasonEditKey, and build() reads the result.
     */
    public static class Builder{
        /**
         * 原因文本的编辑控件，在构建原因Ap时设置
         */
        private FieldEdit fieldEdit;
        private IndicatorTypeEnum indicatorTypeEnum;
        /**
         * 低于分值
         */
        private BigDecimal minVal;
        /**
         * 高于分值
         */
        private BigDecimal maxVal;
        /**
         * 用于缓存 指标标识，避免实体类过多传参
         */
        private EvalContentIndicatorDTO indicator;
        private EMPageCompositeParam compositeParam;
        /**
         * 需要填写原因的文本Ap
         */
        private ControlAp<?> reasonAp;
        /**
         * Both lists start empty and non-null so opt() can append without checks. For a decimal
         * indicator with a threshold, the constructor replaces haveReasonEditKey with a new list
         * that already holds the decimal field key.
         */
        private List<String> haveReasonEditKey = Lists.newArrayListWithExpectedSize(10);
        private List<String> needReasonItems = Lists.newArrayListWithExpectedSize(10);
        private EvalObjectDTO evalObjectDTO;

        public Builder(EvalContentIndicatorDTO indicator, EMPageCompositeParam compositeParam) {
            BigDecimal high = indicator.getNeedresscorehigh();
            BigDecimal low = indicator.getNeedresscorebelow();
            this.indicator = indicator;
            this.compositeParam = compositeParam;
            // The evaluated object is optional context. When it is absent, evalObjectDTO stays
            // null and the reason key gets no object-id suffix in buildReasonAp.
            this.evalObjectDTO = (EvalObjectDTO) compositeParam.getContextParams().get(EvalObjectDTO.class.getName());
            indicatorTypeEnum = IndicatorTypeEnum.getEnumByType(indicator.getIndicatortype());
            // Only a DECIMAL indicator with at least one threshold set gets a reason panel here.
            // For example, low = 60 and high = null still qualifies. Any other type leaves
            // reasonAp null for opt() to decide.
            if ((high != null || null != low) && indicatorTypeEnum == IndicatorTypeEnum.DECIMAL) {
                minVal = low;
                maxVal = high;
                this.reasonAp = buildReasonAp(indicator.getIsresrequired());
                String hasReasonFieldEditKey = EvalDyFieldKeys.wrapperFieldApKeyByEval(EvalDyFieldKeys.getDecimalField(indicator.getIndicatorId()),evalObjectDTO);
                this.haveReasonEditKey = Lists.newArrayList(hasReasonFieldEditKey);
            }
        }
        /**
         * Returns this unchanged when the option dictionary has no entry for the indicator, so a
         * plain chained call stays harmless.
         */
        public Builder opt(){
            List<EvalIndicatorOptionDTO> optSubEntry = compositeParam.getOptionDTODict().get(this.indicator.getIndicatorId());
            if (HRCollUtil.isEmpty(optSubEntry)) {
                return this;
            }
            // Keeps only options whose own indicator id matches, dropping entries with a null or
            // different id even though the list was looked up by that id.
            List<EvalIndicatorOptionDTO> optList = optSubEntry.stream()
                    .filter(opt -> opt.getIndicatorId() != null && opt.getIndicatorId().equals(indicator.getIndicatorId()))
                    .collect(Collectors.toList());

            // The group key is set only for checkbox and radio indicators. For other types the
            // prefix stays empty, and keys take the form "_" plus the option sequence.
            String reasonKey = "";
            if (this.indicatorTypeEnum == IndicatorTypeEnum.CHECK_BOX) {
                reasonKey = EvalDyFieldKeys.wrapperFieldApKeyByEval(EvalDyFieldKeys.getCheckBoxGroup(indicator.getIndicatorId()),evalObjectDTO);
            } else if (this.indicatorTypeEnum == IndicatorTypeEnum.RADIO) {
                reasonKey = EvalDyFieldKeys.wrapperFieldApKeyByEval(EvalDyFieldKeys.getRadioGroup(indicator.getIndicatorId()),evalObjectDTO);
            }
            for (EvalIndicatorOptionDTO optionDTO : optList) {
                // The flag is compared as the string "true", so any other value, including null,
                // means the option needs no reason.
                if (HRStringUtils.equals(optionDTO.getIsneedresopt(), Boolean.TRUE.toString())) {
                    // Only the first flagged option creates the shared reason panel. Later flagged
                    // options only add their keys.
                    if (this.reasonAp == null) {
                        this.reasonAp = buildReasonAp(optionDTO.getIsrequiredopt());
                    }
                    // For example, a radio group key K and option sequence 3 give the edit key
                    // "K_3", and "3" is recorded in needReasonItems.
                    this.haveReasonEditKey.add(reasonKey+"_"+optionDTO.getOptsindicaseq());
                    this.needReasonItems.add(String.valueOf(optionDTO.getOptsindicaseq()));
                }
            }
            return this;
        }

        public NeedReasonBuilder build(){
            // fieldEdit is assigned only inside buildReasonAp, so this check fails unless either
            // the decimal path or a flagged option built the panel.
            if (fieldEdit!=null && reasonAp!=null && haveReasonEditKey!=null){
                return new NeedReasonBuilder(this);
            }
            return null;
        }


        /**
         * 构建需要填写原因的AP
         * <p>同时设置 fieldEdit</p>
         */
        private ControlAp<?> buildReasonAp(String isMustInput){
            //1、生成Ap
            String reasonKey = EvalDyFieldKeys.getReason(this.indicator.getIndicatorId());
            // Appending the evaluated object's id gives each object its own reason field when one
            // page shows several objects.
            if (this.evalObjectDTO!=null){
                reasonKey += "_"+this.evalObjectDTO.getEvalObjId();
            }
            TextAreaField reasonField = new TextAreaField();
            reasonField.setKey(reasonKey);
            reasonField.setId(reasonKey);
            reasonField.setMustInput(Boolean.parseBoolean(isMustInput));
            reasonField.setName(new LocaleString(ResManager.loadKDString("原因", "NeedReasonBuilder_0", "sihc-soeem-business", new Object[0])));
            reasonField.setMustInput(HRStringUtils.equals(isMustInput,Boolean.TRUE.toString()));
            FieldAp reasonFieldAp = new FieldAp();
            reasonFieldAp.setKey(reasonKey);
            reasonFieldAp.setField(reasonField);
            reasonFieldAp.setShowTitle(true);
            reasonFieldAp.setName(new LocaleString(ResManager.loadKDString("原因", "NeedReasonBuilder_0", "sihc-soeem-business", new Object[0])));
            reasonFieldAp.setFieldStyle(2);
            reasonFieldAp.setForeColor("#666666");
            reasonFieldAp.setFontSize(14);
            reasonFieldAp.setMobFieldPattern(1);
            reasonFieldAp.setAutoTextWrap(false);
            reasonFieldAp.setHeight(new LocaleString("76px"));
            reasonFieldAp.setFullLine(true);
            reasonFieldAp.setAlignSelf("default");
            //2、设置编辑上下文
            this.fieldEdit = compositeParam.setTextEditContext(reasonKey);
            compositeParam.setTextPropContext(reasonKey, IndicatorTypeEnum.SHORT_ANSWER,true);

            // The field is wrapped in a column flex panel keyed "reasonflex_" plus the reason key,
            // and that panel is what gets returned as the reason Ap.
            FlexPanelAp reasonFlexAp = new FlexPanelAp();
            reasonFlexAp.setKey("reasonflex_"+reasonKey);
            reasonFlexAp.setBackColor("#FFFFFF");
            reasonFlexAp.setDirection("column");
            reasonFlexAp.setWrap(false);
            reasonFlexAp.setAlignItems("stretch");
            reasonFlexAp.setGrow(0);
            reasonFlexAp.setShrink(0);
            reasonFlexAp.setJustifyContent("flex_start");
            reasonFlexAp.getItems().add(reasonFieldAp);
            return reasonFlexAp;
        }
    }

}
