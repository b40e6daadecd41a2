/*
 * Computes a report record's template parameter values and report data inside the operation's
 * transaction, passing every data entity of the operation to
 * EvalReportApplicationService.calculateEvalReport.
 */
package kd.sihc.soeem.opplugin.report;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sihc.soeem.business.domain.application.service.report.EvalReportApplicationService;

/**
 * 测评报告计算操作：计算报告单据的模板参数值和测评报告数据
 */
public class EvalReportCalculateOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        EvalReportApplicationService.getInstance().calculateEvalReport(e.getDataEntities());
    }
}
