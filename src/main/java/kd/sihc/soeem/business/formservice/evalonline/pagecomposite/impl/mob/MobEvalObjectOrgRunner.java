/*
 * Builds the information block for one evaluated organization by overriding the PC organization
 * runner. genOrgFlexPanelAp delegates to genMobOrgFlexPanelAp and then applies the inherited
 * object panel style. The block is a column: a first row holds the name and number labels, and a
 * second row holds the other configured values joined into one label. The display content list of
 * the OneManyCompositeParam decides what appears, so param must be of that type or the casts fail.
 * Control keys carry the evaluation object id so several organizations can share one page.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob;

import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectOrgDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface.GetEvalObjectVal;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCEvalObjectOrgRunner;

/**
 *
 * @Description 多考核对象-组织
 *
 */
public class MobEvalObjectOrgRunner extends PCEvalObjectOrgRunner {

    public MobEvalObjectOrgRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    protected FlexPanelAp genOrgFlexPanelAp(EvalObjectOrgDTO evalObjectOrgDTO) {
        FlexPanelAp flexPanelAp = genMobOrgFlexPanelAp(evalObjectOrgDTO);
        super.setEvalObjPanelStyle(flexPanelAp);
        return flexPanelAp;
    }

    protected FlexPanelAp genMobOrgFlexPanelAp(EvalObjectOrgDTO evalObjectOrgDTO) {
        // Keys are suffixed with the evaluation object id, e.g. id 42 gives "org_info_flex42".
        String orgInfoFlexKey = "org_info_flex" + evalObjectOrgDTO.getEvalObjId();
        FlexPanelAp orgInfoFlex = super.getEmptyFlex(orgInfoFlexKey);
        // Column direction with stretch alignment stacks the name row above the detail row, each
        // at full width.
        orgInfoFlex.setDirection("column");
        orgInfoFlex.setWrap(false);
        orgInfoFlex.setAlignItems("stretch");

        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) param;
        List<String> disContentList = oneManyCompositeParam.getDisContentList();

        // 名称编码
        FlexPanelAp nameNumberFlex = super.getEmptyZipFlex("org_name_number_" + evalObjectOrgDTO.getEvalObjId());
        nameNumberFlex.setDirection("row");
        // Applies the same fixed custom style string the person runner uses on its name row.
        nameNumberFlex.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCBkaXZ7XG5kaXNwbGF5OmlubGluZSAhaW1wb3J0YW50O1xuICAgICB3aGl0ZS1zcGFjZTogaW5oZXJpdDtcbn0ifQ==");

        // 名称
        if (disContentList.contains("orgname")) {
            String orgNameKey = "orgname_" + evalObjectOrgDTO.getEvalObjId();
            LabelAp titleLabel = super.getTitleLabel(orgNameKey, evalObjectOrgDTO.getOrgName(), 14, "5px");
            titleLabel.setForeColor("#212121");
            nameNumberFlex.getItems().add(titleLabel);
        }
        // 编码
        if (disContentList.contains("orgnumber")) {
            String orgNumberKey = "orgnumber_" + evalObjectOrgDTO.getEvalObjId();
            // Unlike the name label, no 5px margin argument is passed for the number label.
            LabelAp numberLabel = super.getTitleLabel(orgNumberKey, evalObjectOrgDTO.getOrgOrgnumber(), 14, null);
            numberLabel.setForeColor("#212121");
            nameNumberFlex.getItems().add(numberLabel);
        }
        orgInfoFlex.getItems().add(nameNumberFlex);

        // 其他考核对象信息
        FlexPanelAp otherMsgFlex = super.getEmptyZipFlex("org_other_" + evalObjectOrgDTO.getEvalObjId());
        otherMsgFlex.setDirection("row");
        super.setTopMargin(otherMsgFlex, "4px");
        orgInfoFlex.getItems().add(otherMsgFlex);
        // The detail row is attached before it is filled, so it stays in the column even when no
        // detail label is produced.
        setOrgDetailElement(otherMsgFlex, evalObjectOrgDTO);
        return orgInfoFlex;
    }

    @Override
    protected void setOrgDetailElement(FlexPanelAp orgFlexPanelAp, EvalObjectOrgDTO evalObjectOrgDTO) {
        // Walks the configured getters in the map's iteration order and keeps a value only if its
        // key is displayed, it is not "orgnumber" (already on the first row), and it is neither
        // null nor empty as text.
        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) param;
        StringBuilder orgOtherMsgBuilder = new StringBuilder();
        Map<String, GetEvalObjectVal> evalObjectValConf = getEvalObjectValConf();
        String split = " | ";
        for (Map.Entry<String, GetEvalObjectVal> objectValEntry : evalObjectValConf.entrySet()) {
            GetEvalObjectVal getEvalObjectVal = objectValEntry.getValue();
            String disContentKey = getEvalObjectVal.getKey();
            List<String> disContentList = oneManyCompositeParam.getDisContentList();
            if (disContentList.contains(disContentKey) && !"orgnumber".equals(disContentKey)) {
                Object propVal = getEvalObjectVal.getPropVal(evalObjectOrgDTO);
                if (null != propVal && HRStringUtils.isNotEmpty(String.valueOf(propVal))) {
                    orgOtherMsgBuilder.append(propVal).append(split);
                }
            }
        }

        String msg = orgOtherMsgBuilder.toString();
        // Every kept value is followed by the separator, so the trailing one is cut: values A and
        // B give "A | B | " (8 chars), trimmed to "A | B". An empty builder stays empty and no
        // label is added.
        if (msg.length() > split.length()) {
            msg = msg.substring(0, msg.length() - split.length());
        }

        if (HRStringUtils.isNotEmpty(msg)) {
            LabelAp titleLabel = getDetailLabel(msg, "org_other_label_" + evalObjectOrgDTO.getEvalObjId());
            titleLabel.setAutoTextWrap(true);
            titleLabel.setFontSize(12);
            titleLabel.setForeColor("#666666");
            orgFlexPanelAp.getItems().add(titleLabel);
            // The extra 4px top margin is applied only when a detail label was added.
            super.setTopMargin(orgFlexPanelAp, "4px");
        }
    }

    @Override
    protected void wrapperMsgAndOptFlex(FlexPanelAp msgAndOptFlex) {
        // Uses the inherited setMobGapBorder styling for the message-and-operation panel instead
        // of the parent's wrapping.
        setMobGapBorder(msgAndOptFlex);
    }
}
