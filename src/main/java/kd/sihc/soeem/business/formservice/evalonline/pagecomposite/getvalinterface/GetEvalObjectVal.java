/*
 * Strategy that reads one display value and its property key from an evaluated object. The style
 * defaults return null to mean no override.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface;

import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;

public interface GetEvalObjectVal {

    public Object getPropVal(EvalObjectDTO evalObjectDTO);

    /**
     * 取属性key
     */
    public String getKey();

    /**
     * 取字体颜色
     */
    default String getForeColor(){
        return null;
    }

    default Integer getFontSize(){
        return null;
    }
}
