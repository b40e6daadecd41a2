/*
 * Strategy that reads one string property from an indicator.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface;

import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;

/**
 * 获取指标的值
 */
public interface GetIndicatorVal {

    public String getPropVal(EvalContentIndicatorDTO indicatorDTO);
}
