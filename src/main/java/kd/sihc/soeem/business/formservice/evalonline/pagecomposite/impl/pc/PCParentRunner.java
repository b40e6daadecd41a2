/*
 * Builds the white column flex that serves as the shared parent for all controls of the current
 * content group. pageComposition creates it, hands it to the next runner in the chain so later
 * runners fill it, and then returns it; pageMultiComposition is unused and returns null.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc;

import java.util.List;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.AbstractEvalPageCompositionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;

/**
 * 构建公共的父类控件
 *
 */
public class PCParentRunner extends AbstractEvalPageCompositionRunner {

    public PCParentRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    public ControlAp<?> pageComposition() {
        // The group may be null; genParentPanel falls back to a fixed key.
        EvalContentGroupDTO groupDO = getGroupDOByContext();
        FlexPanelAp parentFlexAp = genParentPanel(groupDO);
        // Later runners add their controls into this container before it is returned.
        super.executeNextRunner(parentFlexAp);
        return parentFlexAp;
    }

    @Override
    public List<ControlAp<?>> pageMultiComposition() {
        return null;
    }

    /**
     * 根据当前渲染的分组生成公共父节点，公用分组节点下的所有控件。
     *
     * @param groupDO
     * @return
     */
    protected FlexPanelAp genParentPanel(EvalContentGroupDTO groupDO) {
        FlexPanelAp parentFlexAp = new FlexPanelAp();
        // A missing group or group id gives "parentflex_nogroup"; group id 42 gives
        // "parentflex_42".
        String groupId = "nogroup";
        if (null != groupDO && groupDO.getGroupId() != null) {
            groupId = groupDO.getGroupId().toString();
        }
        parentFlexAp.setKey("parentflex_" + groupId);
        parentFlexAp.setBackColor("#FFFFFF");
        parentFlexAp.setDirection("column");
        //获取分组上下文，构建公共的父类控件
        //随屏幕宽度自适应，不能拖拽控制
        parentFlexAp.setCustomeStyles(WIDTH_100);
        // Grow and shrink 1, with no wrapping, let the panel take up the width it is given.
        parentFlexAp.setShrink(1);
        // 不自动换行
        parentFlexAp.setWrap(false);
        parentFlexAp.setGrow(1);
        //根据上下文参数判断，一次评价多个评价对象，增加父类控件边距
        if (param.isOneEvalManyObj()) {
            super.setLeftPadding(parentFlexAp, "14px");
            super.setTopPadding(parentFlexAp, "14px");
        }

        parentFlexAp.setAlignItems("stretch");
        parentFlexAp.setJustifyContent("flex-start");
        return parentFlexAp;
    }

}
