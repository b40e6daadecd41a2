/*
 * Turns evaluation tasks into per-person report records and then into uploaded Word files, in two
 * phases. generateEvalReport matches enabled templates by evaluation scene and organization, saves
 * one record per result person and template with reportstatus "1", then dispatchTask queues a
 * realtime job carrying the same task ids. generateEvalReportFile loads status "1" records, runs
 * the calculatereport operation and, on success, fills each template from the stored parameters
 * and report data, uploads the file and sets status "2" ("3" when no file is made).
 * calculateEvalReport derives those stored values via setParams, setGroupCycleParams and the two
 * paragraph builders.
 */
package kd.sihc.soeem.business.domain.application.service.report;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soeem.business.domain.report.person.statistic.PersonReportDataService;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.GroupScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.IndexScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.PersonReportDataContent;
import kd.sihc.soeem.business.domain.report.person.statistic.process.RadarChartGenerator;
import kd.sihc.soeem.common.constants.report.ReportStatus;
import kd.sihc.soeem.common.constants.report.ReportType;
import kd.sihc.soeem.common.constants.report.ResultReportConstants;

/**
 * 员工测评报告应用服务
 */
public class EvalReportApplicationService implements ResultReportConstants {

    /**
     * Private so that the eagerly created instance returned by getInstance is the only one; the
     * helper fields below therefore belong to that single shared object.
     */
    private EvalReportApplicationService() {
    }

    /**
     * Created once when the class loads; getInstance always returns this same object.
     */
    private static EvalReportApplicationService evalReportApplicationService = new EvalReportApplicationService();
    /**
     * Each helper is bound to one entity name: report records, file templates and evaluation
     * result persons. The query, save and update methods below reuse them.
     */
    private final HRBaseServiceHelper REPORTHELPER = new HRBaseServiceHelper("soeem_evaluationreport");
    private final HRBaseServiceHelper TEMPHELPER = new HRBaseServiceHelper("soebs_wordfiletemplate");
    private final HRBaseServiceHelper RESULTPERHELPER = new HRBaseServiceHelper("soeem_evalresultper");
    private static final Log LOG = LogFactory.getLog(EvalReportApplicationService.class);

    public static EvalReportApplicationService getInstance() {
        return evalReportApplicationService;
    }

    /**
     * 生成测评报告
     */
    public void generateEvalReport(List<Long> evalTaskIds) {
        // A null or empty list returns before any query, so no records are saved and no job is
        // dispatched.
        if (evalTaskIds == null || evalTaskIds.isEmpty()) {
            return;
        }
        // New records are gathered here and saved in one batch after the loop instead of one save
        // per record.
        List<DynamicObject> reportBills = new ArrayList<>(evalTaskIds.size());
        // 查询评估任务
        DynamicObject[] evalTasks = new HRBaseServiceHelper("soeem_evaltask")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", evalTaskIds)});
        // Scene and org ids from every task feed a single template query; duplicates do no harm
        // because they only fill "in" filters.
        List<Long> evalScenIds = Arrays.stream(evalTasks).map(evalTask -> evalTask.getLong("evalscen.id"))
                .collect(Collectors.toList());
        List<Long> orgIds = Arrays.stream(evalTasks).map(evalTask -> evalTask.getLong("org.id"))
                .collect(Collectors.toList());
        // 查询对应模板 ：评估场景+行政组织+报告类型
        DynamicObject[] tempDos = queryFileTempByEvalScenIds(orgIds, evalScenIds, "A");
        // With no matching template at all the method returns before dispatchTask, so no file job
        // is queued either.
        if (tempDos == null || tempDos.length < 1) {
            LOG.error("generateEvalReport.template is not config");
            return;
        }
        // The template with fixed id 2010 supplies params_tag whenever a matched template's own
        // params_tag is empty.
        DynamicObject preSetTempDo = queryFileTempById(2010L);
        // 评估场景分组模板
        Map<Long, List<DynamicObject>> tempMap = Arrays.stream(tempDos)
                .collect(Collectors.groupingBy(
                dynamicObject -> dynamicObject.getLong("evalscen.id"), Collectors.toList()));
        // 评估结果人员
        DynamicObject[] evalResultPers = queryEvalResultPersByEvalTaskIds(evalTaskIds);
        // Result persons are grouped by task id so each task in the loop picks up only its own
        // people.
        Map<Long, List<DynamicObject>> evalResultPerMap = Arrays.stream(evalResultPers)
                .collect(Collectors.groupingBy(
                dynamicObject -> dynamicObject.getLong("evaltask.id"), Collectors.toList()));
        for (DynamicObject evalTask : evalTasks) {
            Long evalTaskId = evalTask.getLong("id");
            Long evalScenId = evalTask.getLong("evalscen.id");
            // Kept as a primitive long so the == in the template filter below compares values
            // rather than boxed references.
            long orgId = evalTask.getLong("org.id");
            // The combined query matched scenes and orgs independently, so a template can pair
            // this task's scene with another task's org; filtering by scene, then by org, keeps
            // exact matches only. Example: for a task with scene S1 and org O1, templates (S1,O2)
            // and (S1,O1) leave only (S1,O1).
            List<DynamicObject> tempList = tempMap.get(evalScenId);
            if (tempList == null) {
                LOG.error("generateEvalReport.template.evalscen is not match");
                continue;
            }
            tempList = tempList.stream().filter(dynamicObject -> dynamicObject.getLong("org.id") == orgId)
                    .collect(Collectors.toList());
            if (tempList.isEmpty()) {
                LOG.error("generateEvalReport.template.org is not match");
                continue;
            }
            // A task without result persons yields no records, but its id is still passed to
            // dispatchTask with the rest.
            List<DynamicObject> evalResultPerList = evalResultPerMap.get(evalTaskId);
            if (evalResultPerList == null || evalResultPerList.isEmpty()) {
                continue;
            }
            // Cross product: each result person gets one record per matching template, so 3
            // persons and 2 templates give 6 records.
            for (DynamicObject evalResultPer : evalResultPerList) {
                Long taskContentId = evalResultPer.getLong("taskcontentid");
                Long evalResultPerId = evalResultPer.getLong("id");
                for (DynamicObject temp : tempList) {
                    Long tempId = temp.getLong("id");
                    String params = temp.getString("params_tag");
                    if (HRStringUtils.isEmpty(params)) {
                        params = preSetTempDo.getString("params_tag");
                    }
                    // Status "1" is the value queryToGenerateReportByTaskIds looks for, so every
                    // record saved here becomes a candidate for the file job; params_tag copies
                    // the template's parameter JSON for later calculation.
                    DynamicObject reportBill = REPORTHELPER.generateEmptyDynamicObject();
                    reportBill.set("evaltask", evalTaskId);
                    reportBill.set("evalresultper", evalResultPerId);
                    reportBill.set("filetemplate", tempId);
                    reportBill.set("reportstatus", ReportStatus.WAIT_GENERATE.code);
                    reportBill.set("reporttype", ReportType.PERSONAL_REPORT.getCode());
                    reportBill.set("taskcontentid", taskContentId);
                    reportBill.set("params_tag", params);
                    reportBills.add(reportBill);
                }
            }
        }
        // Saving is skipped when nothing was built, yet dispatchTask still runs with the original
        // id list.
        if (!reportBills.isEmpty()) {
            REPORTHELPER.save(reportBills.toArray(new DynamicObject[0]));
        }
        dispatchTask(evalTaskIds);
    }

    /**
     * 调度生成文件任务
     */
    public void dispatchTask(List<Long> evalTaskIds) {
        LOG.info("generateEvalReport.dispatchTask.evalTaskIds:{}", evalTaskIds);
        // The job runs in the current language as the current request user, gets a random UUID id
        // and names GenerateEvalReportFileTask as the class to run; the task ids travel in the
        // params map under evalTaskIds.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId("soeem");
        jobInfo.setJobType(JobType.REALTIME);
        // The user id string goes through Long.parseLong, so a non-numeric value throws
        // NumberFormatException before dispatch.
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        jobInfo.setName(ResManager.loadKDString("生成测评报告",
                "EvalReportApplicationService_0", "sihc-soeem-business"));
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname("kd.sihc.soeem.business.schedule.evaltask.GenerateEvalReportFileTask");
        Map<String, Object> params = new HashMap<>(16);
        params.put("evalTaskIds", evalTaskIds);
        jobInfo.setParams(params);
        ScheduleServiceHelper.dispatch(jobInfo);
    }

    /**
     * 生成测评报告文件
     * @param evalTaskIds 评估任务id集合
     */
    public void generateEvalReportFile(List<Long> evalTaskIds) {
        // A null or empty id list loads every record still at status "1", because
        // queryToGenerateReportByTaskIds adds the task filter only when ids are given.
        LOG.info("generateEvalReport.generateEvalReportFile.start.evalTaskIds:{}", evalTaskIds);
        // 查询待生成报告索引
        DynamicObject[] reportDos = queryToGenerateReportByTaskIds(evalTaskIds);
        // 计算
        OperationResult submitResult = OperationServiceHelper.executeOperate("calculatereport",
                "soeem_evaluationreport", reportDos, OperateOption.create());
        // 替换模板生成测评报告
        if (submitResult.isSuccess()) {
            // Reached only when calculatereport reports success; otherwise no file is built and
            // every record stays at status "1".
            for (DynamicObject reportDo : reportDos) {
                // params_tag holds the WordDownParam list and reportdata_tag the
                // PersonReportDataContent, both as JSON. A record without params is skipped here
                // and gets status "3" (failed) in the update below.
                String paramsJson = reportDo.getString("params_tag");
                String reportData = reportDo.getString("reportdata_tag");
                if (HRStringUtils.isEmpty(paramsJson)) {
                    LOG.error("generateEvalReport.generateEvalReportFile.paramsJson is null");
                    reportDo.set("reportstatus", ReportStatus.GENERATE_FAILED.code);
                    continue;
                }
                List<WordDownParam> wordDownParams = JSON.parseArray(paramsJson, WordDownParam.class);
                PersonReportDataContent personReportDataContent = JSON.parseObject(reportData, PersonReportDataContent.class);
                // The template's Word file is located through its attachment row, whose ffileid is
                // handed to WordFileApplicationService together with the parsed parameters and
                // report data.
                Long tempId = reportDo.getLong("filetemplate.id");
                DynamicObject tempDo = queryTemplateAttach(tempId);
                ByteArrayOutputStream replaceStream = WordFileApplicationService.getInstance()
                        .replaceFileToByteByParams(tempDo.getString("ffileid"), wordDownParams, personReportDataContent);
                if (replaceStream == null) {
                    reportDo.set("reportstatus", ReportStatus.GENERATE_FAILED.code);
                }
                // The file name comes from the evaluated person found inside the task's content
                // entries; see getReportName.
                String reportName = getReportName(reportDo);
                Long reportId = reportDo.getLong("id");
                // 上传测评报告文件
                uploadAttachment(replaceStream, reportId, "soeem_evaluationreport", reportName);
            }
            // 更新状态
            Date date = new Date();
            // One Date is taken for the whole batch, so all records in this run share the same
            // generatetime, and update writes them in a single call.
            Arrays.stream(reportDos).forEach(reportDo -> {
                if (!ReportStatus.GENERATE_FAILED.code.equals(reportDo.getString("reportstatus"))) {
                    reportDo.set("reportstatus", ReportStatus.GENERATED.code);
                }
                reportDo.set("generatetime", date);
            });
            REPORTHELPER.update(reportDos);
        }
    }

    /**
     * 生成报告名称，非法字符用_替代，后缀.docx
     * 取评估任务-参与内容-被评估人员姓名
     * @param reportDo 报告单
     * @return 报告名称
     */
    private String getReportName(DynamicObject reportDo) {
        // 评估任务
        DynamicObject evalTask = reportDo.getDynamicObject("evaltask");
        // The record stores a content entry id and the result person's objinfoperentryid; the name
        // is found by walking the task's contententryentity to that entry, then its
        // objinfopersubentry to the person, and a RuntimeException is thrown if either lookup
        // finds nothing.
        long taskContentId = reportDo.getLong("taskcontentid");
        long objInfoPerEntryId = reportDo.getLong("evalresultper.objinfoperentryid");
        DynamicObject taskContentDo = evalTask.getDynamicObjectCollection("contententryentity")
                .stream().filter(dy -> dy.getLong("id") == taskContentId).findFirst()
                .orElseThrow(() -> new RuntimeException("eval content not exit"));
        DynamicObject perDo = taskContentDo.getDynamicObjectCollection("objinfopersubentry").stream()
                .filter(dy -> dy.getLong("id") == objInfoPerEntryId).findFirst()
                .orElseThrow(() -> new RuntimeException("eval person not exit"));
        String perName = perDo.getString("pername");
        // The character class covers backslash, slash, asterisk, question mark, colon, double
        // quote, angle brackets, pipe and dot; each one becomes an underscore, so "ab.c/d" yields
        // "ab_c_d.docx".
        String regex = "[\\\\/*?:\"<>|.]";
        perName = perName.replaceAll(regex, "_");
        return perName + ".docx";
    }

    /**
     * 根据id查询模板附件信息
     */
    private DynamicObject queryTemplateAttach(Long fileId) {
        // Attachment rows are keyed by the owning bill type and the bill id as a string, hence
        // toString on the template id; queryOne returns the extension and file id of one matching
        // row.
        QFilter[] filters = {new QFilter("fbilltype", "=", "soebs_wordfiletemplate"),
                new QFilter("finterid", "=", fileId.toString())};
        return new HRBaseServiceHelper("bos_attachment").queryOne("fextname,ffileid", filters);
    }

    /**
     * 查询待生成的测评报告
     */
    private DynamicObject[] queryToGenerateReportByTaskIds(List<Long> evalTaskIds) {
        // Status "1" is what generateEvalReport assigns, and generateEvalReportFile moves records
        // to "2", so only unprocessed records are picked up.
        QFilter filter = new QFilter("reportstatus", "=", ReportStatus.WAIT_GENERATE.code);
        if (evalTaskIds != null && !evalTaskIds.isEmpty()) {
            filter.and(new QFilter("evaltask", "in", evalTaskIds));
        }
        return REPORTHELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 查询报告生成模板
     */
    private DynamicObject[] queryFileTempByEvalScenIds(List<Long> orgIds, List<Long> evalScenIds, String type) {
        // All conditions are ANDed: business scenario "8", the given scenes, the report type,
        // enable "1", status "C" and the given orgs; generateEvalReport passes type "A".
        QFilter filter = new QFilter("bizscenario", "=", "8");
        filter.and(new QFilter("evalscen", "in", evalScenIds));
        filter.and(new QFilter("evalreporttype", "=", type));
        filter.and(new QFilter("enable", "=", "1"));
        filter.and(new QFilter("status", "=", "C"));
        filter.and(new QFilter("org", "in", orgIds));
        return TEMPHELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 根据id查询文件模板
     */
    private DynamicObject queryFileTempById(Long id) {
        // Loads one template by primary key; used only for the fixed fallback template.
        QFilter filter = new QFilter("id", "=", id);
        return TEMPHELPER.loadDynamicObject(filter);
    }

    /**
     * 查询评估结果-人员详情
     */
    private DynamicObject[] queryEvalResultPersByEvalTaskIds(List<Long> evalTaskIds) {
        QFilter filter = new QFilter("evaltask", "in", evalTaskIds);
        return RESULTPERHELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 上传测评报告文件
     */
    private void uploadAttachment(ByteArrayOutputStream outputStream, Long billId, String billNumber,
                                  String attachName) {
        // A null stream is only logged, so that record gets no attachment while the caller still
        // goes on.
        if (outputStream == null) {
            LOG.info("generateEvalReport.uploadAttachment fail");
            return;
        }
        LOG.info("generateEvalReport.uploadAttachment start");
        // The bytes are copied into an input stream and stored in the temporary file cache, which
        // returns a URL; saveTempAttachments then attaches that cached file to the bill.
        InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(attachName, inputStream, 10000);
        //构建附件信息
        Map<String, Object> newAttachment = new HashMap<>(16);
        newAttachment.put("url", url);
        // The uid follows an upload-control pattern of current milliseconds plus a random 0 to 99
        // suffix, such as "rc-upload-<millis>-42".
        newAttachment.put("uid", "rc-upload-" + System.currentTimeMillis() + "-" + new SecureRandom().nextInt(100));
        newAttachment.put("name", attachName);
        // Size is the byte count of the generated document.
        newAttachment.put("size", outputStream.size());
        newAttachment.put("status", "success");
        //业务标志，单据编号
        newAttachment.put("entityNum", billNumber);
        //业务主键，报告单id
        newAttachment.put("billPkId", billId);
        // A one-element list goes under the panel key, so each call attaches exactly one file to
        // the bill.
        Map<String, Object> attachmentMap = new HashMap<>(16);
        List<Object> attachmentList = Collections.singletonList(newAttachment);
        //附件控件标志，这里是附件标准控件的key
        attachmentMap.put("attachmentpanelap", attachmentList);
        //保存附件
        AttachmentServiceHelper.saveTempAttachments(billNumber, billId, "sihc-soeem", attachmentMap);
    }

    /**
     * 计算函数，计算测评报告单据的模板参数值和测评报告数据
     */
    public void calculateEvalReport(DynamicObject[] reportDos) {
        // Report data for all records is fetched in one batch and keyed by report record id before
        // the loop.
        LOG.info("generateEvalReport.calculateEvalReport start");
        // 获取个人测评报告数据
        Map<Long, PersonReportDataContent> personReportDataMap
                = PersonReportDataService.batchGetPersonReportData(reportDos);
        for (DynamicObject reportDo : reportDos) {
            String params = reportDo.getString("params_tag");
            // Records with no params or no report data are skipped and keep whatever params_tag
            // and reportdata_tag they had.
            if (HRStringUtils.isEmpty(params)) {
                LOG.error("generateEvalReport.calculateEvalReport.paramsJson is null");
                continue;
            }
            List<WordDownParam> wordDownParams = JSON.parseArray(params, WordDownParam.class);
            // 获取该条评估内容的人员报告数据
            PersonReportDataContent personReportDataContent = personReportDataMap.get(reportDo.getLong("id"));
            if (personReportDataContent == null) {
                LOG.error("generateEvalReport.calculateEvalReport.personReportDataContent is null");
                continue;
            }
            // 普通参数赋值
            setParams(wordDownParams, personReportDataContent);
            // 循环参数赋值
            setGroupCycleParams(wordDownParams, personReportDataContent);
            // 序列化参数和报告数据
            params = SerializationUtils.toJsonString(wordDownParams);
            // Order matters: setParams and setGroupCycleParams change the parsed list in place,
            // and only after both have run is it serialized back into params_tag next to the
            // report data.
            String reportData = SerializationUtils.toJsonString(personReportDataContent);
            reportDo.set("reportdata_tag", reportData);
            reportDo.set("params_tag", params);
        }
        LOG.info("generateEvalReport.calculateEvalReport end");
    }

    /**
     * 给参数赋值
     */
    private void setParams(List<WordDownParam> wordDownParams, PersonReportDataContent personReportDataContent) {
        // Only entries of type "1" or "12" are considered; each key must match the placeholder
        // text exactly, and unknown keys keep their current value.
        wordDownParams.stream().filter(wordDownParam ->
                        wordDownParam.getType().equals("1") || wordDownParam.getType().equals("12"))
                .forEach(wordDownParam -> {
                    String key = wordDownParam.getKey();
                    switch (key) {
                        case "${测评任务.所属行政组织}":
                            wordDownParam.setValue(personReportDataContent.getAdminOrg());
                            break;
                        case "${测评内容.名称}":
                            wordDownParam.setValue(personReportDataContent.getContentName());
                            break;
                        case "${被测评对象.个人.姓名}":
                            wordDownParam.setValue(personReportDataContent.getPerName());
                            break;
                        case "${总分}":
                            // The total score is stored as its toString text, whereas the score
                            // placeholders in setGroupCycleParams store BigDecimal values.
                            wordDownParam.setValue(personReportDataContent.getTotalScore().toString());
                            break;
                        case "${分组得分.雷达图}":
                            wordDownParam.setValue(RadarChartGenerator.generateGroupRadar(personReportDataContent));
                            break;
                        default:
                            break;
                    }
                });
    }

    /**
     * 赋值循环部分参数
     * @param wordDownParams 文档替换参数
     * @param personReportDataContent 人员测评报告数据
     */
    private void setGroupCycleParams(List<WordDownParam> wordDownParams, PersonReportDataContent personReportDataContent) {
        // 依据报告数据给循环参数赋值
        // 分组数据
        List<GroupScore> groupScores = personReportDataContent.getGroupScores();
        // Group names are appended with a trailing "、" after each, and that last separator is
        // stripped after the loop.
        StringBuilder aboveAvgGroupName = new StringBuilder();
        StringBuilder belowAvgGroupName = new StringBuilder();
        // Stays empty, and the highest score stays 0, when there are no groups, because the max
        // and the tie filter then run over an empty stream.
        String highestGroupName = "";
        // 分组最高分
        BigDecimal highestGroupScore = BigDecimal.ZERO;
        // 分组数量
        int groupSize = groupScores.size();
        // 构建对比分析段落内容
        List<WordDownParam> contrastParagraphParams = new ArrayList<>(groupSize);
        // 构建个人分组分析段落内容
        List<WordDownParam> personParagraphParams = new ArrayList<>(groupSize);
        // 分组分数是否均等于均分
        Boolean isEqualGroupAvg = !groupScores.isEmpty();
        // 开始循环赋值
        for (GroupScore groupScore : groupScores) {
            // 高于平均分的指标名
            StringBuilder aboveAvgIndexName = new StringBuilder();
            // 低于平均分的指标名
            StringBuilder belowAvgIndexName = new StringBuilder();
            // 指标得分中最高分的指标名
            String highestIndexName = "";
            // 个人指标得分数据
            List<IndexScore> indexScores = groupScore.getIndexScores();
            // 指标得分中最高分
            BigDecimal highestIndScore = BigDecimal.ZERO;
            // 指标分数是否均等于均分
            Boolean isEqualIndexAvg = !indexScores.isEmpty();
            // Each index is compared with its own average using compareTo, so scale is ignored and
            // 80 equals 80.00; an equal score joins neither list and leaves isEqualIndexAvg
            // unchanged. That flag starts true only for a non-empty list, so a group with no
            // indexes reports false.
            for (IndexScore indexScore : indexScores) {
                // 个人指标得分
                BigDecimal indScore = indexScore.getScore();
                // 指标均分
                BigDecimal avgIndScore = indexScore.getAverageScore();
                if (indScore.compareTo(avgIndScore) > 0) {
                    // 个人得分 大于 指标均分
                    aboveAvgIndexName.append(indexScore.getIndexName()).append("、");
                    isEqualIndexAvg = false;
                } else if (indScore.compareTo(avgIndScore) < 0) {
                    // 个人得分 小于 指标均分
                    belowAvgIndexName.append(indexScore.getIndexName()).append("、");
                    isEqualIndexAvg = false;
                }
            }
            // 找出最高分指标
            Optional<IndexScore> withHighestIndexScore = indexScores.stream()
                    .max(Comparator.comparing(IndexScore::getScore));
            // With no indexes the maximum is absent and highestIndScore stays 0.
            if (withHighestIndexScore.isPresent()) {
                highestIndScore = withHighestIndexScore.get().getScore();
            }
            // A copy is needed because highestIndScore is reassigned above, and a lambda may
            // capture only effectively final locals.
            BigDecimal finalHighestIndScore = highestIndScore;
            // Every index tied at the maximum is named, so scores 90, 90 and 85 for A, B and C
            // give "A、B"; an empty list gives an empty string.
            highestIndexName = indexScores.stream()
                    .filter(indexScore -> indexScore.getScore().compareTo(finalHighestIndScore) == 0)
                    .map(IndexScore::getIndexName)
                    .collect(Collectors.joining("、"));
            // 结尾去顿号 得到高于低于平均值的指标名字符串
            String aboveAvgIndexNameStr = aboveAvgIndexName.toString().replaceAll("、$", "");
            // The regex removes one trailing "、", turning "A、B、" into "A、B"; an empty builder
            // stays empty, which the length checks in the flags rely on.
            String belowAvgIndexNameStr = belowAvgIndexName.toString().replaceAll("、$", "");
            // Each group adds one entry to each paragraph list, in getGroupScores order, so both
            // repeated sections list groups in the same order.
            buildContrastParagraph(contrastParagraphParams, groupScore,
                    aboveAvgIndexNameStr, belowAvgIndexNameStr, isEqualIndexAvg, indexScores);
            buildPersonParagraph(personParagraphParams, groupScore,
                    highestIndexName, highestIndScore, indexScores);

            BigDecimal score = groupScore.getScore();
            BigDecimal avgScore = groupScore.getAverageScore();
            // Same three-way comparison as for indexes, at group level: a group score of 80
            // against an average of 75 goes to the above list, 70 against 75 to the below list.
            if (score.compareTo(avgScore) > 0) {
                // 分组得分 大于 分组均分
                aboveAvgGroupName.append(groupScore.getGroupName()).append("、");
                isEqualGroupAvg = false;
            } else if (score.compareTo(avgScore) < 0) {
                // 分组得分 小于 分组均分
                belowAvgGroupName.append(groupScore.getGroupName()).append("、");
                isEqualGroupAvg = false;
            }
        }
        // 找出最高分分组
        Optional<GroupScore> withHighestGroupScore = groupScores.stream()
                .max(Comparator.comparing(GroupScore::getScore));
        // As with indexes, all groups tied at the top score are named together.
        if (withHighestGroupScore.isPresent()) {
            highestGroupScore = withHighestGroupScore.get().getScore();
        }
        BigDecimal finalHighestGroupScore = highestGroupScore;
        highestGroupName = groupScores.stream()
                .filter(groupScore -> groupScore.getScore().compareTo(finalHighestGroupScore) == 0)
                .map(GroupScore::getGroupName)
                .collect(Collectors.joining("、"));
        // 分组是否有分数差异（分组得分个数是否为1）
        long count = groupScores.stream().map(groupScore -> groupScore.getScore()).distinct().count();
        // The distinct count above relies on BigDecimal.equals, which also compares scale, so 80
        // and 80.0 count as two scores even though compareTo treats them as equal.
        String aboveAvgGroupNameStr = aboveAvgGroupName.toString().replaceAll("、$", "");
        String belowAvgGroupNameStr = belowAvgGroupName.toString().replaceAll("、$", "");
        // Unlike setParams, every entry is checked here regardless of its type; keys not listed
        // keep their value.
        for (WordDownParam wordDownParam : wordDownParams) {
            String key = wordDownParam.getKey();
            switch (key) {
                case "${指标.分组名称聚合}":
                    wordDownParam.setValue(groupScores.stream().map(groupScore -> groupScore.getGroupName())
                            .collect(Collectors.joining("、")));
                    break;
                case "${被测评对象.分组得分.高于平均分分组聚合}":
                    wordDownParam.setValue(aboveAvgGroupNameStr);
                    break;
                case "${被测评对象.分组得分.低于平均分分组聚合}":
                    wordDownParam.setValue(belowAvgGroupNameStr);
                    break;
                case "${被测评对象.分组得分.最高分分组聚合}":
                    wordDownParam.setValue(highestGroupName);
                    break;
                case "${被测评对象.分组得分.最高分}":
                    wordDownParam.setValue(highestGroupScore);
                    break;
                // With exactly two groups both this flag and the "<2" flag are false, and only the
                // ">=2" flags can be true.
                case "${F分组数量>2}":
                    wordDownParam.setValue(groupSize > 2);
                    break;
                case "${F分组得分高且低于均分}":
                    // The three flags read the stripped strings: groups on both sides of their
                    // averages make only this one true, all above makes only the next true, all
                    // below only the one after; when every group equals its average, both strings
                    // are empty and all three are false.
                    wordDownParam.setValue(aboveAvgGroupNameStr.length() > 0
                            && belowAvgGroupNameStr.length() > 0);
                    break;
                case "${F分组得分均高于均分}":
                    wordDownParam.setValue(aboveAvgGroupNameStr.length() > 0
                            && belowAvgGroupNameStr.length() == 0);
                    break;
                case "${F分组得分均低于均分}":
                    wordDownParam.setValue(aboveAvgGroupNameStr.length() == 0
                            && belowAvgGroupNameStr.length() > 0);
                    break;
                case "${F分组得分均等于均分}":
                    // Uses the tracked flag instead of the strings, because empty strings alone
                    // cannot tell "all equal" from "no groups"; with no groups this flag is false.
                    wordDownParam.setValue(isEqualGroupAvg);
                    break;
                case "${F分组数量<2}":
                    wordDownParam.setValue(groupSize < 2);
                    break;
                case "${F分组数量>=2并且分组无分差}":
                    // count is the number of distinct group scores, so 1 means every group scored
                    // the same; with groups of 85, 85 and 85 this flag is true and the next is
                    // false.
                    wordDownParam.setValue(groupSize >= 2 && count == 1);
                    break;
                case "${F分组数量>=2并且分组有分差}":
                    wordDownParam.setValue(groupSize >= 2 && count > 1);
                    break;
                case "${对比分析.分组分析段落内容}":
                    // The paragraph placeholders receive the per-group entry lists built in the
                    // loop instead of a single value.
                    wordDownParam.setWordDownParams(contrastParagraphParams);
                    break;
                case "${个人测评.分组分析段落内容}":
                    wordDownParam.setWordDownParams(personParagraphParams);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Appends one type "4" entry for a group to groupParams, whose nested list holds the group
     * name, score, an index radar chart from RadarChartGenerator and the comparison texts and
     * flags computed by setGroupCycleParams. Size flags use the index count: with 2 indexes only
     * the "<=2" flag is true and every ">2" flag is false, whatever the scores.
     */
    public void buildContrastParagraph(List<WordDownParam> groupParams, GroupScore groupScore,
                                        String aboveAvgIndexName, String belowAvgIndexName,
                                        Boolean isEqualIndexAvg, List<IndexScore> indexScores) {
        int indexScoreSize = indexScores.size();
        WordDownParam groupParam = new WordDownParam();
        groupParam.setKey("${对比分析.分组分析段落内容}");
        groupParam.setType("4");
        // 构建段落参数
        List<WordDownParam> indexParams = new ArrayList<>(5);
        // 指标.分组名称
        WordDownParam groupNameParam = new WordDownParam();
        groupNameParam.setKey("${指标.分组名称}");
        groupNameParam.setValue(groupScore.getGroupName());
        groupNameParam.setType("1");
        indexParams.add(groupNameParam);

        WordDownParam scoreParam = new WordDownParam();
        scoreParam.setKey("${分组得分}");
        scoreParam.setValue(groupScore.getScore());
        scoreParam.setType("1");
        indexParams.add(scoreParam);

        WordDownParam indexPicParam = new WordDownParam();
        indexPicParam.setKey("${分组.指标得分.雷达图}");
        indexPicParam.setValue(RadarChartGenerator.generateIndexRadar(groupScore));
        indexPicParam.setType("12");
        indexParams.add(indexPicParam);

        WordDownParam aboveAvgIndexNameParam = new WordDownParam();
        aboveAvgIndexNameParam.setKey("${被测评对象.指标得分.高于平均分指标聚合}");
        aboveAvgIndexNameParam.setValue(aboveAvgIndexName);
        aboveAvgIndexNameParam.setType("1");
        indexParams.add(aboveAvgIndexNameParam);

        WordDownParam belowAvgIndexNameParam = new WordDownParam();
        belowAvgIndexNameParam.setKey("${被测评对象.指标得分.低于平均分指标聚合}");
        belowAvgIndexNameParam.setValue(belowAvgIndexName);
        belowAvgIndexNameParam.setType("1");
        indexParams.add(belowAvgIndexNameParam);

        WordDownParam indexScoreSizeL2Param = new WordDownParam();
        indexScoreSizeL2Param.setKey("${F指标数量<=2}");
        indexScoreSizeL2Param.setValue(indexScoreSize <= 2);
        // The flag entries in this paragraph use type "11" and hold Boolean values, while name and
        // score entries use type "1".
        indexScoreSizeL2Param.setType("11");
        indexParams.add(indexScoreSizeL2Param);

        WordDownParam indexScoreSizeG2Param = new WordDownParam();
        indexScoreSizeG2Param.setKey("${F指标数量>2}");
        indexScoreSizeG2Param.setValue(indexScoreSize > 2);
        indexScoreSizeG2Param.setType("11");
        indexParams.add(indexScoreSizeG2Param);

        WordDownParam indexScoreGAndLAvgParam = new WordDownParam();
        indexScoreGAndLAvgParam.setKey("${F指标数量>2并且指标得分高且低于均分}");
        indexScoreGAndLAvgParam.setValue(indexScoreSize > 2
                && aboveAvgIndexName.length() > 0 && belowAvgIndexName.length() > 0);
        indexScoreGAndLAvgParam.setType("11");
        indexParams.add(indexScoreGAndLAvgParam);

        WordDownParam indexScoreLAvgParam = new WordDownParam();
        indexScoreLAvgParam.setKey("${F指标数量>2并且指标得分均低于均分}");
        indexScoreLAvgParam.setValue(indexScoreSize > 2
                && aboveAvgIndexName.length() == 0 && belowAvgIndexName.length() > 0);
        indexScoreLAvgParam.setType("11");
        indexParams.add(indexScoreLAvgParam);

        WordDownParam indexScoreGAvgParam = new WordDownParam();
        indexScoreGAvgParam.setKey("${F指标数量>2并且指标得分均高于均分}");
        indexScoreGAvgParam.setValue(indexScoreSize > 2
                && aboveAvgIndexName.length() > 0 && belowAvgIndexName.length() == 0);
        indexScoreGAvgParam.setType("11");
        indexParams.add(indexScoreGAvgParam);

        WordDownParam indexScoreAvgParam = new WordDownParam();
        indexScoreAvgParam.setKey("${F指标数量>2并且指标得分均等于均分}");
        // Depends on the flag from setGroupCycleParams, since the two name strings are also both
        // empty when every index equals its average.
        indexScoreAvgParam.setValue(indexScoreSize > 2 && isEqualIndexAvg);
        indexScoreAvgParam.setType("11");
        indexParams.add(indexScoreAvgParam);

        groupParam.setWordDownParams(indexParams);
        groupParams.add(groupParam);
    }

    /**
     * Builds the personal-analysis entry for one group: the same name and score entries as the
     * contrast paragraph, plus the highest index names and score and flags for index count and
     * score spread. Every entry here, flags included, uses type "1".
     */
    public void buildPersonParagraph(List<WordDownParam> groupParams, GroupScore groupScore,
                                     String highestIndexName, BigDecimal highestIndScore,
                                     List<IndexScore> indexScores) {
        int indexScoreSize = indexScores.size();
        WordDownParam groupParam = new WordDownParam();
        groupParam.setKey("${个人测评.分组分析段落内容}");
        groupParam.setType("4");
        // 构建段落参数
        List<WordDownParam> indexParams = new ArrayList<>(5);
        // 指标.分组名称
        WordDownParam groupNameParam = new WordDownParam();
        groupNameParam.setKey("${指标.分组名称}");
        groupNameParam.setValue(groupScore.getGroupName());
        groupNameParam.setType("1");
        indexParams.add(groupNameParam);

        WordDownParam scoreParam = new WordDownParam();
        scoreParam.setKey("${分组得分}");
        scoreParam.setValue(groupScore.getScore());
        scoreParam.setType("1");
        indexParams.add(scoreParam);

        WordDownParam highestScoreNameParam = new WordDownParam();
        highestScoreNameParam.setKey("${被测评对象.指标得分.最高分指标聚合}");
        highestScoreNameParam.setValue(highestIndexName);
        highestScoreNameParam.setType("1");
        indexParams.add(highestScoreNameParam);

        WordDownParam highestScoreParam = new WordDownParam();
        highestScoreParam.setKey("${被测评对象.指标得分.最高分}");
        highestScoreParam.setValue(highestIndScore);
        highestScoreParam.setType("1");
        indexParams.add(highestScoreParam);

        WordDownParam indexScoreSizeParam = new WordDownParam();
        indexScoreSizeParam.setKey("${F指标数量<=2}");
        indexScoreSizeParam.setValue(indexScoreSize <= 2);
        indexScoreSizeParam.setType("1");
        indexParams.add(indexScoreSizeParam);

        WordDownParam indexScoreSizeAndNParam = new WordDownParam();
        // distinct uses BigDecimal.equals, so scale matters: three indexes all at 85 give count 1
        // and set only the no-spread flag, while 85 and 85.0 count as two scores.
        long count = indexScores.stream().map(indexScore -> indexScore.getScore()).distinct().count();
        indexScoreSizeAndNParam.setKey("${F指标数量>2并且指标无分差}");
        indexScoreSizeAndNParam.setValue(indexScoreSize > 2 && count == 1);
        indexScoreSizeAndNParam.setType("1");
        indexParams.add(indexScoreSizeAndNParam);

        WordDownParam indexScoreSizeAndYParam = new WordDownParam();
        indexScoreSizeAndYParam.setKey("${F指标数量>2并且指标有分差}");
        indexScoreSizeAndYParam.setValue(indexScoreSize > 2 && count > 1);
        indexScoreSizeAndYParam.setType("1");
        indexParams.add(indexScoreSizeAndYParam);

        // The nested list is attached before the entry is added, so the caller's list only ever
        // receives complete entries.
        groupParam.setWordDownParams(indexParams);
        groupParams.add(groupParam);
    }

}
