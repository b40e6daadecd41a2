// Stand-in for the sibling app's evaluated organisation, read from JSON (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.dto.evalonline.evalobject;

public class EvalObjectOrgDTO extends EvalObjectDTO {

    private String orgName;
    private String orgOrgnumber;
    private String orgSubcompany;
    private String orgParmanageorg;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgOrgnumber() {
        return orgOrgnumber;
    }

    public void setOrgOrgnumber(String orgOrgnumber) {
        this.orgOrgnumber = orgOrgnumber;
    }

    public String getOrgSubcompany() {
        return orgSubcompany;
    }

    public void setOrgSubcompany(String orgSubcompany) {
        this.orgSubcompany = orgSubcompany;
    }

    public String getOrgParmanageorg() {
        return orgParmanageorg;
    }

    public void setOrgParmanageorg(String orgParmanageorg) {
        this.orgParmanageorg = orgParmanageorg;
    }
}
