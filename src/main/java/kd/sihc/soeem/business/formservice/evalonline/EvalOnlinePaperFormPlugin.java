/*
 * Form plug-in of the evaluation paper (soeem_evalonline_paper), which PaperPageHelper opens in the
 * main page's "groupflex". Each form event goes to the EvalPaperDraw that EvalPaperDrawFactory gives
 * for this paper's show parameter.
 */
package kd.sihc.soeem.business.formservice.evalonline;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soeem.business.formservice.evalonline.draw.EvalPaperDraw;
import kd.sihc.soeem.business.formservice.evalonline.draw.EvalPaperDrawFactory;

/**
 * Each form event passes its arguments to the EvalPaperDraw that matches this view's show
 * parameter. The model is added for createNewData, and the view is added for the later events. The
 * plug-in keeps no state of its own.
 */
public class EvalOnlinePaperFormPlugin extends AbstractFormPlugin {

    /**
     * The draw is looked up again on every event instead of being kept in a field, so nothing is
     * carried in the plug-in from one event to the next.
     */
    private EvalPaperDraw getEvalPaperDraw() {
        return EvalPaperDrawFactory.getEvalPaperDrawInstance(getView().getFormShowParameter());
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        // Custom control metadata and the entity type are decided by the draw from the event
        // arguments alone.
        getEvalPaperDraw().handleLoadCustomControlMetas(e);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        getEvalPaperDraw().handleGetEntityType(e);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        // The draw gets the model here because new data is created before any view binding
        // happens.
        getEvalPaperDraw().handleCreateNewData(getModel(), e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        getEvalPaperDraw().handleAfterCreateNewData(getView());
    }

    @Override
    public void beforeBindData(EventObject e) {
        getEvalPaperDraw().handleBeforeBindData(getView());
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        getEvalPaperDraw().handleOnGetControl(getView(), e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        getEvalPaperDraw().handlePropertyChanged(getView(), e);
    }
}
