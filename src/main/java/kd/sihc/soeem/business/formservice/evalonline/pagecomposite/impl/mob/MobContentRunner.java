/*
 * Overrides the PC content runner's panel, keeping its build and turning off item wrapping and
 * collapsing. The panel itself comes unchanged from the parent, so any other layout it sets still
 * applies.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob;

import kd.bos.metadata.form.container.FlexPanelAp;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCContentRunner;

public class MobContentRunner extends PCContentRunner {

    public MobContentRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    protected FlexPanelAp genContentPanel() {
        FlexPanelAp contentPanel = super.genContentPanel();
        contentPanel.setWrap(false);
        contentPanel.setCollapsible(false);
        return contentPanel;
    }

}
