/*
 * Composite parameter for pages where one evaluator rates several objects. It adds the indicator
 * list, the evaluated objects and a list of strings to the base parameter. RootRunner detects this
 * subtype with instanceof and switches the shared parameter into one-evaluator-many-objects mode.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean;

import java.util.List;

import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;

public class OneManyCompositeParam extends EMPageCompositeParam {

    private static final long serialVersionUID = 3818011679619584895L;

    private List<EvalContentIndicatorDTO> indicatorDTOs;

    private List<EvalObjectDTO> evalObjectDTOs;

    private List<String> disContentList;

    public List<String> getDisContentList() {
        return disContentList;
    }

    public void setDisContentList(List<String> disContentList) {
        this.disContentList = disContentList;
    }

    public List<EvalContentIndicatorDTO> getIndicatorDTOs() {
        return indicatorDTOs;
    }

    public void setIndicatorDTOs(List<EvalContentIndicatorDTO> indicatorDTOs) {
        this.indicatorDTOs = indicatorDTOs;
    }

    public List<EvalObjectDTO> getEvalObjectDTOs() {
        return evalObjectDTOs;
    }

    public void setEvalObjectDTOs(List<EvalObjectDTO> evalObjectDTOs) {
        this.evalObjectDTOs = evalObjectDTOs;
    }

}
