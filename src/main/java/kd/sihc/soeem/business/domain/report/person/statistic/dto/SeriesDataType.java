/*
 * Lists the three series drawn in a report: the person's own score, the average and the highest
 * score. Each series has a string key, used as the key of the series maps, and a multi-language
 * display label.
 */
package kd.sihc.soeem.business.domain.report.person.statistic.dto;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 报告绘图
 *
 */
public enum SeriesDataType {
    DEFAULT("1", new MultiLangEnumBridge("个人","SeriesDataType_0","sihc-soeem-business")),
    AVERAGE("2",  new MultiLangEnumBridge("平均分","SeriesDataType_1","sihc-soeem-business")),
    HIGHEST("3",  new MultiLangEnumBridge("最高分","SeriesDataType_2","sihc-soeem-business"))
    ;
    public String key;
    public MultiLangEnumBridge multiLangName;

    SeriesDataType(String key, MultiLangEnumBridge multiLangName) {
        this.key = key;
        this.multiLangName = multiLangName;
    }

    public String getMultiLangName() {
        return multiLangName.loadKDString();
    }

    /**
     * Scans the constants in order and returns the localized label of the first matching key; an
     * unknown or null key yields an empty string.
     */
    public static String getByKey(String key) {
        for(SeriesDataType seriesDataType : SeriesDataType.values()){
            if(seriesDataType.key.equals(key)) {
                return seriesDataType.getMultiLangName();
            }
        }
        return "";
    }
}
