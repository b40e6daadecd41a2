/*
 * Builds the person header blocks for a PC page where one evaluation covers several objects. For
 * each person object it makes an outer panel holding an avatar, a row with name and number, and a
 * row of title/value pairs, then lets the following runners add into that same panel. TITLE_VALUES
 * is a static ordered map from a localized title to an extractor. Its insertion order fixes the
 * display order, and each extractor's key is matched against the configured display list. While an
 * object is being rendered it is placed in the shared context params so later runners can read it,
 * and it is removed once that object is done.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectOrgDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.hrmp.bes.common.enums.IndicatorTypeEnum;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface.GetEvalObjectVal;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.EvalObjectRunner;

/**
 * PC端-评估对象-人员信息
 */
public class PCEvalObjectPerRunner extends EvalObjectRunner {

    /**
     * 标题、取值
     * 标题显示内容LHashMap
     */
    protected static final Map<String, GetEvalObjectVal> TITLE_VALUES =
            new LinkedHashMap<String, GetEvalObjectVal>(16);

    static {
        /*--------------人员信息(主要)  开始 ------------*/
        // 性别：
        TITLE_VALUES.put(
                ResManager.loadKDString("性别：", "PCEvalObjectPersonRunner_0", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    // Every extractor casts to EvalObjectPerDTO, so it must only be given person
                    // objects; getKey returns the token compared with getDisContentList to decide
                    // whether the row is shown.
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        return ((EvalObjectPerDTO) evalObjectDTO).getPerGender();
                    }

                    @Override
                    public String getKey() {
                        return "gender";
                    }
                });

        // 出生日期：
        TITLE_VALUES.put(
                ResManager.loadKDString("出生日期：", "PCEvalObjectPersonRunner_1", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        String perBirthday = ((EvalObjectPerDTO) evalObjectDTO).getPerBirthday();
                        // Keeps only the first 10 characters, so "1990-05-01 00:00:00" becomes
                        // "1990-05-01"; null, empty or short values are returned unchanged.
                        if (HRStringUtils.isNotEmpty(perBirthday) && perBirthday.length() > 10) {
                            perBirthday = perBirthday.substring(0, 10);
                        }
                        return perBirthday;
                    }

                    @Override
                    public String getKey() {
                        return "birthday";
                    }
                });

        // 年龄：
        TITLE_VALUES.put(
                ResManager.loadKDString("年龄：", "PCEvalObjectPersonRunner_2", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        return ((EvalObjectPerDTO) evalObjectDTO).getPerAge();
                    }

                    @Override
                    public String getKey() {
                        return "age";
                    }
                });

        // 公司：
        TITLE_VALUES.put(
                ResManager.loadKDString("公司：", "PCEvalObjectPersonRunner_3", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        return ((EvalObjectPerDTO) evalObjectDTO).getPerPercompany();
                    }

                    @Override
                    public String getKey() {
                        return "percompany";
                    }
                });

        // 部门：
        TITLE_VALUES.put(
                ResManager.loadKDString("部门：", "PCEvalObjectPersonRunner_4", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        return ((EvalObjectPerDTO) evalObjectDTO).getPerPeradminorg();
                    }

                    @Override
                    public String getKey() {
                        return "peradminorg";
                    }
                });

        // 岗位：
        TITLE_VALUES.put(
                ResManager.loadKDString("岗位：", "PCEvalObjectPersonRunner_5", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        return ((EvalObjectPerDTO) evalObjectDTO).getPerPerposition();
                    }

                    @Override
                    public String getKey() {
                        return "perposition";
                    }
                });

        // 职位：
        TITLE_VALUES.put(
                ResManager.loadKDString("职位：", "PCEvalObjectPersonRunner_6", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        return ((EvalObjectPerDTO) evalObjectDTO).getPerPerjob();
                    }

                    @Override
                    public String getKey() {
                        return "perjob";
                    }
                });

        // 干部类别：
        TITLE_VALUES.put(
                ResManager.loadKDString("干部类别：", "PCEvalObjectPersonRunner_7", "sihc-soeem-business", new Object[0]),
                new GetEvalObjectVal() {
                    @Override
                    public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                        return ((EvalObjectPerDTO) evalObjectDTO).getPerCadrecategory();
                    }

                    @Override
                    public String getKey() {
                        return "cadrecategory";
                    }
                });
    }

    /**
     * The param must be a OneManyCompositeParam, since pageMultiComposition and
     * setPerDetailElement both cast it to that type.
     */
    public PCEvalObjectPerRunner(EMPageCompositeParam param) {
        super(param);
    }

    /**
     * Returns null because this runner produces its output only through pageMultiComposition.
     */
    @Override
    public ControlAp<?> pageComposition() {

        return null;
    }

    @Override
    public List<ControlAp<?>> pageMultiComposition() {
        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) param;
        List<EvalObjectDTO> evalObjectDTOs = oneManyCompositeParam.getEvalObjectDTOs();
        // A null or empty object list yields an empty result, and no context entries are touched.
        if (HRCollUtil.isEmpty(evalObjectDTOs)) {
            return Collections.emptyList();
        }
        EvalObjectDTO firstObjDTO = evalObjectDTOs.get(0);
        // Only the first element is checked: if it is an organization object the whole list
        // renders nothing; otherwise every element is cast as a person.
        if (firstObjDTO instanceof EvalObjectOrgDTO) {
            return Collections.emptyList();
        }
        //这里是评估对象是个人的情况
        List<ControlAp<?>> result = Lists.newArrayListWithExpectedSize(evalObjectDTOs.size());
        // Produces one outer panel per object, in list order, so the result index matches the
        // input index.
        for (EvalObjectDTO evalObjectDTO : evalObjectDTOs) {
            EvalObjectPerDTO evalObjectPerDTO = (EvalObjectPerDTO) evalObjectDTO;

            // 设置上下文参数:评估对象
            Map<String, Object> contextParams = param.getContextParams();
            // The current object must be in the context before the next runners run, because they
            // read it under the EvalObjectDTO class name.
            contextParams.put(EvalObjectDTO.class.getName(), evalObjectPerDTO);

            // 生成=人员信息、消息和操作 这个最外层flex面板
            FlexPanelAp perMsgAndOptFlex = super.getEmptyZipFlex("per_msgandopt_" + evalObjectDTO.getEvalObjId());

            // 组件:人员信息框
            FlexPanelAp personFlexAp = genPersonFlexPanelAp(evalObjectPerDTO);
            // The person block is added before executeNextRunner, so it comes before anything
            // later runners append to the same panel.
            perMsgAndOptFlex.getItems().add(personFlexAp);

            // 执行后续组件
            super.executeNextRunner(perMsgAndOptFlex);

            // 处理消息和操作按钮
            wrapperMsgAndOptFlex(perMsgAndOptFlex);
            result.add(perMsgAndOptFlex);

            // Removing the entry after each object keeps it from outliving the loop; if an earlier
            // step throws, the entry stays in the context.
            contextParams.remove(EvalObjectDTO.class.getName());
        }


        return result;
    }

    /**
     * 初始化组件：人员信息框
     */
    protected FlexPanelAp genPersonFlexPanelAp(EvalObjectPerDTO evalObjectPerDTO) {
        // 结构：[水平] 头像  [垂直]人员信息
        //                     [水平] 人员姓名 工号
        //                     [水平] 详情项1 详情项2 ...

        // 人员信息框
        FlexPanelAp personInfoFlexPanelAp = genPerHeadPictureAndFlex(evalObjectPerDTO);

        // 人员信息框 panel
        String personOutFlexKey = "person_out_flex_" + evalObjectPerDTO.getEvalObjId();
        // Every key is suffixed with the object id so the panels of different objects get distinct
        // keys; two objects with the same id would produce identical keys.
        String personTopFlexKey = "person_top_flex_" + evalObjectPerDTO.getEvalObjId();
        String personBottomFlexKey = "person_bottom_flex_" + evalObjectPerDTO.getEvalObjId();
        // [垂直]
        // [水平] 人员姓名 工号
        // [水平] 详情项
        FlexPanelAp personOutFlexPanelAp = super.getEmptyFlex(personOutFlexKey);

        // 人员简介 {人员，工号}
        FlexPanelAp personTopFlexPanelAp = super.getEmptyFlex(personTopFlexKey);
        personTopFlexPanelAp.setDirection("row");
        setPerNameElement(personTopFlexPanelAp, evalObjectPerDTO);

        // 人员信息详情
        FlexPanelAp personBottomFlexPanelAp = super.getEmptyFlex(personBottomFlexKey);
        personBottomFlexPanelAp.setDirection("row");
        // Adds a 2px gap between the name row and the detail row inside the vertical column.
        super.setTopMargin(personBottomFlexPanelAp, "2px");
        setPerDetailElement(personBottomFlexPanelAp, evalObjectPerDTO);

        personOutFlexPanelAp.getItems().add(personTopFlexPanelAp);
        personOutFlexPanelAp.getItems().add(personBottomFlexPanelAp);

        // The column is appended after the avatar in the horizontal panel, so the avatar sits on
        // the left and the text on the right.
        personInfoFlexPanelAp.getItems().add(personOutFlexPanelAp);
        return personInfoFlexPanelAp;
    }

    /**
     * 生成人员头像（默认图片）及其所在的水平面板
     */
    protected FlexPanelAp genPerHeadPictureAndFlex(EvalObjectPerDTO evalObjectPerDTO) {
        // The indicator must already be in the context under "param_indicator"; its id is part of
        // the picture field key, and a missing entry fails at getIndicatorId.
        EvalContentIndicatorDTO indicatorDTO = (EvalContentIndicatorDTO) param.getContextParams().get(PARAM_INDICATOR);
        // [水平] personImageFp  personInfoFp
        String elementKey = "person_all_flex_" + evalObjectPerDTO.getEvalObjId();
        FlexPanelAp personFlexPanelAp = super.getEmptyFlex(elementKey);
        personFlexPanelAp.setDirection("row");
        // With no wrapping, grow or shrink, the avatar and the text column stay on one line at
        // their natural width.
        personFlexPanelAp.setWrap(false);
        personFlexPanelAp.setAlignItems("center");
        personFlexPanelAp.setGrow(0);
        personFlexPanelAp.setShrink(0);

        // 人员图片
        String pictureKey = EvalDyFieldKeys.getPicture(indicatorDTO.getIndicatorId(), evalObjectPerDTO.getEvalObjId());
        PictureField pictureField = new PictureField();
        pictureField.setCanUpload(false);
        pictureField.setEditPreview(false);
        pictureField.setAllowCropper(false);
        pictureField.setEditPreview(false);
        pictureField.setLockPreview(false);
        // Uploading is disabled, so the field shows only this default image path unless a value is
        // supplied elsewhere.
        pictureField.setDefaultImgKey("/kingdee/hr/images/pc/other/hr_defsqu.png");
        FieldAp pictureFieldAp = super.setFieldKeyAndGetFieldAp(pictureField, pictureKey);
        personFlexPanelAp.getItems().add(pictureFieldAp);
        pictureFieldAp.setLock("new,edit,submit,audit");
        // A 100% radius on a 40px by 40px box draws the avatar as a circle.
        pictureFieldAp.setRadius("100%");
        pictureFieldAp.setShowTitle(false);
        pictureFieldAp.setSectionMagnifier(false);
        LocaleString size = new LocaleString("40px");
        pictureFieldAp.setHeight(size);
        pictureFieldAp.setWidth(size);
        super.setRightMargin(pictureFieldAp, "12px");

        // Registers the picture key in the param's edit context and property context as a PICTURE
        // indicator so the dynamic field is known to the form.
        param.setTextEditContext(pictureKey);
        param.setTextPropContext(pictureKey, IndicatorTypeEnum.PICTURE, true);
        return personFlexPanelAp;
    }

    protected void setPerDetailElement(FlexPanelAp personBottomFlexPanelAp, EvalObjectPerDTO evalObjectPerDTO) {
        OneManyCompositeParam oneManyCompositeParam =
                (OneManyCompositeParam) param;
        // --- 显示标题label及与之对应的值label
        for (Map.Entry<String, GetEvalObjectVal> objectValEntry : TITLE_VALUES.entrySet()) {

            // 只显示配置的显示内容项
            GetEvalObjectVal getEvalObjectVal = objectValEntry.getValue();
            String disContentKey = getEvalObjectVal.getKey();
            // Filters against the configured list while TITLE_VALUES keeps the order. For example,
            // the list ["age","gender"] still shows gender before age, and a key that is absent
            // from the list is simply skipped.
            List<String> disContentList = oneManyCompositeParam.getDisContentList();
            LOG.info("PCEvalObjectOrgRunner.setPerDetailElement disContentList = {}", disContentList);
            if (!disContentList.contains(disContentKey)) {
                continue;
            }
            // 生成  标题+值，如 年龄： 18
            FlexPanelAp perFieldFlex = super.getEmptyFlex("per_fieldflex_" + disContentKey + "_" + evalObjectPerDTO.getEvalObjId());
            perFieldFlex.setDirection("row");
            perFieldFlex.setGrow(0);
            perFieldFlex.setShrink(0);
            perFieldFlex.setWrap(false);
            perFieldFlex.setAlignItems("center");
            perFieldFlex.setJustifyContent("flex-start");

            super.setRightMargin(perFieldFlex, "12px");

            // The title label uses the extractor key and the object id as its control key; the map
            // key supplies the visible localized text.
            LabelAp titleLabel = wrapperDetailLabelStyle(getDetailLabel(objectValEntry.getKey(), disContentKey + "_" + evalObjectPerDTO.getEvalObjId()), getEvalObjectVal);
            perFieldFlex.getItems().add(titleLabel);

            // 显示人员信息
            Object propVal = objectValEntry.getValue().getPropVal(evalObjectPerDTO);
            // A null value, or one whose string form is empty, is shown as "-". For example, a
            // missing age renders "年龄：" followed by "-".
            String val = "-";
            if (propVal != null && HRStringUtils.isNotEmpty(String.valueOf(propVal))) {
                val = String.valueOf(propVal);
            }
            // A space is appended to each value before it is wrapped with the same style helper as
            // its title.
            LabelAp titleValLabel = wrapperDetailLabelStyle(getDetailLabel(val + " ", "per_itemvalue_" + disContentKey + "_" + evalObjectPerDTO.getEvalObjId()), getEvalObjectVal);
            perFieldFlex.getItems().add(titleValLabel);

            personBottomFlexPanelAp.getItems().add(perFieldFlex);
        }
    }


    /**
     * 人员标题名字部分
     */
    protected void setPerNameElement(FlexPanelAp personTopFlexPanelAp, EvalObjectPerDTO evalObjectPerDTO) {

        // The name and number labels get keys built from the object id, so each object's header
        // labels have distinct keys.
        String perNameKey = "pername_" + evalObjectPerDTO.getEvalObjId();
        String perNumberKey = "pernumber_" + evalObjectPerDTO.getEvalObjId();

        // 人员名称
        LabelAp nameLabel = super.getTitleLabel(perNameKey, evalObjectPerDTO.getPerPername(), "8px");
        // 人员工号
        LabelAp numberLabel = super.getTitleLabel(perNumberKey, evalObjectPerDTO.getPerPernumber(), "8px");
        personTopFlexPanelAp.getItems().add(nameLabel);
        personTopFlexPanelAp.getItems().add(numberLabel);
    }
}
