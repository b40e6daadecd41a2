/*
 * Builds one card for each organisation evaluation object passed in a OneManyCompositeParam. For
 * each object, the code first stores the object in the shared context params under the
 * EvalObjectDTO class name. It then builds a row flex with an optional name title and label/value
 * detail pairs, filtered by disContentList. That row is wrapped in an "org_msgandopt_" panel,
 * which the next runner can extend before wrapperMsgAndOptFlex finishes it. Lists of person
 * objects yield nothing, and the single-control method returns null.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.pc;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectOrgDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface.GetEvalObjectVal;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl.EvalObjectRunner;

/**
 * PC端考评内容的组织渲染器
 *
*/
public class PCEvalObjectOrgRunner extends EvalObjectRunner {

    public PCEvalObjectOrgRunner(EMPageCompositeParam param) {
        super(param);
    }

    @Override
    public ControlAp<?> pageComposition() {
        return null;
    }

    @Override
    public List<ControlAp<?>> pageMultiComposition() {

        // The param must be a OneManyCompositeParam, otherwise this cast throws a
        // ClassCastException.
        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) param;


        List<EvalObjectDTO> evalObjectDTOs = oneManyCompositeParam.getEvalObjectDTOs();
        // 封装一：评价对象考评的组件
        if (HRCollUtil.isEmpty(evalObjectDTOs)) {
            return Collections.emptyList();
        }

        // 封装评价对象的元数据
        EvalObjectDTO firstObjDTO = evalObjectDTOs.get(0);
        // Only the first element decides the object type. Every element is later cast to
        // EvalObjectOrgDTO, so the list must hold only organisation objects.
        if (firstObjDTO instanceof EvalObjectPerDTO) {
            // 人员考评对象类型，不由此生成
            return Collections.emptyList();
        }

        List<ControlAp<?>> result = Lists.newArrayListWithExpectedSize(evalObjectDTOs.size());
        for (EvalObjectDTO evalObjectDTO : evalObjectDTOs) {
            // 封装组织类型
            EvalObjectOrgDTO evalObjectOrgDTO = (EvalObjectOrgDTO) evalObjectDTO;

            // 将当前考评对象放入上下文
            param.getContextParams().put(EvalObjectDTO.class.getName(), evalObjectOrgDTO);

            FlexPanelAp orgFlexAp = genOrgFlexPanelAp(evalObjectOrgDTO);

            // The panel key ends with the object id, so id 7 gives "org_msgandopt_7".
            FlexPanelAp orgMsgAndOptFlex = super.getEmptyZipFlex("org_msgandopt_" + evalObjectDTO.getEvalObjId());
            orgMsgAndOptFlex.getItems().add(orgFlexAp);
            super.executeNextRunner(orgMsgAndOptFlex);

            wrapperMsgAndOptFlex(orgMsgAndOptFlex);
            result.add(orgMsgAndOptFlex);
        }
        return result;
    }

    /**
     * 构建组织详情卡片<br/>
     */
    protected FlexPanelAp genOrgFlexPanelAp(EvalObjectOrgDTO evalObjectOrgDTO) {
        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) param;
        // No separator is used here, so id 7 gives "org_all_flex7".
        String orgFlexKey = "org_all_flex" + evalObjectOrgDTO.getEvalObjId();
        FlexPanelAp orgAllFlex = super.getEmptyFlex(orgFlexKey);
        orgAllFlex.setDirection("row");
        orgAllFlex.setWrap(false);
        orgAllFlex.setAlignItems("stretch");

        List<String> disContentList = oneManyCompositeParam.getDisContentList();
        // The name title at 16px is added only when "orgname" is among the display keys, and it
        // always comes before the detail rows.
        if (disContentList.contains("orgname")) {
            // 展示组织名称
            String orgNameKey = "orgname_" + evalObjectOrgDTO.getEvalObjId();
            LabelAp titleLabel = super.getTitleLabel(orgNameKey, evalObjectOrgDTO.getOrgName(), PX_16);
            orgAllFlex.getItems().add(titleLabel);
        }
        // 设置详细内容
        setOrgDetailElement(orgAllFlex, evalObjectOrgDTO);
        return orgAllFlex;
    }

    /**
     * 设置考评对象组织的详情<br/>
     */
    protected void setOrgDetailElement(FlexPanelAp orgFlexPanelAp, EvalObjectOrgDTO evalObjectOrgDTO) {

        OneManyCompositeParam oneManyCompositeParam = (OneManyCompositeParam) this.param;

        // 遍历考评对象字段，获取明细的值
        Map<String, GetEvalObjectVal> objectConf = getEvalObjectValConf();
        // The LinkedHashMap keeps insertion order, so rows appear as number, company, then parent
        // organisation. Each map key is the localized label text, and getKey is what gets matched
        // against disContentList.
        for (Map.Entry<String, GetEvalObjectVal> objectValEntry : objectConf.entrySet()) {
            GetEvalObjectVal getEvalObjectVal = objectValEntry.getValue();
            String disContentKey = getEvalObjectVal.getKey();
            List<String> disContentList = oneManyCompositeParam.getDisContentList();
            LOG.info("PCEvalObjectOrgRunner.setOrgDetailElement disContentList = {}", disContentList);
            if (!disContentList.contains(disContentKey)) {
                // 展示内容不在展示的key范围内
                continue;
            }

            // 明细标题
            FlexPanelAp orgFieldFlex = super.getEmptyFlex("org_fieldflex_" + disContentKey + "_" + evalObjectOrgDTO.getEvalObjId());
            // Each detail row gets its own key, "org_fieldflex_" plus the display key and the
            // object id.
            orgFieldFlex.setDirection("row");
            orgFieldFlex.setGrow(0);
            orgFieldFlex.setShrink(0);
            orgFieldFlex.setWrap(false);
            orgFieldFlex.setAlignItems("center");
            orgFieldFlex.setJustifyContent("flex-start");
            super.setRightMargin(orgFieldFlex, "12px");

            // The label text comes from the map key, while the display key and the object id make
            // the control key.
            LabelAp titleLabel = wrapperDetailLabelStyle(getDetailLabel(objectValEntry.getKey(), disContentKey + "_" + evalObjectOrgDTO.getEvalObjId()), getEvalObjectVal);
            orgFieldFlex.getItems().add(titleLabel);

            // 明细内容，按字符串展示，空值显示"-"
            Object propVal = getEvalObjectVal.getPropVal(evalObjectOrgDTO);
            // Null or empty values show "-". For example, a null value displays "-", while 0
            // displays "0" because it is converted with String.valueOf.
            String val = "-";
            if (null != propVal && HRStringUtils.isNotEmpty(String.valueOf(propVal))) {
                val = String.valueOf(propVal);
            }

            LabelAp titleValLabel = wrapperDetailLabelStyle(getDetailLabel(val, "org_itemvalue_" + disContentKey + "_" + evalObjectOrgDTO.getEvalObjId()), getEvalObjectVal);
            orgFieldFlex.getItems().add(titleValLabel);

            // Rows are appended after the optional name title, in map order.
            orgFlexPanelAp.getItems().add(orgFieldFlex);
        }
    }

    /**
     * 获取考评对象和值的映射<br/>
     */
    protected Map<String, GetEvalObjectVal> getEvalObjectValConf() {
        // A new map is built on every call, so the labels are loaded through ResManager each time
        // an object's details are set.
        Map<String, GetEvalObjectVal> titleDict = new LinkedHashMap<>(16);
        // The visible label comes from ResManager by its resource id, so the map key is
        // language-dependent. Filtering therefore relies on getKey rather than on the label.
        titleDict.put(ResManager.loadKDString("编码：", "PCEvalObjectOrgRunner_0", "sihc-soeem-business", new Object[0]), new GetEvalObjectVal() {

            @Override
            public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                return ((EvalObjectOrgDTO) evalObjectDTO).getOrgOrgnumber();
            }

            @Override
            public String getKey() {
                // "orgnumber", "subcompany" and "parmanageorg" are the values that disContentList
                // must contain for the matching row to be shown.
                return "orgnumber";
            }
        });
        // 注意此处有国际化
        titleDict.put(ResManager.loadKDString("所属公司：", "PCEvalObjectOrgRunner_1", "sihc-soeem-business", new Object[0]), new GetEvalObjectVal() {

            @Override
            public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                return ((EvalObjectOrgDTO) evalObjectDTO).getOrgSubcompany();
            }

            @Override
            public String getKey() {
                return "subcompany";
            }
        });
        // 注意此处有国际化
        titleDict.put(ResManager.loadKDString("上级行政组织：", "PCEvalObjectOrgRunner_2", "sihc-soeem-business", new Object[0]), new GetEvalObjectVal() {

            @Override
            public Object getPropVal(EvalObjectDTO evalObjectDTO) {
                return ((EvalObjectOrgDTO) evalObjectDTO).getOrgParmanageorg();
            }

            @Override
            public String getKey() {
                return "parmanageorg";
            }
        });
        return titleDict;
    }
}
