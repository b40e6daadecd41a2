// Stand-in for the sibling app's evaluated object, base of person and organisation (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.dto.evalonline.evalobject;

import java.io.Serializable;

public class EvalObjectDTO implements Serializable {

    private Long evalObjId;

    public Long getEvalObjId() {
        return evalObjId;
    }

    public void setEvalObjId(Long evalObjId) {
        this.evalObjId = evalObjId;
    }
}
