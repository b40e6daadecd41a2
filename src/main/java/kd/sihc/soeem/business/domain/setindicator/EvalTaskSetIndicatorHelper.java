/*
 * Fills and edits the indicator-setting entry grids of an evaluation task form, and copies each
 * edit back to the task form two levels up. Five grids, one per indicator kind, are first rebuilt
 * from indicator objects and their option lists. After that, field changes, batch-setting dialog
 * results and changes to the reason thresholds each adjust the enabled state and values of the
 * reason-required checkbox. The sync methods reach the task view as the parent of the parent view.
 * They find the content row by the "contententryentityid" show parameter, write the new value into
 * its indicator or option sub-entry, then refresh and push that view.
 */
package kd.sihc.soeem.business.domain.setindicator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 考核任务指标设置业务类
 *
 */
public class EvalTaskSetIndicatorHelper {

    /**
     * Keys from the batch-setting dialog that batchSettingScoreNumber writes as plain numbers
     * through setNumberField, rather than as "1"/"2" boolean codes.
     */
    private static List<String> NUMBER_INDICATOR_LIST = Arrays.asList("maximum","minimum","defaultmum","needresscorehigh","needresscorebelow","weight");

    /**
     * Localized label that the batch and reason methods compare the reason-option text with. When
     * the row's option equals it, the reason-required checkbox is left unchanged or forced off.
     */
    private static String getSelectField() {
        return ResManager.loadKDString("选择", "EvalTaskSetIndicatorHelper_0", "sihc-soeem-business", new Object[0]);
    }


    /**
     * Rebuilds the open single-select grid so that row i holds indicatorList.get(i); a null view
     * or an empty list leaves the grid untouched. optionMap supplies each indicator's options for
     * the reason-option text, and isViewStatus decides whether a missing reason option is written
     * back as null.
     */
    public static void createOpenDesignSelectEntryEntity(IFormView view, List<DynamicObject> indicatorList, Map<Long,List<DynamicObject>> optionMap, boolean isViewStatus) {
        if (view == null || indicatorList == null || indicatorList.size() == 0) {
            return;
        }
        IDataModel model = view.getModel();

        // Clearing before creating exactly size() rows keeps grid indexes aligned with list
        // indexes, so the setValue calls below can address rows by i.
        model.deleteEntryData("openselectentryentity");
        model.batchCreateNewEntryRow("openselectentryentity",indicatorList.size());

        for (int i = 0; i < indicatorList.size(); i++) {
            DynamicObject indicatorObj = indicatorList.get(i);
            model.setValue("indicator",indicatorObj.getLong("id"),i);
            model.setValue("indicatorname",indicatorObj.getString("indicatorname"),i);
            model.setValue("isrequired",indicatorObj.getBoolean("isrequired"),i);
            model.setValue("pclayout", indicatorObj.getString("pclayout"),i);
            model.setValue("moblayout", indicatorObj.getString("moblayout"),i);
            // Non-empty only when at least one option of this indicator is flagged "isneedresopt".
            // Otherwise the reason-required checkbox is locked for the row, since there is nothing
            // to require a reason for.
            String needReasonOption = showNeedReasonOption(indicatorObj.getLong("id"),optionMap);
            if (HRStringUtils.isNotEmpty(needReasonOption)) {
                model.setValue("needreasonoption",needReasonOption,i);
            }
            else {
                view.setEnable(Boolean.FALSE,i,"isresrequired");
                // The stored reason option is cleared only in view status; in other modes whatever
                // the row already holds is kept.
                if (isViewStatus) {
                    model.setValue("needreasonoption",null,i);
                }
            }
            // Written after the enable decision, so a locked checkbox still shows the indicator's
            // stored value.
            model.setValue("isresrequired",indicatorObj.getBoolean("isresrequired"),i);
        }
    }

    /**
     * Same build as the single-select grid but for the multi-select grid, whose fields carry the
     * "om" suffix. The reason-required checkbox here is the "isresrequiredoa" field, both when
     * locking it and when writing its value.
     */
    public static void createOpenDesignMultipleSelectEntryEntity(IFormView view, List<DynamicObject> indicatorList, Map<Long,List<DynamicObject>> optionMap,boolean isViewStatus) {
        if (view == null || indicatorList == null || indicatorList.size() == 0) {
            return;
        }
        IDataModel model = view.getModel();

        model.deleteEntryData("openmultientryentity");
        model.batchCreateNewEntryRow("openmultientryentity",indicatorList.size());

        for (int i = 0; i < indicatorList.size(); i++) {
            DynamicObject indicatorObj = indicatorList.get(i);
            model.setValue("indicatorom",indicatorObj.getLong("id"),i);
            model.setValue("indicatornameom",indicatorObj.getString("indicatorname"),i);
            model.setValue("isrequiredom",indicatorObj.getBoolean("isrequired"),i);
            model.setValue("pclayoutom", indicatorObj.getString("pclayout"),i);
            model.setValue("moblayoutom", indicatorObj.getString("moblayout"),i);
            String needReasonOption = showNeedReasonOption(indicatorObj.getLong("id"),optionMap);
            if (HRStringUtils.isNotEmpty(needReasonOption)) {
                model.setValue("needreasonoptionom",needReasonOption,i);
            }
            else {
                view.setEnable(Boolean.FALSE,i,"isresrequiredoa");
                if (isViewStatus) {
                    model.setValue("needreasonoptionom",null,i);
                }
            }
            model.setValue("isresrequiredoa",indicatorObj.getBoolean("isresrequired"),i);
        }
    }

    /**
     * 展示原因可参考选项
     */
    private static String showNeedReasonOption(long indicatorId, Map<Long,List<DynamicObject>> optionMap) {
        // A zero id or an absent map means no options, and null is returned. Callers treat null
        // and an empty string alike through HRStringUtils.isNotEmpty.
        if (indicatorId == 0 || optionMap == null || optionMap.size() == 0) {
            return null;
        }
        List<DynamicObject> noDelList = optionMap.get(indicatorId);

        if (noDelList == null || noDelList.size() == 0) {
            return null;
        }
        // Joins the names of flagged options with ";", keeping list order. For options A
        // (flagged), B, C (flagged) the result is "A;C". With none flagged the join yields an
        // empty string, not null.
        return noDelList.stream().filter(obj -> obj.getBoolean("isneedresopt"))
                .map(obj -> obj.getString("optname")).collect(Collectors.joining(";"));
    }

    /**
     * Builds the question-answer grid with only id, name and required flag per indicator; this
     * kind has no layouts, options or reason settings.
     */
    public static void createOpenDesignAnswerEntryEntity(IFormView view, List<DynamicObject> indicatorList) {
        if (view == null || indicatorList == null || indicatorList.size() == 0) {
            return;
        }
        IDataModel model = view.getModel();
        model.deleteEntryData("openanswerentryentity");
        model.batchCreateNewEntryRow("openanswerentryentity",indicatorList.size());

        for (int i = 0; i < indicatorList.size(); i++) {
            DynamicObject indicatorObj = indicatorList.get(i);
            model.setValue("indicatoroa",indicatorObj.getLong("id"),i);
            model.setValue("indicatornameoa",indicatorObj.getString("indicatorname"),i);
            model.setValue("isrequiredoa",indicatorObj.getBoolean("isrequired"),i);
        }
    }

    /**
     * Builds the numeric-score grid, copying weight, bounds, default and the two reason thresholds
     * as BigDecimal values.
     */
    public static void createScoreNumberEntryEntity(IFormView view, List<DynamicObject> indicatorList) {
        if (view == null || indicatorList == null || indicatorList.size() == 0) {
            return;
        }
        IDataModel model = view.getModel();
        model.deleteEntryData("scorenumberentryentity");
        model.batchCreateNewEntryRow("scorenumberentryentity",indicatorList.size());

        for (int i = 0; i < indicatorList.size(); i++) {
            DynamicObject indicatorObj = indicatorList.get(i);
            model.setValue("indicatorsn",indicatorObj.getLong("id"),i);
            model.setValue("indicatornamesn",indicatorObj.getString("indicatorname"),i);
            model.setValue("isrequiredsn",indicatorObj.getBoolean("isrequired"),i);
            model.setValue("weight",indicatorObj.getBigDecimal("weight"),i);
            model.setValue("maximum",indicatorObj.getBigDecimal("maximum"),i);
            model.setValue("minimum",indicatorObj.getBigDecimal("minimum"),i);
            model.setValue("defaultmum",indicatorObj.getBigDecimal("defaultmum"),i);
            model.setValue("needresscorebelow",indicatorObj.getBigDecimal("needresscorebelow"),i);
            model.setValue("needresscorehigh",indicatorObj.getBigDecimal("needresscorehigh"),i);
            model.setValue("isresrequiredsn",indicatorObj.getBoolean("isresrequired"),i);

            // Reason-required stays editable when either threshold is present, even if it is zero;
            // it is locked only when both are null. setNumberReasonRequired applies the same rule
            // when a threshold is edited later.
            if (indicatorObj.getBigDecimal("needresscorebelow") == null && indicatorObj.getBigDecimal("needresscorehigh") == null) {
                view.setEnable(Boolean.FALSE,i,"isresrequiredsn");
            }
        }
    }

    /**
     * Builds the option-score grid. Besides the reason option, each row gets up to 20 option name
     * and score pairs spread over numbered fields through setOptionsValue.
     */
    public static void createScoreSelectEntryEntity(IFormView view, List<DynamicObject> indicatorList, Map<Long,List<DynamicObject>> optionMap,boolean isViewStatus) {
        if (view == null || indicatorList == null || indicatorList.size() == 0) {
            return;
        }
        IDataModel model = view.getModel();
        model.deleteEntryData("scoreselectentryentity");
        model.batchCreateNewEntryRow("scoreselectentryentity",indicatorList.size());
        for (int i = 0; i < indicatorList.size(); i++) {
            DynamicObject indicatorObj = indicatorList.get(i);
            model.setValue("indicatorss",indicatorObj.getLong("id"),i);
            model.setValue("indicatornamess",indicatorObj.getString("indicatorname"),i);
            model.setValue("isrequiredss",indicatorObj.getBoolean("isrequired"),i);
            model.setValue("weightss",indicatorObj.getBigDecimal("weight"),i);
            model.setValue("pclayoutss", indicatorObj.getString("pclayout"),i);
            model.setValue("moblayoutss", indicatorObj.getString("moblayout"),i);
            model.setValue("isresrequiredss",indicatorObj.getBoolean("isresrequired"),i);
            String needReasonOption = showNeedReasonOption(indicatorObj.getLong("id"),optionMap);
            if (HRStringUtils.isNotEmpty(needReasonOption)) {
                model.setValue("needreasonoptionss",needReasonOption,i);
            }
            else {
                view.setEnable(Boolean.FALSE,i,"isresrequiredss");
                if (isViewStatus) {
                    model.setValue("needreasonoptionss",null,i);
                }
            }
            // Runs last for the row, so option slots are filled whatever branch the reason-option
            // check took.
            setOptionsValue(model, indicatorObj.getLong("id"), optionMap, i);
        }
    }

    /**
     * Writes an indicator's options into the row's fixed slots option0..option19 and
     * score0..score19, following optionMap list order.
     */
    private static void setOptionsValue(IDataModel model,long indicatorId, Map<Long, List<DynamicObject>> optionMap, int entryRow) {
        if (model == null || indicatorId == 0 || optionMap == null || optionMap.size() == 0) {
            return;
        }
        List<DynamicObject> optionList = optionMap.get(indicatorId);
        if (optionList == null || optionList.size() == 0) {
            return;
        }
        for (int i = 0; i < optionList.size(); i++) {
            // Only 20 slots exist, so an indicator with 25 options shows its first 20 and the rest
            // are skipped.
            if (i >= 20) {
                return;
            }
            DynamicObject optionObj = optionList.get(i);
            model.setValue("option" + i ,optionObj.getString("optname"), entryRow);
            // A null score leaves the slot's existing score untouched instead of writing null.
            if (optionObj.get("optscore") != null) {
                model.setValue("score" + i ,optionObj.getBigDecimal("optscore") , entryRow);
            }
        }
    }

    /**
     * 按照分录名获取模型指标字段标识
     */
    public static String setIndicatorIdByEntity(String entityName) {
        // Maps a grid name to the field holding the indicator id in that grid, for example
        // "scoreselectentryentity" to "indicatorss". Unknown names give null, and a null name
        // throws NullPointerException from the string switch.
        switch (entityName){
            case "openselectentryentity": return "indicator";
            case "openmultientryentity": return "indicatorom";
            case "openanswerentryentity": return "indicatoroa";
            case "scorenumberentryentity": return "indicatorsn";
            case "scoreselectentryentity": return "indicatorss";
        }
        return null;
    }

    public static String getOptionByEntity(String entityName) {
        // Only the three grids with a reason-option field are mapped; the answer and numeric grids
        // give null.
        switch (entityName){
            case "openselectentryentity": return "needreasonoption";
            case "openmultientryentity": return "needreasonoptionom";
            case "scoreselectentryentity": return "needreasonoptionss";
        }
        return null;
    }

    /**
     * 同步指标到父表
     */
    public static void syncIndicatorToParent(IFormView view, String name, ChangeData changeData) {
        // Copies one changed field, under the same field name, from the editing row to the
        // matching "indicatorsubentry" row of the task form's content row. Any missing link, such
        // as no grid mapping, no parent, no grandparent or no content id, ends the call silently.
        Long indicatorId = getIndicatorId(view, changeData);
        if (indicatorId == null) {
            return;
        }
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        // The task view is the parent of the parent view; the content row is chosen by the
        // "contententryentityid" parameter passed when this form was shown.
        IFormView evalTaskView = parentView.getParentView();
        Long contentId = view.getFormShowParameter().getCustomParam("contententryentityid");
        if (evalTaskView == null || contentId == null) {
            return;
        }
        DynamicObject rowEntityObj = getContentEntryRowEntity(evalTaskView, contentId);
        if (rowEntityObj == null) {
            return;
        }
        Object newValue = changeData.getNewValue();
        DynamicObjectCollection entryEntity = rowEntityObj.getDynamicObjectCollection("indicatorsubentry");
        // Sub-entry rows are matched by their own id against the indicator id read from the edited
        // row. The first match is updated and the method returns.
        for (DynamicObject entryObj : entryEntity) {
            long entityId = entryObj.getLong("id");
            if (indicatorId.longValue() == entityId) {
                entryObj.set(name, newValue);
                // The sub-entry is refreshed in the task view, and sendFormAction pushes that
                // view's pending actions so the change appears while this form stays open.
                evalTaskView.updateView("indicatorsubentry");
                view.sendFormAction(evalTaskView);
                return;
            }
        }
    }

    /**
     * 获取指标id
     */
    private static Long getIndicatorId(IFormView view, ChangeData changeData) {
        // Reads the row the change happened in from the changed entity's type name and row index,
        // then picks the id field through setIndicatorIdByEntity.
        int rowIndex = changeData.getRowIndex();
        DynamicObject dataEntity = changeData.getDataEntity();
        String entityName = dataEntity.getDataEntityType().getName();
        DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entityName, rowIndex);
        String idName = setIndicatorIdByEntity(entityName);
        if (HRStringUtils.isEmpty(idName)) {
            return null;
        }
        return entryRowEntity.getLong(idName);
    }

    /**
     * Reads a named field (such as "option3") from the changed row, located the same way
     * getIndicatorId does.
     */
    private static String getOptionName(IFormView view, ChangeData changeData, String option) {
        int rowIndex = changeData.getRowIndex();
        DynamicObject dataEntity = changeData.getDataEntity();
        String entityName = dataEntity.getDataEntityType().getName();
        DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entityName, rowIndex);
        return entryRowEntity.getString(option);
    }

    /**
     * 同步选项到父表
     */
    public static void syncOptionToParent(IFormView view, String name, ChangeData changeData) {
        // Turns the ";"-joined reason-option text of the edited row into per-option flags in the
        // task form's "optsubentry". Every option row of this indicator gets the named field TRUE
        // when its name appears in the text and FALSE otherwise.
        Long indicatorId = getIndicatorId(view, changeData);
        if (indicatorId == null) {
            return;
        }
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        IFormView evalTaskView = parentView.getParentView();
        Long contentId = view.getFormShowParameter().getCustomParam("contententryentityid");
        if (evalTaskView == null || contentId == null) {
            return;
        }
        // A null new value stops the sync, so clearing the text does not reset the parent flags.
        String option = (String)changeData.getNewValue();
        if (option == null) {
            return;
        }

        // split drops trailing empty strings, so only text made up of separators alone, such as
        // ";;", gives an empty array and stops here.
        String[] optionArr = option.split(";");
        if (optionArr.length == 0) {
            return;
        }

        DynamicObject rowEntityObj = getContentEntryRowEntity(evalTaskView, contentId);
        if (rowEntityObj == null) {
            return;
        }
        DynamicObjectCollection entryEntity = rowEntityObj.getDynamicObjectCollection("optsubentry");
        for (DynamicObject entryObj : entryEntity) {
            long entityId = entryObj.getLong("indicator");
            if (indicatorId.longValue() == entityId) {
                String optName = entryObj.getString("optname");

                // Matching is by exact option name. For text "A;C", rows A and C become TRUE and
                // every other option row of the indicator becomes FALSE.
                if (Arrays.asList(optionArr).contains(optName)) {
                    entryObj.set(name, Boolean.TRUE);
                }
                else {
                    entryObj.set(name, Boolean.FALSE);
                }
            }
        }
        // Refresh and push run once after the loop, even when no option row matched.
        evalTaskView.updateView("optsubentry");
        view.sendFormAction(evalTaskView);
    }

    /**
     * 同步选项分值到父表
     */
    public static void syncOptionScoreToParent(IFormView view, String name, ChangeData changeData,String entityName) {
        // Copies a changed option score into the task form's "optsubentry" row that has this
        // indicator and the option name shown in the paired slot.
        Long indicatorId = getIndicatorId(view, changeData);
        if (indicatorId == null) {
            return;
        }
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        IFormView evalTaskView = parentView.getParentView();
        Long contentId = view.getFormShowParameter().getCustomParam("contententryentityid");
        if (evalTaskView == null || contentId == null) {
            return;
        }
        DynamicObject rowEntityObj = getContentEntryRowEntity(evalTaskView, contentId);
        if (rowEntityObj == null) {
            return;
        }

        // Turns the changed field name into its paired option slot, for example "score3" becomes
        // "option3", whose text names the option to update.
        String option = entityName.replace("score", "option");
        if (HRStringUtils.isEmpty(option)) {
            return;
        }
        String optionName = getOptionName(view, changeData, option);
        if (HRStringUtils.isEmpty(optionName)) {
            return;
        }

        // Stored unchanged under the same field name, so a null new value clears that option's
        // score in the parent.
        Object newValue = changeData.getNewValue();

        DynamicObjectCollection entryEntity = rowEntityObj.getDynamicObjectCollection("optsubentry");
        for (DynamicObject entryObj : entryEntity) {
            long entityId = entryObj.getLong("indicator");
            if (indicatorId.longValue() == entityId) {
                String optName = entryObj.getString("optname");

                // Every option row of the indicator with this name is updated, so duplicate names
                // all receive the score.
                if (HRStringUtils.equals(optionName,optName)) {
                    entryObj.set(name, newValue);
                }
            }
        }
        evalTaskView.updateView("optsubentry");
        view.sendFormAction(evalTaskView);
    }

    /**
     * 批量设置 开放式-单选
     */
    public static void batchSettingOpenSelect(IFormView view, ClosedCallBackEvent closedCallBackEvent,String entityName) {
        // Applies the batch dialog's result to every selected row of the single-select grid. The
        // result maps field keys to string values, where "1" means true and "2" false; any other
        // value is ignored.
        Map<String,String> returnData = (Map<String,String>)closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        EntryGrid entryControl = view.getControl(entityName);
        // With no rows selected the dialog result is discarded.
        final int[] selectRows = entryControl.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return;
        }
        for (int row : selectRows) {
            DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entityName, row);
            // Each key is applied independently, so one dialog result can set several fields on
            // every selected row.
            for(Map.Entry<String, String> entry : returnData.entrySet()){
                if (HRStringUtils.equals("isrequired",entry.getKey())) {
                    setBooleanField(view, row, entry, "isrequired");
                }
                else if (HRStringUtils.equals("pclayout",entry.getKey())) {
                    setPCLayOutField(view, row,entry,"pclayout");
                }
                else if (HRStringUtils.equals("moblayout",entry.getKey())) {
                    setMobLayOutField(view, row,entry,"moblayout");
                }
                else if (HRStringUtils.equals("isresrequired",entry.getKey())) {
                    // Reason-required is applied only when the row's reason option is not the
                    // select label; otherwise the row keeps its current value.
                    String option = entryRowEntity.getString("needreasonoption");
                    if (!HRStringUtils.equals(getSelectField(),option)) {
                        setBooleanField(view, row, entry, "isresrequired");
                    }
                }
            }
        }
    }

    /**
     * 批量设置 开放式-多选
     */
    public static void batchSettingOpenMultiSelect(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entityName) {
        // Same as the single-select batch, but written to the multi-select grid's "om" fields, and
        // reason-required to "isresrequiredoa".
        Map<String,String> returnData = (Map<String,String>)closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        EntryGrid entryControl = view.getControl(entityName);
        final int[] selectRows = entryControl.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return;
        }
        for (int row : selectRows) {
            DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entityName, row);
            for(Map.Entry<String, String> entry : returnData.entrySet()) {
                if (HRStringUtils.equals("isrequired",entry.getKey())) {
                    setBooleanField(view, row, entry, "isrequiredom");
                }
                else if (HRStringUtils.equals("pclayout",entry.getKey())) {
                    setPCLayOutField(view, row,entry,"pclayoutom");
                }
                else if (HRStringUtils.equals("moblayout",entry.getKey())) {
                    setMobLayOutField(view, row,entry,"moblayoutom");
                }
                else if (HRStringUtils.equals("isresrequired",entry.getKey())) {
                    String option = entryRowEntity.getString("needreasonoptionom");
                    if (!HRStringUtils.equals(getSelectField(),option)) {
                        setBooleanField(view, row, entry, "isresrequiredoa");
                    }
                }
            }
        }
    }

    /**
     * 批量设置 开放式-问答
     *
     */
    public static void batchSettingOpenAnswer(IFormView view, ClosedCallBackEvent closedCallBackEvent,String entityName) {
        // Only the required flag exists in the answer grid, so every other dialog key is ignored.
        Map<String,String> returnData = (Map<String,String>)closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        EntryGrid entryControl = view.getControl(entityName);
        final int[] selectRows = entryControl.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return;
        }
        for (int row : selectRows) {
            for(Map.Entry<String, String> entry : returnData.entrySet()){
                if (HRStringUtils.equals("isrequired",entry.getKey())) {
                    setBooleanField(view, row, entry, "isrequiredoa");
                }
            }
        }
    }

    /**
     * "1" writes TRUE and "2" writes FALSE into the named field of the row; any other value leaves
     * the field as it is.
     */
    private static void setBooleanField(IFormView view, int row, Map.Entry<String, String> entry,String name) {
        String value = entry.getValue();
        if (HRStringUtils.equals("1", value)) {
            view.getModel().setValue(name, Boolean.TRUE, row);
        }
        else if (HRStringUtils.equals("2", value)){
            view.getModel().setValue(name, Boolean.FALSE, row);
        }
    }

    /**
     * Layout values are copied as text without checks; both layout setters behave the same and
     * differ only in the field they are given.
     */
    private static void setPCLayOutField(IFormView view, int row, Map.Entry<String, String> entry,String name) {
        view.getModel().setValue(name, entry.getValue(), row);
    }

    private static void setMobLayOutField(IFormView view, int row, Map.Entry<String, String> entry,String name) {
        view.getModel().setValue(name, entry.getValue(), row);
    }

    /**
     * Like setBooleanField, but the dialog key itself is the field name and the value is compared
     * through toString.
     */
    private static void setScoreBooleanField(IFormView view, int row, Map.Entry<String, Object> entry) {
        Object value = entry.getValue();
        if (HRStringUtils.equals("1", value.toString())) {
            view.getModel().setValue(entry.getKey(), Boolean.TRUE, row);
        }
        else if (HRStringUtils.equals("2", value.toString())){
            view.getModel().setValue(entry.getKey(), Boolean.FALSE, row);
        }
    }

    /**
     * Writes the dialog value to the field named by its key. For either reason threshold, a value
     * above zero also unlocks the numeric grid's reason-required checkbox for the row.
     */
    private static void setNumberField(IFormView view, int row,Map.Entry<String, Object> entry) {
        Object value = entry.getValue();
        view.getModel().setValue(entry.getKey(), value, row);
        // A threshold of zero or less is still written but leaves the lock state unchanged.
        if ((HRStringUtils.equals("needresscorebelow",entry.getKey()) || HRStringUtils.equals("needresscorehigh",entry.getKey())) && ((BigDecimal)value).compareTo(BigDecimal.ZERO) > 0) {
            view.setEnable(Boolean.TRUE,row,"isresrequiredsn");
        }
    }

    /**
     * 批量设置 指标打分-数字型填入项
     */
    public static void batchSettingScoreNumber(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entityName) {
        // Batch result for the numeric-score grid, whose values are objects: numbers for the keys
        // in NUMBER_INDICATOR_LIST, "1"/"2" strings for the flags.
        Map<String,Object> returnData = (Map<String,Object>)closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        EntryGrid entryControl = view.getControl(entityName);
        final int[] selectRows = entryControl.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return;
        }
        for (int row : selectRows) {
            DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entityName, row);
            for(Map.Entry<String, Object> entry : returnData.entrySet()){
                if (NUMBER_INDICATOR_LIST.contains(entry.getKey())) {
                    setNumberField(view, row, entry);
                }
                else if (HRStringUtils.equals("isrequiredsn",entry.getKey())) {
                    setScoreBooleanField(view, row, entry);
                }
            }
            // Reason-required is handled after all other keys of the row and only when a threshold
            // above zero is found on the row. A row whose thresholds are both null, zero or
            // negative keeps its reason-required value.
            if (returnData.containsKey("isresrequiredsn")) {
                BigDecimal scoreBelow = entryRowEntity.getBigDecimal("needresscorebelow");
                BigDecimal scoreHigh = entryRowEntity.getBigDecimal("needresscorehigh");
                if (((scoreBelow != null && scoreBelow.compareTo(BigDecimal.ZERO) > 0)
                        || (scoreHigh != null && scoreHigh.compareTo(BigDecimal.ZERO) > 0))) {
                    // The flag arrives as a string code; "1" sets TRUE, "2" sets FALSE, and other
                    // codes change nothing.
                    String isRequired = (String) returnData.get("isresrequiredsn");
                    if (HRStringUtils.equals("1", isRequired)) {
                        view.getModel().setValue("isresrequiredsn", Boolean.TRUE, row);
                    } else if (HRStringUtils.equals("2", isRequired)) {
                        view.getModel().setValue("isresrequiredsn", Boolean.FALSE, row);
                    }
                }
            }
        }

    }

    /**
     * 批量设置 指标打分-选项填入项
     */
    public static void batchSettingScoreSelect(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entityName) {
        // Batch result for the option-score grid. Besides weight, required flag and layouts, it
        // may carry "optscore", a map from option name to score applied through
        // setOptionScoreField.
        Map<String,Object> returnData = (Map<String,Object>)closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        EntryGrid entryControl = view.getControl(entityName);
        final int[] selectRows = entryControl.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return;
        }
        for (int row : selectRows) {
            DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entityName, row);
            for (Map.Entry<String, Object> entry : returnData.entrySet()) {
                if (HRStringUtils.equals("weightss", entry.getKey())) {
                    setNumberField(view, row, entry);
                } else if (HRStringUtils.equals("isrequiredss", entry.getKey())) {
                    setScoreBooleanField(view, row, entry);
                } else if (HRStringUtils.equals("pclayoutss", entry.getKey())) {
                    view.getModel().setValue(entry.getKey(), entry.getValue(), row);
                } else if (HRStringUtils.equals("moblayoutss", entry.getKey())) {
                    view.getModel().setValue(entry.getKey(), entry.getValue(), row);
                }
                else if (HRStringUtils.equals("isresrequiredss", entry.getKey())) {
                    // As in the open grids, reason-required is skipped when the row's reason
                    // option equals the select label.
                    String option = entryRowEntity.getString("needreasonoptionss");
                    if (!HRStringUtils.equals(getSelectField(), option)) {
                        String value = (String) entry.getValue();
                        if (HRStringUtils.equals("1", value)) {
                            view.getModel().setValue(entry.getKey(), Boolean.TRUE, row);
                        } else if (HRStringUtils.equals("2", value)) {
                            view.getModel().setValue(entry.getKey(), Boolean.FALSE, row);
                        }
                    }
                }
                else if (HRStringUtils.equals("optscore", entry.getKey())) {
                    // Scores are matched by option name against the row's 20 slots, so option
                    // names the row lacks are ignored.
                    setOptionScoreField(view, row, entryRowEntity, entry);
                }
            }
        }
    }

    /**
     * 设置选择原因必填
     */
    public static void setReasonRequired(String option, IFormView view,int index,String name) {
        // Selecting the select label forces reason-required to FALSE and locks it; any other
        // option text only unlocks it and keeps its value.
        if (HRStringUtils.equals(getSelectField(),option)) {
            view.getModel().setValue(name,Boolean.FALSE,index);
            view.setEnable(Boolean.FALSE,index,name);
        }
        else {
            view.setEnable(Boolean.TRUE,index,name);
        }
    }

    /**
     * 数字型填入项需填原因分值变化时，设置原因必填
     */
    public static void setNumberReasonRequired(IFormView view, String name, ChangeData changeData) {
        // Reacts only to changes of the two threshold fields, and always reads the numeric-score
        // grid's row at the changed index.
        if (HRStringUtils.equals("needresscorebelow",name)
                || HRStringUtils.equals("needresscorehigh",name)) {
            int rowIndex = changeData.getRowIndex();
            DynamicObject indicatorObj = view.getModel().getEntryRowEntity("scorenumberentryentity", rowIndex);
            if (indicatorObj != null) {
                BigDecimal below = indicatorObj.getBigDecimal("needresscorebelow");
                BigDecimal high = indicatorObj.getBigDecimal("needresscorehigh");
                // Clears and locks reason-required only when both thresholds are null. A zero
                // threshold still counts as present and leaves the checkbox unlocked.
                if (below == null && high == null) {
                    view.getModel().setValue("isresrequiredsn",Boolean.FALSE,rowIndex);
                    view.setEnable(Boolean.FALSE,rowIndex,"isresrequiredsn");
                }
                else {
                    view.setEnable(Boolean.TRUE,rowIndex,"isresrequiredsn");
                }
            }
        }
    }

    /**
     * Linear search of the task form's "contententryentity" rows by id. id must be non-null
     * because it is unboxed, and callers check it before calling. Returns null when no row
     * matches.
     */
    public static DynamicObject getContentEntryRowEntity(IFormView evalTaskView, Long id) {
        DynamicObjectCollection contentEntryList = evalTaskView.getModel().getEntryEntity("contententryentity");
        if (contentEntryList == null || contentEntryList.size() <= 0) {
            return null;
        }
        for (DynamicObject contentEntryObj : contentEntryList) {
            if (id.longValue() == contentEntryObj.getLong("id")) {
                return contentEntryObj;
            }
        }
        return null;
    }

    /**
     * Score accuracy of the content row's evaluation template. Any missing link, such as no
     * parent, grandparent, content id, row or template, falls back to 2.
     */
    public static int getAccuracy(IFormView view) {
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return 2;
        }
        IFormView evalTaskView = parentView.getParentView();
        Long contentId = view.getFormShowParameter().getCustomParam("contententryentityid");
        if (evalTaskView == null || contentId == null) {
            return 2;
        }
        DynamicObject rowEntityObj = getContentEntryRowEntity(evalTaskView, contentId);
        if (rowEntityObj == null) {
            return 2;
        }
        DynamicObject evalTemp = rowEntityObj.getDynamicObject("evaltemp");
        if (evalTemp == null) {
            return 2;
        }
        return evalTemp.getInt("scoreaccuracy");
    }

    /**
     * Carry type of the content row's evaluation template, found through the same chain as
     * getAccuracy, with "10" returned when any link is missing.
     */
    public static String getCarryType(IFormView view) {
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return "10";
        }
        IFormView evalTaskView = parentView.getParentView();
        Long contentId = view.getFormShowParameter().getCustomParam("contententryentityid");
        if (evalTaskView == null || contentId == null) {
            return "10";
        }
        DynamicObject rowEntityObj = getContentEntryRowEntity(evalTaskView, contentId);
        if (rowEntityObj == null) {
            return "10";
        }
        DynamicObject evalTemp = rowEntityObj.getDynamicObject("evaltemp");
        if (evalTemp == null) {
            return "10";
        }
        return evalTemp.getString("carrytype");
    }

    /**
     * For each name and score pair, scans all 20 option slots and writes the score next to every
     * slot whose text equals the name. For {"A": 5}, with A in option2, score2 becomes 5.
     */
    private static void setOptionScoreField(IFormView view, int row, DynamicObject entryRowEntity, Map.Entry<String, Object> entry) {
        Map<String, BigDecimal> valueMap = (Map<String, BigDecimal>)entry.getValue();
        for (Map.Entry<String, BigDecimal> value : valueMap.entrySet()) {
            for (int i = 0; i < 20; i++) {
                if (HRStringUtils.equals(entryRowEntity.getString("option" + i),value.getKey())) {
                    view.getModel().setValue("score" + i, value.getValue(), row);
                }
            }
        }
    }
}
