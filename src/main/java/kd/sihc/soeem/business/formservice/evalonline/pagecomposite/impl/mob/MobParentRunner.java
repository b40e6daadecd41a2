/*
 * Adapts the group panel built by PCParentRunner for mobile: after the parent creates it, its
 * style is reset, overflow is made visible and growing and shrinking are disabled. In
 * single-object mode the panel gets 16px side and 12px vertical padding plus a 12px bottom border
 * that separates groups. In one-eval-many-obj mode it gets a background color instead.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob;

import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCParentRunner;

public class MobParentRunner extends PCParentRunner {
    public MobParentRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    protected FlexPanelAp genParentPanel(EvalContentGroupDTO groupDO) {
        FlexPanelAp parentFlexAp = super.genParentPanel(groupDO);

        // A fresh Style replaces the parent's before the padding below is set.
        Style parentFlexStyle = new Style();
        parentFlexAp.setStyle(parentFlexStyle);
        parentFlexAp.setOverflow("visible");
        parentFlexAp.setGrow(0);
        parentFlexAp.setShrink(0);

        if (!param.isOneEvalManyObj()) {// 非一评多象
            // 维度板块布局调整
            super.setLeftPadding(parentFlexAp, PX_16);
            super.setRightPadding(parentFlexAp, PX_16);
            super.setTopPadding(parentFlexAp, "12px");
            super.setBottomPadding(parentFlexAp, "12px");
            // 设置分组间的间隔
            setMobGroupGapBorder(parentFlexAp);
        } else {
            parentFlexAp.setBackColor("#f2f6f9");
        }

        return parentFlexAp;
    }

    /**
     * @Description 设置维度之间间隔
     */
    protected void setMobGroupGapBorder(FlexPanelAp flexPanelAp) {
        // The existing Style and Border are reused when present, so only the bottom side is
        // overwritten and any other border sides already set are kept.
        Style style = flexPanelAp.getStyle();
        if (null == style) {
            style = new Style();
        }

        Border border = style.getBorder();
        if (border == null) {
            border = new Border();
        }
        border.setBottom("12px solid #F2F6F9");
        style.setBorder(border);
        flexPanelAp.setStyle(style);

    }
}
