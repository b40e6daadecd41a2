/*
 * Serializable data holder for one evaluated person's report: administrative organization name,
 * task content name, person name and rounded total score. It also holds the per-group score list
 * and a series map for charts. PersonReportDataService sets the basic fields, and
 * GroupScoreProcessor sets the group list and series map.
 */
package kd.sihc.soeem.business.domain.report.person.statistic.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * <p>绩效结果报告</p>
 *
 */
public class PersonReportDataContent implements Serializable {

    private static final long serialVersionUID = -1L;

    private String adminOrg;                                // 被考核人行政组织
    private String contentName;                             // 考核任务内容
    private String perName;                                 // 被考核人名称
    private BigDecimal totalScore;                          // 被考评人得分
    /**
     * Keys are SeriesDataType keys: "1" for the person's own scores, "2" for averages and "3" for
     * highest scores. Each list holds one copy per group, in the same order as groupScores, and
     * each copy carries only that one value.
     */
    private Map<String, List<GroupScore>> seriesDataMap;    // 得分数据
    /**
     * These GroupScore objects are also the ones IndexScoreProcessor later fills with index scores
     * and index series.
     */
    private List<GroupScore> groupScores;
    private String chartRadarBase64;                        // 雷达图base64值

    public String getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(String adminOrg) {
        this.adminOrg = adminOrg;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getPerName() {
        return perName;
    }

    public void setPerName(String perName) {
        this.perName = perName;
    }

    public BigDecimal getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(BigDecimal totalScore) {
        this.totalScore = totalScore;
    }

    public Map<String, List<GroupScore>> getSeriesDataMap() {
        return seriesDataMap;
    }

    public void setSeriesDataMap(Map<String, List<GroupScore>> seriesDataMap) {
        this.seriesDataMap = seriesDataMap;
    }

    public String getChartRadarBase64() {
        return chartRadarBase64;
    }

    public void setChartRadarBase64(String chartRadarBase64) {
        this.chartRadarBase64 = chartRadarBase64;
    }

    public List<GroupScore> getGroupScores() {
        return groupScores;
    }

    public void setGroupScores(List<GroupScore> groupScores) {
        this.groupScores = groupScores;
    }

    /**
     * Returns an instance whose fields are all null until the setters run.
     */
    public static PersonReportDataContent createEmpty() {
        return new PersonReportDataContent();
    }
}
