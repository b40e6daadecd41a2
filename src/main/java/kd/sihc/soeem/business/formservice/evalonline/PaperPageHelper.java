/*
 * Opens the evaluation paper form inside the main page's "groupflex" container for one content
 * row, and later finds that paper page again to record, reload or lock its results. Both show
 * methods copy header data from the matching "contententryentity" row into custom parameters. They
 * also store the generated page id in the main page's cache under "paperPageId". Every other
 * method needs that cache entry, so one of the show methods must run first. The record methods
 * delegate to an EvalPaperDraw obtained from the paper page's show parameters, then refresh
 * "resultsubentryentity" on the main form and clear its dirty flag.
 */
package kd.sihc.soeem.business.formservice.evalonline;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.sihc.soeem.business.formservice.evalonline.draw.EvalPaperDraw;
import kd.sihc.soeem.business.formservice.evalonline.draw.EvalPaperDrawFactory;

/**
 * 评价页面辅助类
 */
public class PaperPageHelper {
    /**
     * 显示页面
     *
     * @param view        主view，用来获取描述头信息主view
     * @param contentId   当前的指标内容
     * @param mobORPc     渲染类型
     * @param evalStatus  评价任务状态
     */
    public static void showPaperPage(IFormView view, String contentId, String mobORPc, String evalStatus) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soeem_evalonline_paper");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("groupflex");
        // Takes the first content row whose "contentid" equals contentId; if no row matches, the
        // page is not opened and IllegalArgumentException is thrown.
        Optional<DynamicObject> contentRowOp = view.getModel().getEntryEntity("contententryentity")
                .stream().filter(content -> HRStringUtils.equals(contentId, content.getString("contentid")))
                .findFirst();
        if (!contentRowOp.isPresent()) {
            throw new IllegalArgumentException("not find content");
        }
        // 设置描述头数据
        formShowParameter.setCustomParam("groupinfo", contentRowOp.get().getString("groupinfo"));
        formShowParameter.setCustomParam("indicatorinfo", contentRowOp.get().getString("indicatorinfo"));

        formShowParameter.setCustomParam("mobOrPC", mobORPc);
        formShowParameter.setCustomParam("contentId", contentId);
        // "1" marks the 1*1 layout; showPaperPageForOneMany passes "2" instead.
        formShowParameter.setCustomParam("oneOneOrOneMany", "1");
        formShowParameter.setCustomParam("haveGroup", contentRowOp.get().getString("havegroup"));

        formShowParameter.setCustomParam("evalStatus", evalStatus);
        // 设置展现小数位数
        formShowParameter.setCustomParam("scoreaccuracy", contentRowOp.get().getInt("scoreaccuracy"));
        formShowParameter.setStatus(OperationStatus.EDIT);
        // The page id is the main page id followed by contentId and mobORPc, so reopening the same
        // content on the same device gives the same id. It is cached so getPaperView can later
        // find the view; the cached value and the id set on the parameter must stay identical.
        view.getPageCache().put("paperPageId", view.getPageId() + contentId + mobORPc);
        formShowParameter.setPageId(view.getPageId() + contentId + mobORPc);
        view.showForm(formShowParameter);
    }

    /**
     * 显示页面--多对一
     *
     * @param view            主view，用来获取描述头信息主view
     * @param contentId       当前的指标内容
     * @param mobORPc         渲染类型
     * @param currIndicatorId 当前显示的指标ID
     * @param evalStatus      评价任务状态
     */
    public static void showPaperPageForOneMany(IFormView view, String contentId, String mobORPc, String currIndicatorId, String evalStatus) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soeem_evalonline_paper");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("groupflex");
        // Same lookup and failure rule as showPaperPage.
        Optional<DynamicObject> contentRowOp = view.getModel().getEntryEntity("contententryentity")
                .stream().filter(content -> HRStringUtils.equals(contentId, content.getString("contentid")))
                .findFirst();
        if (!contentRowOp.isPresent()) {
            throw new IllegalArgumentException("not find content");
        }
        formShowParameter.setCustomParam("mobOrPC", mobORPc);
        formShowParameter.setCustomParam("contentId", contentId);
        // 指标信息
        String indicatorInfoStr = contentRowOp.get().getString("indicatorinfo");
        formShowParameter.setCustomParam("indicatorInfo", indicatorInfoStr);
        formShowParameter.setCustomParam("currIndicatorId", currIndicatorId);
        // Collects the "evalobjinfo" string of every object sub-row; an empty sub-entry gives an
        // empty list.
        List<String> evalObjStrList = contentRowOp.get().getDynamicObjectCollection("objsubentryentity")
                .stream().map(dy -> dy.getString("evalobjinfo"))
                .collect(Collectors.toList());
        // 被评对象信息
        formShowParameter.setCustomParam("evalObjInfo", evalObjStrList);
        formShowParameter.setCustomParam("discontent", contentRowOp.get().getString("discontent"));
        // 评价对象类型
        String evalObjType = contentRowOp.get().getString("evaledobjtype");
        formShowParameter.setCustomParam("evalObjType", evalObjType);
        // 状态
        formShowParameter.setCustomParam("evalStatus", evalStatus);
        formShowParameter.setCustomParam("oneOneOrOneMany", "2");
        formShowParameter.setCustomParam("scoreaccuracy", contentRowOp.get().getInt("scoreaccuracy"));
        formShowParameter.setStatus(OperationStatus.EDIT);
        // 这里使用currentTimeMill防止历史pageId和新的pageId相同
        long currentTimeMill = System.currentTimeMillis();
        // Example: main page id "P", contentId "7", indicator "3" and mobORPc "2" give "P732"
        // followed by the current milliseconds.
        view.getPageCache().put("paperPageId", view.getPageId() + contentId + currIndicatorId + mobORPc + currentTimeMill);
        formShowParameter.setPageId(view.getPageId() + contentId + currIndicatorId + mobORPc + currentTimeMill);
        view.showForm(formShowParameter);
    }

    /**
     * 获取试卷view
     *
     * @param view 上层view
     * @return 试卷view
     */
    public static IFormView getPaperView(IFormView view) {
        // Reads the id stored by the last show call on this main page; only that most recent paper
        // page can be reached.
        String paperPageId = view.getPageCache().get("paperPageId");
        return SessionManager.getCurrent().getView(paperPageId);
    }

    /**
     * 记录评价数据以评价对象为维度
     *
     * @param evalObjId 评价对象entryId
     * @param contentDO 指标行
     * @param formView  主页面
     */
    public static void recordResultByEvalObj(Long evalObjId, DynamicObject contentDO, IFormView formView) {
        IFormView paperView = getPaperView(formView);
        FormShowParameter formShowParameter = paperView.getFormShowParameter();
        // The draw implementation is obtained from the paper page's own show parameters, so it
        // follows the layout set when the page was opened.
        EvalPaperDraw evalPaperDraw = EvalPaperDrawFactory.getEvalPaperDrawInstance(formShowParameter);
        evalPaperDraw.doRecordResultByEvalObj(evalObjId, contentDO, paperView);
        // Redraws only the result sub-entry on the main form. Clearing the changed flag keeps
        // recorded scores from marking the main page as unsaved.
        formView.updateView("resultsubentryentity");
        formView.getModel().setDataChanged(false);
    }

    /**
     * 加载评价对象上的评价数据
     *
     * @param evalObjId  评价对象entryId
     * @param contentDO  指标行
     * @param formView   主页面
     * @param evalStatus 当前评价结果页评价任务状态
     */
    public static void loadResultByEvalObj(Long evalObjId, DynamicObject contentDO, IFormView formView, String evalStatus) {
        IFormView paperView = getPaperView(formView);
        FormShowParameter formShowParameter = paperView.getFormShowParameter();
        EvalPaperDraw evalPaperDraw = EvalPaperDrawFactory.getEvalPaperDrawInstance(formShowParameter);
        // 同步状态
        paperView.getFormShowParameter().setCustomParam("evalStatus", evalStatus);
        paperView.cacheFormShowParameter();
        evalPaperDraw.doLoadResultByEvalObj(evalObjId, contentDO, paperView);
        paperView.updateView();
        // Scrolls the "groupflex" container back to the top after the content changes.
        paperView.executeClientCommand("panelScrollTop", "groupflex");
        IFormView parentView = paperView.getParentView();
        // When the paper page has a parent view, its pending actions are sent through that parent.
        if (parentView != null) {
            parentView.sendFormAction(paperView);
        }
    }

    /**
     * 加载指标的评价结果
     *
     * @param contentDO  指标行
     * @param formView   主页面
     * @param evalStatus 当前评价结果页评价任务状态
     */
    public static void loadResultByIndicator(DynamicObject contentDO, IFormView formView, String evalStatus) {
        // Unlike loadResultByEvalObj, no draw instance is called; only the status is synced and
        // the paper page redrawn.
        IFormView paperView = getPaperView(formView);
        paperView.getFormShowParameter().setCustomParam("evalStatus", evalStatus);
        paperView.cacheFormShowParameter();
        paperView.updateView();
        paperView.executeClientCommand("panelScrollTop", "groupflex");
        IFormView parentView = paperView.getParentView();
        if (parentView != null) {
            parentView.sendFormAction(paperView);
        }
    }

    /**
     * 转换为不可启用，即关闭选项输入框
     *
     * @param formView 主页面
     */
    public static void changStatusToNotEnable(IFormView formView) {
        IFormView paperView = getPaperView(formView);
        // Sets the status to "C" through the same update, cache and redraw steps as the load
        // methods.
        paperView.getFormShowParameter().setCustomParam("evalStatus", "C");
        paperView.cacheFormShowParameter();
        paperView.updateView();
        IFormView parentView = paperView.getParentView();
        if (parentView != null) {
            parentView.sendFormAction(paperView);
        }
    }

    /**
     * 记录评价数据以指标为维度
     *
     * @param indicatorId 指标entryId
     * @param contentDO   指标行
     * @param formView    主页面
     */
    public static void recordResultByIndicator(Long indicatorId, DynamicObject contentDO, IFormView formView) {
        IFormView paperView = getPaperView(formView);
        FormShowParameter formShowParameter = paperView.getFormShowParameter();
        EvalPaperDraw evalPaperDraw = EvalPaperDrawFactory.getEvalPaperDrawInstance(formShowParameter);
        // Same steps as recordResultByEvalObj, but results are keyed by the indicator entry id.
        evalPaperDraw.doRecordResultByIndicator(indicatorId, contentDO, paperView);
        formView.updateView("resultsubentryentity");
        formView.getModel().setDataChanged(false);
    }

    /**
     * 记录评价数据以评价对象为维度-按钮评价专用
     *
     * @param evalObjId 评价对象entryId
     * @param contentDO 指标行
     * @param formView  主页面
     */
    public static void recordResultByEvalObjForButton(Long evalObjId, DynamicObject contentDO, IFormView formView) {
        IFormView paperView = getPaperView(formView);
        FormShowParameter formShowParameter = paperView.getFormShowParameter();
        EvalPaperDraw evalPaperDraw = EvalPaperDrawFactory.getEvalPaperDrawInstance(formShowParameter);
        // The button variant also passes the main view, so the draw implementation can work on
        // both pages.
        evalPaperDraw.doRecordResultByEvalObjForButton(evalObjId, contentDO, formView, paperView);
        formView.updateView("resultsubentryentity");
        formView.getModel().setDataChanged(false);
    }

    /**
     * Indicator-dimension counterpart of recordResultByEvalObjForButton, passing both the main and
     * the paper view to the draw implementation.
     */
    public static void recordResultByIndicatorForButton(Long indicatorId, DynamicObject contentDO, IFormView formView) {
        IFormView paperView = getPaperView(formView);
        FormShowParameter formShowParameter = paperView.getFormShowParameter();
        EvalPaperDraw evalPaperDraw = EvalPaperDrawFactory.getEvalPaperDrawInstance(formShowParameter);
        evalPaperDraw.doRecordResultByIndicatorForButton(indicatorId, contentDO, formView, paperView);
        formView.updateView("resultsubentryentity");
        formView.getModel().setDataChanged(false);
    }

    /**
     * Copies indicator type, area code, group id and classification from the content row's
     * "indicatorinfo" JSON onto each of its result sub-rows in the main model, then clears the
     * changed flag.
     */
    public static void initResultIndicatorInfo(DynamicObject contentDO, IFormView formView) {
        IDataModel evalModel = formView.getModel();
        // 找到对应的content行数
        DynamicObject dataEntity = evalModel.getDataEntity(true);
        DynamicObjectCollection contentEntry = dataEntity.getDynamicObjectCollection("contententryentity");
        // Counts content rows before the one whose "contentid" matches contentDO. Example: rows
        // with ids 10, 20 and 30 and contentDO id 20 give 1. If nothing matches, the count equals
        // the row count, here 3.
        AtomicInteger contentSeq = new AtomicInteger();
        for (DynamicObject contentRow : contentEntry) {
            if (Objects.equals(contentDO.getLong("contentid"), contentRow.getLong("contentid"))) {
                break;
            }
            contentSeq.getAndIncrement();
        }

        // 评项唯一编码到行号的映射
        DynamicObjectCollection resultSubEntry = contentDO.getDynamicObjectCollection("resultsubentryentity");
        // Maps each result row's "unicode" to its position. Collectors.toMap throws
        // IllegalStateException if two rows share a unicode.
        Map<String, Integer> unicodeToSeqMap = IntStream.range(0, resultSubEntry.size()).boxed().collect(Collectors.toMap(index -> resultSubEntry.get(index).getString("unicode"), index -> index));

        String indicatorInfoStr = contentDO.getString("indicatorinfo");
        // Each parsed DTO is matched to result rows by comparing getIndicatorId with the row's
        // "evalindicatorentryid".
        List<EvalContentIndicatorDTO> indicatorList = JSON.parseArray(indicatorInfoStr, EvalContentIndicatorDTO.class);
        // 逐行循环，找到相关的评项行
        for (DynamicObject resultDO : contentDO.getDynamicObjectCollection("resultsubentryentity")) {
            // seq is the row position inside the sub-entry; a row whose unicode is absent from the
            // map is skipped.
            Integer seq = unicodeToSeqMap.get(resultDO.getString("unicode"));
            if (seq == null) {
                continue;
            }
            // 设置指标维度
            indicatorList.stream().filter(indicator -> Objects.equals(indicator.getIndicatorId(), resultDO.getLong("evalindicatorentryid")))
                    .findFirst().ifPresent(indicator -> {
                        // Only the first indicator with a matching id is used. seq and contentSeq
                        // are passed as the row positions of the sub-row and its content row.
                        evalModel.setValue("indicatortype", indicator.getIndicatortype(), seq, contentSeq.get());
                        evalModel.setValue("areacode", indicator.getAreacode(), seq, contentSeq.get());
                        evalModel.setValue("groupentryid", indicator.getGroupId(), seq, contentSeq.get());
                        evalModel.setValue("indicatorclassify", indicator.getIndicatorclassify(), seq, contentSeq.get());
                    });
        }
        // The values were set by code, not typed by the user, so the model is marked unchanged
        // again.
        formView.getModel().setDataChanged(false);
    }

}
