/*
 * Seeds the data store with one evaluation task and its per-person results, plus two Word report
 * templates, then generates the task's reports and prints each report record's status and the
 * absolute path of its attached file. seedTask saves an admin org, then a task with one content,
 * two indicator groups of three indicators each and one object row per person. It then saves one
 * result record per person holding indicator, group and total scores. seedTemplate saves a
 * template record of the shared scene and org and attaches the example docx to it. Generation
 * reads the task, results and templates back, so all seeding must come before generateEvalReport.
 */
package kd.sihc.soeem.example;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FileStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soeem.business.domain.application.service.report.EvalReportApplicationService;

/**
 * The host's part of the evaluation report jobs: seeds the stand-in with one finished evaluation task, its
 * results, a report template of the task's scene and org (and the preset template 2010), then asks for the
 * reports and prints what was made.
 */
public class EvalReportExample {

    /**
     * Written on the task and on every seeded template. The tests show that a task gets no report
     * once its template's org no longer equals ORG_ID, so the two values must agree.
     */
    public static final long SCENE_ID = 3001L;
    public static final long ORG_ID = 4001L;

    public static void main(String[] args) throws IOException {
        // Each row holds one person's six scores, the first three in the first group. For 张三,
        // (88+92+75)/3 = 85 and (81+70+77)/3 = 76, so the total is (85+76)/2 = 80.5.
        long taskId = seedTask(new String[]{"张三", "李四"},
                new double[][]{{88, 92, 75, 81, 70, 77}, {80, 85, 90, 72, 74, 79}});
        // The path is relative to the working directory; a missing file ends main with the
        // IOException.
        String params = new String(Files.readAllBytes(Paths.get("example/report-params.json")), StandardCharsets.UTF_8);
        // Template 2010 is saved with enable "0". The tests show that a template saved with empty
        // params takes this template's parameters.
        seedTemplate(2010L, params);
        // Id 0 asks for a new template. Its id is the one that report records reference as
        // filetemplate.
        seedTemplate(0L, params);

        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));

        // Report records are found by their evaltask field, one record per person for each
        // matching template.
        for (DynamicObject report : new HRBaseServiceHelper("soeem_evaluationreport")
                .loadDynamicObjectArray(new QFilter("evaltask", "=", taskId).toArray())) {
            System.out.println("report " + report.getLong("id") + " status " + report.getString("reportstatus"));
            // An attachment is tied to its report by bill type and by the report id written as a
            // string, because finterid holds text.
            for (DynamicObject file : new HRBaseServiceHelper("bos_attachment").query("ffileid", new QFilter[]{
                    new QFilter("fbilltype", "=", "soeem_evaluationreport"),
                    new QFilter("finterid", "=", String.valueOf(report.getLong("id")))})) {
                // ffileid is resolved against the file store's folder to get a path that can be
                // printed.
                System.out.println("  " + FileStore.folder().resolve(file.getString("ffileid")).toAbsolutePath());
            }
        }
    }

    /**
     * A finished task of one content with two groups of three indicators and the given persons; scores holds
     * each person's six indicator scores, the first three in the first group.
     */
    public static long seedTask(String[] persons, double[][] scores) {
        // The admin org is saved first so that its id exists for the task's adminorg. Its name
        // shows up in the report as 所属行政组织.
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("bos_adminorg");
        DynamicObject adminOrg = orgHelper.generateEmptyDynamicObject();
        adminOrg.set("name", "华东事业部");
        orgHelper.save(new DynamicObject[]{adminOrg});

        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("soeem_evaltask");
        DynamicObject task = taskHelper.generateEmptyDynamicObject();
        task.set("name", "2026年度干部测评");
        task.set("evalscen", SCENE_ID);
        task.set("org", ORG_ID);
        task.set("adminorg", adminOrg.getLong("id"));
        task.set("evaltaskstatus", "4");
        DynamicObject content = task.getDynamicObjectCollection("contententryentity").addNew();
        content.set("contentname", "领导力测评");
        // With accuracy 1 and carry type "10" the report prints 80.5. The rounding test switches
        // the content to 2 and "20", which rounds 250/3 up to 83.34.
        content.set("scoreaccuracy", 1);
        content.set("carrytype", "10");
        // In each row, element 0 is the group name and the other three elements are that group's
        // indicators.
        String[][] groups = {{"业务能力", "专业知识", "问题解决", "执行力"}, {"团队管理", "沟通协调", "团队建设", "员工培养"}};
        // Indicators sit in one flat collection across both groups, so group g's i-th indicator is
        // at index g*3+i. That mapping holds only while every group has exactly three indicators.
        DynamicObjectCollection indicators = content.getDynamicObjectCollection("indicatorsubentry");
        for (int g = 0; g < groups.length; g++) {
            DynamicObject group = content.getDynamicObjectCollection("groupsubentry").addNew();
            group.set("groupname", groups[g][0]);
            group.set("groupareaseq", g + 1);
            for (int i = 1; i < groups[g].length; i++) {
                DynamicObject indicator = indicators.addNew();
                // The indicator points at its group through the group row's id, which is read
                // right after addNew and before the task is saved.
                indicator.set("group", group.getLong("id"));
                indicator.set("indicatorname", groups[g][i]);
                // The sequence starts at 1, because i skips the group-name element and runs over
                // indicator positions 1 to 3.
                indicator.set("indicgroupseq", i);
            }
        }
        // Object rows are added in the order of persons, so row p, persons[p] and scores[p] all
        // refer to the same person.
        for (String person : persons) {
            content.getDynamicObjectCollection("objinfopersubentry").addNew().set("pername", person);
        }
        // The task must be saved before its ids, and its content and object-row ids, are read for
        // the result records.
        taskHelper.save(new DynamicObject[]{task});

        HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("soeem_evalresultper");
        for (int p = 0; p < persons.length; p++) {
            DynamicObject result = resultHelper.generateEmptyDynamicObject();
            result.set("evaltask", task.getLong("id"));
            result.set("taskcontentid", content.getLong("id"));
            result.set("objinfoperentryid", content.getDynamicObjectCollection("objinfopersubentry").get(p).getLong("id"));
            BigDecimal total = BigDecimal.ZERO;
            for (int g = 0; g < groups.length; g++) {
                BigDecimal groupScore = BigDecimal.ZERO;
                // The fixed bound of 3 has to match the three indicators per group in the groups
                // table.
                for (int i = 0; i < 3; i++) {
                    // BigDecimal.valueOf(double) goes through Double.toString, so a score of 88 is
                    // stored as 88.0.
                    BigDecimal score = BigDecimal.valueOf(scores[p][g * 3 + i]);
                    DynamicObject row = result.getDynamicObjectCollection("scoreentry").addNew();
                    row.set("scoreevalindientryid", indicators.get(g * 3 + i).getLong("id"));
                    row.set("weightedavgscore", score);
                    row.set("minval", BigDecimal.ZERO);
                    row.set("maxval", BigDecimal.valueOf(100));
                    groupScore = groupScore.add(score);
                }
                // The group score is the mean of its three indicators at four decimals, rounded
                // half up. For example, 90, 91 and 90 give 271/3 = 90.3333.
                groupScore = groupScore.divide(BigDecimal.valueOf(3), 4, BigDecimal.ROUND_HALF_UP);
                DynamicObject row = result.getDynamicObjectCollection("groupscoreentry").addNew();
                // Group rows are looked up by index g, which follows the order of the groups
                // table.
                row.set("groupentryid", content.getDynamicObjectCollection("groupsubentry").get(g).getLong("id"));
                row.set("groupscore", groupScore);
                total = total.add(groupScore);
            }
            // The total is the mean of the group scores, for example (85.0000 + 76.0000)/2 =
            // 80.5000.
            result.set("totalscore", total.divide(BigDecimal.valueOf(groups.length), 4, BigDecimal.ROUND_HALF_UP));
            resultHelper.save(new DynamicObject[]{result});
        }
        return task.getLong("id");
    }

    /** An enabled report template of the example's scene and org (id 0 for a new one), with its Word file. */
    public static long seedTemplate(long id, String params) throws IOException {
        HRBaseServiceHelper templateHelper = new HRBaseServiceHelper("soebs_wordfiletemplate");
        DynamicObject template = templateHelper.generateEmptyDynamicObject();
        // An id of 0 makes the save give the record a new id, which is read back below for the
        // attachment and the return value.
        template.set("id", id);
        template.set("name", "个人测评报告");
        template.set("bizscenario", "8");
        template.set("evalscen", SCENE_ID);
        template.set("org", ORG_ID);
        template.set("evalreporttype", "A");
        // Template 2010 gets enable "0" and every other id gets "1". Only the id-0 template ends
        // up on the generated reports.
        template.set("enable", id == 2010L ? "0" : "1");
        template.set("status", "C");
        // This holds the parameter list as a JSON string. An empty string is accepted and falls
        // back to template 2010's parameters.
        template.set("params_tag", params);
        templateHelper.save(new DynamicObject[]{template});

        HRBaseServiceHelper attachmentHelper = new HRBaseServiceHelper("bos_attachment");
        DynamicObject attachment = attachmentHelper.generateEmptyDynamicObject();
        attachment.set("fbilltype", "soebs_wordfiletemplate");
        // The template's file is linked in the same way as a report's file, by bill type plus the
        // record id as a string.
        attachment.set("finterid", String.valueOf(template.getLong("id")));
        attachment.set("fextname", "docx");
        // FileStore.write returns the file id kept in ffileid. Each template's copy goes under
        // template/<id>/, so the two templates do not overwrite each other.
        attachment.set("ffileid", FileStore.write("template/" + template.getLong("id") + "/report-template.docx",
                Files.readAllBytes(Paths.get("example/report-template.docx"))));
        attachmentHelper.save(new DynamicObject[]{attachment});
        return template.getLong("id");
    }
}
