// Stand-in for the sibling app's evaluation content indicator, read from JSON (stubs/ replaces the sibling app).
package kd.hrmp.bes.common.dto.evalonline.evalcontent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class EvalContentIndicatorDTO implements Serializable {

    private Long indicatorId;
    private Long groupId;
    private String indicatorName;
    private String indicatorDesc;
    private String indicatortype;
    private Integer indicgroupsortcode;
    private Integer indicatorOnlineSeq;
    private String areacode;
    private BigDecimal minimum;
    private BigDecimal maximum;
    private BigDecimal defaultmum;
    private String isRequired;
    private String pclayout;
    private String moblayout;
    private BigDecimal needresscorehigh;
    private BigDecimal needresscorebelow;
    private String isresrequired;
    private List<EvalIndicatorOptionDTO> indicatorOption;
    private String indicatorclassify;

    public Long getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(Long indicatorId) {
        this.indicatorId = indicatorId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public String getIndicatorDesc() {
        return indicatorDesc;
    }

    public void setIndicatorDesc(String indicatorDesc) {
        this.indicatorDesc = indicatorDesc;
    }

    public String getIndicatortype() {
        return indicatortype;
    }

    public void setIndicatortype(String indicatortype) {
        this.indicatortype = indicatortype;
    }

    public Integer getIndicgroupsortcode() {
        return indicgroupsortcode;
    }

    public void setIndicgroupsortcode(Integer indicgroupsortcode) {
        this.indicgroupsortcode = indicgroupsortcode;
    }

    public Integer getIndicatorOnlineSeq() {
        return indicatorOnlineSeq;
    }

    public void setIndicatorOnlineSeq(Integer indicatorOnlineSeq) {
        this.indicatorOnlineSeq = indicatorOnlineSeq;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public BigDecimal getMinimum() {
        return minimum;
    }

    public void setMinimum(BigDecimal minimum) {
        this.minimum = minimum;
    }

    public BigDecimal getMaximum() {
        return maximum;
    }

    public void setMaximum(BigDecimal maximum) {
        this.maximum = maximum;
    }

    public BigDecimal getDefaultmum() {
        return defaultmum;
    }

    public void setDefaultmum(BigDecimal defaultmum) {
        this.defaultmum = defaultmum;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(String isRequired) {
        this.isRequired = isRequired;
    }

    public String getPclayout() {
        return pclayout;
    }

    public void setPclayout(String pclayout) {
        this.pclayout = pclayout;
    }

    public String getMoblayout() {
        return moblayout;
    }

    public void setMoblayout(String moblayout) {
        this.moblayout = moblayout;
    }

    public BigDecimal getNeedresscorehigh() {
        return needresscorehigh;
    }

    public void setNeedresscorehigh(BigDecimal needresscorehigh) {
        this.needresscorehigh = needresscorehigh;
    }

    public BigDecimal getNeedresscorebelow() {
        return needresscorebelow;
    }

    public void setNeedresscorebelow(BigDecimal needresscorebelow) {
        this.needresscorebelow = needresscorebelow;
    }

    public String getIsresrequired() {
        return isresrequired;
    }

    public void setIsresrequired(String isresrequired) {
        this.isresrequired = isresrequired;
    }

    public List<EvalIndicatorOptionDTO> getIndicatorOption() {
        return indicatorOption;
    }

    public void setIndicatorOption(List<EvalIndicatorOptionDTO> indicatorOption) {
        this.indicatorOption = indicatorOption;
    }

    public String getIndicatorclassify() {
        return indicatorclassify;
    }

    public void setIndicatorclassify(String indicatorclassify) {
        this.indicatorclassify = indicatorclassify;
    }
}
