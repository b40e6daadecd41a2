/*
 * Builds the header panel for an evaluation content group, replacing the PC group layout.
 * genGroupFlexAp takes the panel from genGroupFlexApMob and then adds an 8px bottom padding and a
 * fixed custom style. The panel is a column: a bold group name label, then the group description
 * label when the parent supplies one. When there is no group, an empty placeholder panel is
 * returned instead, and it still receives the bottom padding and style.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCGroupRunner;

/**
 *
 * @Description 分组
 *
 */
public class MobGroupRunner extends PCGroupRunner {

    public MobGroupRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    protected FlexPanelAp genGroupFlexAp() {
        FlexPanelAp groupFlexApMob = genGroupFlexApMob();
        // A new Padding carrying only the bottom value is assigned to the style.
        Padding padding = new Padding();
        padding.setBottom("8px");
        Style style = groupFlexApMob.getStyle();
        // The placeholder or built panel may lack a style, so one is created and attached before
        // the padding is set on it.
        if (style == null) {
            style = new Style();
            groupFlexApMob.setStyle(style);
        }
        style.setPadding(padding);
        // Same fixed custom style string that the indicator runner applies to a non-empty
        // description panel.
        groupFlexApMob
                .setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG7CoMKgd2lkdGg6OTglICFpbXBvcnRhbnQ7XG7CoH1cbiJ9");
        return groupFlexApMob;
    }

    protected FlexPanelAp genGroupFlexApMob() {
        EvalContentGroupDTO groupDO = getGroupDOByContext();
        FlexPanelAp groupFlexPanelAp = new FlexPanelAp();
        // When the parent check reports no group for this area, a bare panel keyed "no_group_mob"
        // is returned and the group DTO is never read.
        if (super.noGroupAndOverAllArea(groupDO)) {
            // 没有分组时返回空面板
            String groupFlexKey = "no_group_mob";
            return super.getEmptyFlex(groupFlexKey);
        }

        groupFlexPanelAp.setName(new LocaleString(groupDO.getGroupName()));
        // Key from group id and sequence, e.g. id 100 and sequence 2 give "group_100_2", and the
        // name label key becomes "group_desc_group_100_2".
        String groupFlexKey = "group_" + groupDO.getGroupId() + "_" + groupDO.getGroupSeq();
        groupFlexPanelAp.setId(groupFlexKey);
        groupFlexPanelAp.setKey(groupFlexKey);

        LabelAp groupNameLbl = new LabelAp();
        groupNameLbl.setKey("group_desc_" + groupFlexKey);
        groupNameLbl.setClickable(false);
        groupNameLbl.setFontSize(16);
        groupNameLbl.setForeColor("#212121");
        groupNameLbl.setName(new LocaleString(groupDO.getGroupName()));
        groupNameLbl.setFontWeight("bold");
        groupFlexPanelAp.getItems().add(groupNameLbl);
        groupFlexPanelAp.setDirection("column");
        groupFlexPanelAp.setAlignItems("stretch");
        groupFlexPanelAp.setGrow(1);
        groupFlexPanelAp.setShrink(0);
        groupFlexPanelAp.setIndex(0);
        groupFlexPanelAp.setFireOnShow(true);
        groupFlexPanelAp.setHideTitle(false);

        groupFlexPanelAp.setCollapsible(false);
        // Group style comes from the parent with a "0px" argument and replaces any earlier style
        // on the panel.
        Style flexStyle = super.getGroupStyle("0px");

        groupFlexPanelAp.setStyle(flexStyle);

        ControlAp<?> descFieldLabel = getGroupDescLabel(groupDO, param);
        // With a description label, its horizontal padding is zeroed and it goes under the name.
        // Without one, the panel gets 12px top padding instead.
        if (null != descFieldLabel) {
            super.setLeftPadding(descFieldLabel, "0px");
            super.setRightPadding(descFieldLabel, "0px");
            groupFlexPanelAp.getItems().add(descFieldLabel);
        } else {
            super.setTopPadding(groupFlexPanelAp, "12px");
        }
        return groupFlexPanelAp;
    }

}
