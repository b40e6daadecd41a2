/*
 * Carries everything the composition runners share: the content id, the group list, the indicator
 * and option lists keyed by Long, the scoring flags, and a contextParams map that collects
 * generated field metadata. The set*Context methods read an inner map under one of four fixed
 * keys, add an entry and write the map back. The typed getters fall back to a fresh empty map when
 * a key is absent, so anything put into that fallback map is lost unless one of the setters stores
 * it.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalIndicatorOptionDTO;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;

public class EMPageCompositeParam  implements Serializable {

    private static Log LOG = LogFactory.getLog(EMPageCompositeParam.class);

    private static final long serialVersionUID = -7033166729895362582L;


    /**
     * Keys under which contextParams keeps its inner maps; a map is only found again if the getter
     * and the setter use the same key.
     */
    public static final String KEY_FIELD_MAP_PROP="key_fieldmap_prop";

    public static final String KEY_RESULT_PROP="key_result_prop";
    public static final String KEY_FIELD_MAP_EDIT="key_fieldmap_edit";

    public static final String KEY_FIELDEDIT_REASON="key_fieldedit_reason";

    private Long contentId;

    private List<EvalContentGroupDTO> groupDTOs;

    private Map<Long, List<EvalContentIndicatorDTO>> indicatorDTODict;

    private Map<Long, List<EvalIndicatorOptionDTO>> optionDTODict;


    /**
     * Holds values of different types under string keys, so each typed getter below reads it
     * through an unchecked cast; the outer map is concurrent, while the inner maps created here
     * are plain HashMaps.
     */
    private Map<String,Object> contextParams = new ConcurrentHashMap<>(16);

    // 是否一评多评
    private boolean isOneEvalManyObj;
    // 是否有综合项
    private boolean hasOverAllGroup;
    // 得分精度
    private int  scoreAccuracy;
    // 是否手机端


    private boolean isMob;

    /**
     * Written by the EvalPageClient builders before the runners run.
     */
    private boolean isGroup;

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public int getScoreAccuracy() {
        return scoreAccuracy;
    }

    public void setScoreAccuracy(int scoreAccuracy) {
        this.scoreAccuracy = scoreAccuracy;
    }

    public EMPageCompositeParam() {
    }
    /**
     * The list and the two maps are stored by reference, not copied; contextParams is still
     * initialised by its field initializer.
     */
    public EMPageCompositeParam(List<EvalContentGroupDTO> groupDTOs,
        Map<Long, List<EvalContentIndicatorDTO>> indicatorDTODict,
        Map<Long, List<EvalIndicatorOptionDTO>> optionDTODict) {
        this();
        this.groupDTOs = groupDTOs;
        this.indicatorDTODict = indicatorDTODict;
        this.optionDTODict = optionDTODict;
    }

    public List<EvalContentGroupDTO> getGroupDTOs() {
        return groupDTOs;
    }

    public void setGroupDTOs(List<EvalContentGroupDTO> groupDTOs) {
        this.groupDTOs = groupDTOs;
    }

    public Map<Long, List<EvalContentIndicatorDTO>> getIndicatorDTODict() {
        return indicatorDTODict;
    }

    public void setIndicatorDTODict(
        Map<Long, List<EvalContentIndicatorDTO>> indicatorDTODict) {
        this.indicatorDTODict = indicatorDTODict;
    }

    public Map<Long, List<EvalIndicatorOptionDTO>> getOptionDTODict() {
        return optionDTODict;
    }

    public void setOptionDTODict(
        Map<Long, List<EvalIndicatorOptionDTO>> optionDTODict) {
        this.optionDTODict = optionDTODict;
    }



    public Map<String, Object> getContextParams() {
        return contextParams;
    }
 /**
  * When the key is absent, this returns a new detached map; if a value of another type was stored
  * under the key, the cast only fails where the map is used.
  */
 public Map<String, FieldProp> getPropContextParams(){
        return (Map<String, FieldProp>)contextParams
            .getOrDefault(KEY_FIELD_MAP_PROP, Maps.newHashMapWithExpectedSize(16));
    }

    public Map<String, FieldEdit> getEditContextParams(){
        return (Map<String, FieldEdit>)contextParams
            .getOrDefault(KEY_FIELD_MAP_EDIT, Maps.newHashMapWithExpectedSize(16));
    }

    public Map<String, FieldProp> getResultPropContextParams(){
        return (Map<String, FieldProp>)contextParams
            .getOrDefault(KEY_RESULT_PROP, Maps.newHashMapWithExpectedSize(16));
    }

    public Map<String, NeedReasonBO> getReasonEditContextParams(){
        return (Map<String, NeedReasonBO>)contextParams
            .getOrDefault(KEY_FIELDEDIT_REASON, Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * Adding an entry under an existing key replaces it; the write-back installs the map on the
     * first call, when the getter returned a fresh one.
     */
    public void setReasonEditContext(String key,NeedReasonBO needReasonBO) {
        Map<String, NeedReasonBO> reasonEditContextParams = getReasonEditContextParams();
        reasonEditContextParams.put(key,needReasonBO);
        contextParams.put(EMPageCompositeParam.KEY_FIELDEDIT_REASON, reasonEditContextParams);
    }
    /**
     * Builds a FieldEdit whose id and key are both the given key, registers it in the edit map
     * (replacing any entry with that key) and returns it so the caller can configure it further.
     */
    public FieldEdit setTextEditContext(String key) {
        FieldEdit fieldEdit = new FieldEdit();
        fieldEdit.setId(key);
        fieldEdit.setKey(key);
        Map<String, FieldEdit> editContextParams = getEditContextParams();
        editContextParams.put(key, fieldEdit);
        contextParams.put(EMPageCompositeParam.KEY_FIELD_MAP_EDIT, editContextParams);
        return fieldEdit;
    }

    /**
     * Convenience overload that does not record into the result map and discards the created
     * property.
     */
    public void setTextPropContext(String key, IndicatorTypeEnum indicatorTypeEnum){
       this.setTextPropContext(key, indicatorTypeEnum, false);
    }
    /**
     * The property class comes from the indicator type and is created by reflection, so it needs
     * an accessible no-arg constructor; if creation fails, the error is logged and rethrown as
     * KDBizException. The key is used as both the name and the display name. When isRecord is
     * true, the same instance is also put into the result map, so both maps share one object.
     */
    public  FieldProp setTextPropContext(String key, IndicatorTypeEnum indicatorTypeEnum, boolean isRecord) {
        FieldProp fieldProp = null;
        try {
            fieldProp = (FieldProp)indicatorTypeEnum.getFieldPropClz().newInstance();
        } catch (InstantiationException |IllegalAccessException ex) {
            LOG.error("EMPageCompositeParam.setTextPropContext has error", ex);
            throw new KDBizException("setTextPropContext has error");
        }
        fieldProp.setName(key);
        fieldProp.setDisplayName(new LocaleString(key));
        Map<String, FieldProp> propContextParams = getPropContextParams();
        propContextParams.put(key,fieldProp);
        contextParams.put(EMPageCompositeParam.KEY_FIELD_MAP_PROP, propContextParams);
        if (isRecord) {
            Map<String, FieldProp> resultPropContextParams = getResultPropContextParams();
            resultPropContextParams.put(key, fieldProp);
            contextParams.put(EMPageCompositeParam.KEY_RESULT_PROP, resultPropContextParams);
        }
        return fieldProp;
    }

    public boolean isOneEvalManyObj() {
        return isOneEvalManyObj;
    }

    public void setOneEvalManyObj(boolean oneEvalManyObj) {
        isOneEvalManyObj = oneEvalManyObj;
    }

    public boolean isHasOverAllGroup() {
        return hasOverAllGroup;
    }

    public void setHasOverAllGroup(boolean hasOverAllGroup) {
        this.hasOverAllGroup = hasOverAllGroup;
    }

    public boolean isMob() {
        return isMob;
    }
    /**
     * Always the inverse of isMob; no separate PC flag exists.
     */
    public boolean isPc() {
       return !isMob;
    }
    public void setMob(boolean mob) {
        isMob = mob;
    }
    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }
}
