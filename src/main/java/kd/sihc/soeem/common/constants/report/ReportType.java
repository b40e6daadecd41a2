/*
 * Type of an evaluation report record.
 */
package kd.sihc.soeem.common.constants.report;

public enum ReportType {
    PERSONAL_REPORT("1");

    public final String code;

    ReportType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
