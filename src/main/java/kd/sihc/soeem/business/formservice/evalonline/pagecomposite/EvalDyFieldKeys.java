/*
 * Builds and parses the text keys of dynamically generated evaluation controls as a prefix plus an
 * indicator or group id, optionally followed by an item value or evaluation object id. Predicates
 * classify a key by its prefix or by a word it contains, and the parsers split the key on
 * underscores by position.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;

public final class EvalDyFieldKeys {
    private EvalDyFieldKeys() {
    }

    public static String getDesc(long indicatorId) {
        return "indicator_desc_" + indicatorId;
    }

    public static String getGroupDesc(long groupId) {
        return "group_desc_" + groupId;
    }

    public static String getReason(long indicatorId) {
        return "indicator_reason_" + indicatorId;
    }

    public static String getRadioGroup(long indicatorId) {
        return "radio_group_" + indicatorId;
    }

    public static String getCheckBoxGroup(long indicatorId) {
        return "checkbox_group_" + indicatorId;
    }

    public static String getOverAllScoreField(long indicatorId) {
        return "overallscore_field_" + indicatorId;
    }

    public static String getDecimalField(long indicatorId) {
        return "decimal_field_" + indicatorId;
    }

    public static boolean isNumericKey(String key) {
        // Only this check anchors at the start; the others below match the word anywhere in the
        // key, so "indicator_reason_5" passes isReasonKey.
        return HRStringUtils.isNotEmpty ( key ) && key.startsWith ( "decimal_field_" );
    }

    public static boolean isReasonKey(String key) {
        return HRStringUtils.isNotEmpty ( key ) && key.contains ( "reason" );
    }

    public static boolean isRadioKey(String key) {
        return HRStringUtils.isNotEmpty ( key ) && key.contains ( "radio" );
    }

    public static boolean isCheckboxKey(String key) {
        return HRStringUtils.isNotEmpty ( key ) && key.contains ( "checkbox" );
    }

    public static boolean isShortAnswerKey(String key) {
        return HRStringUtils.isNotEmpty ( key ) && key.contains ( "short_answer" );
    }

    public static boolean isOverAllScorerKey(String key) {
        return HRStringUtils.isNotEmpty ( key ) && key.contains ( "overallscore_field_" );
    }

    // 单选项
    public static String getRadioField(long indicatorId, String itemValue) {
        return "radio_field_" + indicatorId + "_" + itemValue;
    }

    // 简答
    public static String getShortAnswerField(long indicatorId) {
        return "short_answer_" + indicatorId;
    }

    public static String getFieldIndicatorId(String key) {
        // Relies on the two-word prefix: "decimal_field_42" and "radio_field_42_A" both give "42".
        // A key with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] keys = key.split ( "_" );
        return keys[2];
    }

    public static String getFieldEvalObjectId(String key) {
        // Needs a fourth part, such as a key wrapped by wrapperFieldApKeyByEval:
        // "decimal_field_42_1001" gives "1001".
        String[] keys = key.split ( "_" );
        return keys[3];
    }

    // 照片上传
    public static String getPicture(Long indicatorId, long evalObjectId) {
        return "per_picture_" + indicatorId + "_" + evalObjectId;
    }

    // 按评价对象拼接key后缀
    public static String wrapperFieldApKeyByEval(String key, EvalObjectDTO evalObjectDTO) {
        // Without an evaluation object the key is returned unchanged, so getFieldEvalObjectId
        // cannot be used on it.
        if (null != evalObjectDTO) {
            return key + "_" + evalObjectDTO.getEvalObjId ();
        }
        return key;
    }
}
