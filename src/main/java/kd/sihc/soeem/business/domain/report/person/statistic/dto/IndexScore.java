package kd.sihc.soeem.business.domain.report.person.statistic.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One indicator of a person's report: the person's score, the indicator's range, and the average and highest
 * score of the indicator among the task's persons. A series copy carries only its one value in score.
 */
public class IndexScore implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String indexName;
    private BigDecimal score;
    private BigDecimal minVal;
    private BigDecimal maxVal;
    private BigDecimal averageScore;
    private BigDecimal highestScore;

    public static IndexScore createEmpty() {
        return new IndexScore();
    }

    public Long getIndexId() {
        return indexId;
    }

    public void setIndexId(Long indexId) {
        this.indexId = indexId;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    public BigDecimal getMinVal() {
        return minVal;
    }

    public void setMinVal(BigDecimal minVal) {
        this.minVal = minVal;
    }

    public BigDecimal getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(BigDecimal maxVal) {
        this.maxVal = maxVal;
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
}
