// Stand-in for the sibling app's option of an evaluation indicator, read from JSON (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.dto.evalonline.evalcontent;

import java.io.Serializable;

public class EvalIndicatorOptionDTO implements Serializable {

    private Long indicatorId;
    private Integer optsindicaseq;
    private String optname;
    private String isneedresopt;
    private String isrequiredopt;

    public Long getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(Long indicatorId) {
        this.indicatorId = indicatorId;
    }

    public Integer getOptsindicaseq() {
        return optsindicaseq;
    }

    public void setOptsindicaseq(Integer optsindicaseq) {
        this.optsindicaseq = optsindicaseq;
    }

    public String getOptname() {
        return optname;
    }

    public void setOptname(String optname) {
        this.optname = optname;
    }

    public String getIsneedresopt() {
        return isneedresopt;
    }

    public void setIsneedresopt(String isneedresopt) {
        this.isneedresopt = isneedresopt;
    }

    public String getIsrequiredopt() {
        return isrequiredopt;
    }

    public void setIsrequiredopt(String isrequiredopt) {
        this.isrequiredopt = isrequiredopt;
    }
}
