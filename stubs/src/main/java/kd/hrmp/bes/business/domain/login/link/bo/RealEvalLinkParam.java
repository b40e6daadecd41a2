// Stand-in for the sibling app's evaluation link parameters (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.login.link.bo;

import kd.hrmp.bes.common.enums.EvaluatorType;

public class RealEvalLinkParam {

    private Boolean hasEvaluator;
    private EvaluatorType evaluatorType;
    private String loginConfigNumber;
    private String openFormType;
    private String pcPage;
    private String mobilePage;
    private String evalTaskId;
    private String evalContentId;
    private String evaluatorId;
    private String evalBodyId;

    public Boolean getHasEvaluator() {
        return hasEvaluator;
    }

    public void setHasEvaluator(Boolean hasEvaluator) {
        this.hasEvaluator = hasEvaluator;
    }

    public EvaluatorType getEvaluatorType() {
        return evaluatorType;
    }

    public void setEvaluatorType(EvaluatorType evaluatorType) {
        this.evaluatorType = evaluatorType;
    }

    public String getLoginConfigNumber() {
        return loginConfigNumber;
    }

    public void setLoginConfigNumber(String loginConfigNumber) {
        this.loginConfigNumber = loginConfigNumber;
    }

    public String getOpenFormType() {
        return openFormType;
    }

    public void setOpenFormType(String openFormType) {
        this.openFormType = openFormType;
    }

    public String getPcPage() {
        return pcPage;
    }

    public void setPcPage(String pcPage) {
        this.pcPage = pcPage;
    }

    public String getMobilePage() {
        return mobilePage;
    }

    public void setMobilePage(String mobilePage) {
        this.mobilePage = mobilePage;
    }

    public String getEvalTaskId() {
        return evalTaskId;
    }

    public void setEvalTaskId(String evalTaskId) {
        this.evalTaskId = evalTaskId;
    }

    public String getEvalContentId() {
        return evalContentId;
    }

    public void setEvalContentId(String evalContentId) {
        this.evalContentId = evalContentId;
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

    @Override
    public String toString() {
        return "RealEvalLinkParam{evalTaskId=" + evalTaskId + ", evalContentId=" + evalContentId + ", evaluatorId="
                + evaluatorId + ", evalBodyId=" + evalBodyId + ", evaluatorType=" + evaluatorType + "}";
    }
}
