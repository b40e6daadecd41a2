/*
 * Builds the container panel for one evaluation content group and returns it as a single control,
 * after the next runner in the chain has had the chance to fill it. The panel key comes from the
 * group found in the current context, or from the "group_seq" context entry when there is no
 * group. Only the single-control composition is implemented.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc;

import java.util.List;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.AbstractEvalPageCompositionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;

/**
 * PC端考评内容组件渲染器
 *
*/
public class PCContentRunner extends AbstractEvalPageCompositionRunner {


    public PCContentRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    public ControlAp<?> pageComposition() {

        FlexPanelAp contentPanelAp = genContentPanel();
        // The next runner adds its controls into this panel before it is returned, so the caller
        // receives the finished group.
        super.executeNextRunner(contentPanelAp);
        return contentPanelAp;
    }

    /**
     * 生成分组内容面板<br/>
     */
    protected FlexPanelAp genContentPanel() {

        EvalContentGroupDTO groupDO = getGroupDOByContext();

        // 分组标识：无分组：nogroup_content_{group_seq};有分组：content_{groupId}
        String groupContentKey = "";
        if (null == groupDO) {
            // 无分组时使用上下文中的分组序号
            int groupIndex = (Integer) param.getContextParams().get(PARAM_GROUP_SEQ);
            groupContentKey = "nogroup_content_" + groupIndex;
        } else {
            groupContentKey = "content_" + groupDO.getGroupId();
        }

        FlexPanelAp groupContentFlexAp = super.getEmptyZipFlex(groupContentKey);
        // The encoded style string is picked by isPc, so the PC and non-PC pages get different
        // custom styles on the same panel.
        if (param.isPc()) {
            groupContentFlexAp.setCustomeStyles(STYLE_101);
        } else {
            groupContentFlexAp.setCustomeStyles(WIDTH_100);
        }
        return groupContentFlexAp;
    }

    @Override
    public List<ControlAp<?>> pageMultiComposition() {
        // This runner only composes a single control, so this method returns null rather than a
        // list.
        return null;
    }
}
