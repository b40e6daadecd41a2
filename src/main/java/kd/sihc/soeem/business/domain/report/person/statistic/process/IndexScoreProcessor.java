/*
 * Adds indicator-level scores under each group that GroupScoreProcessor placed on the shared
 * ReportContext's reportData. The constructor indexes every scoreentry row of all results by
 * indicator entry id, and indexes the content's indicators by group id. process walks the existing
 * GroupScore list and sorts each group's indicators by indicgroupseq. For each indicator it builds
 * the person's weighted average, min and max values, the average over all results and the highest
 * score, all rounded the content's way. It then gives each group its index list and a three-way
 * series map.
 */
package kd.sihc.soeem.business.domain.report.person.statistic.process;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soeem.business.domain.report.person.statistic.PersonReportDataService;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.IndexScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.SeriesDataType;

/**
 * 指标分数加工处理
 *
 */
public class IndexScoreProcessor {

    private final ReportContext context;
    /**
     * Every scoreentry row of every result in the context, keyed by scoreevalindientryid, so
     * per-indicator averages and maxima read one list.
     */
    private final Map<Long, List<DynamicObject>> allIndexScores;
    /**
     * The content's indicators grouped by their group id; indicators whose group is 0 end up under
     * key 0.
     */
    private final Map<Long, List<DynamicObject>> groupIndicesMap;

    public IndexScoreProcessor(ReportContext context) {
        this.context = context;
        this.allIndexScores = prepareAllIndexScores();
        this.groupIndicesMap = buildGroupIndicesMap();
    }

    public void process() {
        processAllGroupsIndices();
    }

    private Map<Long, List<DynamicObject>> prepareAllIndexScores() {
        return Arrays.stream(context.evalResults)
                .flatMap(result -> result.getDynamicObjectCollection("scoreentry").stream())
                .collect(Collectors.groupingBy(dy -> dy.getLong("scoreevalindientryid")));
    }

    private Map<Long, List<DynamicObject>> buildGroupIndicesMap() {
        return context.contentObj.getDynamicObjectCollection("indicatorsubentry")
                .stream()
                .collect(Collectors.groupingBy(
                        dy -> dy.getLong("group"),
                        Collectors.toList()
                ));
    }

    private void processAllGroupsIndices() {
        // getGroupScores must already be set by GroupScoreProcessor; the groups themselves are
        // updated in place.
        context.reportData.getGroupScores().forEach(groupScore -> {
            List<DynamicObject> groupIndices = getSortedIndices(groupScore.getGroupId());
            List<IndexScore> indexScores = processGroupIndices(groupIndices);
            groupScore.setIndexScores(indexScores);
            groupScore.setSeriesDataMap(buildIndexSeriesData(indexScores));
        });
    }

    private List<DynamicObject> getSortedIndices(Long groupId) {
        // A group with no indicators yields an empty list, so it gets an empty index list and
        // empty series.
        List<DynamicObject> indicesList = groupIndicesMap.getOrDefault(groupId, Collections.emptyList());

        // The ascending indicgroupseq order becomes the order of indexScores and of each series
        // list.
        return indicesList.stream()
                .sorted(Comparator.comparingInt(dy -> dy.getInt("indicgroupseq")))
                .collect(Collectors.toList());
    }

    private List<IndexScore> processGroupIndices(List<DynamicObject> indices) {
        return indices.stream()
                .map(this::buildIndexScore)
                .collect(Collectors.toList());
    }

    private IndexScore buildIndexScore(DynamicObject index) {
        Long indexId = index.getLong("id");
        IndexScore score = new IndexScore();
        score.setIndexId(indexId);
        score.setIndexName(index.getString("indicatorname"));
        processScoreValues(score, indexId);
        return score;
    }

    /**
     * The person's weighted average, minimum and maximum values are rounded to the same scale and
     * mode as every other score.
     */
    private void processScoreValues(IndexScore score, Long indexId) {
        DynamicObject personalScore = findPersonalScore(indexId);

        score.setScore(personalScore.getBigDecimal("weightedavgscore").setScale(context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType)));
        score.setMinVal(personalScore.getBigDecimal("minval").setScale(context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType)));
        score.setMaxVal(personalScore.getBigDecimal("maxval").setScale(context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType)));

        BigDecimal average = calculateIndexAverage(indexId);
        score.setAverageScore(average);

        BigDecimal max = calculateIndexMax(indexId).setScale(context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType));
        score.setHighestScore(max);
    }

    /**
     * The comparison is numeric because getLong returns a primitive, which unboxes indexId; if the
     * person has no row for the indicator, a RuntimeException is thrown.
     */
    private DynamicObject findPersonalScore(Long indexId) {
        return context.evalResult.getDynamicObjectCollection("scoreentry")
                .stream()
                .filter(dy -> dy.getLong("scoreevalindientryid") == indexId)
                .findFirst()
                .orElseThrow(() -> new RuntimeException("index data not exit"));
    }

    /**
     * Averages the raw weightedavgscore values of all results and rounds once in the division. For
     * example, 90, 80 and 75 sum to 245, and 245 / 3 at scale 2 with carry type "10" gives 81.67.
     */
    private BigDecimal calculateIndexAverage(Long indexId) {
        List<DynamicObject> scores = allIndexScores.getOrDefault(indexId, Collections.emptyList());
        BigDecimal sum = scores.stream()
                .map(dy -> dy.getBigDecimal("weightedavgscore"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        return sum.divide(new BigDecimal(scores.size()), context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType));
    }

    /**
     * Returns the raw highest weightedavgscore for the indicator, or zero when no result has it;
     * the caller rounds it.
     */
    private BigDecimal calculateIndexMax(Long indexId) {
        return allIndexScores.getOrDefault(indexId, Collections.emptyList())
                .stream()
                .map(dy -> dy.getBigDecimal("weightedavgscore"))
                .max(Comparator.naturalOrder())
                .orElse(BigDecimal.ZERO);
    }

    /**
     * Uses the same three SeriesDataType keys as the group series, so group and index charts share
     * one key scheme.
     */
    private Map<String, List<IndexScore>> buildIndexSeriesData(List<IndexScore> originScores) {
        Map<String, List<IndexScore>> seriesMap = new HashMap<>(8);
        seriesMap.put(SeriesDataType.DEFAULT.key, copyIndexScores(originScores, IndexScore::getScore));
        seriesMap.put(SeriesDataType.AVERAGE.key, copyIndexScores(originScores, IndexScore::getAverageScore));
        seriesMap.put(SeriesDataType.HIGHEST.key, copyIndexScores(originScores, IndexScore::getHighestScore));
        return seriesMap;
    }

    private List<IndexScore> copyIndexScores(List<IndexScore> origin,
                                             Function<IndexScore, BigDecimal> valueExtractor) {
        return origin.stream()
                .map(originScore -> createIndexScoreCopy(originScore, valueExtractor))
                .collect(Collectors.toList());
    }

    /**
     * Each copy keeps only id, name and the single extracted value in its score field; min, max,
     * average and highest are left unset.
     */
    private IndexScore createIndexScoreCopy(IndexScore origin,
                                            Function<IndexScore, BigDecimal> valueExtractor) {
        IndexScore indexScore = IndexScore.createEmpty();
        indexScore.setIndexId(origin.getIndexId());
        indexScore.setIndexName(origin.getIndexName());
        indexScore.setScore(valueExtractor.apply(origin));
        return indexScore;
    }
}
