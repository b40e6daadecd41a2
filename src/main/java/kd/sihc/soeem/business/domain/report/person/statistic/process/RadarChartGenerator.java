/*
 * Turns report scores into radar chart JSON: one chart across a person's groups and one across the
 * indices of a single group. Both public methods take axis labels from the score list and build
 * one series per map entry through buildSeriesData. They then serialize a RadarContext with a
 * default RadarConfig through fastjson. The class keeps no state, so calls may come in any order.
 */
package kd.sihc.soeem.business.domain.report.person.statistic.process;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sihc.soeem.business.domain.report.chart.radar.context.ColorConfig;
import kd.sihc.soeem.business.domain.report.chart.radar.context.RadarConfig;
import kd.sihc.soeem.business.domain.report.chart.radar.context.RadarContext;
import kd.sihc.soeem.business.domain.report.chart.radar.context.SeriesData;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.GroupScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.IndexScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.PersonReportDataContent;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.SeriesDataType;

public class RadarChartGenerator {

    // 配置常量
    private static final int MIN_RADAR_ITEMS = 2;
    /**
     * Every series gets this same transparency value.
     */
    private static final int DEFAULT_TRANSPARENCY = 30_000;

    /**
     * 生成组别雷达图配置
     */
    public static String generateGroupRadar(PersonReportDataContent reportData) {
        // A chart needs more than MIN_RADAR_ITEMS axes. With exactly two groups, size() <= 2 is
        // true and null is returned, so callers must handle a missing chart.
        if (reportData.getGroupScores().size() <= MIN_RADAR_ITEMS) {
            return null;
        }

        // Axis labels keep the order of getGroupScores(). Nothing here checks that each series has
        // the same length or order as these labels.
        List<String> dimensions = reportData.getGroupScores().stream()
                .map(GroupScore::getGroupName)
                .collect(Collectors.toList());

        List<SeriesData> series = buildSeriesData(reportData.getSeriesDataMap());
        return JSON.toJSONString(new RadarContext(dimensions, series, new RadarConfig()));
    }

    /**
     * 生成指标雷达图配置
     */
    public static String generateIndexRadar(GroupScore groupScore) {
        // Same threshold as the group chart: a group with two or fewer indices yields null instead
        // of JSON.
        if (groupScore.getIndexScores().size() <= MIN_RADAR_ITEMS) {
            return null;
        }

        List<String> dimensions = groupScore.getIndexScores().stream()
                .map(IndexScore::getIndexName)
                .collect(Collectors.toList());

        List<SeriesData> series = buildSeriesData(groupScore.getSeriesDataMap());
        return JSON.toJSONString(new RadarContext(dimensions, series, new RadarConfig()));
    }

    /**
     * 构建系列数据
     */
    private static List<SeriesData> buildSeriesData(Map<String, ?> dataMap) {
        List<SeriesData> series = new ArrayList<>(8);
        // colorIndex counts entries: the first series gets colour 0, the second colour 1, and so
        // on, following the map's iteration order.
        int colorIndex = 0;

        for (Map.Entry<String, ?> entry : dataMap.entrySet()) {
            SeriesData seriesData = new SeriesData();
            // The map key is resolved to a series type, and the value is passed to extractScores
            // whatever its runtime type.
            seriesData.setSeriesType(SeriesDataType.getByKey(entry.getKey()));
            seriesData.setValue(extractScores(entry.getValue()));
            seriesData.setTransparency(DEFAULT_TRANSPARENCY);
            seriesData.setColor(ColorConfig.getColor(colorIndex++));

            series.add(seriesData);
        }

        return series;
    }

    /**
     * 提取分数列表（支持不同类型数据）
     */
    private static List<Double> extractScores(Object data) {
        // Only List values yield scores; any other value, including null, gives an empty series.
        if (data instanceof List) {
            return ((List<?>) data).stream()
                    .map(item -> {
                        if (item instanceof GroupScore) {
                            return ((GroupScore) item).getScore();
                        } else if (item instanceof IndexScore) {
                            return ((IndexScore) item).getScore();
                        }
                        // Items that are neither GroupScore nor IndexScore count as zero, so the
                        // list keeps one value per item. For example, a GroupScore of 80 followed
                        // by a String becomes [80.0, 0.0].
                        return BigDecimal.ZERO;
                    })
                    .map(BigDecimal::doubleValue)
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }
}
