// Stand-in for the sibling app's message receiver record (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.msg;

public class EvalMsgContDO {

    private String perName;
    private String evaluatorId;
    private String evalBodyId;

    public String getPerName() {
        return perName;
    }

    public void setPerName(String perName) {
        this.perName = perName;
    }

    public String getEvaluatorId() {
        return evaluatorId;
    }

    public void setEvaluatorId(String evaluatorId) {
        this.evaluatorId = evaluatorId;
    }

    public String getEvalBodyId() {
        return evalBodyId;
    }

    public void setEvalBodyId(String evalBodyId) {
        this.evalBodyId = evalBodyId;
    }
}
