/*
 * Serves the evaluation-report pages. It packs the reports selected in a list view into one
 * download, and it checks whether the current user may act on the evaluation task and whether the
 * task is finished. downloadReport reads taskId and contentId from the form's custom parameters,
 * finds report rows through the EvalReportHelper singleton, gathers their attachments and hands
 * them to BesAttachmentDownloader, then wraps the returned URL in a permission-bound link. The
 * permission check compares the user's permitted orgs with the task's org, and for apps other than
 * soecadm it also asks BesHRMPService for task data permission. Each check returns an empty string
 * on success and a localized message otherwise, and the view-facing wrappers show that message.
 */
package kd.sihc.soeem.business.domain.report;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.application.external.BesHRMPService;
import kd.hrmp.bes.business.download.BesAttachmentDownloader;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

/**
 * @Description 结果报告-领域服务
 */
public abstract class EvalReportDomainService {

    // 获取日志实例
    private static final Log LOG = LogFactory.getLog(EvalReportDomainService.class);

    // 下载报告权限项id
    private static final String DOWNLOAD_PER_ID = "4Y=SGK+KQSQZ";

    // 测评报告单例
    private static EvalReportHelper evalReportHelper = EvalReportHelper.getInstance();

    // 测评任务实体helper
    private static HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("bes_evaltask");

    /**
     * 下载测评报告
     */
    public void downloadReport(IFormView view, Long templateId) {
        // The view must be a list view. The selected rows' primary keys are passed to the report
        // query as evalresultper values.
        Object[] primaryKeyValues = ((IListView) view).getSelectedRows().getPrimaryKeyValues();

        Long taskId = view.getFormShowParameter().getCustomParam("taskId");
        Long contentId = view.getFormShowParameter().getCustomParam("contentId");
        DynamicObjectCollection evalReportCollection = evalReportHelper.getEvaluationReport(templateId, taskId, contentId, primaryKeyValues);
        // Only the id of each report row is kept, giving the primary keys for the attachment
        // lookup.
        List<Object> reportPkIdList =
            evalReportCollection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // Attachments are read from the attachmentpanelap panel of soeem_evaluationreport for all
        // selected reports in one call.
        Map<String, List<Map<String, Object>>> attachments = AttachmentServiceHelper.getAttachments("soeem_evaluationreport", reportPkIdList.toArray(), "attachmentpanelap", false);
        LOG.info("ResultReportDomainService.downloadReport attachments : {}", attachments);

        // The archive is named taskName_contentName, e.g. task "Q1" with content "Survey" gives
        // Q1_Survey.
        String packageName = getPackageName(taskId, contentId);
        BesAttachmentDownloader besAttachmentDownloader = new BesAttachmentDownloader();
        String downloadUrl = besAttachmentDownloader.download(attachments, packageName);
        LOG.info("ResultReportDomainService.downloadReport downloadUrl : {}", downloadUrl);

        // An empty URL means nothing is downloaded and no notice is shown.
        if (StringUtils.isNotEmpty(downloadUrl)) {
            // 给URL添加下载权限
            String convertDownLoadUrl = getDownloadUrl(downloadUrl, "soeem_evaluationreport",
                "47150e89000000ac");
            LOG.info("ResultReportDomainService.downloadReport convertDownLoadUrl : {}", convertDownLoadUrl);
            view.download(convertDownLoadUrl);
        }
    }

    /**
     * 给附件url增加下载权限
     */
    public static String getDownloadUrl(String surl, String entityId, String permId) {
        // The parameter carries the entity number and the permission item together with the path,
        // and genCustomAttachUrl builds the returned link from them.
        DisposableUrlParam param = new DisposableUrlParam();
        param.setEntityNum(entityId);
        param.setPath(surl);
        param.setPermItem(permId);
        // 写入占位id
        param.setPkId(0L);
        return AttachmentServiceHelper.genCustomAttachUrl(param);
    }

    private String getPackageName(long taskId, long contentId) {
        // The task must exist, and contentId must match one of its contententryentity rows, since
        // get() on an empty Optional throws NoSuchElementException.
        DynamicObject taskObj = taskHelper.queryOne(taskId);
        String taskName = taskObj.getString("name");
        DynamicObject contentObj = taskObj.getDynamicObjectCollection("contententryentity").stream().filter(dy -> dy.getLong("id") == contentId).findFirst().get();
        String contentName = contentObj.getString("contentName");
        return String.format("%s_%s", taskName, contentName);
    }

    public boolean isGenerationCompleted(Long taskId, Long contentId) {
        // True only when reports exist for the task and content and none of them is waiting or
        // failed.
        return evalReportHelper.isGenerationCompleted(taskId, contentId);
    }

    /**
     * 校验测评任务相关数据权限
     */
    public boolean checkTaskDataPermission(IFormView view) {
        // 获取服务应用标识
        String appId = view.getFormShowParameter().getCustomParam("ServiceAppId");
        // 页面应用标识包含soecadm时，使用页面应用标识
        if (HRStringUtils.isNotEmpty(view.getFormShowParameter().getAppId()) && view.getFormShowParameter().getAppId().contains("soecadm")) {
            // A soecadm page app id overrides the ServiceAppId parameter, which sends
            // getPermTipMsg down its soecadm branch.
            appId = view.getFormShowParameter().getAppId();
        }
        Long taskId = view.getFormShowParameter().getCustomParam("taskId");
        // 校验并提示数据权限
        String tipMsg = getPermTipMsg(taskId, appId);
        if (StringUtils.isNotEmpty(tipMsg)) {
            view.showErrorNotification(tipMsg);
        }
        // Returns true only when no message was produced, so callers can stop on false after the
        // error has been shown.
        return StringUtils.isEmpty(tipMsg);
    }

    /**
     * 校验测评任务相关数据权限并提示
     */
    public String getPermTipMsg(long taskId, String appNumber) {
        LOG.info("EvalReportDomainService.getPermTipMsg appNumber:{}", appNumber);
        // soecadm apps check only the org permission on soecadm_evaltracklist. Other apps check
        // the org permission on soeem_evaltask and then the task data permission.
        if (HRStringUtils.isNotEmpty(appNumber) && appNumber.contains("soecadm")) {
            // 获取用户在功能权限上，有此权限的所有管理员组织
            List<Long> userHasPermOrg = getUserHasPermOrg("soecadm_evaltracklist", "org", appNumber);
            // Null means the user holds permission on all orgs, so the org comparison is skipped.
            if (userHasPermOrg != null) {
                // 获取测评任务
                DynamicObject taskObj = taskHelper.queryOne(taskId);
                LOG.info("EvalReportDomainService.getPermTipMsg orgId : {}  userHasPermOrg : {}", taskObj.getLong("org.id"), userHasPermOrg);
                if (!userHasPermOrg.contains(taskObj.getLong("org.id"))) {
                    // 任务组织不在有权组织内，返回错误信息
                    return buildTipMsgSoecadm();
                }
            }
            return "";
        } else {
            // 服务应用标识
            String appId = AppMetadataCache.getAppInfo(appNumber).getId();
            // 获取用户在功能权限上，有此权限的所有管理员组织
            List<Long> userHasPermOrg = getUserHasPermOrg("soeem_evaltask", "org", appNumber);
            if (userHasPermOrg != null) {
                // 获取测评任务
                DynamicObject taskObj = taskHelper.queryOne(taskId);
                LOG.info("EvalReportDomainService.getPermTipMsg orgId : {}  userHasPermOrg : {}", taskObj.getLong("org.id"), userHasPermOrg);
                if (!userHasPermOrg.contains(taskObj.getLong("org.id"))) {
                    // 任务组织不在有权组织内，返回错误信息
                    return buildTipMsg();
                }
            }
            // 校验测评任务的数据权限
            Map<Long, Boolean> dataPermResult = new BesHRMPService().getDataPermResult(Collections.singletonList(taskId), appId, "soeem_evaltask");
            // The Boolean for taskId is unboxed, so the result map must contain that key.
            if (!dataPermResult.get(taskId)) {
                return buildTipMsg();
            }
            return "";
        }
    }

    /**
     * 构建权限提示信息
     */
    public String buildTipMsg() {
        String formName = EntityMetadataCache.getDataEntityType("soeem_evaltask").getDisplayName().getLocaleValue();
        String permissionName = PermItemHelper.getPermItemNameById(DOWNLOAD_PER_ID);
        // %1$s is the task entity's display name and %2$s is the name of the DOWNLOAD_PER_ID
        // permission item, both in the current locale.
        return ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "EvalDowPeronReportDomainService_0", "sihc-soeem-business", formName, permissionName);
    }

    /**
     * 构建权限提示信息
     */
    public String buildTipMsgSoecadm() {
        // Same message as buildTipMsg, but it names the soecadm_evaltracklist entity.
        String formName = EntityMetadataCache.getDataEntityType("soecadm_evaltracklist").getDisplayName().getLocaleValue();
        String permissionName = PermItemHelper.getPermItemNameById(DOWNLOAD_PER_ID);
        return ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "EvalDowPeronReportDomainService_0", "sihc-soeem-business", formName, permissionName);
    }

    /**
     * 获取用户在功能权限上，有此权限的所有管理员组织
     */
    public List<Long> getUserHasPermOrg(String formId, String propKey, String appIdNum) {
        // 服务应用标识
        String appId = AppMetadataCache.getAppInfo(appIdNum).getId();
        // Asks for the current user's permitted orgs on the given form within the resolved app,
        // using the fixed ids passed here.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25", appId, formId, "47150e89000000ac");
        // Null serves as the all-orgs marker, and getPermTipMsg treats it as passing the org
        // check.
        if (result.hasAllOrgPerm()) {
            // 拥有全部组织权限
            return null;
        }
        // 返回用户具有权限的组织
        return result.getHasPermOrgs();
    }

    /**
     * 校验测评任务状态
     */
    public boolean checkTaskStatus(IFormView view) {
        Long taskId = view.getFormShowParameter().getCustomParam("taskId");
        String tipMsg = getTaskStatusTipMsg(taskId);
        if (StringUtils.isNotEmpty(tipMsg)) {
            // A status problem is shown as a tip, while a permission problem is shown as an error.
            view.showTipNotification(tipMsg);
        }
        return StringUtils.isEmpty(tipMsg);
    }

    /**
     * 校验测评任务状态
     */
    public String getTaskStatusTipMsg(long taskId) {
        DynamicObject taskObj = taskHelper.queryOne(taskId);
        String evalTaskStatus = taskObj.getString("evaltaskstatus");
        // Any status other than COMPLETED's code, including an empty status, yields the message.
        if (!EvalTaskStatusEnum.COMPLETED.getCode().equals(evalTaskStatus)) {
            return ResManager.loadKDString("只可为测评任务状态为“已完成”的任务生成报告。",
                    "EvalDowPeronReportDomainService_1",
                    "sihc-soeem-business");
        }
        return "";
    }
}
