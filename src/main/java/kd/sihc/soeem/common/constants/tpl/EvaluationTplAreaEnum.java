/*
 * Areas of an evaluation template. A code is the area code carried by indicators and groups and,
 * read as a number, the id of the synthetic group that RootRunner creates for the area. Codes are
 * therefore plain decimal numbers without leading zeros, and none is 0, the key of the ungrouped
 * indicators.
 */
package kd.sihc.soeem.common.constants.tpl;

public enum EvaluationTplAreaEnum {

    // 总体评价
    TOTAL_EVAL("1010"),
    SCORE("1020"),
    OPEN_DESIGN("1030");

    private final String code;

    EvaluationTplAreaEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
