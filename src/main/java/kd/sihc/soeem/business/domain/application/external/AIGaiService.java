/*
 * Opens assistant-related views from an evaluation result list that was shown with Long custom
 * parameters taskId and contentId. showAssistantData loads the evaluation task, finds the content
 * entry whose id equals contentId, and opens a modal form with both ids and that entry's indicator
 * evaluation type. showAssistant does three things in order: it opens the assistant side bar on
 * the root page, stores a JSON config built from the selected rows on the parent view, and asks
 * the remote GaiService to select the process. A single shared instance is created lazily.
 */
package kd.sihc.soeem.business.domain.application.external;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjOrgEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjPerEntityService;

public class AIGaiService {

    private static volatile AIGaiService aiGaiService;

    private static final Log log = LogFactory.getLog(AIGaiService.class);

    /**
     * The field is volatile, so a thread that sees a non-null reference also sees a fully built
     * object. The outer check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static AIGaiService getInstance() {
        if (Objects.isNull(aiGaiService)) {
            synchronized (AIGaiService.class) {
                if (Objects.isNull(aiGaiService)) {
                    aiGaiService = new AIGaiService();
                }
            }
        }
        return aiGaiService;
    }

    /**
     * Throws NullPointerException when the task is missing or has no entry with the given content
     * id. Throws ClassCastException when the view is not a list view or a parameter is not a Long.
     */
    public void showAssistantData(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Long evalTaskId = formShowParameter.getCustomParam("taskId");
        Long evalContentId = formShowParameter.getCustomParam("contentId");
        String formId = ((ListView) view).getBillFormId();
        HRBaseServiceHelper evalTaskHelper = HRBaseServiceHelper.create("bes_evalTask");
        // Only the indicatorevaltype field of the content entries is requested. A missing task
        // makes the following check throw.
        DynamicObject evalTaskDO = evalTaskHelper.queryOne("contententryentity.indicatorevaltype", evalTaskId);
        Objects.requireNonNull(evalTaskDO);
        // Entry ids are compared with Objects.equals, so a null contentId matches no entry and the
        // following check throws.
        DynamicObject evalContentDO = evalTaskDO.getDynamicObjectCollection("contententryentity").stream()
            .filter(dy -> Objects.equals(evalContentId, dy.getLong("id"))).findFirst().orElse(null);
        Objects.requireNonNull(evalContentDO);
        String indicatorevaltype = evalContentDO.getString("indicatorevaltype");

        FormShowParameter param = new FormShowParameter();
        param.setFormId("soeem_aianalysisdata");
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCaption(ResManager.loadKDString("结果详情-%s", "EvalResultPersonListPlugin_4", "sihc-soeem-formplugin",
            "测评智能分析AI输入数据"));
        param.setCustomParam("evalTaskId", evalTaskId);
        param.setCustomParam("evalContentId", evalContentId);
        param.setCustomParam("indicatorevaltype", indicatorevaltype);
        view.showForm(param);

        log.info("showAssistantData end");
    }

    /**
     * The order matters: the side bar is opened before the config is stored, and the process is
     * selected only after that. The selection call uses the same process id constant that
     * openAssistant sends as selectedProcessId, along with the root page id.
     */
    public void showAssistant(IFormView view) {

        // 监听页面ID
        IFormView rootView = view.getMainView();
        // A view with neither a main view nor a parent view fails on the next line with
        // NullPointerException.
        if (rootView == null) {
            rootView = view.getParentView();
        }
        String rootPageId = rootView.getPageId();

        // 通过参数打开智能助手侧边栏
        AIGaiService.openAssistant(rootPageId);

        // 参数
        Map<String, String> gaiInitConfig = new HashMap<>();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // If the parameter is missing, String.valueOf stores the text null under the key instead
        // of leaving the key out.
        gaiInitConfig.put("evalTaskId", String.valueOf((Long) formShowParameter.getCustomParam("taskId")));
        gaiInitConfig.put("evalContentId", String.valueOf((Long) formShowParameter.getCustomParam("contentId")));
        // 获取列表中所选中的行
        List<Long> selectedIds = ((ListView) view).getSelectedRows().stream()
            .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
            .collect(Collectors.toList());
        String formId = ((ListView) view).getBillFormId();
        String type;
        List<String> evalObjIdList;
        // Selected primary keys are turned into Longs through their text, so a non-numeric key
        // throws NumberFormatException. Person result lists read person object entry ids and use
        // type 10. Every other list form is treated as an organization list with type 20.
        if ("soeem_evalresultper".equals(formId)) {
            DynamicObject[] trackEvalObjPers = new TrackEvalObjPerEntityService().query("objinfoperentryid",
                new QFilter("id", "in", selectedIds).toArray());
            evalObjIdList = Arrays.stream(trackEvalObjPers).map(item -> item.getString("objinfoperentryid"))
                .collect(Collectors.toList());
            type = "10";
        } else {
            DynamicObject[] trackEvalObjOrgs = new TrackEvalObjOrgEntityService().query("objinfoorgentryid",
                new QFilter("id", "in", selectedIds).toArray());
            evalObjIdList = Arrays.stream(trackEvalObjOrgs).map(item -> item.getString("objinfoorgentryid"))
                .collect(Collectors.toList());
            type = "20";
        }
        gaiInitConfig.put("evaledobjtype", type);
        // The id list is serialized separately and stored as a string. For ids 101 and 102, the
        // final JSON carries the quoted text ["101","102"] as a string value, not as an array.
        gaiInitConfig.put("evalObjIdList", JSON.toJSONString(evalObjIdList));

        // The config goes on the parent view's show parameter, which is cached right after, so the
        // change stays stored with that view.
        view.getParentView().getFormShowParameter().setCustomParam("aiGaiSoeemJson", JSON.toJSONString(gaiInitConfig));
        view.getParentView().cacheFormShowParameter();

        // 在侧边栏中选中流程
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "selectProcessInSideBar",
            new Object[] {2197848156392138752L, rootPageId, null});
    }

    /**
     * Sends the side bar options switchSide, lockSide and selectedProcessId as one JSON string to
     * the remote sideBarInit call for the given page.
     */
    public static void openAssistant(String rootPageId) {

        Map<String, Object> map = new HashMap<>(2);
        map.put("switchSide", true);
        map.put("lockSide", true);
        map.put("selectedProcessId", 2197848156392138752L);
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "sideBarInit",
            new Object[] {rootPageId, JSON.toJSONString(map)});
    }
}
