/*
 * Constants of the evaluation result report.
 */
package kd.sihc.soeem.common.constants.report;

public interface ResultReportConstants {
}
