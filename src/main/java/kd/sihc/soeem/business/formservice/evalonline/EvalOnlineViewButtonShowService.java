/*
 * Shows, hides and disables the buttons of the online evaluation page from the selected content,
 * the task settings and the current card row. setButtonChange is the entry: it finds the content
 * chosen in concombo, reads the current object's status, decides between the single and multi
 * button panels, then calls setMultiButonShowAndHide for abstain and navigation buttons. Task
 * values come through getEvalTaskModelValStr, and the card control is named by determineCardType.
 * The page cache must already hold header_status and the per-content object counts.
 */
package kd.sihc.soeem.business.formservice.evalonline;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.bes.common.constants.eval.EvalViewConstants;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 线上评估办理页面控制按钮显隐
 */
public class EvalOnlineViewButtonShowService implements EvalViewConstants {

    /**
     * Prefix of the page-cache key that, with a content id appended, holds how many evaluated
     * objects that content has.
     */
    public static final String CACHE_CONTENT_NUM_FLAG = "Indicator_Num_";



    /**
     * 根据评估对象的评估状态，来决定按钮的显隐情况
     * @param view view视图对象
     */
    public void setButtonChange (IFormView view) {
        // 判断当前评估对象的评估状态是已评估，还是待评估
        Optional<DynamicObject> first = getContentByComBo(view);
        if (first.isPresent()) {
            Pair<Long, String> currentCardObjIdAndStatus = getCurrentCardObjIdAndStatus(view);
            // A null status, such as one missing from the page cache or the row, leaves every
            // button as it is.
            if (Objects.isNull(currentCardObjIdAndStatus.getValue())) {
                return;
            }
            // Only status "B" counts as waiting, and the save, submit and abstain buttons need it.
            boolean waitEvalStatus = Objects.equals(currentCardObjIdAndStatus.getValue(), "B");

            // 首先控制一对一的按钮显隐
            view.setVisible(isShowSingleButton(view, first.get()) && waitEvalStatus, "sinflex", "savebutton", "submitbutton");

            // mulflex shows exactly when the single panel's condition fails, whatever the status.
            view.setVisible(!isShowSingleButton(view, first.get()), "mulflex");

            view.setVisible(!isShowSingleButton(view, first.get()) && waitEvalStatus, "suballbutton");
            // 控制一对多动态表单的按钮显隐
            setMultiButonShowAndHide(view, !isShowSingleButton(view, first.get()), waitEvalStatus);

        } else {
            // When no content entry matches concombo, both panels are hidden and no status is
            // read.
            view.setVisible(Boolean.FALSE, "sinflex", "mulflex");
        }


        /*
          拟办理
         */
        Object imitate = view.getFormShowParameter().getCustomParam("imitate");
        if (Objects.nonNull(imitate)) {
            // The imitate mode disables every action button after visibility is set, so the
            // buttons can stay visible but can't be used.
            view.setEnable(Boolean.FALSE, "savebutton", "absbutton", "submitbutton", "annoabsbutton", "prebutton", "nextbutton", "nextconbutton", "suballbutton");
        }

    }

    public void setButtonChange4InitViewImitate(IFormView view){
        setButtonChange(view);
        // Unlike setButtonChange, this disables the buttons whether or not the imitate parameter
        // is present.
        view.setEnable(Boolean.FALSE, "savebutton", "absbutton", "submitbutton", "annoabsbutton", "prebutton", "nextbutton", "nextconbutton", "suballbutton");
    }

    /**
     * 根据当前选择的content id直接返回对应的那一个DynamicObject
     * @param view view
     */
    public Optional<DynamicObject> getContentByComBo (IFormView view) {
        String currentContentId = view.getModel().getDataEntity().getString("concombo");
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("contententryentity");
        // concombo holds the id as text, so each entry's long contentId is turned into a string
        // before comparing.
        return entryEntity.stream().filter(entry -> Objects.equals(currentContentId, String.valueOf(entry.getLong("contentId"))))
                .findFirst();
    }

    /**
     * 获取当前待办理界面的被测评者id和评估状态
     * @return 键值对，长整型：被测评者id；String：评估状态
     */
    public Pair<Long, String> getCurrentCardObjIdAndStatus (IFormView view) {

        String responsemode = getEvalTaskModelValStr(view, "responsemode");
        // 获取被测评对象的维度
        Optional<DynamicObject> first = getContentByComBo(view);
        if (first.isPresent()) {
            String type = first.get().getString("evaledobjtype");
            String card = determineCardType(responsemode, type);
            if ("indinfoentity".equals(card)) {
                // In the combined card there is no per-row status, so the id is 0 and the status
                // is the page-level header_status.
                return Pair.of(0L, view.getPageCache().get("header_status"));
            }
            CardEntry cardEntry = view.getControl(card);
            if (cardEntry != null) {
                int[] selectRows = cardEntry.getSelectRows();
                // With no selected row the first row is used; the card's row index serves directly
                // as the position in objsubentryentity, so both must share one order.
                int index = ArrayUtils.isEmpty(selectRows) ? 0 : selectRows[0];
                DynamicObject object = first.get().getDynamicObjectCollection("objsubentryentity").get(index);
                return Pair.of(object.getLong("evalobjid"), object.getString("evalstatus"));
            }
        }

        // Returned when no content matches or the card control is absent; the empty status is not
        // null, so setButtonChange goes on with waitEvalStatus false.
        return Pair.of(0L, "");
    }

    public String getEvalTaskModelValStr (IFormView view, String propName) {
        // 获取评估任务上指定属性的值
        DynamicObject evaltask = (DynamicObject)view.getModel().getDataEntity().get("evaltask");
        if (!HRObjectUtils.isEmpty(evaltask)) {
            // A missing evaltask or property yields "" instead of failing, so callers' equals
            // checks simply come out false.
            return evaltask.containsProperty(propName) ? evaltask.getString(propName) : "";
        }

        return "";
    }

    public String determineCardType (String responsemode, String type) {
        // responsemode "2" wins over the object type; otherwise "20" gives orginfoentity, and "10"
        // or any unknown type gives perinfoentity.
        if ("2".equals(responsemode)) {
            return "indinfoentity";
        } else if ("10".equals(type)) {
            return "perinfoentity";
        } else if ("20".equals(type)) {
            return "orginfoentity";
        }

        return "perinfoentity";
    }

    /**
     *
     * @return true：显示单次的按钮；false：不显示单次的按钮
     */
    public boolean isShowSingleButton (IFormView view, DynamicObject content) {

        boolean anonmode = "10".equals(content.getString("anonmode"));
        boolean specificevaluator = "10".equals(content.getString("specificevaluator"));
        boolean realorcryptonym = "1".equals(getEvalTaskModelValStr(view, "realorcryptonym"));

        // Example: responsemode "1", specificevaluator "10" and anonmode "10" give true even when
        // realorcryptonym is not "1"; responsemode "2" always gives false.
        return !isOnceEvalMany(view) && (realorcryptonym && specificevaluator || anonmode && specificevaluator);

    }

    public boolean isOnceEvalMany (IFormView view) {
        return "2".equals(getEvalTaskModelValStr(view, "responsemode"));
    }


    /**
     * 对于多次多评的按钮进行显隐的控制
     * @param isMultiSelect 是否是多次多评
     */
    public void setMultiButonShowAndHide (IFormView view, boolean isMultiSelect, boolean waitEvalStatus) {
        // 首先判断是几个来一评
        String responsemode = getEvalTaskModelValStr(view, "responsemode");

        // The card chosen here must match the one used in getCurrentCardObjIdAndStatus, or the
        // index and status come from different controls.
        String card = determineCardType(responsemode, getEvaledObjType(view));
        // 首先计算index
        int currentIndex = getCurrentIndex(view, card);
        // curnum is one-based for display, so selected row 0 shows as 1.
        view.getModel().setValue("curnum", currentIndex + 1);

        // 控制弃权按钮的显隐
        Boolean allowGiveUp = "0".equals(getEvalTaskModelValStr(view, "allow")); // 是否允许弃权 0：不允许；1：允许
        // This get() expects concombo to match an entry; setButtonChange only calls here after
        // such a match.
        boolean specificevaluator = "20".equals(getContentByComBo(view).get().getString("specificevaluator"));
        // The abstain buttons show only when the allow value is not "0" and the object is waiting.
        view.setVisible(!allowGiveUp && waitEvalStatus, "absbutton", "annoabsbutton");

        // specificevaluator为20且不是多次多评时，不显示弃权按钮
        if ((specificevaluator) && (!isOnceEvalMany(view))) {
            view.setVisible(Boolean.FALSE, "absbutton", "annoabsbutton");
        }


        if (!isMultiSelect) { // 单次多评，没有上一个下一个、提交本内容，直接返回吧
            return;
        }
        // 多次多评，则需要考虑上一个、下一个、提交本内容的按钮的显隐。

        // 当前选中内容的id
        String currentContentId = (String) view.getModel().getValue("concombo");
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("contententryentity");

        // Without content entries or a selection, the navigation buttons fall back to hidden.
        if (entryEntity == null || currentContentId == null) {
            this.setDefaultButtonVisibility(view);
            return;
        }

        // 是否是最后一个评估内容
        boolean isLastContentSet = this.isCurrentContentLastSet(entryEntity)
                || Objects.equals(currentContentId, String.valueOf(entryEntity.get(entryEntity.size() - 1).getLong("contentId")));

        // 获取当前内容设置的评估对象数量
        int contentItemCount = Integer.parseInt(view.getPageCache().get(CACHE_CONTENT_NUM_FLAG + currentContentId));
        // 是否是第一题，即index是不是0
        boolean isFirstItem = currentIndex == 0;
        // 是否是最后一题，即index是不是比总数量小1
        boolean isLastItem = currentIndex == contentItemCount - 1;

        // 首页不显示上一个
        view.setVisible(!isFirstItem, "prebutton");
        // 如果是最后一个评估内容，而且是最后一个被评估对象，那么下一个、下一个内容都不会显示
        if (isLastContentSet && isLastItem) {
            view.setVisible(false, "nextbutton", "nextconbutton");
        } else {
            view.setVisible(!isLastItem, "nextbutton");
            view.setVisible(isLastItem, "nextconbutton");
        }
        // 显隐提交所有

        view.setVisible(isShowSubAllButton(view), "suballbutton");

    }

    public boolean isShowSubAllButton (IFormView view) {

        Optional<DynamicObject> content = getContentByComBo(view);
        // Submit-all stays visible while any object of the content still has status "B"; with no
        // content it is hidden.
        return  content.map(dynamicObject -> dynamicObject.getDynamicObjectCollection("objsubentryentity")
                .stream().anyMatch(entry -> entry.getString("evalstatus").equals("B"))).orElse(false);


    }

    /**
     * 判断当前表格是不是最后一个评估内容
     * @param entryEntity 设置的评估内容
     * @return true：表示当前内容是所有评估内容里的最后一个；false：不是最后一个
     */
    public boolean isCurrentContentLastSet (DynamicObjectCollection entryEntity) {
        // Returns true for no entries or exactly one, so with two or more entries this is false.
        if (HRCollUtil.isEmpty(entryEntity)) {
            return true;
        }
        return entryEntity.size() == 1;
    }


    public String getEvaledObjType (IFormView view) {
        String currentContentId = (String) view.getModel().getValue("concombo");
        return getEvaledObjType(view, currentContentId);
    }

    public String getEvaledObjType (IFormView view, String contentId) {
        return view.getModel().getEntryEntity("contententryentity")
                .stream().filter(entry -> Objects.equals(contentId, String.valueOf(entry.getLong("contentId"))))
                .findFirst().get().getString("evaledobjtype");
    }

    // 前端直接获取当前指针
    public int getCurrentIndex (IFormView view, String card) {
        CardEntry cardEntry = view.getControl(card);
        if (cardEntry != null) {
            int[] selectRows = cardEntry.getSelectRows();
            // The first selected row counts as current; no selection or a missing control gives 0.
            return ArrayUtils.isEmpty(selectRows) ? 0 : selectRows[0];
        }

        return 0;
    }

    /**
     * 设置默认的按钮显隐
     */
    public void setDefaultButtonVisibility (IFormView formView) {
        // 设置上一个、下一个按钮不显示
        formView.setVisible(Boolean.FALSE, "prebutton", "nextbutton", "nextconbutton");
        // Even in the fallback, submit-all depends on whether any object is still in status "B".
        formView.setVisible(isShowSubAllButton(formView), "suballbutton");

    }
}
