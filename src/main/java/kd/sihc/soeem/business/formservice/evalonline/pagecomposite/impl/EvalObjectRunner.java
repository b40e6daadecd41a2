/*
 * Base class for page runners that display the evaluated object. It supplies shared styling
 * helpers that subclasses apply to the flex panels they build. These include default padding with
 * a bottom divider, a thick top gap border for mobile, and margins around the indicator
 * option/detail block that depend on whether the page is for PC. wrapperDetailLabelStyle is a hook
 * that subclasses may override and that by default returns the label untouched.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl;

import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.AbstractEvalPageCompositionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.getvalinterface.GetEvalObjectVal;

/**
 * <h1>评价对象的展示模块</h1>
 */
public abstract class EvalObjectRunner extends AbstractEvalPageCompositionRunner {

    public EvalObjectRunner(EMPageCompositeParam param) {
        super(param);
    }

    /**
     * 此容器的默认样式
     * @param flexPanelAp
     */
    protected void setEvalObjPanelStyle(FlexPanelAp flexPanelAp){
        Style style = new Style();
        Border border = new Border();
        Padding padding = new Padding();
        padding.setLeft(PX_16);
        padding.setRight(PX_16);
        padding.setTop("12px");
        padding.setBottom("12px");
        border.setBottom("1px solid #EEEEEE");
        style.setBorder(border);
        style.setPadding(padding);
        flexPanelAp.setStyle(style);
    }

    /**
     * 在容器已有样式的基础上追加border的上边
     * @param flexPanelAp
     */
    protected void setMobGapBorder(FlexPanelAp flexPanelAp){
        // The existing style and border are reused when present, so padding and the bottom divider
        // set earlier by setEvalObjPanelStyle survive and only the top edge changes.
        Style style = flexPanelAp.getStyle();
        if (null == style){
            style = new Style();
        }
        Border border = style.getBorder();
        if (border == null){
            border = new Border();
        }
        // The 12px top border acts as the grey gap between blocks on mobile. It overwrites any top
        // border the panel already had.
        border.setTop("12px solid #F2F6F9");
        style.setBorder(border);
        flexPanelAp.setStyle(style);
    }

    /**
     * 对指标的选项和详情进行封装：左MARGIN，PC端另加下MARGIN
     * @param msgAndOptFlex
     */
    protected void wrapperMsgAndOptFlex(FlexPanelAp msgAndOptFlex){
        // The left margin applies on every client. The extra bottom margin applies only when the
        // composite parameter reports a PC page.
        super.setLeftMargin(msgAndOptFlex,PX_16);
        if (param.isPc()){
            super.setBottomMargin(msgAndOptFlex,"20px");
        }
    }

    /**
     * 详情标签的样式，默认原样返回
     * @param labelAp
     * @param getEvalObjectVal 取某个属性值的接口
     * @return 标签Ap
     */
    protected LabelAp wrapperDetailLabelStyle(LabelAp labelAp,GetEvalObjectVal getEvalObjectVal){
        return labelAp;
    }


}
