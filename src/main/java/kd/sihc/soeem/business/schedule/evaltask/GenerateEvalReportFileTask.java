/*
 * Scheduled job that reads an optional "evalTaskIds" entry from its parameter map, passes it to
 * the shared report application service instance to build report files, and logs the ids before
 * and a marker after.
 */
package kd.sihc.soeem.business.schedule.evaltask;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.sihc.soeem.business.domain.application.service.report.EvalReportApplicationService;

/**
 * @description 生成评估报告文件
 */
public class GenerateEvalReportFileTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(GenerateEvalReportFileTask.class);

    @Override
    @SuppressWarnings("unchecked")
    public void execute(final RequestContext requestContext, final Map<String, Object> map)
            throws KDException {
        // The entry is read unchecked, and any non-null value is cast to a raw List, so a value of
        // another type throws ClassCastException.
        Object evalTaskIds = map.get("evalTaskIds");
        log.info(
                "generateEvalReport.GenerateEvalReportFileTask begin evalTaskIds : {}", evalTaskIds);
        if (evalTaskIds != null) {
            EvalReportApplicationService.getInstance()
                    .generateEvalReportFile((List)evalTaskIds);
        } else {
            // A missing key, or a null value, reaches the service as null.
            EvalReportApplicationService.getInstance().generateEvalReportFile(null);
        }
        log.info("generateEvalReport.GenerateEvalReportFileTask end");
    }
}
