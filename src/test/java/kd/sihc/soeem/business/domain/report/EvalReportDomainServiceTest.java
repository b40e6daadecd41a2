/*
 * Exercises the person report download flow against a seeded task with two persons, two report
 * templates and a download permission item, all as user 7. Tests open the result list through
 * resultList and optionally add grants or data rules. They then call the download service's
 * permission and status checks, its package download or its template picker. Reports exist only
 * after generateEvalReport on the application service, which isGenerationCompleted relies on. The
 * params JSON is read from a path relative to the working directory, so tests must run from the
 * module root.
 */
package kd.sihc.soeem.business.domain.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListSelectedRow;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FileStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soeem.business.domain.application.service.report.EvalReportApplicationService;
import kd.sihc.soeem.business.domain.report.person.DowPersonReportDomainService;
import kd.sihc.soeem.example.EvalReportExample;

class EvalReportDomainServiceTest {

    /**
     * Permission item id written into grants and data rules and expected in the download link.
     */
    private static final String VIEW_ITEM = "47150e89000000ac";

    private final DowPersonReportDomainService service = DowPersonReportDomainService.getInstance();
    private long taskId;
    private long contentId;
    private long templateId;
    private String params;

    @BeforeEach
    void generateReports() throws IOException {
        DataStore.reset();
        // Grants, data rules and the checks below all refer to this user id.
        RequestContext.get().setCurrUserId(7L);
        params = new String(Files.readAllBytes(Paths.get("example/report-params.json")), StandardCharsets.UTF_8);
        // The template seeded with 2010L as its first argument; the picker test expects it not to
        // be offered.
        EvalReportExample.seedTemplate(2010L, params);
        templateId = EvalReportExample.seedTemplate(0L, params);
        // Two persons, one row of six scores each.
        taskId = EvalReportExample.seedTask(new String[]{"张三", "李四"},
                new double[][]{{88, 92, 75, 81, 70, 77}, {80, 85, 90, 72, 74, 79}});
        contentId = task().getDynamicObjectCollection("contententryentity").get(0).getLong("id");
        // Permission item row for report download, and the soeem app row that grantDownload and
        // the data rule look up by number.
        save("perm_permitem", "number", "4Y=SGK+KQSQZ", "name", "下载报告");
        save("bos_app", "number", "soeem");
    }

    private static long save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject object = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        helper.save(new DynamicObject[]{object});
        return object.getLong("id");
    }

    private DynamicObject task() {
        return new HRBaseServiceHelper("soeem_evaltask").queryOne(taskId);
    }

    /**
     * Opens the result list for the seeded task and content; a null appId gives the soeem checks,
     * while soecadm switches them to the tracking entity and its message.
     */
    private ListView resultList(String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("soeem_evaluresulttemp");
        parameter.setBillFormId("soeem_evalresultper");
        parameter.setAppId(appId);
        parameter.setCustomParam("taskId", taskId);
        parameter.setCustomParam("contentId", contentId);
        parameter.setCustomParam("ServiceAppId", "soeem");
        return (ListView) FormView.open(parameter, null);
    }

    /**
     * Grants user 7 the permission item on entity in the soeem app, or in soecadm when the entity
     * starts with that prefix; with a null org the grant carries no org, which the permission test
     * shows allows the task.
     */
    private void grantDownload(String entity, Long org) {
        long app = new HRBaseServiceHelper("bos_app").queryOne(new QFilter("number", "=",
                entity.startsWith("soecadm") ? "soecadm" : "soeem").toArray()).getLong("id");
        save("perm_grant", "user", 7L, "app", app, "entity", entity, "permitem", VIEW_ITEM, "org", org);
    }

    @Test
    void theSelectedPersonsReportsComeAsOnePackageDownloadedFromTheList() throws IOException {
        // Reports must exist before they can be downloaded.
        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));
        ListView list = resultList(null);
        // Selects every person result of the task, one row per person.
        for (DynamicObject result : new HRBaseServiceHelper("soeem_evalresultper")
                .query("id", new QFilter("evaltask", "=", taskId).toArray())) {
            list.getSelectedRows().add(new ListSelectedRow(result.getLong("id")));
        }

        service.downloadReport(list, templateId);

        // Both persons' reports arrive as one link, not one link per report.
        assertEquals(1, list.getDownloads().size());
        String link = list.getDownloads().get(0);
        assertTrue(link.startsWith(FileStore.baseUrl()), link);
        assertTrue(link.contains("permItem=" + VIEW_ITEM) && link.contains("entityNum=soeem_evaluationreport"), link);
        String path = FileStore.pathOf(link);
        assertTrue(path.endsWith("2026年度干部测评_领导力测评.zip"), path);
        List<String> names = new ArrayList<>();
        // The package is a zip whose entries are one docx per person, named after that person.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(FileStore.read(path)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        // Entry order is not asserted, so the names are sorted first.
        Collections.sort(names);
        assertEquals(Arrays.asList("张三.docx", "李四.docx"), names);
    }

    @Test
    void theTaskDataPermissionAllowsOrRefusesWithItsMessage() {
        // No org on the grant, so the task is allowed and no error is shown.
        grantDownload("soeem_evaltask", null);
        ListView allowed = resultList(null);
        assertTrue(service.checkTaskDataPermission(allowed));
        assertTrue(allowed.getErrorNotifications().isEmpty());

        // A data rule for the same user, app, entity and item that limits task name to a different
        // value refuses this task and shows the error notification.
        save("perm_datarule", "user", 7L, "app", new HRBaseServiceHelper("bos_app").queryOne(
                new QFilter("number", "=", "soeem").toArray()).getLong("id"), "entity", "soeem_evaltask",
                "permitem", VIEW_ITEM, "property", "name", "cp", "=", "value", "另一个任务");
        ListView ruled = resultList(null);
        assertFalse(service.checkTaskDataPermission(ruled));
        assertEquals(Collections.singletonList("无“测评任务”的“下载报告”权限，请联系管理员。"), ruled.getErrorNotifications());
    }

    @Test
    void aTaskOfAnOrgOutsideTheUsersOrgsIsRefusedInEitherApp() {
        // Restricting the grant to a newly saved org refuses the task.
        grantDownload("soeem_evaltask", save("bos_org", "name", "华南公司"));
        ListView soeem = resultList(null);
        assertFalse(service.checkTaskDataPermission(soeem));
        assertEquals(Collections.singletonList("无“测评任务”的“下载报告”权限，请联系管理员。"), soeem.getErrorNotifications());

        // The same check in the soecadm app uses the tracking-list entity and names it in the
        // message.
        save("bos_app", "number", "soecadm");
        grantDownload("soecadm_evaltracklist", save("bos_org", "name", "华南公司"));
        ListView soecadm = resultList("soecadm");
        assertFalse(service.checkTaskDataPermission(soecadm));
        assertEquals(Collections.singletonList("无“测评跟踪”的“下载报告”权限，请联系管理员。"), soecadm.getErrorNotifications());
    }

    @Test
    void reportsAreMadeOnlyForFinishedTasks() {
        ListView list = resultList(null);
        // The seeded task passes; status 2 makes it fail with a tip notification rather than an
        // error.
        assertTrue(service.checkTaskStatus(list));
        assertTrue(list.getTipNotifications().isEmpty());

        DynamicObject task = task();
        task.set("evaltaskstatus", "2");
        new HRBaseServiceHelper("soeem_evaltask").save(new DynamicObject[]{task});
        assertFalse(service.checkTaskStatus(list));
        assertEquals(Collections.singletonList("只可为测评任务状态为“已完成”的任务生成报告。"), list.getTipNotifications());
    }

    @Test
    void generationIsCompletedWhenReportsExistAndNoneWaits() {
        // False while no report exists at all.
        assertFalse(service.isGenerationCompleted(taskId, contentId), "no report yet");
        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));
        assertTrue(service.isGenerationCompleted(taskId, contentId));

        HRBaseServiceHelper reports = new HRBaseServiceHelper("soeem_evaluationreport");
        DynamicObject report = reports.loadDynamicObjectArray(new QFilter("evaltask", "=", taskId).toArray())[0];
        // One report set back to status 1 counts as waiting, so generation is no longer completed.
        report.set("reportstatus", "1");
        reports.save(new DynamicObject[]{report});
        assertFalse(service.isGenerationCompleted(taskId, contentId));
    }

    @Test
    void thePickerOffersTheGeneratedTemplatesAndPresetsTheNewest() throws IOException {
        // The two 0L templates get distinct modify times, the newer one the larger epoch value.
        long older = templateId;
        long newer = EvalReportExample.seedTemplate(0L, params);
        HRBaseServiceHelper templates = new HRBaseServiceHelper("soebs_wordfiletemplate");
        for (long id : new long[]{older, newer}) {
            DynamicObject template = templates.queryOne(id);
            template.set("modifytime", new Date(id == newer ? 2_000_000_000_000L : 1_000_000_000_000L));
            templates.save(new DynamicObject[]{template});
        }
        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));
        ListView list = resultList(null);
        AbstractFormPlugin listPlugin = new AbstractFormPlugin() {
        };

        List<Long> offered = service.getReportTemplate(list);
        // Offered as older then newer; the 2010L template is left out.
        assertEquals(Arrays.asList(older, newer), offered);
        // Opens the picker as a modal form whose close callback returns to the list plugin with
        // action id download.
        service.showPersonDownloadPage(list, listPlugin, "download", offered);

        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("soeem_dowperonreport", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(taskId, (Long) shown.getCustomParam("taskId"));
        assertEquals("soeem", shown.getCustomParam("appId"));
        assertEquals(listPlugin, shown.getCloseCallBack().getPlugin());
        assertEquals("download", shown.getCloseCallBack().getActionId());
        // The picker view is found by its page id in the current session.
        FormView picker = (FormView) SessionManager.getCurrent().getView(shown.getPageId());
        assertEquals(offered, service.getTemplateId(picker));
        // Presets reporttemplate to the offered template with the latest modifytime.
        service.getLatestArticleData(picker);
        DynamicObject preset = (DynamicObject) picker.getModel().getValue("reporttemplate");
        assertNotNull(preset, "a template is preset");
        assertEquals(newer, preset.getLong("id"));

        // With a single offered template, that one is preset.
        service.showPersonDownloadPage(list, listPlugin, "download", Collections.singletonList(older));
        FormView single = (FormView) SessionManager.getCurrent().getView(list.getShownForms().get(1).getPageId());
        service.getLatestArticleData(single);
        assertEquals(older, ((DynamicObject) single.getModel().getValue("reporttemplate")).getLong("id"));
    }
}
