/*
 * Chooses which EvalPageClient call builds the paper's render result, based on the layout flag,
 * group flag and device type in a DrawFlexConfig. The same EMPageCompositeParam from the config is
 * passed to every builder. The private gen methods are one-line delegates, so the choice logic
 * sits entirely in getDrawFlexBO.
 */
package kd.sihc.soeem.business.formservice.evalonline.draw;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalPageClient;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.DrawFlexResult;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;

/**
 * 通过页面上下文生成渲染的实例对象
 */
public class DrawFlexHelper {

    /**
     * 通过渲染上下文获得要渲染的实例
     *
     * @param drawFlexConfig 渲染上下文
     * @return 渲染的实例
     */
    public static DrawFlexResult getDrawFlexBO(DrawFlexConfig drawFlexConfig) {
        // Fetched once before branching; every builder gets this same object.
        EMPageCompositeParam emPageCompositeParam = drawFlexConfig.getEmPageCompositeParam();
        // In 1*1 mode the choice depends on both the group flag and the device; in 1*many mode
        // only the device counts. Example: haveGroup true and mobOrPC "1" lead to oneOneGroupMob.
        if (drawFlexConfig.isOneOneOrOneMany()) {
            // 1*1维度
            if (drawFlexConfig.isHaveGroup() && HRStringUtils.equals(drawFlexConfig.getMobOrPC(), "2")) {
                // 包含评价组PC
                return genOneOneGroupPCDrawFlexBO(emPageCompositeParam);
            } else if (!drawFlexConfig.isHaveGroup() && HRStringUtils.equals(drawFlexConfig.getMobOrPC(), "2")) {
                // 不包含评价组PC
                return genOneOneNoGroupPCDrawFlexBO(emPageCompositeParam);
            } else if (!drawFlexConfig.isHaveGroup() && HRStringUtils.equals(drawFlexConfig.getMobOrPC(), "1")) {
                // 不包含评价组Mob
                return genOneOneNoGroupMobDrawFlexBO(emPageCompositeParam);
            } else if (drawFlexConfig.isHaveGroup() && HRStringUtils.equals(drawFlexConfig.getMobOrPC(), "1")) {
                // 包含评价组Mob
                return genOneOneGroupMobDrawFlexBO(emPageCompositeParam);
            }
        } else {
            // 1*多维度
            if (HRStringUtils.equals(drawFlexConfig.getMobOrPC(), "2")) {
                // PC
                return genOneManyPCDrawFlexBO(emPageCompositeParam);
            } else {
                // Any mobOrPC other than "2", not only "1", falls to the mobile 1*many builder.
                return genOneManyMobDrawFlexBO(emPageCompositeParam);
            }
        }
        // Reached only in 1*1 mode when mobOrPC is neither "1" nor "2", so callers must expect
        // null.
        return null;
    }

    /**
     * [1*1PC带评价组] 客户端请求返回渲染实例
     *
     * @param emPageCompositeParam {@link EMPageCompositeParam}
     * @return {@link DrawFlexResult}
     */
    private static DrawFlexResult genOneOneGroupPCDrawFlexBO(EMPageCompositeParam emPageCompositeParam) {
        // PC layout with evaluation groups; the other gen methods below differ only in the
        // EvalPageClient call they make.
        return EvalPageClient.oneOneGroupPC(emPageCompositeParam);
    }

    /**
     * [1*1PC不带评价组] 客户端请求返回渲染实例
     *
     * @param emPageCompositeParam {@link EMPageCompositeParam}
     * @return {@link DrawFlexResult}
     */
    private static DrawFlexResult genOneOneNoGroupPCDrawFlexBO(EMPageCompositeParam emPageCompositeParam) {
        return EvalPageClient.oneOneNoGroupPC(emPageCompositeParam);
    }

    /**
     * [1*1Mob带评价组] 客户端请求返回渲染实例
     *
     * @param emPageCompositeParam {@link EMPageCompositeParam}
     * @return {@link DrawFlexResult}
     */
    private static DrawFlexResult genOneOneGroupMobDrawFlexBO(EMPageCompositeParam emPageCompositeParam) {
        return EvalPageClient.oneOneGroupMob(emPageCompositeParam);
    }

    /**
     * [1*1Mob不带评价组] 客户端请求返回渲染实例
     *
     * @param emPageCompositeParam {@link EMPageCompositeParam}
     * @return {@link DrawFlexResult}
     */
    private static DrawFlexResult genOneOneNoGroupMobDrawFlexBO(EMPageCompositeParam emPageCompositeParam) {
        return EvalPageClient.oneOneNoGroupMob(emPageCompositeParam);
    }

    /**
     * [1*多PC] 客户端请求返回渲染实例
     *
     * @param emPageCompositeParam {@link EMPageCompositeParam}
     * @return {@link DrawFlexResult}
     */
    private static DrawFlexResult genOneManyPCDrawFlexBO(EMPageCompositeParam emPageCompositeParam) {
        return EvalPageClient.oneManyPC(emPageCompositeParam);
    }

    /**
     * [1*多Mob] 客户端请求返回渲染实例
     *
     * @param emPageCompositeParam {@link EMPageCompositeParam}
     * @return {@link DrawFlexResult}
     */
    private static DrawFlexResult genOneManyMobDrawFlexBO(EMPageCompositeParam emPageCompositeParam) {
        return EvalPageClient.oneManyMob(emPageCompositeParam);
    }

}
