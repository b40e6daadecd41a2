/*
 * Loads the ids and statuses of evaluation tasks for the menu list, narrowed to what the current
 * user may see. One QFilter collects, in turn, the status exclusions, the evaluation category
 * condition, the data permission rule fetched from the hrcs service, and any caller filter. The
 * combined condition is then run against bes_evaltask.
 */
package kd.sihc.soeem.business.domain.task;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.common.entityservice.EvalCatQFilterService;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;

/**
 * @description 考核菜单首页列表域服务实现类
 */
public class EvalMenuDomainServiceImpl implements IEvalMenuDomainService {

    private static final Log         LOG               = LogFactory.getLog(EvalMenuDomainServiceImpl.class);
    private static final HRBaseServiceHelper BES_EVALTASK_HELPER = new HRBaseServiceHelper("bes_evaltask");

    /**
     * 查询任务数据
     *
     * @param filters 过滤条件
     * @param view 表单视图
     * @return 任务集合
     */
    @Override
    public DynamicObjectCollection queryOriginalCollection(QFilter filters, IFormView view) {
        // Tasks whose status equals the SYS_GEN code are left out of the list.
        QFilter statusFilter = new QFilter("evaltaskstatus","!=", EvalTaskStatusEnum.SYS_GEN.getCode());

        // 过滤非空的考核状态
        QFilter evalTaskStatus = new QFilter("evaltaskstatus","!=", null);
        QFilter evalCatQF = EvalCatQFilterService.getSIHCEvalCatQFilter();
        statusFilter.and(evalCatQF);
        LOG.info("EvalMenuDomainServiceImpl.queryOriginalCollection evalCatQF:{}", evalCatQF);
        statusFilter.and(evalTaskStatus);
        // 获取当前应用ID
        String appId = view.getFormShowParameter().getAppId();
        // An empty app id falls back to soeem, so the data rule is always requested for a concrete
        // app.
        appId = HRStringUtils.isEmpty(appId) ? "soeem" : appId;
        // 获取数据权限规则时传入当前用户、当前应用ID、当前表单名称、列表查看权限点
        QFilter dataRuleFilter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule",
                new Object[] { RequestContext.get().getCurrUserId(), appId, "soeem_evaltask", "47150e89000000ac",
                        Collections.emptyMap() });
        // 获取到数据规则后，将过滤条件拼接
        if (null != dataRuleFilter) {
            // When the service returns no rule, no data restriction is added and only the status
            // and category conditions apply.
            LOG.info("EvalMenuDomainServiceImpl.queryOriginalCollection dataRuleFilter:{}", dataRuleFilter);
            statusFilter.and(dataRuleFilter);
        }

        // A null caller filter is skipped rather than attached.
        if (null != filters) {
            statusFilter.and(filters);
        }
        // Only id and evaltaskstatus are read, using all conditions joined onto statusFilter.
        return BES_EVALTASK_HELPER.queryOriginalCollection("id,evaltaskstatus", statusFilter.toArray());
    }
}
