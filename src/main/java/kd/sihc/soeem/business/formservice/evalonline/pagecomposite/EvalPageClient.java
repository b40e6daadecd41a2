/*
 * Builds the online evaluation form by linking a chain of runners that all share one
 * EMPageCompositeParam and then running the chain from a RootRunner. Each public method first sets
 * the mobile and group flags on the shared param, picks the PC or mobile runner family, and links
 * the runners with setNext. It then calls pageComposition on the root to get the root FlexPanelAp.
 * Next it calls buildPropAndEditToResult to produce a DrawFlexResult, and attaches the panel to
 * that result last. The one-to-one builders chain parent, group, content, indicator and option
 * runners. The one-to-many builders drop group and content and give the indicator runner both a
 * person and an org successor.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.DrawFlexResult;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.RootRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob.MobContentRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob.MobEvalObjectOrgRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob.MobEvalObjectPerRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob.MobGroupRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob.MobIndicatorRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob.MobOptionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.mob.MobParentRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCContentRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCEvalObjectOrgRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCEvalObjectPerRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCGroupRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCIndicatorRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCOptionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc.PCParentRunner;

public final class EvalPageClient {

    private static Log LOG = LogFactory.getLog(EvalPageClient.class);

    /**
     * Private constructor: the class only exposes static builders and is never instantiated.
     */
    private EvalPageClient() {
    }

    /**
     * PC layout with grouping on; the chain runs root, parent, group, content, indicator, option,
     * each runner linked to the one after it.
     */
    public static DrawFlexResult oneOneGroupPC(EMPageCompositeParam pageCompositeParam) {
        // Every runner is given this same param object, so the flags written here are what all of
        // them see when the chain runs.
        pageCompositeParam.setMob(false);
        pageCompositeParam.setGroup(true);
        RootRunner rootRunner = new RootRunner(pageCompositeParam);
        PCParentRunner parentRunner = new PCParentRunner(pageCompositeParam);
        PCGroupRunner groupRunner = new PCGroupRunner(pageCompositeParam);
        PCContentRunner contentRunner = new PCContentRunner(pageCompositeParam);
        PCIndicatorRunner indicatorRunner = new PCIndicatorRunner(pageCompositeParam);
        PCOptionRunner optionRunner = new PCOptionRunner(pageCompositeParam);
        rootRunner.setNext(parentRunner);
        parentRunner.setNext(groupRunner);
        groupRunner.setNext(contentRunner);
        contentRunner.setNext(indicatorRunner);
        indicatorRunner.setNext(optionRunner);
        // The cast throws ClassCastException if the root's composition returns something other
        // than a FlexPanelAp.
        FlexPanelAp rootFlexAp = (FlexPanelAp)rootRunner.pageComposition();
        // Runs after pageComposition, so the result is built from the param as the composition
        // left it; the panel is attached to the result afterwards.
        DrawFlexResult drawFlexResult = rootRunner.buildPropAndEditToResult(pageCompositeParam);
        drawFlexResult.setFlexPanelAp(rootFlexAp);
        return drawFlexResult;
    }
    /**
     * Same chain as oneOneGroupPC and differs only in setting the group flag to false; the group
     * runner stays in the chain, and the flag is left for the runners to act on.
     */
    public static DrawFlexResult oneOneNoGroupPC(EMPageCompositeParam pageCompositeParam) {
        pageCompositeParam.setGroup(false);
        pageCompositeParam.setMob(false);
        RootRunner rootRunner = new RootRunner(pageCompositeParam);
        PCParentRunner parentRunner = new PCParentRunner(pageCompositeParam);
        PCGroupRunner groupRunner = new PCGroupRunner(pageCompositeParam);
        PCContentRunner contentRunner = new PCContentRunner(pageCompositeParam);
        PCIndicatorRunner indicatorRunner = new PCIndicatorRunner(pageCompositeParam);
        PCOptionRunner optionRunner = new PCOptionRunner(pageCompositeParam);
        rootRunner.setNext(parentRunner);
        parentRunner.setNext(groupRunner);
        groupRunner.setNext(contentRunner);
        contentRunner.setNext(indicatorRunner);
        indicatorRunner.setNext(optionRunner);
        FlexPanelAp rootFlexAp = (FlexPanelAp)rootRunner.pageComposition();
        DrawFlexResult drawFlexResult = rootRunner.buildPropAndEditToResult(pageCompositeParam);
        drawFlexResult.setFlexPanelAp(rootFlexAp);
        return drawFlexResult;
    }

    /**
     * Mobile layout with grouping on; the mobile runners mirror the PC ones, but the wiring
     * differs.
     */
    public static DrawFlexResult oneOneGroupMob(EMPageCompositeParam pageCompositeParam) {
        pageCompositeParam.setMob(true);
        pageCompositeParam.setGroup(true);
        RootRunner rootRunner = new RootRunner(pageCompositeParam);
        MobParentRunner parentRunner = new MobParentRunner(pageCompositeParam);
        MobGroupRunner groupRunner = new MobGroupRunner(pageCompositeParam);
        MobContentRunner contentRunner = new MobContentRunner(pageCompositeParam);
        MobIndicatorRunner indicatorRunner = new MobIndicatorRunner(pageCompositeParam);
        MobOptionRunner optionRunner = new MobOptionRunner(pageCompositeParam);

        // In this wiring, setNext is called on the parent runner twice, first with the group
        // runner and then with the content runner, and the group runner itself is given no
        // successor.
        rootRunner.setNext(parentRunner);
        parentRunner.setNext(groupRunner);
        parentRunner.setNext(contentRunner);
        contentRunner.setNext(indicatorRunner);
        indicatorRunner.setNext(optionRunner);
        FlexPanelAp parentFlexAp = (FlexPanelAp)rootRunner.pageComposition();
        DrawFlexResult drawFlexResult = rootRunner.buildPropAndEditToResult(pageCompositeParam);
        drawFlexResult.setFlexPanelAp(parentFlexAp);
        return drawFlexResult;
    }
    /**
     * Mobile counterpart of oneOneNoGroupPC; its wiring is the same as oneOneGroupMob, and only
     * the group flag differs.
     */
    public static DrawFlexResult oneOneNoGroupMob(EMPageCompositeParam pageCompositeParam) {
        pageCompositeParam.setMob(true);
        pageCompositeParam.setGroup(false);
        RootRunner rootRunner = new RootRunner(pageCompositeParam);
        MobParentRunner parentRunner = new MobParentRunner(pageCompositeParam);
        MobGroupRunner groupRunner = new MobGroupRunner(pageCompositeParam);
        MobContentRunner contentRunner = new MobContentRunner(pageCompositeParam);
        MobIndicatorRunner indicatorRunner = new MobIndicatorRunner(pageCompositeParam);
        MobOptionRunner optionRunner = new MobOptionRunner(pageCompositeParam);
        rootRunner.setNext(parentRunner);
        parentRunner.setNext(groupRunner);
        parentRunner.setNext(contentRunner);
        contentRunner.setNext(indicatorRunner);
        indicatorRunner.setNext(optionRunner);
        FlexPanelAp parentFlexAp = (FlexPanelAp)rootRunner.pageComposition();
        DrawFlexResult drawFlexResult = rootRunner.buildPropAndEditToResult(pageCompositeParam);
        drawFlexResult.setFlexPanelAp(parentFlexAp);
        return drawFlexResult;
    }

    /**
     * One evaluator, many objects on PC; no group or content runners are built, and the indicator
     * runner leads straight to the evaluation-object runners.
     */
    public static DrawFlexResult oneManyPC(EMPageCompositeParam pageCompositeParam) {
        // Only the mobile flag is set here; the group flag keeps whatever value the caller left on
        // the param.
        pageCompositeParam.setMob(false);

        RootRunner rootRunner = new RootRunner(pageCompositeParam);
        PCParentRunner parentRunner = new PCParentRunner(pageCompositeParam);
        PCIndicatorRunner indicatorRunner = new PCIndicatorRunner(pageCompositeParam);
        PCEvalObjectPerRunner evalObjectPersonRunner = new PCEvalObjectPerRunner(pageCompositeParam);
        PCEvalObjectOrgRunner evalObjectOrgRunner = new PCEvalObjectOrgRunner(pageCompositeParam);
        PCOptionRunner optionRunner = new PCOptionRunner(pageCompositeParam);

        rootRunner.setNext(parentRunner);
        parentRunner.setNext(indicatorRunner);
        // The indicator runner receives two setNext calls, one with the person runner and one with
        // the org runner.
        indicatorRunner.setNext(evalObjectPersonRunner);
        indicatorRunner.setNext(evalObjectOrgRunner);
        // Both evaluation-object runners are linked to the same option runner instance rather than
        // to separate copies.
        evalObjectPersonRunner.setNext(optionRunner);
        evalObjectOrgRunner.setNext(optionRunner);
        FlexPanelAp rootFlexAp = (FlexPanelAp)rootRunner.pageComposition();
        DrawFlexResult drawFlexResult = rootRunner.buildPropAndEditToResult(pageCompositeParam);
        drawFlexResult.setFlexPanelAp(rootFlexAp);
        return drawFlexResult;
    }
    /**
     * Mobile counterpart of oneManyPC with the same wiring, so the indicator runner gets both
     * object runners and both share one option runner; the group flag is left untouched here too.
     */
    public static DrawFlexResult oneManyMob(EMPageCompositeParam pageCompositeParam) {
        pageCompositeParam.setMob(true);

        RootRunner rootRunner = new RootRunner(pageCompositeParam);
        MobParentRunner parentRunner = new MobParentRunner(pageCompositeParam);
        MobIndicatorRunner indicatorRunner = new MobIndicatorRunner(pageCompositeParam);
        MobEvalObjectPerRunner evalObjectPersonRunner = new MobEvalObjectPerRunner(pageCompositeParam);
        MobEvalObjectOrgRunner evalObjectOrgRunner = new MobEvalObjectOrgRunner(pageCompositeParam);
        MobOptionRunner optionRunner = new MobOptionRunner(pageCompositeParam);

        rootRunner.setNext(parentRunner);
        parentRunner.setNext(indicatorRunner);
        indicatorRunner.setNext(evalObjectPersonRunner);
        indicatorRunner.setNext(evalObjectOrgRunner);
        evalObjectPersonRunner.setNext(optionRunner);
        evalObjectOrgRunner.setNext(optionRunner);
        FlexPanelAp rootFlexAp = (FlexPanelAp)rootRunner.pageComposition();
        DrawFlexResult drawFlexResult = rootRunner.buildPropAndEditToResult(pageCompositeParam);
        drawFlexResult.setFlexPanelAp(rootFlexAp);
        return drawFlexResult;
    }
}
