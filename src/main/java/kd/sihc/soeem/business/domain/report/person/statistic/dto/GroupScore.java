package kd.sihc.soeem.business.domain.report.person.statistic.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * One indicator group of a person's report: the person's group score, the average and highest score of the
 * group among the task's persons, the group's indicator scores and their chart series (keyed by
 * SeriesDataType keys). A series copy carries only its one value in score.
 */
public class GroupScore implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long groupId;
    private String groupName;
    private BigDecimal score;
    private BigDecimal averageScore;
    private BigDecimal highestScore;
    private List<IndexScore> indexScores;
    private Map<String, List<IndexScore>> seriesDataMap;

    public GroupScore() {
    }

    public GroupScore(Long groupId, String groupName, BigDecimal score) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.score = score;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    public BigDecimal getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(BigDecimal averageScore) {
        this.averageScore = averageScore;
    }

    public BigDecimal getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(BigDecimal highestScore) {
        this.highestScore = highestScore;
    }

    public List<IndexScore> getIndexScores() {
        return indexScores;
    }

    public void setIndexScores(List<IndexScore> indexScores) {
        this.indexScores = indexScores;
    }

    public Map<String, List<IndexScore>> getSeriesDataMap() {
        return seriesDataMap;
    }

    public void setSeriesDataMap(Map<String, List<IndexScore>> seriesDataMap) {
        this.seriesDataMap = seriesDataMap;
    }
}
