/*
 * Builds the performance result report data for a batch of evaluation report rows, one
 * PersonReportDataContent per report id. The batch entry point loads every referenced evaluation
 * task and every tracking result row of those tasks in two queries, then groups the result rows by
 * task content. For each report it fills a ReportContext with the person's own result, the task,
 * the matching content entry, the evaluated person row and all results of the same content. It
 * then runs basic info, then GroupScoreProcessor, then IndexScoreProcessor against that one
 * context. Every score is rounded with the content's scoreaccuracy and carrytype through
 * getRoundingMode.
 */
package kd.sihc.soeem.business.domain.report.person.statistic;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.PersonReportDataContent;
import kd.sihc.soeem.business.domain.report.person.statistic.process.GroupScoreProcessor;
import kd.sihc.soeem.business.domain.report.person.statistic.process.IndexScoreProcessor;
import kd.sihc.soeem.business.domain.report.person.statistic.process.ReportContext;
import kd.sihc.soeem.common.utils.StopWatchUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 绩效考评结果报告数据加载
 *
 */
public class PersonReportDataService {

    private static final Log LOG = LogFactory.getLog(PersonReportDataService.class);
    private static final HRBaseServiceHelper evalTaskService = HRBaseServiceHelper.create("bes_evaltask");
    private static final HRBaseServiceHelper trackEvalObjService = HRBaseServiceHelper.create("bes_trackevalobjper");


    /**
     * 获取所有的考评结果对象的报告数据
     */
    public static Map<Long, PersonReportDataContent> batchGetPersonReportData(DynamicObject[] evalReports) {
        // The result is keyed by the report row id, not by task or person, so each report gets its
        // own entry.
        Map<Long, PersonReportDataContent> personReportDataMap = new HashMap<>(evalReports.length);

        List<Long> taskIdList = Arrays.stream(evalReports)
                .map(dy -> dy.getLong("evaltask.id"))
                .collect(Collectors.toList());

        // Task rows are looked up per report by evaltask.id; a report's task row is the source of
        // its content and person sub-entries.
        Map<Long, DynamicObject> evalTaskMap = getAllTask(taskIdList);

        // The results are keyed by taskcontentid, so the averages and highest scores compare a
        // person only with results of the same task content.
        Map<Long, List<DynamicObject>> allTaskEvalResult = getAllTaskEvalResult(taskIdList);

        for(DynamicObject evalReport : evalReports) {
            DynamicObject evalTaskObj = evalTaskMap.get(evalReport.getLong("evaltask.id"));
            List<DynamicObject> evalResultList = allTaskEvalResult.get(evalReport.getLong("taskcontentid"));

            PersonReportDataContent personReportDataContent = getPersonReportData(evalReport, evalTaskObj, evalResultList);
            if(personReportDataContent != null) {
                personReportDataMap.put(evalReport.getLong("id"), personReportDataContent);
            }
        }
        return personReportDataMap;
    }

    private static Map<Long, DynamicObject> getAllTask(List<Long> taskIdList){
        // One query covers all tasks; repeated ids in the list just repeat the same "in" value.
        DynamicObject[] evalTasks = evalTaskService.loadDynamicObjectArray(new QFilter("id", "in", taskIdList).toArray());
        // The merge function keeps the first row if an id repeats, so toMap does not throw
        // IllegalStateException on a duplicate key.
        return Arrays.stream(evalTasks)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Every tracking result row of the listed tasks is loaded once and split by taskcontentid, so
     * no further query is needed per report.
     */
    private static Map<Long, List<DynamicObject>> getAllTaskEvalResult(List<Long> taskIdList){
        DynamicObject[] allEvalResults = findAllEvalResults(taskIdList);

        return Arrays.stream(allEvalResults)
                .collect(Collectors.groupingBy(dy -> dy.getLong("taskcontentid")));
    }

    private static PersonReportDataContent getPersonReportData(DynamicObject resultReportObj, DynamicObject evalTaskObj, List<DynamicObject> evalResultList) {
        // Times the build of one report through StopWatchUtils, which is stopped again after
        // processing and before returning.
        StopWatch stopWatch = StopWatchUtils.startWatchTime();
        ReportContext context = initReportContext(resultReportObj, evalTaskObj, evalResultList);

        processCoreData(context);
        StopWatchUtils.stopWatchTime(stopWatch, PersonReportDataService.class, "getPersonReportData", null);
        return context.reportData;
    }

    /**
     * Order matters here: taskContentId and evalPersonId must be set before the two lookups that
     * filter on them, and contentObj must be found before the person lookup and before
     * scoreAccuracy and carryType are read from it.
     */
    private static ReportContext initReportContext(DynamicObject resultReportObj, DynamicObject evalTaskObj, List<DynamicObject> evalResultList){
        ReportContext context = new ReportContext();
        context.evalResult = resultReportObj.getDynamicObject("evalresultper");
        context.taskId = resultReportObj.getLong("evaltask.id");
        context.taskContentId = resultReportObj.getLong("taskcontentid");
        context.evalPersonId = context.evalResult.getLong("objinfoperentryid");
        context.taskObj = evalTaskObj;
        context.contentObj = findContentObject(context);
        context.evalPersonObj = findEvaluatedPerson(context);
        context.evalResults = evalResultList.toArray(new DynamicObject[0]);
        context.scoreAccuracy = context.contentObj.getInt("scoreaccuracy");
        context.carryType = context.contentObj.getString("carrytype");
        return context;
    }

    private static DynamicObject[] findAllEvalResults(List<Long> taskIdList) {
        // The filter is on evaltask, so rows of every content under those tasks are returned, not
        // only the contents named by the reports.
        QFilter trackEvalObjFilter = new QFilter("evaltask", "in", taskIdList);

        return trackEvalObjService.loadDynamicObjectArray(trackEvalObjFilter.toArray());
    }

    private static void processCoreData(ReportContext context) {
        setupBasicInfo(context);

        // Group scores must be built first: IndexScoreProcessor iterates the GroupScore list that
        // this step stores on reportData.
        GroupScoreProcessor groupProcessor = new GroupScoreProcessor(context);
        groupProcessor.process();

        IndexScoreProcessor indexProcessor = new IndexScoreProcessor(context);
        indexProcessor.process();
    }

    /**
     * Picks the content entry of the task whose id equals the report's taskcontentid, and throws a
     * RuntimeException if the task has none.
     */
    private static DynamicObject findContentObject(ReportContext context) {
        return context.taskObj.getDynamicObjectCollection("contententryentity")
                .stream()
                .filter(dy -> dy.getLong("id") == context.taskContentId)
                .findFirst()
                .orElseThrow(() -> new RuntimeException("eval content not exit"));
    }

    /**
     * Finds the evaluated person among the content's objinfopersubentry rows by the
     * objinfoperentryid taken from the person's own result, and throws if absent.
     */
    private static DynamicObject findEvaluatedPerson(ReportContext context) {
        return context.contentObj.getDynamicObjectCollection("objinfopersubentry")
                .stream()
                .filter(dy -> dy.getLong("id") == context.evalPersonId)
                .findFirst()
                .orElseThrow(() -> new RuntimeException("eval person not exit"));
    }

    private static void setupBasicInfo(ReportContext context) {
        context.reportData.setAdminOrg(context.taskObj.getString("adminorg.name"));
        context.reportData.setContentName(context.contentObj.getString("contentName"));
        context.reportData.setPerName(context.evalPersonObj.getString("pername"));
        // The total is rounded to the content's accuracy, e.g. scale 2 with carry type "30" turns
        // 87.349 into 87.34.
        context.reportData.setTotalScore(context.evalResult.getBigDecimal("totalscore")
                .setScale(context.scoreAccuracy, getRoundingMode(context.carryType)));
    }

    /**
     * 最终分位处理方式
     */
    public static int getRoundingMode(String carryType) {
        // Maps the carry type code to a BigDecimal rounding constant; at scale 2, 2.341 becomes
        // 2.34 for "10", 2.35 for "20" (toward positive infinity) and 2.34 for "30" (toward
        // negative infinity).
        switch (carryType) {
            case "10": // 四舍五入
                return BigDecimal.ROUND_HALF_UP;
            case "20": // 增值
                return BigDecimal.ROUND_CEILING;
            case "30": // 舍值
                return BigDecimal.ROUND_FLOOR;
        }
        // Any other code is logged as a warning and falls back to half-up rounding.
        LOG.warn("PersonReportDataService.getRoundingMode carryType : {}, not match type", carryType);
        return BigDecimal.ROUND_HALF_UP;
    }

}
