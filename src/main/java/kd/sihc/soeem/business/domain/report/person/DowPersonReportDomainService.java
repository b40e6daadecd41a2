/*
 * Supports downloading personal evaluation reports. It finds the distinct templates of generated
 * personal reports for a task and content, then passes them as JSON to a modal download form.
 * Inside that form, the list is read back and one template is preselected. If there is exactly one
 * template it is used directly. Otherwise the most recently modified template is chosen.
 */
package kd.sihc.soeem.business.domain.report.person;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soeem.business.domain.report.EvalReportDomainService;
import kd.sihc.soeem.business.domain.report.EvalReportHelper;
import kd.sihc.soeem.common.constants.report.ReportStatus;
import kd.sihc.soeem.common.constants.report.ReportType;

public class DowPersonReportDomainService extends EvalReportDomainService{

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DowPersonReportDomainService dowPersonReportDomainService;
    private static EvalReportHelper evalReportHelper = EvalReportHelper.getInstance();
    /**
     * Used only to look up records of the soebs_wordfiletemplate entity when several templates are
     * possible.
     */
    private static HRBaseServiceHelper templateHelper = new HRBaseServiceHelper("soebs_wordfiletemplate");

    /**
     * Both locks are on the class, so callers racing on the first call still get one shared
     * instance.
     */
    private static synchronized DowPersonReportDomainService initClass() {
        synchronized (DowPersonReportDomainService.class) {
            if (dowPersonReportDomainService == null) {
                dowPersonReportDomainService = new DowPersonReportDomainService();
            }
            return dowPersonReportDomainService;
        }
    }
    public static DowPersonReportDomainService getInstance(){
        return initClass();
    }

    public List<Long> getReportTemplate(IFormView view){
        Long taskId =  view.getFormShowParameter().getCustomParam("taskId");
        Long contentId = view.getFormShowParameter().getCustomParam("contentId");
        DynamicObjectCollection reportDynamicObjList = evalReportHelper.getReportDynamicObjList(taskId, contentId, ReportType.PERSONAL_REPORT, ReportStatus.GENERATED);
        // distinct keeps the first-seen order, so reports using templates 5, 7, 5 give [5, 7].
        return reportDynamicObjList.stream().map(dy -> dy.getLong("filetemplate")).distinct().collect(Collectors.toList());
    }

    public void showPersonDownloadPage(IFormView view, IFormPlugin iFormPlugin,String callbackTag,List<Long> templateIdList){
        Long taskId =  view.getFormShowParameter().getCustomParam("taskId");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soeem_dowperonreport");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The list goes across as a JSON string, and getTemplateId in the opened form parses it
        // back.
        formShowParameter.setCustomParam("templateIdList", JSON.toJSONString(templateIdList));
        formShowParameter.setCustomParam("taskId",taskId);
        // appId is copied from the current form's ServiceAppId parameter, and taskId is passed
        // through unchanged.
        formShowParameter.setCustomParam("appId",view.getFormShowParameter().getCustomParam("ServiceAppId"));
        // When the modal closes, its result goes back to the given plugin, marked with
        // callbackTag.
        formShowParameter.setCloseCallBack(new CloseCallBack(iFormPlugin, callbackTag));
        view.showForm(formShowParameter);
    }

    public List<Long> getTemplateId(IFormView view){
        FormShowParameter showParameter = view.getFormShowParameter();
        Object templateIdStr = showParameter.getCustomParam("templateIdList");
        if(templateIdStr != null){
            // Without the parameter an empty list is returned, so getLatestArticleData sets
            // nothing.
            return JSON.parseArray(templateIdStr.toString(), Long.class);
        }
        return Collections.emptyList();
    }

    public void getLatestArticleData(IFormView view){
        List<Long> templateIdList = getTemplateId(view);
        if(templateIdList.isEmpty()){
            return;
        }
        if(templateIdList.size() == 1){
            // With one template the id is set directly and no query runs.
            view.getModel().setValue("reporttemplate",templateIdList.get(0));
        }else{
            QFilter qFilter = new QFilter("id","in",templateIdList);
            // With several templates they are sorted by modifytime descending and one record is
            // taken, so the newest template wins.
            DynamicObject templateObj = templateHelper.queryOne("id", qFilter.toArray(), " modifytime desc");
            view.getModel().setValue("reporttemplate",templateObj);
        }
    }

}
