/*
 * Sends evaluation start messages and guards task operations for the task id carried in the form's
 * custom parameters. The guard runs three checks in order: function permission on the form, org
 * permission on the task's org through BesHRMPService, and, only for the soeem app, a data rule
 * match on the task itself. Each failure shows an error notification. The overload that receives
 * BeforeDoOperationEventArgs also cancels the operation, while the other only returns false. The
 * two overloads repeat the same steps, so a change to one needs the same change in the other.
 */
package kd.sihc.soeem.business.domain.task;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hrmp.bes.business.domain.application.external.BesHRMPService;
import kd.hrmp.bes.common.enums.EvalMsgOpEnum;
import kd.sihc.soeem.business.domain.msg.EvalMsgSendDomainService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 考核任务域服务类
 */
public class EvalTaskDomainService implements IEvalTaskDomainService {

    /**
     * One BesHRMPService instance serves the org checks of every call.
     */
    private static final BesHRMPService BESHRMPSERVICE = new BesHRMPService();
    private static final Log LOG = LogFactory.getLog(EvalTaskDomainService.class);
    public static final String        PROXY_RECORD_PERM_ID         = "5MX29+YZOQ=V";
    public static final String RETURN_PERM_ID = "5MX2=SHAVX=H";
    public static final String URGE_PERM_ID = "5MX2B0LTC2SH";
    /**
     * 发送消息
     *
     * @param taskIds 任务id
     * @param msgTempId 消息模版id
     * @param realOutsiderIds 外部人
     * @param realInnerIds 内部人
     * @param contIds 考核内容id
     * @param isSendMul 是否多次发送
     * @return 操作结果
     */
    @Override
    public Map<String, Object> sendMsgByEvaluators(List<Long> taskIds, Long msgTempId, Set<Long> realOutsiderIds, Set<Long> realInnerIds, Set<Long> contIds, boolean isSendMul) {
        // The result always reports success as the string "true"; the send call's outcome is not
        // read here.
        Map<String, Object> resMap = Maps.newHashMapWithExpectedSize(16);
        resMap.put("success", "true");
        EvalMsgSendDomainService evalMsgSendDomainService = new EvalMsgSendDomainService();
        // A true isSendMul routes to send and a false one to sendNoRepeat. Both pass
        // EvalMsgOpEnum.BEGIN with the same task, recipient and content ids.
        if (isSendMul) {
            evalMsgSendDomainService.send(taskIds, msgTempId, EvalMsgOpEnum.BEGIN, realOutsiderIds, realInnerIds, contIds);
        } else {
            evalMsgSendDomainService.sendNoRepeat(taskIds, msgTempId, EvalMsgOpEnum.BEGIN, realOutsiderIds, realInnerIds, contIds);
        }
        return resMap;
    }

    /**
     * Returns whether the current user may run permId on the task named by the taskId custom
     * parameter. On a function or org failure it cancels args, shows the reason and returns false.
     */
    public boolean checkFunctionAndDataRight(IFormView view, String permId, BeforeDoOperationEventArgs args) {
        Object dataId = view.getFormShowParameter().getCustomParam("taskId");
        // With no taskId parameter (null or empty), there is nothing to check and the operation is
        // allowed.
        if (ObjectUtils.isEmpty(dataId)) {
            return true;
        }
        String appId = view.getFormShowParameter().getCheckRightAppId();

        LOG.info("EvalTaskDomainService.checkFunctionAndDataRight appId : {}",appId);
        // A missing check-right app id falls back to soeem, which also enables the data-rule step
        // further down.
        if (StringUtils.isEmpty(appId)){
            appId = "soeem";
        }
        String formId = "soeem_evaltask";
        // The parent form is used for the checks only when the app is soecadm and the parent view
        // is soecadm_evaltracklist. For example, app soecadm with any other parent keeps
        // soeem_evaltask.
        if (appId.equals("soecadm") && view.getParentView() != null && "soecadm_evaltracklist".equals(view.getParentView().getFormShowParameter().getFormId())) {
            formId = view.getParentView().getFormShowParameter().getFormId();
        }
        boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                formId, permId);
        // When function permission fails, the message is built from the form's display name and
        // the permission item's name.
        if (!isPerm) {
            args.setCancel(true);
            String formName = EntityMetadataCache.getDataEntityType(formId).getDisplayName().getLocaleValue();
            String permissionName = PermItemHelper.getPermItemNameById(permId);
            String errorMsg = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
                    "BesHRMPService_0", "hrmp-bes-business", formName,permissionName);
            view.showErrorNotification(errorMsg);
            return false;
        }

            // 数据权限检查（适配不同应用数据）
            DynamicObject evalTaskDO = HRBaseServiceHelper.create("bes_evaltask").loadOne("org", Long.parseLong(dataId.toString()));
            // Only the task's org field is loaded. Its id is checked against the user's permitted
            // orgs for the fixed permission item, and a failure carries its own message in the
            // pair's right side.
            Pair<Boolean, String> pair = BESHRMPSERVICE.checkHavePermOrg(formId, appId,
                    evalTaskDO.getLong("org.id"), "47150e89000000ac");
            if (!pair.getLeft()) {
                args.setCancel(true);
                view.showErrorNotification(pair.getRight());
                return false;
            }

        // soeem 应用再按数据规则校验该任务
        if ("soeem".equals(appId)) {
            long userId = RequestContext.get().getCurrUserId();
            // The data rule service receives the id looked up from AppMetadataCache, not the appId
            // string used in the earlier checks.
            String appIdKey = AppMetadataCache.getAppInfo(appId).getId(); // 应用id
            // Filtering on id = taskId asks the rule engine about this one task; the reply maps
            // task ids to whether they match.
            Object[] permParams = new Object[] { userId, appIdKey, formId,
                    "47150e89000000ac", new QFilter[] { new QFilter("id", "=", dataId) }, Collections.emptyMap() };
            // 函数说明：校验权限点，利用内置权限引擎过滤出符合数据权限范围的数据，接口类型：远程接口
            // 参数说明：用户ID，应用标识，实体名称，权限点标识，过滤器，扩展参数
            Map<Long, Boolean> result =
                    (Map<Long, Boolean>)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", permParams);
            // A non-matching task is cancelled and notified. The same map value is then returned,
            // so the method yields false for it.
            if (!result.get(Long.parseLong(dataId.toString()))) {
                args.setCancel(true);
                String formName = EntityMetadataCache.getDataEntityType(formId).getDisplayName().getLocaleValue();
                String permissionName = PermItemHelper.getPermItemNameById("47150e89000000ac");
                String errorMsg = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
                        "BesHRMPService_0", "hrmp-bes-business", formName,permissionName);

                view.showErrorNotification(errorMsg);
            }
            return result.get(Long.parseLong(dataId.toString()));
        } else {
            // Apps other than soeem stop after the org check; for example, soecadm returns true
            // once function and org permission pass.
            return true;
        }
    }

    /**
     * Same three checks as the overload above, for callers without an operation event: failures
     * show the notification and return false, and nothing is cancelled.
     */
    public boolean checkFunctionAndDataRight(IFormView view, String permId) {
        Object dataId = view.getFormShowParameter().getCustomParam("taskId");
        if (ObjectUtils.isEmpty(dataId)) {
            return true;
        }
        String appId = view.getFormShowParameter().getCheckRightAppId();

        LOG.info("EvalTaskDomainService.checkFunctionAndDataRight appId : {}",appId);
        if (StringUtils.isEmpty(appId)){
            appId = "soeem";
        }
        String formId = "soeem_evaltask";
        if (appId.equals("soecadm") && view.getParentView() != null && "soecadm_evaltracklist".equals(view.getParentView().getFormShowParameter().getFormId())) {
            formId = view.getParentView().getFormShowParameter().getFormId();
        }
        boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                formId, permId);
        if (!isPerm) {
            String formName = EntityMetadataCache.getDataEntityType(formId).getDisplayName().getLocaleValue();
            String permissionName = PermItemHelper.getPermItemNameById(permId);
            String errorMsg = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
                    "BesHRMPService_0", "hrmp-bes-business", formName,permissionName);
            view.showErrorNotification(errorMsg);
            return false;
        }

        // 数据权限检查（适配不同应用数据）
        DynamicObject evalTaskDO = HRBaseServiceHelper.create("bes_evaltask").loadOne("org", Long.parseLong(dataId.toString()));
        // As above, the org check uses only the task's org id loaded from bes_evaltask.
        Pair<Boolean, String> pair = BESHRMPSERVICE.checkHavePermOrg(formId, appId,
                evalTaskDO.getLong("org.id"), "47150e89000000ac");
        if (!pair.getLeft()) {
            view.showErrorNotification(pair.getRight());
            return false;
        }

        // soeem 应用再按数据规则校验该任务
        if ("soeem".equals(appId)) {
            long userId = RequestContext.get().getCurrUserId();
            String appIdKey = AppMetadataCache.getAppInfo(appId).getId(); // 应用id
            Object[] permParams = new Object[] { userId, appIdKey, formId,
                    "47150e89000000ac", new QFilter[] { new QFilter("id", "=", dataId) }, Collections.emptyMap() };
            // 函数说明：校验权限点，利用内置权限引擎过滤出符合数据权限范围的数据，接口类型：远程接口
            // 参数说明：用户ID，应用标识，实体名称，权限点标识，过滤器，扩展参数
            Map<Long, Boolean> result =
                    (Map<Long, Boolean>)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", permParams);
            // A failed data-rule match here only notifies; the returned false is what must stop
            // the caller.
            if (!result.get(Long.parseLong(dataId.toString()))) {
                String formName = EntityMetadataCache.getDataEntityType(formId).getDisplayName().getLocaleValue();
                String permissionName = PermItemHelper.getPermItemNameById("47150e89000000ac");
                String errorMsg = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
                        "BesHRMPService_0", "hrmp-bes-business", formName,permissionName);

                view.showErrorNotification(errorMsg);
            }
            return result.get(Long.parseLong(dataId.toString()));
        } else {
            return true;
        }
    }
}
