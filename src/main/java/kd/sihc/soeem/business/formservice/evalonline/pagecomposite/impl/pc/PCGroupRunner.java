/*
 * Builds the container panel for one evaluation group on the PC page and then passes it to the
 * following runners to fill. A group that the base class treats as "no group and overall area"
 * gets a plain panel keyed by the "group_seq" context value. Any other group gets a titled,
 * collapsible panel named after the group, with an optional read-only description field. The
 * description's key is registered in the param's text edit and property contexts so the form can
 * populate it.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.AbstractEvalPageCompositionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;

/**
 * PC端-评估分组
 */
public class PCGroupRunner extends AbstractEvalPageCompositionRunner {

    public PCGroupRunner(EMPageCompositeParam param) {
        super(param);
    }

    /**
     * The panel is created first and then passed to executeNextRunner, so later runners add their
     * controls inside it before it is returned.
     */
    @Override
    public ControlAp<?> pageComposition() {
        // 生成分组flex
        FlexPanelAp groupFlexAp = genGroupFlexAp();
        // 执行后续组件
        super.executeNextRunner(groupFlexAp);
        return groupFlexAp;
    }

    /**
     * 生成评估分组
     *
     * @return flexPanelAp
     */
    protected FlexPanelAp genGroupFlexAp() {
        EvalContentGroupDTO groupDO = getGroupDOByContext();
        if (super.noGroupAndOverAllArea(groupDO)) {
            // "group_seq" must hold an Integer, because unboxing a missing value throws. For
            // example, sequence 2 gives the key "nogroup_group_2".
            int groupIndex = (Integer) param.getContextParams().get(PARAM_GROUP_SEQ);
            FlexPanelAp groupFlexPanelAp = super.getEmptyFlex("nogroup_group_" + groupIndex);
            super.setLeftMargin(groupFlexPanelAp, "30px");
            super.setTopPadding(groupFlexPanelAp, "12px");
            return groupFlexPanelAp;
        }

        // 分组flex
        String groupFlexKey = "group_" + groupDO.getGroupId() + "_" + groupDO.getGroupSeq();
        FlexPanelAp groupFlexPanelAp = super.getEmptyFlex(groupFlexKey);
        // 配置分组标题ID key 名字
        groupFlexPanelAp.setName(new LocaleString(groupDO.getGroupName()));
        groupFlexPanelAp.setId(groupFlexKey);
        groupFlexPanelAp.setKey(groupFlexKey);
        // 配置折叠、展开
        groupFlexPanelAp.setFireOnShow(false);
        groupFlexPanelAp.setLazyLoad(false);
        groupFlexPanelAp.setHideTitle(false);
        // The title stays visible and the panel can be collapsed; visible overflow lets content
        // extend beyond the panel's bounds.
        groupFlexPanelAp.setCollapsible(true);
        groupFlexPanelAp.setOverflow("visible");

        // 分组描述
        ControlAp<?> descFieldLabel = getGroupDescLabel(groupDO, param);
        // A null result means there is no description, and in that case the panel gets 12px top
        // padding instead.
        if (null != descFieldLabel) {
            groupFlexPanelAp.getItems().add(descFieldLabel);
        } else {
            super.setTopPadding(groupFlexPanelAp, "12px");
        }

        return groupFlexPanelAp;
    }

    /**
     * 分组描述字段
     *
     * @param groupDTO 分组
     * @param param    参数配置
     * @return 包裹描述字段的flex，分组描述为空时返回null
     */
    protected ControlAp<?> getGroupDescLabel(EvalContentGroupDTO groupDTO, EMPageCompositeParam param) {
        // 分组描述为空则返回null
        if (HRStringUtils.isEmpty(groupDTO.getGroupDesc())) {
            return null;
        }
        // 大段文本
        TextAreaField largeTextField = new TextAreaField();
        String descKey = EvalDyFieldKeys.getGroupDesc(groupDTO.getGroupId());
        largeTextField.setMaxLength(505);
        FieldAp largeTextFieldAp = super.setFieldKeyAndGetFieldAp(largeTextField, descKey);
        largeTextFieldAp.setFieldStyle(1);
        largeTextFieldAp.setForeColor("#666666");
        largeTextFieldAp.setFontSize(12);
        largeTextFieldAp.setShowTitle(false);// 不显示title
        largeTextFieldAp.setAutoTextWrap(false);// 文本不换行。
        largeTextFieldAp.setAlignSelf("default");
        largeTextFieldAp.setMobShowLines("3");
        largeTextFieldAp.setMobFieldPattern(2);
        largeTextFieldAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgIHdoaXRlLXNwYWNlOiBpbmhlcml0O1xufSJ9");

        FlexPanelAp groupDescFlexAp = super.getEmptyFlex("descflex_" + descKey);
        groupDescFlexAp.setWrap(false);
        groupDescFlexAp.setGrow(1);
        groupDescFlexAp.setShrink(1);
        groupDescFlexAp.getItems().add(largeTextFieldAp);

        // 一次评估多个对象
        if (param.isOneEvalManyObj()) {
            groupDescFlexAp.setCustomeStyles(WIDTH_100);
        }

        // 设置描述字段的编辑上下文，存字段信息
        param.setTextEditContext(descKey);
        param.setTextPropContext(descKey, IndicatorTypeEnum.SHORT_ANSWER);
        return groupDescFlexAp;
    }

    /**
     * Returns null because this runner produces a single panel through pageComposition only.
     */
    @Override
    public List<ControlAp<?>> pageMultiComposition() {
        return null;
    }
}
