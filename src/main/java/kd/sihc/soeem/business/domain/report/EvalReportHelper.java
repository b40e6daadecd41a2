/*
 * Reads rows of the soeem_evaluationreport entity for one evaluation task and task content. One
 * lazily created instance, guarded by a synchronized initializer, serves all callers. Each query
 * method builds a QFilter on evaltask and taskcontentid, adds its own conditions and queries
 * through the inherited HRBaseServiceHelper methods.
 */
package kd.sihc.soeem.business.domain.report;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soeem.common.constants.report.ReportStatus;
import kd.sihc.soeem.common.constants.report.ReportType;

public class EvalReportHelper extends HRBaseServiceHelper {
    private static EvalReportHelper evalReportHelper;
    /**
     * Because of synchronized, concurrent first calls create only one instance. Later calls still
     * take the lock but return the stored instance.
     */
    private static synchronized EvalReportHelper initClass() {
        if (evalReportHelper == null) {
            evalReportHelper = new EvalReportHelper("soeem_evaluationreport");
        }

        return evalReportHelper;
    }

    private EvalReportHelper(String entityName) {
        super(entityName);
    }

    public static EvalReportHelper getInstance() {
        return initClass();
    }
    /**
     * 根据测评任务ID、内容ID、报告类型和报告状态获取测评结果报告信息
     */
    public DynamicObjectCollection getReportDynamicObjList(long evalTaskId, Long contentId, ReportType reportType, ReportStatus reportStatus) {
        QFilter qFilter = new QFilter("evaltask", "=", evalTaskId);
        qFilter.and("taskcontentid", "=", contentId);
        qFilter.and("reportstatus", "=", reportStatus.code);
        // Only PERSONAL_REPORT narrows by reporttype. Any other type, or null, returns reports of
        // every type.
        if (ReportType.PERSONAL_REPORT == reportType) {
            qFilter.and("reporttype", "=", ReportType.PERSONAL_REPORT.getCode());
        }
        return this.queryOriginalCollection("filetemplate", qFilter.toArray());
    }

    public DynamicObjectCollection getEvaluationReport(Long templateId, Long taskId, Long contentId, Object[] primaryKeyValues) {
        QFilter qFilter = new QFilter("evaltask", "=", taskId);
        qFilter.and("taskcontentid", "=", contentId);
        qFilter.and("filetemplate", "=", templateId);
        // Keeps only reports whose evalresultper is one of the selected list rows.
        qFilter.and("evalresultper", "in", primaryKeyValues);
        return this.queryOriginalCollection("id", qFilter.toArray());
    }

    public boolean isGenerationCompleted(Long taskId, Long contentId) {
        QFilter qFilter = new QFilter("evaltask", "=", taskId);
        qFilter.and("taskcontentid", "=", contentId);
        // The count runs before qFilter.and(statusFilter), because and adds the status condition
        // to qFilter itself. Counting afterwards would see only waiting or failed reports.
        int count = this.count("soeem_evaluationreport", qFilter.toArray());
        List<String> filterStatusList = Arrays.asList(ReportStatus.WAIT_GENERATE.code, ReportStatus.GENERATE_FAILED.code);
        QFilter statusFilter = new QFilter("reportstatus", "in", filterStatusList);
        DynamicObject reportObj = this.queryOne(qFilter.and(statusFilter).toArray());

        // Generation counts as complete when at least one report exists and none is waiting to
        // generate or has failed, e.g. 3 reports all generated give true and 0 reports give false.
        return count > 0 && reportObj == null;
    }
}
