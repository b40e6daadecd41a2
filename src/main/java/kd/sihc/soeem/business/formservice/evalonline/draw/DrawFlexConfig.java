/*
 * Holds the render settings that DrawFlexHelper reads to choose the paper layout: device type,
 * group flag, the 1*1 or 1*many flag, and the page-composite parameter to pass on. The getters for
 * the current indicator and the indicator list depend on the layout flag. They return neutral
 * values in 1*1 mode, whatever was set.
 */
package kd.sihc.soeem.business.formservice.evalonline.draw;

import java.util.Collections;
import java.util.List;

import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;

/**
 * 渲染上下文
 */
public class DrawFlexConfig {
    /**
     * 评价任务状态
     */
    private String evalStatus;
    /**
     * Not read here; DrawFlexHelper passes it unchanged to the chosen EvalPageClient call.
     */
    private EMPageCompositeParam emPageCompositeParam;
    /**
     * 面向Mob还是PC
     * 1：mob 2：pc
     */
    private String mobOrPC;
    /**
     * 是否包含评价组
     */
    private boolean haveGroup;
    /**
     * 控制评价组件渲染是以1*1还是1*多
     * true：1*1
     * false：1*多
     */
    private boolean oneOneOrOneMany;
    /**
     * 多对一维度当前页显示的主评指标
     */
    private Long currIndicatorId;
    /**
     * 评价对象类型
     */
    private String evalObjType;
    /**
     * Indicator list used only in 1*many mode; see getIndicatorDTOS.
     */
    private List<EvalContentIndicatorDTO> indicatorDTOS;

    public String getEvalObjType() {
        return evalObjType;
    }

    public void setEvalObjType(String evalObjType) {
        this.evalObjType = evalObjType;
    }

    public String getEvalStatus() {
        return evalStatus;
    }

    public void setEvalStatus(String evalStatus) {
        this.evalStatus = evalStatus;
    }

    /**
     * In 1*1 mode this always returns 0L, even after a setter call; in 1*many mode it returns the
     * stored value, which may be null.
     */
    public Long getCurrIndicatorId() {
        if (oneOneOrOneMany) {
            return 0L;
        }
        return currIndicatorId;
    }

    public void setCurrIndicatorId(Long currIndicatorId) {
        this.currIndicatorId = currIndicatorId;
    }

    /**
     * In 1*1 mode this always returns an empty list; otherwise it returns the stored list, which
     * may be null if never set.
     */
    public List<EvalContentIndicatorDTO> getIndicatorDTOS() {
        if (oneOneOrOneMany) {
            return Collections.emptyList();
        }
        return indicatorDTOS;
    }

    public void setIndicatorDTOS(List<EvalContentIndicatorDTO> indicatorDTOS) {
        this.indicatorDTOS = indicatorDTOS;
    }

    public String getMobOrPC() {
        return mobOrPC;
    }

    public void setMobOrPC(String mobOrPC) {
        this.mobOrPC = mobOrPC;
    }

    public boolean isHaveGroup() {
        return haveGroup;
    }

    public void setHaveGroup(boolean haveGroup) {
        this.haveGroup = haveGroup;
    }

    public boolean isOneOneOrOneMany() {
        return oneOneOrOneMany;
    }

    public void setOneOneOrOneMany(boolean oneOneOrOneMany) {
        this.oneOneOrOneMany = oneOneOrOneMany;
    }

    public EMPageCompositeParam getEmPageCompositeParam() {
        return emPageCompositeParam;
    }

    public void setEmPageCompositeParam(EMPageCompositeParam emPageCompositeParam) {
        this.emPageCompositeParam = emPageCompositeParam;
    }
}
