/*
 * Builds the information block for one evaluated person by overriding the PC person runner.
 * genPersonFlexPanelAp delegates to genMobPersonFlexPanelAp and then applies the inherited object
 * panel style. The parent's head-picture panel is reused as the outer container, and a column is
 * appended to it with a first row (name, number, gender) and a second row joining the remaining
 * displayed values. The display content list of the OneManyCompositeParam decides every label, so
 * param must be of that type. Keys are suffixed with the evaluation object id so several people
 * can share one page.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface.GetEvalObjectVal;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCEvalObjectPerRunner;

/**
 * @Description 考核对象人员
 */
public class MobEvalObjectPerRunner extends PCEvalObjectPerRunner {
    /**
     * Keys shown on the first row. Order matters: the name, number and gender checks read
     * positions 0, 1 and 2, and all three are left out of the detail line.
     */
    private static final List<String> FIRST_LINE_FIELDS = Lists.newArrayList("pername", "pernumber", "gender");

    public MobEvalObjectPerRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    protected FlexPanelAp genPersonFlexPanelAp(EvalObjectPerDTO evalObjectPerDTO) {
        FlexPanelAp flexPanelAp = genMobPersonFlexPanelAp(evalObjectPerDTO);
        super.setEvalObjPanelStyle(flexPanelAp);
        return flexPanelAp;
    }

    private FlexPanelAp genMobPersonFlexPanelAp(EvalObjectPerDTO evalObjectPerDTO) {
        // 人员信息
        FlexPanelAp resultPersonInfoFlex = super.genPerHeadPictureAndFlex(evalObjectPerDTO);

        // 设置左侧间距
        super.setLeftMargin(resultPersonInfoFlex, PX_16);

        String perInfoFlexKey = "per_info_flex" + evalObjectPerDTO.getEvalObjId();
        FlexPanelAp perInfoFlex = super.getEmptyFlex(perInfoFlexKey);
        perInfoFlex.setDirection("column");
        perInfoFlex.setWrap(false);
        perInfoFlex.setAlignItems("stretch");

        // 是否显示
        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) param;
        List<String> disContentList = oneManyCompositeParam.getDisContentList();

        // 名称编码
        FlexPanelAp nameNumberFlex = super.getEmptyZipFlex("per_name_number_" + evalObjectPerDTO.getEvalObjId());
        nameNumberFlex.setDirection("row");
        // Same fixed custom style string as the organization runner's name row.
        nameNumberFlex.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCBkaXZ7XG5kaXNwbGF5OmlubGluZSAhaW1wb3J0YW50O1xuICAgICB3aGl0ZS1zcGFjZTogaW5oZXJpdDtcbn0ifQ==");

        // 名称
        if (disContentList.contains(FIRST_LINE_FIELDS.get(0))) {
            String perNameKey = "pername_" + evalObjectPerDTO.getEvalObjId();
            LabelAp titleLabel = super.getTitleLabel(perNameKey, evalObjectPerDTO.getPerPername(), 14, "5px");
            titleLabel.setForeColor("#212121");
            titleLabel.setAutoTextWrap(true);
            nameNumberFlex.getItems().add(titleLabel);
        }
        // 编码
        if (disContentList.contains(FIRST_LINE_FIELDS.get(1))) {
            // 人员编码
            String perNumberKey = "pernumber_" + evalObjectPerDTO.getEvalObjId();
            // Name and number both use size 14 with a 5px margin argument and wrap automatically.
            LabelAp numberLabel = super.getTitleLabel(perNumberKey, evalObjectPerDTO.getPerPernumber(), 14,
                "5px");
            numberLabel.setForeColor("#212121");
            numberLabel.setAutoTextWrap(true);
            nameNumberFlex.getItems().add(numberLabel);
        }

        if (disContentList.contains(FIRST_LINE_FIELDS.get(2))) {
            // 人员性别
            String perGenderKey = "pergender_" + evalObjectPerDTO.getEvalObjId();
            String perGender = evalObjectPerDTO.getPerGender();
            // Gender is smaller (12) and normal weight. Its padding is zeroed on all sides, and it
            // gets a 1px top margin only in one-evaluator-many-objects mode.
            LabelAp genderLabel = super.getTitleLabel(perGenderKey, perGender, 12, null);
            genderLabel.setForeColor("#212121");
            genderLabel.setAutoTextWrap(true);
            genderLabel.setFontWeight("normal");
            if (param.isOneEvalManyObj()) {
                super.setTopMargin(genderLabel, "1px");
            }
            super.setLeftPadding(genderLabel, "0px");
            super.setRightPadding(genderLabel, "0px");
            super.setTopPadding(genderLabel, "0px");
            super.setBottomPadding(genderLabel, "0px");
            nameNumberFlex.getItems().add(genderLabel);
        }
        // The name row is added even when none of the three first-row keys is displayed.
        perInfoFlex.getItems().add(nameNumberFlex);

        // 其他考核对象信息
        FlexPanelAp otherMsgFlex = super.getEmptyZipFlex("per_other_" + evalObjectPerDTO.getEvalObjId());
        otherMsgFlex.setDirection("row");
        super.setTopMargin(otherMsgFlex, "4px");
        perInfoFlex.getItems().add(otherMsgFlex);
        // The detail row is attached before it is filled, so it stays in the column even if no
        // label results.
        setPerDetailElement(otherMsgFlex, evalObjectPerDTO);
        // The text column goes last in the head-picture container, after whatever the parent
        // already placed there.
        resultPersonInfoFlex.getItems().add(perInfoFlex);
        return resultPersonInfoFlex;
    }

    @Override
    protected void setPerDetailElement(FlexPanelAp perFlexPanelAp, EvalObjectPerDTO evalObjectPerDTO) {
        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) param;
        StringBuilder perOtherMsgBuilder = new StringBuilder();
        String split = " | ";
        // Uses the inherited TITLE_VALUES map in its iteration order. A value is kept only when
        // its key is displayed, is not a first-row key, and the value is neither null nor empty as
        // text.
        for (Map.Entry<String, GetEvalObjectVal> objectValEntry : TITLE_VALUES.entrySet()) {
            GetEvalObjectVal getEvalObjectVal = objectValEntry.getValue();
            String disContentKey = getEvalObjectVal.getKey();
            List<String> disContentList = oneManyCompositeParam.getDisContentList();
            if (disContentList.contains(disContentKey) && !FIRST_LINE_FIELDS
                    .contains(disContentKey)) {
                Object propVal = getEvalObjectVal.getPropVal(evalObjectPerDTO);
                if (null != propVal && HRStringUtils.isNotEmpty(String.valueOf(propVal))) {
                    perOtherMsgBuilder.append(propVal).append(split);
                }
            }
        }

        String msg = perOtherMsgBuilder.toString();
        // Each kept value is followed by " | ", so the last separator is removed: "Sales | Lead |
        // " becomes "Sales | Lead". If nothing was kept the string stays empty and no label is
        // added.
        if (msg.length() > split.length()) {
            msg = msg.substring(0, msg.length() - split.length());
        }

        if (HRStringUtils.isNotEmpty(msg)) {
            LabelAp titleLabel = getDetailLabel(msg, "per_other_label_" + evalObjectPerDTO.getEvalObjId());
            titleLabel.setAutoTextWrap(true);
            titleLabel.setFontSize(12);
            titleLabel.setForeColor("#666666");
            perFlexPanelAp.getItems().add(titleLabel);
            // The extra 4px top margin applies only when the detail label exists.
            super.setTopMargin(perFlexPanelAp, "4px");
        }
    }

    @Override
    protected void wrapperMsgAndOptFlex(FlexPanelAp msgAndOptFlex) {
        // Replaces the parent wrapping of the message-and-operation panel with the inherited
        // setMobGapBorder styling.
        setMobGapBorder(msgAndOptFlex);
    }
}
