/*
 * Builds the form layout for online evaluation pages out of chained runners. Each runner produces
 * either one control through pageComposition or, when that returns null, a list through
 * pageMultiComposition. Children registered with setNext are drawn by executeNextRunner into the
 * parent container's items, in the order they were registered. All runners share an
 * EMPageCompositeParam whose context map supplies the current group and evaluation object. The
 * protected helpers create labels, flex panels, field bindings and margin, padding and border
 * styles so that subclasses build controls the same way.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.DrawFlexResult;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.NeedReasonBO;
import kd.sihc.soeem.common.constants.tpl.EvaluationTplAreaEnum;

public abstract class AbstractEvalPageCompositionRunner {

    protected static final Log LOG = LogFactory.getLog(AbstractEvalPageCompositionRunner.class);

    protected static final String PARAM_INDICATOR = "param_indicator";

    protected static final String PARAM_GROUP_SEQ = "group_seq";

    // 区域的key前缀
    protected static final String KEY_AREA_CODE = "area_code_";

    /**
     * Child runners in registration order; stays null until the first setNext call, so readers
     * must check for empty before iterating.
     */
    protected List<AbstractEvalPageCompositionRunner> nextPageRunners;

    protected static final String PX_16 = "16px";

    /**
     * Shared page-building input: context objects, the PC or mobile flag, and the property, edit
     * and reason maps copied by buildPropAndEditToResult.
     */
    protected EMPageCompositeParam param;

    protected static final String WIDTH_100 = "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG7CoMKgd2lkdGg6MTAwJSAhaW1wb3J0YW50O1xuwqB9In0=";

    protected static final String STYLE_101 = "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gd2lkdGg6MTAwJSAhaW1wb3J0YW50O1xuIG92ZXJmbG93LXk6IGhpZGRlbjtcbn1cbiJ9";

    public AbstractEvalPageCompositionRunner(EMPageCompositeParam param) {
        this.param = param;
    }

    /**
     * The list is created lazily on the first call, and each later call appends, so the order of
     * setNext calls fixes the order of the children in the parent container.
     */
    public void setNext(AbstractEvalPageCompositionRunner nextPageRunner) {
        if (HRCollUtil.isEmpty(nextPageRunners)) {
            nextPageRunners = Lists.newArrayListWithExpectedSize(10);
        }
        nextPageRunners.add(nextPageRunner);
    }

    public abstract ControlAp<?> pageComposition();

    public abstract List<ControlAp<?>> pageMultiComposition();

    /**
     * 获取页面组装的孩子们
     * @param parentControlAp
     */
    protected void executeNextRunner(ContainerAp<?> parentControlAp) {
        // When no children were registered the parent's items are left untouched.
        if (HRCollUtil.isNotEmpty(nextPageRunners)) {
            for (AbstractEvalPageCompositionRunner nextPageRunner : nextPageRunners) {
                ControlAp<?> childrenControlAp = nextPageRunner.pageComposition();
                // A null single result is the signal to ask the child for several controls
                // instead; a child that returns a control is never asked for a list.
                if (null == childrenControlAp) {
                    List<ControlAp<?>> childrenControlApList = nextPageRunner.pageMultiComposition();
                    if (HRCollUtil.isNotEmpty(childrenControlApList)) {
                        for (ControlAp<?> controlAp : childrenControlApList) {
                            // Multi results are added one by one in list order, directly into the
                            // same parent rather than inside a wrapper.
                            parentControlAp.getItems().add(controlAp);
                        }
                    }
                    continue;
                }
                parentControlAp.getItems().add(childrenControlAp);
            }
        }
    }

    /**
     * Builds a fresh result and copies the four context maps into its matching maps; a null source
     * map is skipped, so that map stays as the new result holds it. For example, with only the
     * prop map set, only getFieldPropMap receives entries.
     */
    public DrawFlexResult buildPropAndEditToResult(EMPageCompositeParam pageCompositeParam) {
        DrawFlexResult drawFlexResult = new DrawFlexResult();
        Map<String, FieldProp> fieldPropMap = pageCompositeParam.getPropContextParams();
        Map<String, FieldEdit> fieldEditMap = pageCompositeParam.getEditContextParams();
        Map<String, FieldProp> fieldResultPropMap = pageCompositeParam.getResultPropContextParams();
        Map<String, NeedReasonBO> reasonEditContextParams = pageCompositeParam.getReasonEditContextParams();
        if (fieldPropMap != null) {
            drawFlexResult.getFieldPropMap().putAll(fieldPropMap);
        }
        if (fieldResultPropMap != null) {
            drawFlexResult.getRecordResultPropMap().putAll(fieldResultPropMap);
        }
        if (fieldEditMap != null) {
            drawFlexResult.getFieldEditMap().putAll(fieldEditMap);
        }
        if (reasonEditContextParams != null) {
            drawFlexResult.getHaveReasonEditMap().putAll(reasonEditContextParams);
        }
        return drawFlexResult;
    }

    public EvalContentGroupDTO getGroupDOByContext() {
        Map<String, Object> contextParams = param.getContextParams();
        // The context map is keyed by the fully qualified class name; a missing entry yields null,
        // and an entry of another type under that key throws ClassCastException.
        return (EvalContentGroupDTO)contextParams.get(EvalContentGroupDTO.class.getName());
    }

    public EvalObjectDTO getEvalObjectByContext() {
        Map<String, Object> contextParams = param.getContextParams();
        return (EvalObjectDTO)contextParams.get(EvalObjectDTO.class.getName());
    }

    /**
     * 设置标签的必输标记
     * @param indicator
     * @return
     */
    protected LabelAp genMustInputMark(EvalContentIndicatorDTO indicator) {
        // The key is unique per indicator, for example indicator id 42 gives
        // "indicator_mustinput_42", so two marks for the same indicator on one page would collide.
        LabelAp mustLabelAp = new LabelAp();
        mustLabelAp.setKey("indicator_mustinput_" + indicator.getIndicatorId());
        mustLabelAp.setClickable(false);
        mustLabelAp.setFontSize(14);
        mustLabelAp.setFontWeight("bold");
        mustLabelAp.setName(new LocaleString("*"));
        mustLabelAp.setAlignSelf("center");
        mustLabelAp.setTextAlign("center");
        mustLabelAp.setForeColor("#fb2323");
        return mustLabelAp;
    }

    /**
     * setTopMargin
     * @param controlAp
     * @param px
     */
    protected void setTopMargin(ControlAp<?> controlAp, String px) {
        // Reuses the control's existing Style and Margin so that sides set earlier survive,
        // creating each only when missing; setting top 8px then bottom 8px leaves both in place.
        // The same pattern holds for all the margin and padding setters below.
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Margin margin = style.getMargin();
        if (null == margin) {
            margin = new Margin();
        }
        margin.setTop(px);
        style.setMargin(margin);
        // Written back because a newly created Style is not yet attached to the control.
        controlAp.setStyle(style);
    }

    /**
     * setRightMargin
     * @param controlAp
     * @param px
     */
    protected void setRightMargin(ControlAp<?> controlAp, String px) {
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Margin margin = style.getMargin();
        if (null == margin) {
            margin = new Margin();
        }
        margin.setRight(px);
        style.setMargin(margin);
        controlAp.setStyle(style);
    }

    protected void setBottomMargin(ControlAp<?> controlAp, String px) {
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Margin margin = style.getMargin();
        if (null == margin) {
            margin = new Margin();
        }
        margin.setBottom(px);
        style.setMargin(margin);
        controlAp.setStyle(style);
    }

    protected void setLeftMargin(ControlAp<?> controlAp, String px) {
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Margin margin = style.getMargin();
        if (null == margin) {
            margin = new Margin();
        }
        margin.setLeft(px);
        style.setMargin(margin);
        controlAp.setStyle(style);
    }

    protected void setTopPadding(ControlAp<?> controlAp, String px) {
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Padding padding = style.getPadding();
        if (null == padding) {
            padding = new Padding();
        }
        padding.setTop(px);
        style.setPadding(padding);
        controlAp.setStyle(style);
    }

    protected void setRightPadding(ControlAp<?> controlAp, String px) {
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Padding padding = style.getPadding();
        if (null == padding) {
            padding = new Padding();
        }
        padding.setRight(px);
        style.setPadding(padding);
        controlAp.setStyle(style);
    }

    protected void setBottomPadding(ControlAp<?> controlAp, String px) {
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Padding padding = style.getPadding();
        if (null == padding) {
            padding = new Padding();
        }
        padding.setBottom(px);
        style.setPadding(padding);
        controlAp.setStyle(style);
    }

    protected void setLeftPadding(ControlAp<?> controlAp, String px) {
        Style style = controlAp.getStyle();
        if (style == null) {
            style = new Style();
        }
        Padding padding = style.getPadding();
        if (null == padding) {
            padding = new Padding();
        }
        padding.setLeft(px);
        style.setPadding(padding);
        controlAp.setStyle(style);
    }

    protected FieldAp setFieldKeyAndGetFieldAp(Field<?> field, String key) {
        // One key serves as the field's id, key and display name, and as the FieldAp's id and key,
        // so callers must pass a key unique on the form.
        field.setId ( key );
        field.setKey ( key );
        field.setName ( new LocaleString ( key ) );
        FieldAp fieldAp = new FieldAp ();
        fieldAp.setId ( key );
        fieldAp.setKey ( key );
        fieldAp.setField ( field );
        fieldAp.setFieldStyle ( 0 );
        return fieldAp;
    }

    protected FlexPanelAp getEmptyFlex(String key) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setId(key);
        flexPanelAp.setBackColor("#FFFFFF");
        // Vertical column that stretches its children across and lets the panel grow and shrink
        // with available space.
        flexPanelAp.setDirection("column");
        flexPanelAp.setAlignItems("stretch");
        flexPanelAp.setJustifyContent("flex-start");
        flexPanelAp.setShrink(1);
        flexPanelAp.setGrow(1);
        return flexPanelAp;
    }

    protected FlexPanelAp getEmptyZipFlex(String key) {
        FlexPanelAp flexPanelAp = getEmptyFlex(key);
        // Same panel as getEmptyFlex but with grow and shrink set to 0, so it keeps its content
        // size.
        flexPanelAp.setShrink(0);
        flexPanelAp.setGrow(0);
        return flexPanelAp;
    }

    protected LabelAp getTitleLabel(String key, String value, String marginRight) {
        // Defaults the font size to 14.
        return getTitleLabel(key, value, 14, marginRight);
    }

    protected LabelAp getTitleLabel(String key, String value, int fontSize, String marginRight) {
        LabelAp titleLabelAp = new LabelAp();
        titleLabelAp.setKey(key);
        titleLabelAp.setFontSize(fontSize);
        titleLabelAp.setName(new LocaleString(value));
        titleLabelAp.setClickable(false);
        titleLabelAp.setFontWeight("bold");
        // An empty or null margin leaves the label's style untouched.
        if (HRStringUtils.isNotEmpty(marginRight)) {
            setRightMargin(titleLabelAp, marginRight);
        }
        return titleLabelAp;
    }

    protected LabelAp getDetailLabel(String title, String key) {
        LabelAp detailLabelAp = new LabelAp();
        detailLabelAp.setKey(key);
        detailLabelAp.setName(new LocaleString(title));
        return detailLabelAp;
    }

    protected kd.bos.metadata.form.Style getGroupStyle(String left) {
        // Always a new Style, so assigning it replaces any margin or padding a control already
        // had.
        kd.bos.metadata.form.Style flexStyle = new kd.bos.metadata.form.Style();
        Padding flexPadding = new Padding();
        flexPadding.setLeft(left);
        flexPadding.setRight("12px");
        flexPadding.setTop("3px");
        flexPadding.setBottom("6px");
        flexStyle.setPadding(flexPadding);
        flexStyle.setBorder(getGroupBorder());
        return flexStyle;
    }

    protected Border getGroupBorder() {
        Border border = new Border();
        border.setBottom("#e5e5e5 solid 1px");
        return border;
    }

    protected Border getMobTextBorder() {
        Border border = new Border();
        border.setBottom("1px solid #d9d9d9");
        border.setTop("1px solid #d9d9d9");
        border.setLeft("1px solid #d9d9d9");
        border.setRight("1px solid #d9d9d9");
        return border;
    }

    protected void setMobTextAreaStyle(FieldAp fieldAp) {
        if (null == fieldAp) {
            return;
        }
        fieldAp.setShowTitle(false);
        // A fresh Style replaces whatever the field had, so the margins must be applied after
        // setStyle; calling setTopMargin earlier would lose them.
        Style style = new Style();
        Border mobTextBorder = getMobTextBorder();
        fieldAp.setRadius("2px");
        style.setBorder(mobTextBorder);
        fieldAp.setStyle(style);
        // The width is given as a LocaleString percentage, not a pixel value.
        fieldAp.setWidth(new LocaleString("98%"));
        setTopMargin(fieldAp, "8px");
        setBottomMargin(fieldAp, "8px");
    }

    // 判断表单设计了评语配置或者计算总分
    protected boolean noGroupAndOverAllArea(EvalContentGroupDTO groupDO) {
        // A null group counts as no group area, like the score and open-design areas.
        if (groupDO == null) {
            return true;
        }
        // The group id is compared as text against the area enum codes.
        String groupIdStr = String.valueOf(groupDO.getGroupId());
        if (EvaluationTplAreaEnum.SCORE.getCode().equals(groupIdStr)
            || EvaluationTplAreaEnum.OPEN_DESIGN.getCode().equals(groupIdStr)) {
            return true;
        }
        return false;
    }

    /**
     * 清空上下左右
     * @param controlAp
     */
    protected void setNullMargin(ControlAp<?> controlAp) {
        Style style = controlAp.getStyle();
        if (style == null) {
            // Attached before filling because later changes go through the same Style reference.
            style = new Style();
            controlAp.setStyle(style);
        }
        // A new Margin replaces any existing one, so all four sides become 0px even if only some
        // were set before.
        Margin margin = new Margin();
        margin.setBottom("0px");
        margin.setTop("0px");
        margin.setLeft("0px");
        margin.setRight("0px");
        style.setMargin(margin);
    }


    /**
     * 判断一行一题一答还是一行多题多答
     * @param paramIndicator
     * @return
     */
    protected boolean isOneLineOpt(EvalContentIndicatorDTO paramIndicator) {
        // Reads the PC layout when param.isPc() is true, otherwise the mobile layout.
        String layout = this.param.isPc() ? paramIndicator.getPclayout() : paramIndicator.getMoblayout();
        // A missing layout falls back to one line; of the set values, only "10" counts as one
        // line, and any other value means several questions per line.
        return HRStringUtils.isEmpty ( layout ) || "10".equals ( layout );
    }

}
