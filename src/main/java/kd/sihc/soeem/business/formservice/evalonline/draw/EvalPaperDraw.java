/*
 * Builds a questionnaire form at runtime and moves its answers to and from the result rows of an
 * evaluation content. The constructor asks DrawFlexHelper for a DrawFlexResult, and every handler
 * then reads that shared result: the flex panel, the dynamic field properties, the prebuilt
 * FieldEdit controls and the reason-field rules. The form events are expected in this order:
 * custom control metadata, entity type, new data, before bind data, and after new data. When
 * isOneOneOrOneMany is true, the paper covers one evaluated object across many indicators. When it
 * is false, it covers one indicator across many objects. The load and record methods match result
 * rows by a unicode of the form evalObjId_indicatorId.
 */
package kd.sihc.soeem.business.formservice.evalonline.draw;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.hrmp.bes.common.enums.EvalOnlineStatusEnum;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.DrawFlexResult;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.NeedReasonBO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;

import org.apache.commons.lang3.time.StopWatch;

// 绘制考评问卷
public class EvalPaperDraw {

    private final static Log LOG = LogFactory.getLog(EvalPaperDraw.class);

    /**
     * Prefix of a page-cache key. When the cache holds "true" under CLEAR_MARK plus a numeric
     * field key, the next change to that field clears it instead of validating it. For field key k
     * the cache key is "clear_k".
     */
    public static final String CLEAR_MARK = "clear_";

    // 问卷配置
    private final DrawFlexConfig drawFlexConfig;

    // 绘制flex的结果对象
    private DrawFlexResult drawFlexResult;

    /**
     * The flex result is built eagerly here because every handler dereferences drawFlexResult. The
     * object must therefore exist before the first form event reaches it.
     */
    public EvalPaperDraw(DrawFlexConfig drawFlexConfig) {
        this.drawFlexConfig = drawFlexConfig;
        init();
    }

    // 组装数据
    private void init() {
        try {
            // Failures are logged and rethrown, so a half-built instance without a flex result
            // never reaches the form.
            drawFlexResult = DrawFlexHelper.getDrawFlexBO(drawFlexConfig);
        } catch (Exception exception) {
            LOG.error("drawFlex error: ", exception);
            throw exception;
        }
    }

    /**
     * Wraps the drawn flex panel in a temporary panel keyed "headAp" and serialises it. Only its
     * "items" list is registered under the control id "groupflex", so the form's groupflex
     * container gets the questionnaire controls as its children. handleBeforeBindData repeats the
     * same wrapping for the runtime controls.
     */
    public void handleLoadCustomControlMetas(LoadCustomControlMetasArgs loadCustomControlMetasArgs) {
        // 动态生成flex容器控件
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        headPanelAp.getItems().add(drawFlexResult.getFlexPanelAp());
        Map<String, Object> mapHead = new HashMap<>();
        mapHead.put("id", "groupflex");
        mapHead.put("items", headPanelAp.createControl().get("items"));
        loadCustomControlMetasArgs.getItems().add(mapHead);
    }

    public void handleGetEntityType(GetEntityTypeEventArgs getEntityTypeEventArgs) {
        MainEntityType oldMainType = getEntityTypeEventArgs.getOriginalEntityType();
        MainEntityType newMainType;
        try {
            // Registration works on a clone, so the dynamic properties are added to this form's
            // copy of the entity type and not to the original one handed in by the event.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new RuntimeException(exp);
        }
        // 设置新实体
        getEntityTypeEventArgs.setNewEntityType(newMainType);
        // flex的结果中放入属性
        drawFlexResult.getFieldPropMap()
            .forEach((propKey, prop) -> {
                newMainType.registerSimpleProperty(prop);
            });
    }

    public void handleCreateNewData(IDataModel dataModel, BizDataEventArgs bizDataEventArgs) {
        // 构建数据包
        DynamicObject dataEntity = new DynamicObject(dataModel.getDataEntityType());
        bizDataEventArgs.setDataEntity(dataEntity);

        boolean oneOneOrOneMany = drawFlexConfig.isOneOneOrOneMany();
        if (oneOneOrOneMany) {
            Map<Long, List<EvalContentIndicatorDTO>> indicatorDTODictMap = drawFlexConfig.getEmPageCompositeParam().getIndicatorDTODict();
            indicatorDTODictMap.values().stream().flatMap(Collection::stream).forEach(indicator -> {
                // A description property exists only when the drawn flex registered one for this
                // indicator. The null check skips indicators that have no such field. Group
                // descriptions below follow the same rule.
                DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(EvalDyFieldKeys.getDesc(indicator.getIndicatorId()));
                if (property != null) {
                    dataEntity.set(property, indicator.getIndicatorDesc());
                }
            });
            // 设置评分组的desc
            List<EvalContentGroupDTO> groupDTOs = drawFlexConfig.getEmPageCompositeParam().getGroupDTOs();
            if (HRCollUtil.isNotEmpty(groupDTOs)){
                for (EvalContentGroupDTO groupDTO : groupDTOs) {
                    DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(EvalDyFieldKeys.getGroupDesc(groupDTO.getGroupId()));
                    if (property != null) {
                        dataEntity.set(property, groupDTO.getGroupDesc());
                    }
                }
            }
        } else {
            // In this mode the composite parameter is cast to OneManyCompositeParam. Only the
            // first indicator is used, because this layout shows a single indicator against many
            // evaluated objects.
            OneManyCompositeParam param = (OneManyCompositeParam) drawFlexConfig.getEmPageCompositeParam();
            List<EvalContentIndicatorDTO> indicatorDTOS = param.getIndicatorDTOs();
            if (indicatorDTOS.size() > 0) {
                EvalContentIndicatorDTO indicator = indicatorDTOS.get(0);
                DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(EvalDyFieldKeys.getDesc(indicator.getIndicatorId()));
                if (property != null) {
                    dataEntity.set(property, indicator.getIndicatorDesc());
                }
                String evalObjType = drawFlexConfig.getEvalObjType();
                // For evaluation object type "10", each object is cast to EvalObjectPerDTO. Its
                // head picture is turned into a full image URL and stored in a picture property
                // keyed by the indicator id together with the object id.
                if (HRStringUtils.equals(evalObjType, "10")) {
                    List<EvalObjectDTO> evalObjectDTOs = param.getEvalObjectDTOs();
                    for (EvalObjectDTO evalObject : evalObjectDTOs) {
                        EvalObjectPerDTO perDTO = (EvalObjectPerDTO) evalObject;
                        DynamicProperty propertyPicture = dataEntity.getDynamicObjectType().getProperty(EvalDyFieldKeys.getPicture(indicator.getIndicatorId(), evalObject.getEvalObjId()));
                        String imageFullUrl = HRImageUrlUtil.getImageFullUrl(perDTO.getPerHeadsculpture());
                        dataEntity.set(propertyPicture, imageFullUrl);
                    }
                }
            }
        }
    }

    public void handleAfterCreateNewData(IFormView formView) {
        // 隐藏所有依赖组件
        String[] needHideFieldKey = drawFlexResult.getHaveReasonEditMap().values()
            .stream().map(bo -> bo.getFieldEdit().getFieldKey())
            .toArray(String[]::new);
        if (needHideFieldKey.length > 0) {
            formView.setVisible(Boolean.FALSE, needHideFieldKey);
        }
        // 加载数据
        // 获取父页面
        IFormView parentView = formView.getParentView();
        if (parentView != null) {
            // The content to load is the row of the parent's contententryentity whose "contentid"
            // equals the parent's "concombo" value. If there is no parent view or no matching row,
            // nothing is loaded.
            String currContentId = (String) parentView.getModel().getValue("concombo");
            DynamicObjectCollection contentEntry = parentView.getModel().getEntryEntity("contententryentity");
            Optional<DynamicObject> contentOp = contentEntry.stream()
                .filter(row -> HRStringUtils.equals(currContentId, row.getString("contentid")))
                .findFirst();
            if (!contentOp.isPresent()) {
                return;
            }
            DynamicObject contentDO = contentOp.get();
            // In the one-indicator layout, results are loaded for the paper's single indicator
            // across all objects. Otherwise they are loaded for the evaluated object in the first
            // row of objsubentryentity, and an empty sub-entry loads nothing.
            if (!drawFlexConfig.isOneOneOrOneMany()) {
                OneManyCompositeParam param = (OneManyCompositeParam) drawFlexConfig.getEmPageCompositeParam();
                EvalContentIndicatorDTO indicatorDTO = param.getIndicatorDTOs().isEmpty() ? null : param.getIndicatorDTOs().get(0);
                if (indicatorDTO == null) {
                    LOG.error("handleAfterCreateNewData.indicatorDTO is null");
                    return;
                }
                doLoadEvalResultByIndicator(indicatorDTO.getIndicatorId(), contentDO, formView);
            } else {
                DynamicObjectCollection objSubEntry = contentDO.getDynamicObjectCollection("objsubentryentity");
                if (objSubEntry.size() == 0) {
                    return;
                }
                doLoadResultByEvalObj(objSubEntry.get(0).getLong("evalobjid"), contentDO, formView);
            }
        }
    }

    public void handleBeforeBindData(IFormView formView) {
        // 动态生成flex容器控件
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        headPanelAp.getItems().add(drawFlexResult.getFlexPanelAp());
        // The runtime controls of the same flex panel are appended to the groupflex container.
        // createControlIndex then registers them, so the view can resolve the dynamic controls by
        // key.
        Container container = formView.getControl("groupflex");
        container.getItems()
            .addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
        formView.createControlIndex(container.getItems());
        // 评价状态非空且不为B时,全部禁用
        String evalStatus = formView.getFormShowParameter().getCustomParam("evalStatus");
        // Example: evalStatus null or "B" enables every dynamic field, while any other non-empty
        // status such as "C" disables them all.
        if (HRStringUtils.isNotEmpty(evalStatus) && !HRStringUtils.equals(evalStatus, "B")) {
            formView.setEnable(Boolean.FALSE, drawFlexResult.getFieldEditMap().keySet().toArray(new String[0]));
        } else {
            //恢复启用字段
            formView.setEnable(Boolean.TRUE, drawFlexResult.getFieldEditMap().keySet().toArray(new String[0]));
        }

        // 控制最终的评价分值字段不能被编辑
        drawFlexResult.getFieldPropMap().keySet().stream().filter(EvalDyFieldKeys::isOverAllScorerKey)
            .forEach(prop -> {
                formView.setEnable(Boolean.FALSE, prop);
            });
    }

    /**
     * When the view asks for a control whose key has a prebuilt FieldEdit, that control is bound
     * to this view and returned. Any other key is left to the default lookup.
     */
    public void handleOnGetControl(IFormView formView, OnGetControlArgs onGetControlArgs) {
        String key = onGetControlArgs.getKey();
        FieldEdit fieldEdit = drawFlexResult.getFieldEditMap().get(key);
        if (fieldEdit != null) {
            fieldEdit.setView(formView);
            onGetControlArgs.setControl(fieldEdit);
        }
    }

    public void handlePropertyChanged(IFormView formView, PropertyChangedArgs propertyChangedArgs) {
        String propKey = propertyChangedArgs.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (EvalDyFieldKeys.isNumericKey(propKey)) {
            // 评分范围控制
            DecimalProp decimalProp = (DecimalProp) propertyChangedArgs.getProperty();
            BigDecimal minimum = (BigDecimal) decimalProp.getCustomProperty("minimum");
            BigDecimal maximum = (BigDecimal) decimalProp.getCustomProperty("maximum");
            Integer scoreAccuracy = (Integer) decimalProp.getCustomProperty("scoreaccuracy");
            // 判断是否需要清楚数据
            String clearMark = formView.getPageCache().get(CLEAR_MARK + propKey);
            // A pending clear mark is consumed once: the field is set to null between beginInit
            // and endInit, and the range check and reason handling are skipped.
            if (HRStringUtils.equals(clearMark, "true")) {
                formView.getPageCache().remove(CLEAR_MARK + propKey);
                formView.getModel().beginInit();
                formView.getModel().setValue(propKey, null);
                formView.getModel().endInit();
                return;
            }
            if (newValue != null) {
                // The score is truncated, not rounded, to the configured accuracy. Example: 87.46
                // with accuracy 1 becomes 87.4. Only this truncated score is compared with the
                // range; the model keeps the value that was entered.
                BigDecimal score = new BigDecimal(newValue.toString())
                        .setScale(scoreAccuracy, RoundingMode.DOWN);
                // The range check runs only when both bounds exist. Both ends are inclusive.
                // Example: with minimum 0 and maximum 100, a score of 100 passes and 100.5 fails.
                if (minimum != null && maximum != null) {
                    try {
                        // 分值判断
                        int newMin = score.compareTo(minimum);
                        int newMax = score.compareTo(maximum);
                        if (newMin < 0 || newMax > 0) {
                            // On an out-of-range score, the page cache records "isvispass" as "0",
                            // and a tip is shown at most once per 1500 ms window. Example: the
                            // first error at time 10000 shows the tip and stores 10000. An error
                            // at 10800 (800 ms later) shows nothing. An error at 12000 (2000 ms
                            // later) shows the tip and stores the new time.
                            formView.getPageCache().put("isvispass", "0");
                            // 提示错误
                            String timeStr = formView.getPageCache().get("cache_timeflag");
                            long timeflag;
                            if (timeStr == null) {
                                formView.getPageCache().put("cache_timeflag", String.valueOf(System.currentTimeMillis()));
                                formView.showTipNotification(ResManager.loadKDString("评价分值不在要求范围内。", "EvalOnlineMobFormService_0",
                                        "hrmp-bes-business", new Object[0]));
                            } else {
                                timeflag = System.currentTimeMillis();
                                if (timeflag - Long.parseLong(timeStr) > 1500L) {
                                    formView.showTipNotification(ResManager.loadKDString("评价分值不在要求范围内。", "EvalOnlineMobFormService_0",
                                            "hrmp-bes-business", new Object[0]));
                                    formView.getPageCache().put("cache_timeflag", String.valueOf(System.currentTimeMillis()));
                                }
                            }
                            // The rejected value is cleared from the model. Reason handling then
                            // runs with null, which hides a decimal indicator's reason field.
                            formView.getModel().setValue(propKey, null);
                            handleShowReasonEdit(formView, propKey, null);
                            return;
                        }
                    } catch (NumberFormatException ex) {
                        LOG.error("EvalPaperDraw.setDecimalFieldToModel parse score error", ex);
                    }
                }

            }
        }
        // Reached for non-numeric fields, for in-range scores, and when a bound is missing. Reason
        // visibility follows the raw new value.
        handleShowReasonEdit(formView, propKey, newValue);
    }

    /**
     * Finds the NeedReasonBO whose map key contains propKey as a substring. If several keys match,
     * the last one visited by forEach wins. If none match, visibility is left unchanged.
     */
    public void handleShowReasonEdit(IFormView formView, String propKey, Object value) {
        AtomicReference<NeedReasonBO> needReasonBOAtomicReference = new AtomicReference<>();
        Map<String, NeedReasonBO> haveReasonEditMap = drawFlexResult.getHaveReasonEditMap();
        haveReasonEditMap.forEach((key, val) -> {
            if (key.contains(propKey)) {
                needReasonBOAtomicReference.set(val);
            }
        });
        if (needReasonBOAtomicReference.get() == null) {
            return;
        }
        NeedReasonBO needReasonBO = needReasonBOAtomicReference.get();
        // 数字类型的属性变化时
        if (EvalDyFieldKeys.isNumericKey(propKey)) {
            // A null value hides the reason field. A value that is neither a String nor a
            // BigDecimal is compared as zero.
            BigDecimal newValue = BigDecimal.ZERO;
            if (needReasonBO.getIndicatorTypeEnum() == IndicatorTypeEnum.DECIMAL) {
                Boolean show = Boolean.FALSE;
                if (value != null) {
                    if (value instanceof String) {
                        newValue = new BigDecimal((String) value);
                    }
                    if (value instanceof BigDecimal) {
                        newValue = (BigDecimal) value;
                    }
                    // Both thresholds are inclusive. Example: with minVal 60 and maxVal 90, a
                    // score of 60 or 95 shows the reason field, while 75 hides it.
                    if ((needReasonBO.getMinVal() != null && newValue.compareTo(needReasonBO.getMinVal()) <= 0)
                            || (needReasonBO.getMaxVal() != null && newValue.compareTo(needReasonBO.getMaxVal()) >= 0)) {
                        show = Boolean.TRUE;
                    }
                }
                formView.setVisible(show, needReasonBO.getFieldEdit().getKey());
            }
        }

        if (EvalDyFieldKeys.isRadioKey(propKey)) {
            IndicatorTypeEnum indicatorTypeEnum = needReasonBO.getIndicatorTypeEnum();
            if (indicatorTypeEnum == IndicatorTypeEnum.RADIO && value != null) {
                String newValue = (String) value;
                // The value is a comma-separated list of chosen items. Example: value "A,C" with
                // needReasonItems ["C"] shows the reason field, while value "A" hides it.
                String[] strArr = newValue.split(",");
                List<String> needReasonItems = needReasonBO.getNeedReasonItems();
                Boolean show = Boolean.FALSE;
                for (String str : strArr) {
                    if (needReasonItems.contains(str)) {
                        show = Boolean.TRUE;
                        break;
                    }
                }
                formView.setVisible(show, needReasonBO.getFieldEdit().getFieldKey());
            }
        }
        if (EvalDyFieldKeys.isCheckboxKey(propKey)) {
            IndicatorTypeEnum indicatorTypeEnum = needReasonBO.getIndicatorTypeEnum();
            // Same rule as for radio fields, applied to checkbox indicators.
            if (indicatorTypeEnum == IndicatorTypeEnum.CHECK_BOX && value != null) {
                String newValue = (String) value;
                String[] strArr = newValue.split(",");
                List<String> needReasonItems = needReasonBO.getNeedReasonItems();
                Boolean show = Boolean.FALSE;
                for (String str : strArr) {
                    if (needReasonItems.contains(str)) {
                        show = Boolean.TRUE;
                        break;
                    }
                }
                formView.setVisible(show, needReasonBO.getFieldEdit().getFieldKey());
            }
        }
    }

    // 根据人记录结果
    public void doRecordResultByEvalObj(Long evalObjId, DynamicObject contentDO, IFormView paperView) {

        // Copies the paper's answers for one evaluated object straight into the result rows of
        // contentDO, and logs the elapsed time when done.
        StopWatch stopWatch = new StopWatch("doRecordResultByEvalObj");
        stopWatch.start();

        IDataModel paperModel = paperView.getModel();
        Map<String, FieldProp> recordResultPropMap = drawFlexResult.getRecordResultPropMap();
        recordResultPropMap.forEach((propKey, prop) -> {
            String indicatorId = EvalDyFieldKeys.getFieldIndicatorId(propKey);
            // Example: object 1001 and an indicator id of 2002 taken from the field key give the
            // unicode "1001_2002". Fields whose indicator is not in the indicator dictionary are
            // skipped.
            String unicode = String.join("_", String.valueOf(evalObjId), indicatorId);
            Optional<EvalContentIndicatorDTO> optional = drawFlexConfig.getEmPageCompositeParam()
                    .getIndicatorDTODict().values()
                    .stream()
                    .flatMap(List::stream)
                    .filter(indicatorDTO -> HRStringUtils.equals(indicatorId, String
                            .valueOf(indicatorDTO.getIndicatorId())))
                    .findFirst();
            if (!optional.isPresent()) {
                return;
            }
            EvalContentIndicatorDTO evalContentIndicatorDTO = optional.get();
            // 找出属性对应包含BO
            // This match compares the FieldEdit key exactly with propKey, unlike the substring
            // match in handleShowReasonEdit. A reason is written only when such a BO exists, and
            // its value is read from that BO's field.
            Optional<NeedReasonBO> needReasonBOOptional = drawFlexResult.getHaveReasonEditMap().values()
                    .stream()
                    .filter(bo -> HRStringUtils.equals(bo.getFieldEdit().getKey(), propKey)).findFirst();
            DynamicObjectCollection resultSubEntry = contentDO.getDynamicObjectCollection("resultsubentryentity");
            // Only the first row with a matching unicode is updated. When no row matches, nothing
            // is written and no row is created.
            resultSubEntry.stream().filter(row -> HRStringUtils.equals(unicode, row.getString("unicode")))
                    .findFirst().ifPresent(row -> {
                        // updateResultRowData fills indicator metadata only into empty columns, so
                        // values already stored on the row are kept.
                        updateResultRowData(row, "indicatortype",evalContentIndicatorDTO.getIndicatortype());
                        updateResultRowData(row, "areacode", evalContentIndicatorDTO.getAreacode());
                        updateResultRowData(row, "groupentryid", evalContentIndicatorDTO.getGroupId());
                        updateResultRowData(row, "indicatorclassify", evalContentIndicatorDTO.getIndicatorclassify());
                        if (EvalDyFieldKeys.isRadioKey(propKey)) {
                            row.set("singlechoice", paperModel.getValue(propKey));
                        }
                        if (EvalDyFieldKeys.isCheckboxKey(propKey)) {
                            row.set("multiplechoice", paperModel.getValue(propKey));
                        }
                        if (EvalDyFieldKeys.isNumericKey(propKey)) {
                            row.set("numerical", paperModel.getValue(propKey));
                        }
                        if (EvalDyFieldKeys.isShortAnswerKey(propKey)) {
                            row.set("shortanswer", paperModel.getValue(propKey));
                        }
                        if (EvalDyFieldKeys.isReasonKey(propKey) && needReasonBOOptional.isPresent()) {
                            row.set("reason", paperModel.getValue(needReasonBOOptional.get().getFieldEdit().getKey()));
                        }
                    });
        });

        stopWatch.stop();

        LOG.info("doRecordResultByEvalObj evalObjId:{}, contentId:{}, cost:{}", evalObjId, contentDO.getLong("id"), stopWatch.toString());
    }

    // 根据人加载结果
    public void doLoadResultByEvalObj(Long evalObjId, DynamicObject contentDO, IFormView paperView) {
        // The result rows for this object are those whose unicode starts with the object id and
        // "_". Example: 1001 selects the row "1001_2002" but not "10011_2002".
        StopWatch stopWatch = new StopWatch("doLoadResultByEvalObj");
        stopWatch.start();
        List<DynamicObject> resultDOList = contentDO.getDynamicObjectCollection("resultsubentryentity")
                .stream()
                .filter(row -> row.getString("unicode").startsWith(evalObjId + "_"))
                .collect(Collectors.toList());

         Map<String, FieldProp> recordResultPropMap = drawFlexResult.getRecordResultPropMap();
          recordResultPropMap.forEach((propKey, fieldProp) -> {
            String fieldIndicatorId = EvalDyFieldKeys.getFieldIndicatorId(propKey);
            // Rows are matched to a field by comparing the indicator id in the field key with the
            // row's "evalindicatorentryid". The first matching row is used.
            resultDOList.stream().filter(resultDO -> HRStringUtils.equals(fieldIndicatorId, resultDO.getString("evalindicatorentryid")))
                .findFirst().ifPresent(resultDO -> {
                    if (EvalDyFieldKeys.isRadioKey(propKey)) {
                        paperView.getModel().setValue(propKey, resultDO.get("singlechoice"));
                        // After a choice is loaded, the reason field's visibility is recomputed
                        // from the stored answer. This is needed because handleAfterCreateNewData
                        // hid every reason field.
                        handleShowReasonEdit(paperView, propKey, resultDO.getString("singlechoice"));
                    }
                    if (EvalDyFieldKeys.isCheckboxKey(propKey)) {
                        paperView.getModel().setValue(propKey, resultDO.get("multiplechoice"));
                        handleShowReasonEdit(paperView, propKey, resultDO.getString("multiplechoice"));
                    }
                    if (EvalDyFieldKeys.isNumericKey(propKey)) {
                        // Numeric answers go through setDecimalFieldToModel, which may substitute
                        // the field's default value for an empty score.
                        setDecimalFieldToModel(paperView, resultDO, propKey, fieldProp);
                    }
                    if (EvalDyFieldKeys.isShortAnswerKey(propKey)) {
                        paperView.getModel().setValue(propKey, resultDO.get("shortanswer"));
                    }
                    if (EvalDyFieldKeys.isReasonKey(propKey)) {
                        paperView.getModel().setValue(propKey, resultDO.get("reason"));
                    }
                    if (EvalDyFieldKeys.isOverAllScorerKey(propKey)) {
                        // The overall score comes from the object's row in objsubentryentity, not
                        // from the result sub-entry.
                        contentDO.getDynamicObjectCollection("objsubentryentity").stream()
                            .filter(row -> HRStringUtils.equals(String.valueOf(evalObjId), row.getString("evalobjid")))
                            .findFirst().ifPresent(row -> {
                                paperView.getModel().setValue(propKey, row.get("score"));
                            });
                    }
                });
        });
          stopWatch.stop();
          LOG.info("doLoadResultByEvalObj evalObjId:{}, contentId:{}, cost:{}", evalObjId, contentDO.getLong("id"), stopWatch.toString());
    }

    /**
     * Writes only into an empty column. Example: a row whose "areacode" is null receives the
     * indicator's value, while a row that already has one keeps it.
     */
    private void updateResultRowData(DynamicObject row, String property, Object value) {
        if (row.get(property) == null) {
            row.set(property, value);
        }
    }

    // 根据评价指标记录结果(1对多)
    public void doRecordResultByIndicator(Long indicatorId, DynamicObject contentDO, IFormView paperView) {
        // The indicator is looked up in the configuration's indicator list. If the id is unknown,
        // nothing is recorded.
        Optional<EvalContentIndicatorDTO> indicatorOp = drawFlexConfig.getIndicatorDTOS().stream()
                .filter(indicator -> Objects.equals(indicator.getIndicatorId(), indicatorId)).findFirst();
        if (!indicatorOp.isPresent()) {
            return;
        }
        EvalContentIndicatorDTO indicator = indicatorOp.get();
        DynamicObjectCollection resultEntry = contentDO.getDynamicObjectCollection("resultsubentryentity");
        IDataModel paperModel = paperView.getModel();
        Map<String, DynamicObject> unicodeToResultMap = resultEntry.stream()
            .collect(Collectors.toMap(row -> row.getString("unicode"), Function.identity(), (v1, v2) -> v1));
        drawFlexResult.getRecordResultPropMap().forEach((propKey, prop) -> {
            // 找出属性对应包含BO
            Optional<NeedReasonBO> needReasonBOOptional = drawFlexResult.getHaveReasonEditMap().values()
                    .stream()
                    .filter(bo -> HRStringUtils.equals(bo.getFieldEdit().getKey(), propKey)).findFirst();

            String fieldEvalObjectId = EvalDyFieldKeys.getFieldEvalObjectId(propKey);
            String fieldIndicatorId = EvalDyFieldKeys.getFieldIndicatorId(propKey);
            // Both parts of the unicode come from the field key, so each field maps to its own
            // object's row. Example: a key for object 1001 and indicator 2002 maps to "1001_2002".
            String unicode = String.join("_", fieldEvalObjectId, fieldIndicatorId);
            DynamicObject row = unicodeToResultMap.get(unicode);
            if (row != null) {
                updateResultRowData(row, "indicatortype", indicator.getIndicatortype());
                updateResultRowData(row, "areacode", indicator.getAreacode());
                updateResultRowData(row, "groupentryid", indicator.getGroupId());
                updateResultRowData(row, "indicatorclassify", indicator.getIndicatorclassify());
                if (EvalDyFieldKeys.isRadioKey(propKey)) {
                    row.set("singlechoice", paperModel.getValue(propKey));
                }
                if (EvalDyFieldKeys.isCheckboxKey(propKey)) {
                    row.set("multiplechoice", paperModel.getValue(propKey));
                }
                if (EvalDyFieldKeys.isNumericKey(propKey)) {
                    row.set("numerical", paperModel.getValue(propKey));
                }
                if (EvalDyFieldKeys.isShortAnswerKey(propKey)) {
                    row.set("shortanswer", paperModel.getValue(propKey));
                }
                if (EvalDyFieldKeys.isReasonKey(propKey) && needReasonBOOptional.isPresent()) {
                    row.set("reason", paperModel.getValue(needReasonBOOptional.get().getFieldEdit().getKey()));
                }
            }
        });
    }

    // 根据评价指标加载评价结果(1对多)
    public void doLoadEvalResultByIndicator(Long indicatorId, DynamicObject contentDO, IFormView paperView) {
        DynamicObjectCollection resultEntry = contentDO.getDynamicObjectCollection("resultsubentryentity");
        // Indexed by unicode like doRecordResultByIndicator, and duplicate unicodes keep the first
        // row.
        Map<String, DynamicObject> unicodeToResultMap = resultEntry.stream()
                .collect(Collectors.toMap(row -> row.getString("unicode"), Function.identity(), (v1, v2) -> v1));
        String indicatorIdStr = String.valueOf(indicatorId);
        drawFlexResult.getRecordResultPropMap().forEach((propKey, prop) -> {
            String evalObjectId = EvalDyFieldKeys.getFieldEvalObjectId(propKey);
            // The object id comes from the field key and the indicator id from the parameter.
            // Example: field object 1001 and indicatorId 2002 read the row "1001_2002". Fields
            // without a matching row are left unchanged.
            String unicode = String.join("_", evalObjectId, indicatorIdStr);
            DynamicObject row = unicodeToResultMap.get(unicode);
            if (row != null) {
                // Reasons are loaded as plain strings. Their visibility is driven by the numeric,
                // radio and checkbox answers loaded for the same row.
                if (EvalDyFieldKeys.isReasonKey(propKey)) {
                    paperView.getModel().setValue(propKey, row.getString("reason"));
                }
                if (EvalDyFieldKeys.isNumericKey(propKey)) {
                    setDecimalFieldToModel(paperView, row, propKey, prop);
                }
                if (EvalDyFieldKeys.isRadioKey(propKey)) {
                    paperView.getModel().setValue(propKey, row.getString("singlechoice"));
                    handleShowReasonEdit(paperView, propKey, row.getString("singlechoice"));
                }
                if (EvalDyFieldKeys.isCheckboxKey(propKey)) {
                    paperView.getModel().setValue(propKey, row.getString("multiplechoice"));
                    handleShowReasonEdit(paperView, propKey, row.getString("multiplechoice"));
                }
                if (EvalDyFieldKeys.isShortAnswerKey(propKey)) {
                    paperView.getModel().setValue(propKey, row.getString("shortanswer"));
                }
                if (EvalDyFieldKeys.isOverAllScorerKey(propKey)) {
                    // Overall scores come from the matching object's "score" in objsubentryentity.
                    String fieldEvalObjectId = EvalDyFieldKeys.getFieldEvalObjectId(propKey);
                    contentDO.getDynamicObjectCollection("objsubentryentity").stream()
                        .filter(dy -> HRStringUtils.equals(fieldEvalObjectId, dy.getString("evalobjid")))
                        .findFirst().ifPresent(dy -> paperView.getModel().setValue(propKey, dy.get("score")));
                }
            }
        });
    }

    // 根据对象记录结果(点击保存按钮时保存)
    public void doRecordResultByEvalObjForButton(Long evalObjId, DynamicObject contentDO, IFormView evalView, IFormView paperView) {
        // Unlike doRecordResultByEvalObj, the answers are written through the evaluation view's
        // model with row indexes, not straight into contentDO.
        IDataModel evalModel = evalView.getModel();
        IDataModel paperModel = paperView.getModel();
        DynamicObject dataEntity = evalModel.getDataEntity(true);
        DynamicObjectCollection contentEntry = dataEntity.getDynamicObjectCollection("contententryentity");
        // Finds the index of contentDO within the evaluation model's content entry. Example:
        // content ids [5, 8, 9] with contentDO 8 give index 1. If nothing matches, the index
        // equals the entry size. An AtomicInteger is used so the value can be read inside the
        // lambda below.
        AtomicInteger contentSeq = new AtomicInteger();
        for (DynamicObject contentRow : contentEntry) {
            if (Objects.equals(contentDO.getLong("contentid"), contentRow.getLong("contentid"))) {
                break;
            }
            contentSeq.getAndIncrement();
        }
        DynamicObjectCollection resultSubEntry = contentDO.getDynamicObjectCollection("resultsubentryentity");
        // Maps each unicode to its row index within the result sub-entry. Collectors.toMap throws
        // IllegalStateException if two rows share a unicode.
        Map<String, Integer> unicodeToSeqMap = IntStream.range(0, resultSubEntry.size())
                .boxed()
                .collect(Collectors.toMap(index -> resultSubEntry.get(index).getString("unicode"), index -> index));
        // All writes are bracketed by beginInit and endInit on the evaluation model.
        evalModel.beginInit();
        Map<Long, EvalContentIndicatorDTO> idToIndicatorMap = drawFlexConfig
                .getEmPageCompositeParam().getIndicatorDTODict().values()
                .stream()
                .flatMap(List::stream)
                .collect(Collectors.toMap(EvalContentIndicatorDTO::getIndicatorId, Function.identity(), (v1, v2) -> v1));
        Map<String, FieldProp> recordResultPropMap = drawFlexResult.getRecordResultPropMap();
        recordResultPropMap.forEach((propKey, prop) -> {
            String fieldIndicatorId = EvalDyFieldKeys.getFieldIndicatorId(propKey);
            String unicode = String.join("_", String.valueOf(evalObjId), fieldIndicatorId);
            Integer seq = unicodeToSeqMap.get(unicode);
            // Throws NullPointerException when the sub-entry has no row for this object and
            // indicator. The writes for the remaining fields are then not made.
            Objects.requireNonNull(seq);
            EvalContentIndicatorDTO indicator = idToIndicatorMap.get(Long.parseLong(fieldIndicatorId));
            // seq selects the result sub-entry row, and contentSeq selects the content row it
            // belongs to.
            evalModel.setValue("indicatortype", indicator.getIndicatortype(), seq, contentSeq.get());
            evalModel.setValue("areacode", indicator.getAreacode(),seq, contentSeq.get());
            evalModel.setValue("groupentryid", indicator.getGroupId(), seq, contentSeq.get());
            evalModel.setValue("indicatorclassify", indicator.getIndicatorclassify(), seq, contentSeq.get());
            Optional<NeedReasonBO> needReasonBOOptional = drawFlexResult.getHaveReasonEditMap().values()
                .stream()
                .filter(bo -> HRStringUtils.equals(bo.getFieldEdit().getKey(), propKey)).findFirst();
            if (EvalDyFieldKeys.isRadioKey(propKey)) {
                evalModel.setValue("singlechoice", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isCheckboxKey(propKey)) {
                evalModel.setValue("multiplechoice", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isNumericKey(propKey)) {
                evalModel.setValue("numerical", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isShortAnswerKey(propKey)) {
                evalModel.setValue("shortanswer", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isReasonKey(propKey) && needReasonBOOptional.isPresent()) {
                // Here the reason value is read from propKey itself, once a matching NeedReasonBO
                // has been found.
                evalModel.setValue("reason", paperModel.getValue(propKey), seq, contentSeq.get());
            }
        });
        evalModel.endInit();
    }

    // 根据指标记录结果(1对多--点击保存按钮时保存)
    public void doRecordResultByIndicatorForButton(Long indicatorId, DynamicObject contentDO, IFormView evalView, IFormView paperView) {
        // The one-to-many counterpart of doRecordResultByEvalObjForButton. Indicator metadata
        // comes from the configuration's current indicator id, not from the indicatorId parameter.
        IDataModel evalModel = evalView.getModel();
        IDataModel paperModel = paperView.getModel();
        DynamicObject dataEntity = evalModel.getDataEntity(true);
        DynamicObjectCollection contentEntry = dataEntity.getDynamicObjectCollection("contententryentity");
        AtomicInteger contentSeq = new AtomicInteger();
        for (DynamicObject contentRow : contentEntry) {
            if (Objects.equals(contentDO.getLong("contentid"), contentRow.getLong("contentid"))) {
                break;
            }
            contentSeq.getAndIncrement();
        }
        DynamicObjectCollection resultSubEntry = contentDO.getDynamicObjectCollection("resultsubentryentity");
        Map<String, Integer> unicodeToSeqMap = IntStream.range(0, resultSubEntry.size())
            .boxed()
            .collect(Collectors.toMap(index -> resultSubEntry.get(index).getString("unicode"), index -> index));
        Optional<EvalContentIndicatorDTO> indicatorOp = drawFlexConfig.getIndicatorDTOS().stream()
            .filter(indicator -> Objects.equals(indicator.getIndicatorId(), drawFlexConfig.getCurrIndicatorId())).findFirst();
        evalModel.beginInit();
        Map<String, FieldProp> recordResultPropMap = drawFlexResult.getRecordResultPropMap();
        recordResultPropMap.forEach((propKey, prop) -> {
            String fieldEvalObjectId = EvalDyFieldKeys.getFieldEvalObjectId(propKey);
            // Example: field object 1001 and indicatorId 2002 address the row whose unicode is
            // "1001_2002". A missing row throws NullPointerException at the next line.
            String unicode = String.join("_", fieldEvalObjectId, String.valueOf(indicatorId));
            Integer seq = unicodeToSeqMap.get(unicode);
            Objects.requireNonNull(seq);
            // If the current indicator is not in the list, the metadata columns are skipped, but
            // the answers below are still written.
            if (indicatorOp.isPresent()) {
                EvalContentIndicatorDTO indicator = indicatorOp.get();
                evalModel.setValue("indicatortype", indicator.getIndicatortype(), seq, contentSeq.get());
                evalModel.setValue("areacode", indicator.getAreacode(),seq, contentSeq.get());
                evalModel.setValue("groupentryid", indicator.getGroupId(), seq, contentSeq.get());
                evalModel.setValue("indicatorclassify", indicator.getIndicatorclassify(),seq, contentSeq.get());
            }
            Optional<NeedReasonBO> needReasonBOOptional = drawFlexResult.getHaveReasonEditMap().values()
                .stream()
                .filter(bo -> HRStringUtils.equals(bo.getFieldEdit().getKey(), propKey)).findFirst();
            if (EvalDyFieldKeys.isRadioKey(propKey)) {
                evalModel.setValue("singlechoice", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isCheckboxKey(propKey)) {
                evalModel.setValue("multiplechoice", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isNumericKey(propKey)) {
                evalModel.setValue("numerical", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isShortAnswerKey(propKey)) {
                evalModel.setValue("shortanswer", paperModel.getValue(propKey), seq, contentSeq.get());
            }
            if (EvalDyFieldKeys.isReasonKey(propKey) && needReasonBOOptional.isPresent()) {
                evalModel.setValue("reason", paperModel.getValue(propKey), seq, contentSeq.get());
            }
        });
        evalModel.endInit();
    }

    /**
     * Loads a stored numeric answer into a decimal field. The entry id is read only for the log
     * line, and a failure to read it is logged as 0.
     */
    private void setDecimalFieldToModel(IFormView paperView, DynamicObject resultDO, String propKey, FieldProp fieldProp) {
        String numerical = resultDO.getString("numerical");
        Object evalIndicatorEntryId;
        try {
            evalIndicatorEntryId = resultDO.get("evalindicatorentryid");
        } catch (Exception e) {
            evalIndicatorEntryId = 0L;
        }
        String evalStatus = paperView.getFormShowParameter().getCustomParam("evalStatus");
        LOG.info("EvalPaperDraw.setDecimalFieldToModel evalindicatorentryid = {}, defValue = {} ,drawFlexConfig.getEvalStatus() = {}",
                evalIndicatorEntryId, fieldProp.getDefValue(), evalStatus);
        // An empty stored score on a paper whose status equals the TOEVAL code receives the
        // field's default value. Example: with a default of 80, the field shows 80 and the reason
        // check uses "80". In every other case the stored value is set, even when it is null.
        if (null == numerical && HRStringUtils.equals(evalStatus, EvalOnlineStatusEnum.TOEVAL.getCode())) {
            Object defValue = fieldProp.getDefValue();
            paperView.getModel().setValue(propKey, defValue);
            if (Objects.nonNull(defValue)){
                numerical = fieldProp.getDefValue().toString();
            }
        } else {
            paperView.getModel().setValue(propKey, numerical);
        }
        // The reason check receives the score as a string, which handleShowReasonEdit parses into
        // a BigDecimal. A null score hides the reason field.
        handleShowReasonEdit(paperView, propKey, numerical);
    }
}
