// Stand-in for the sibling app's evaluated person, read from JSON (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.dto.evalonline.evalobject;

public class EvalObjectPerDTO extends EvalObjectDTO {

    private String perPername;
    private String perPernumber;
    private String perGender;
    private String perBirthday;
    private Integer perAge;
    private String perPercompany;
    private String perPeradminorg;
    private String perPerposition;
    private String perPerjob;
    private String perCadrecategory;
    private String perHeadsculpture;

    public String getPerPername() {
        return perPername;
    }

    public void setPerPername(String perPername) {
        this.perPername = perPername;
    }

    public String getPerPernumber() {
        return perPernumber;
    }

    public void setPerPernumber(String perPernumber) {
        this.perPernumber = perPernumber;
    }

    public String getPerGender() {
        return perGender;
    }

    public void setPerGender(String perGender) {
        this.perGender = perGender;
    }

    public String getPerBirthday() {
        return perBirthday;
    }

    public void setPerBirthday(String perBirthday) {
        this.perBirthday = perBirthday;
    }

    public Integer getPerAge() {
        return perAge;
    }

    public void setPerAge(Integer perAge) {
        this.perAge = perAge;
    }

    public String getPerPercompany() {
        return perPercompany;
    }

    public void setPerPercompany(String perPercompany) {
        this.perPercompany = perPercompany;
    }

    public String getPerPeradminorg() {
        return perPeradminorg;
    }

    public void setPerPeradminorg(String perPeradminorg) {
        this.perPeradminorg = perPeradminorg;
    }

    public String getPerPerposition() {
        return perPerposition;
    }

    public void setPerPerposition(String perPerposition) {
        this.perPerposition = perPerposition;
    }

    public String getPerPerjob() {
        return perPerjob;
    }

    public void setPerPerjob(String perPerjob) {
        this.perPerjob = perPerjob;
    }

    public String getPerCadrecategory() {
        return perCadrecategory;
    }

    public void setPerCadrecategory(String perCadrecategory) {
        this.perCadrecategory = perCadrecategory;
    }

    public String getPerHeadsculpture() {
        return perHeadsculpture;
    }

    public void setPerHeadsculpture(String perHeadsculpture) {
        this.perHeadsculpture = perHeadsculpture;
    }
}
