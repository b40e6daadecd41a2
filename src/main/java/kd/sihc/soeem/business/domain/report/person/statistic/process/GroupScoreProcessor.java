/*
 * Builds the per-group part of one person's report from a shared ReportContext. The constructor
 * first collects the group score rows of every result in the context. process then keeps only the
 * groups the person has a row for, in groupareaseq order. For each kept group it sets the person's
 * rounded score, the average over all results and the rounded highest score. It stores the list
 * and three single-value series on reportData. IndexScoreProcessor relies on this list, so this
 * processor has to run first.
 */
package kd.sihc.soeem.business.domain.report.person.statistic.process;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soeem.business.domain.report.person.statistic.PersonReportDataService;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.GroupScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.SeriesDataType;

/**
 * 组分数据加工
 *
 */
public class GroupScoreProcessor {

    private final ReportContext context;
    /**
     * All groupscoreentry rows of all results in the context, keyed by groupentryid; built once so
     * each group's statistics do not rescan every result.
     */
    private final Map<Long, List<DynamicObject>> groupScoreData;

    public GroupScoreProcessor(ReportContext context) {
        this.context = context;
        this.groupScoreData = prepareGroupScoreData();
    }

    public void process() {
        List<GroupScore> groupScores = processGroupScores();
        context.reportData.setGroupScores(groupScores);
        context.reportData.setSeriesDataMap(buildSeriesData(groupScores));
    }

    private Map<Long, List<DynamicObject>> prepareGroupScoreData() {
        return Arrays.stream(context.evalResults)
                .flatMap(result -> result.getDynamicObjectCollection("groupscoreentry").stream())
                .collect(Collectors.groupingBy(dy -> dy.getLong("groupentryid")));
    }

    private List<GroupScore> processGroupScores() {
        // The person's own group rows keyed by groupentryid, keeping the first row if an id
        // repeats; used only to decide which groups appear.
        Map<Long, DynamicObject> groupEntryMap = context.evalResult.getDynamicObjectCollection("groupscoreentry")
                .stream()
                .collect(Collectors.toMap(
                        dy -> dy.getLong("groupentryid"),
                        Function.identity(),
                        (v1, v2) -> v1
                ));

        // Filtering on the person's own rows guarantees that the get() in processScoreValues finds
        // a row for every group built here.
        return getSortedGroups().stream()
                .filter(dy -> groupEntryMap.containsKey(dy.getLong("id")))
                .map(this::buildGroupScore)
                .collect(Collectors.toList());
    }

    private List<DynamicObject> getSortedGroups() {

        DynamicObjectCollection indexEntry = context.contentObj.getDynamicObjectCollection("indicatorsubentry");
        // Only groups referenced by at least one indicator are kept; a group value of 0 marks an
        // indicator without a group and is skipped.
        List<Long> groupIds = indexEntry.stream()
                .filter(dy -> dy.getLong("group") != 0)
                .map(dy -> dy.getLong("group"))
                .distinct().collect(Collectors.toList());

        // The ascending groupareaseq order fixed here becomes the order of groupScores and of
        // every series list.
        return context.contentObj.getDynamicObjectCollection("groupsubentry").stream()
                .filter(dy -> groupIds.contains(dy.getLong("id")))
                .sorted(Comparator.comparingInt(dy -> dy.getInt("groupareaseq")))
                .collect(Collectors.toList());
    }

    private GroupScore buildGroupScore(DynamicObject group) {
        GroupScore score = new GroupScore();
        score.setGroupId(group.getLong("id"));
        score.setGroupName(group.getString("groupname"));
        processScoreValues(score);
        return score;
    }

    private void processScoreValues(GroupScore groupScore) {
        DynamicObject personScore = context.evalResult
                .getDynamicObjectCollection("groupscoreentry")
                .stream()
                .filter(dy -> dy.getLong("groupentryid") == groupScore.getGroupId())
                .findFirst()
                .get();

        // The person's own group score is rounded with the content's accuracy and carry type.
        BigDecimal roundedScore = personScore.getBigDecimal("groupscore")
                .setScale(context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType));
        groupScore.setScore(roundedScore);

        // This list is never missing for a kept group, because it also contains the person's own
        // row, provided the person's result is among the results in the context.
        List<DynamicObject> allScores = groupScoreData.get(groupScore.getGroupId());
        BigDecimal average = calculateAverage(allScores);
        groupScore.setAverageScore(average);

        BigDecimal max = calculateMax(allScores).setScale(context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType));
        groupScore.setHighestScore(max);
    }

    /**
     * Sums the raw, unrounded scores and divides once with the content's scale and rounding. For
     * example, scores 80, 85 and 85 sum to 250, and 250 / 3 at scale 2 with carry type "20" gives
     * 83.34.
     */
    private BigDecimal calculateAverage(List<DynamicObject> scores) {
        BigDecimal sum = scores.stream()
                .map(dy -> dy.getBigDecimal("groupscore"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        return sum.divide(new BigDecimal(scores.size()), context.scoreAccuracy, PersonReportDataService.getRoundingMode(context.carryType));
    }

    /**
     * Returns the raw maximum, or zero for an empty list; the caller applies the rounding.
     */
    private BigDecimal calculateMax(List<DynamicObject> scores) {
        return scores.stream()
                .map(dy -> dy.getBigDecimal("groupscore"))
                .max(Comparator.naturalOrder())
                .orElse(BigDecimal.ZERO);
    }

    /**
     * Builds three parallel lists, one per SeriesDataType key, each projecting a single value out
     * of the same GroupScore objects.
     */
    private Map<String, List<GroupScore>> buildSeriesData(List<GroupScore> scores) {
        Map<String, List<GroupScore>> seriesMap = new HashMap<>(8);
        seriesMap.put(SeriesDataType.DEFAULT.key, copyScores(scores, GroupScore::getScore));
        seriesMap.put(SeriesDataType.AVERAGE.key, copyScores(scores, GroupScore::getAverageScore));
        seriesMap.put(SeriesDataType.HIGHEST.key, copyScores(scores, GroupScore::getHighestScore));
        return seriesMap;
    }

    /**
     * The copies are new objects, so series entries can be changed without touching the GroupScore
     * list on reportData.
     */
    private List<GroupScore> copyScores(List<GroupScore> origin, Function<GroupScore, BigDecimal> valueExtractor) {
        return origin.stream()
                .map(gs -> new GroupScore(
                        gs.getGroupId(),
                        gs.getGroupName(),
                        valueExtractor.apply(gs)
                ))
                .collect(Collectors.toList());
    }
}
