/*
 * Status of an evaluation report record: waiting for its file, generated, or failed.
 */
package kd.sihc.soeem.common.constants.report;

public enum ReportStatus {
    WAIT_GENERATE("1"),
    GENERATED("2"),
    GENERATE_FAILED("3");

    public final String code;

    ReportStatus(String code) {
        this.code = code;
    }
}
