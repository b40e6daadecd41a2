/*
 * Builds the list-page launch parameters for one of three tracking views of an evaluation task's
 * content: evaluated objects, evaluators or results. The public entry loads the task, finds the
 * content entry whose id matches, and dispatches on the node type to a private builder. Each
 * builder picks the list form and bill form from the content's evaledobjtype or the task's
 * realorcryptonym. The entry then adds shared custom parameters and a filter on task and content
 * to whatever the builder returned.
 */
package kd.sihc.soeem.business.domain.track.menu;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskEntityService;

/**
 * @description 打开动态表单所需要的参数
 */
public class EvalMenuShowFormHelper {

    private static final String TRACKEVALOBJ = "1";
    private static final String TRACKEVALUATOR = "2";
    private static final String TRACKEVALURESULT = "3";

    /**
     * One static instance serves every call, so the helper keeps no per-call state of its own.
     */
    private static final EvalTaskEntityService taskEntityService = new EvalTaskEntityService();

    /**
     *
     * @param taskId 当前任务id
     * @param contentId 评估内容id
     * @param nodeType 当前树形右键节点的type，1：左侧的第一个树形，表示查看被测评对象的管理维度；2：左侧的第二个树形，表示查看评估者；3：左侧的第三个树形，表示查看评估结果
     * @return 返回要打开的列表参数
     */
    public static ListShowParameter formShowParameterHelper(Long taskId, Long contentId, String nodeType) {

        // 通过评估任务id反查出评估内容
        DynamicObject taskDy = taskEntityService.queryOneById(taskId);
        String taskName = taskDy.getString("name");

        // Content entries bound to the task; the loop below picks the one whose id equals
        // contentId.
        DynamicObjectCollection contentCollection = taskDy.getDynamicObjectCollection("contententryentity");

        /*
          由于每个任务绑定的内容可能有多个，所以使用for循环
         */
        DynamicObject targetContent = new DynamicObject();
        for (DynamicObject content: contentCollection) {
            // Ids are compared as strings, so a contentId of 1001L matches an entry whose id reads
            // "1001".
            if (HRStringUtils.equals(content.getString("id"), contentId.toString())) {
                targetContent = content; // 找到评估内容。
                break;
            }
        }

        String realOrCryPtoNym = taskDy.getString("realorcryptonym"); // 是否实名
        String evalTaskStatus = taskDy.getString("evaltaskstatus"); // 获取当前评估任务状态

        // The content name comes from the matched entry and is later passed on as the contentName
        // custom parameter.
        String contentName = targetContent.getString("contentname");
        String caption = "";
        ListShowParameter listShowParameter = new ListShowParameter();
        // Node "3" sets no caption, so it stays the empty string; any other unknown value
        // keeps the bare ListShowParameter created above, with no form id set.
        switch (nodeType) {
            case TRACKEVALOBJ: {
                listShowParameter = trackEvalObjProcess(targetContent);
                caption = ResManager.loadKDString("被测评对象维度", "EvalMenuShowFormHelper_0", "sihc-soeem-business", new Object[0]);
                break;
            }
            case TRACKEVALUATOR: {
                // The evaluator view alone needs task-level data: the task status and the
                // real-name flag decide its bill form and parameters.
                listShowParameter = trackEvaluatorProcess(evalTaskStatus, realOrCryPtoNym, targetContent);
                caption = ResManager.loadKDString("评价者维度", "EvalMenuShowFormHelper_1", "sihc-soeem-business", new Object[0]);
                break;
            }
            case TRACKEVALURESULT: {
                listShowParameter = trackEvalResultProcess(targetContent);
                break;
            }
            default:break;
        }
        // These parameters are set after the switch, so every branch, including the default one,
        // carries them.
        listShowParameter.setCustomParam("captain", caption);
        listShowParameter.setCustomParam("contentName", contentName); // 传递这个内容名称
        listShowParameter.setCustomParam("taskId", taskId);
        listShowParameter.setCustomParam("taskName", taskName);
        listShowParameter.setCustomParam("contentId", contentId);
        // 要根据评估任务id和评估内容id作为条件过滤列表数据。
        QFilter taskIdFilter = new QFilter("evaltask.id", "=" ,taskId);
        QFilter contentIdFilter = new QFilter("taskcontentid", "=", contentId);
        taskIdFilter.and(contentIdFilter);
        listShowParameter.getListFilterParameter().setFilter(taskIdFilter);

        return listShowParameter;
    }

    /**
     *
     * @param evalTaskStatus 任务状态
     * @param realOrCryPtoNym 是否用真名，1：真名；2：匿名
     * @param targetContent 任务绑定的内容
     * @return 评估者信息
     */
    private static ListShowParameter trackEvaluatorProcess (String evalTaskStatus, String realOrCryPtoNym, DynamicObject targetContent) {
        // All three values come from the content entry, not the task, so different contents of one
        // task can differ.
        String aNonMode = targetContent.getString("anonmode"); // 是否匿名的标识
        String evalMainBody = targetContent.getString("evalmainbody"); // 评估主体
        String evalDataSource = targetContent.getString("specificevaluator"); // 评估数据源
        ListShowParameter trackEvaluatorParam = new ListShowParameter();
        trackEvaluatorParam.setCustomParam("evaltaskstatus", evalTaskStatus);
        trackEvaluatorParam.setCustomParam("specificevaluator", evalDataSource);

        // The list form is always soeem_evaluatorlist, shown inside a container; only the bill
        // form varies below.
        trackEvaluatorParam.getOpenStyle().setShowType(ShowType.InContainer);
        trackEvaluatorParam.setFormId("soeem_evaluatorlist");

        // With "1" the real-name bill form gets only evalmainbody; with "2" the anonymous form
        // also gets anonmode; any other value leaves the bill form unset.
        switch (realOrCryPtoNym) {
            case("1"): {
                trackEvaluatorParam.setBillFormId("soeem_trackevaluatorrea");
                trackEvaluatorParam.setCustomParam("evalmainbody", evalMainBody);
                break;
            }
            case("2"): {
                trackEvaluatorParam.setBillFormId("soeem_trackevaluatorano");
                trackEvaluatorParam.setCustomParam( "anonmode", aNonMode);
                trackEvaluatorParam.setCustomParam("evalmainbody", evalMainBody);
                break;
            }
            default: break;
        }

        return trackEvaluatorParam;
    }

    /**
     *
     * @param targetContent 评估内容
     * @return 被测评对象维度的信息
     */
    private static ListShowParameter trackEvalObjProcess (DynamicObject targetContent) {

        // 首先判断打开的是被测评者维度 和 被测评组织维度 走哪一个表单
        String evalEdObjType = targetContent.getString("evaledobjtype");
        ListShowParameter trackObjParam = new ListShowParameter(); // 跟着节点右击，向下钻取
        // "10" selects the person bill form and "20" the organisation one; other codes leave the
        // bill form unset while the list form below is still set.
        switch (evalEdObjType) {
            case ("10"): {
                trackObjParam.setBillFormId("soeem_trackevalobjper");
                break;
            }
            case ("20"): {
                trackObjParam.setBillFormId("soeem_trackevalobjorg");
                break;
            }
            default: break;
        }

        // Form id and in-container style are set after the switch, so they apply whatever the
        // object type.
        trackObjParam.setFormId("soeem_trackevalobjlist");
        trackObjParam.getOpenStyle().setShowType(ShowType.InContainer);

        return trackObjParam;

    }

    /**
     *
     * @param targetContent 评估内容
     * @return 评估结果
     */
    private static ListShowParameter trackEvalResultProcess (DynamicObject targetContent) {

        // 首先判断打开的是被测评者维度 和 被测评组织维度 走哪一个表单
        String evalEdObjType = targetContent.getString("evaledobjtype");
        ListShowParameter trackObjParam = new ListShowParameter(); // 跟着节点右击，向下钻取
        // Same "10"/"20" codes as trackEvalObjProcess, mapped here to the result bill forms.
        switch (evalEdObjType) {
            case ("10"): {
                trackObjParam.setBillFormId("soeem_evalresultper");
                break;
            }
            case ("20"): {
                trackObjParam.setBillFormId("soeem_evalresultorg");
                break;
            }
            default: break;
        }

        // Results always use soeem_evaluresulttemp as the list form.
        trackObjParam.setFormId("soeem_evaluresulttemp");
        trackObjParam.getOpenStyle().setShowType(ShowType.InContainer);

        return trackObjParam;

    }

}
