/*
 * Tests evaluation report generation end to end, using EvalReportExample's seeding. It covers
 * which report records are made, the text and charts of the Word files, score rounding, the group
 * flags, template matching, parameter fallback, and how loop blocks and charts are filled. Before
 * each test the store is reset and template 2010 is seeded with the example parameters. Helpers
 * read a report back as its parsed data (reportdata_tag), its top-level parameter values
 * (params_tag), its attached docx, or the text of its paragraphs with "[chart]" added for each
 * drawing run.
 */
package kd.sihc.soeem.business.domain.application.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FileStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.GroupScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.IndexScore;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.PersonReportDataContent;
import kd.sihc.soeem.business.schedule.evaltask.GenerateEvalReportFileTask;
import kd.sihc.soeem.example.EvalReportExample;

class EvalReportApplicationServiceTest {

    /**
     * 张三 gets group scores 85 and 76 and a total of 80.5. 李四 gets (80+85+90)/3 = 85 and
     * (72+74+79)/3 = 75, for a total of 80.
     */
    private static final double[][] SCORES = {{88, 92, 75, 81, 70, 77}, {80, 85, 90, 72, 74, 79}};

    private final HRBaseServiceHelper reports = new HRBaseServiceHelper("soeem_evaluationreport");
    private String params;

    @BeforeEach
    void seed() throws IOException {
        DataStore.reset();
        params = new String(Files.readAllBytes(Paths.get("example/report-params.json")), StandardCharsets.UTF_8);
        EvalReportExample.seedTemplate(2010L, params);
    }

    @Test
    void generateEvalReportMakesOneRecordAPersonAndTemplateAndTheJobWritesEachFile() throws IOException {
        long taskId = EvalReportExample.seedTask(new String[]{"张三", "李四"}, SCORES);
        long templateId = EvalReportExample.seedTemplate(0L, params);

        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));

        DynamicObject[] made = reports.loadDynamicObjectArray(new QFilter("evaltask", "=", taskId).toArray());
        // Two persons and one matching template give two records. Template 2010 produces none,
        // because every record names the id-0 template.
        assertEquals(2, made.length);
        for (DynamicObject report : made) {
            assertEquals(templateId, report.getLong("filetemplate.id"));
            // "1" is ReportType.PERSONAL_REPORT's code and "2" is ReportStatus.GENERATED's code.
            assertEquals("1", report.getString("reporttype"));
            assertEquals("2", report.getString("reportstatus"));
        }
        // made[0] is taken to be 张三's report, which relies on records loading in the order the
        // persons were seeded.
        List<String> text = paragraphs(made[0]);
        assertTrue(text.contains("姓名：张三"), text.toString());
        assertTrue(text.contains("测评内容：领导力测评"));
        assertTrue(text.contains("所属行政组织：华东事业部"));
        assertTrue(text.contains("总分：80.5"));
        assertTrue(paragraphs(made[1]).contains("姓名：李四"));
    }

    @Test
    void theScheduledJobFillsTheTemplateWithLoopBlocksVisibleParagraphsAndValidCharts() throws IOException {
        long taskId = EvalReportExample.seedTask(new String[]{"张三", "李四"}, SCORES);
        long templateId = EvalReportExample.seedTemplate(0L, params);
        DynamicObject task = new HRBaseServiceHelper("soeem_evaltask").queryOne(taskId);
        // A record is built by hand in status "1", waiting for its file, for 张三's result, so that
        // the scheduled job alone has to write the file.
        DynamicObject report = reports.generateEmptyDynamicObject();
        report.set("evaltask", taskId);
        report.set("evalresultper", new HRBaseServiceHelper("soeem_evalresultper")
                .queryOne(new QFilter("objinfoperentryid", "=", task.getDynamicObjectCollection("contententryentity")
                        .get(0).getDynamicObjectCollection("objinfopersubentry").get(0).getLong("id")).toArray()).getLong("id"));
        report.set("filetemplate", templateId);
        report.set("reportstatus", "1");
        report.set("reporttype", "1");
        report.set("taskcontentid", task.getDynamicObjectCollection("contententryentity").get(0).getLong("id"));
        report.set("params_tag", params);
        reports.save(new DynamicObject[]{report});

        Map<String, Object> jobParams = new HashMap<>();
        jobParams.put("evalTaskIds", new ArrayList<>(Collections.singletonList(taskId)));
        // The job reads the ids of the tasks whose waiting reports it should fill from the
        // "evalTaskIds" key.
        new GenerateEvalReportFileTask().execute(RequestContext.get(), jobParams);

        DynamicObject done = reports.queryOne(report.getLong("id"));
        assertEquals("2", done.getString("reportstatus"));
        List<String> text = paragraphs(done);
        // The group averages are (85+85)/2 = 85 and (76+75)/2 = 75.5, so only 团队管理 is above
        // average for 张三. In 业务能力, 88 and 92 beat the indicator averages 84 and 88.5, while 75
        // falls below 82.5. Each group adds one chart paragraph.
        assertEquals(Arrays.asList("个人测评报告", "所属行政组织：华东事业部", "测评内容：领导力测评", "姓名：张三",
                "总分：80.5", "测评分组：业务能力、团队管理", "各分组得分均高于平均分：团队管理。", "得分最高的分组：业务能力，85.0分。",
                "对比分析", "业务能力：85.0分", "[chart]", "高于平均分的指标：专业知识、问题解决；低于平均分的指标：执行力。",
                "团队管理：76.0分", "[chart]", "高于平均分的指标：沟通协调；低于平均分的指标：团队建设、员工培养。", "个人测评",
                "业务能力：85.0分，得分最高的指标：问题解决，92.0分。", "各指标得分有差异。",
                "团队管理：76.0分，得分最高的指标：沟通协调，81.0分。", "各指标得分有差异。"), text);
        XWPFDocument document = document(done);
        // There is one chart per group, and each chart part has to validate against the schema.
        assertEquals(2, document.getCharts().size());
        for (XWPFChart chart : document.getCharts()) {
            assertTrue(chart.getCTChartSpace().validate(), "chart part meets the schema");
        }
    }

    @Test
    void scoresAreRoundedByTheContentsAccuracyAndCarryType() throws IOException {
        long taskId = EvalReportExample.seedTask(new String[]{"张三", "李四", "王五"},
                new double[][]{{80, 80, 80, 90, 90, 90}, {85, 85, 85, 90, 90, 90}, {85, 85, 85, 90, 91, 90}});
        EvalReportExample.seedTemplate(0L, params);
        DynamicObject task = new HRBaseServiceHelper("soeem_evaltask").queryOne(taskId);
        // The content's rounding is changed and saved before generation, because generation reads
        // it from the stored task.
        task.getDynamicObjectCollection("contententryentity").get(0).set("scoreaccuracy", 2);
        task.getDynamicObjectCollection("contententryentity").get(0).set("carrytype", "20");
        new HRBaseServiceHelper("soeem_evaltask").save(new DynamicObject[]{task});

        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));

        PersonReportDataContent first = reportData(taskId, "张三");
        GroupScore business = first.getGroupScores().get(0);
        assertEquals(new BigDecimal("80.00"), business.getScore());
        // The three business-group scores 80, 85 and 85 average 250/3 = 83.333…, which carry type
        // "20" rounds up to 83.34.
        assertEquals(new BigDecimal("83.34"), business.getAverageScore(), "250 / 3 rounded up");
        assertEquals(new BigDecimal("85.00"), business.getHighestScore());
        // Index 1 of the second group is its second indicator. Its scores 90, 90 and 91 give
        // 271/3, which rounds up to 90.34.
        IndexScore building = first.getGroupScores().get(1).getIndexScores().get(1);
        assertEquals("团队建设", building.getIndexName());
        assertEquals(new BigDecimal("90.34"), building.getAverageScore(), "271 / 3 rounded up");
        assertEquals(new BigDecimal("91.00"), building.getHighestScore());
        assertEquals(new BigDecimal("90.34"), reportData(taskId, "王五").getGroupScores().get(1).getScore(),
                "the person's own 90.3333 rounded up");
    }

    @Test
    void theGroupFlagsFollowTheScoresAgainstTheAverages() throws IOException {
        long taskId = EvalReportExample.seedTask(new String[]{"张三", "李四"},
                new double[][]{{90, 90, 90, 70, 70, 70}, {80, 80, 80, 80, 80, 80}});
        EvalReportExample.seedTemplate(0L, params);

        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));

        Map<String, Object> first = topLevelValues(taskId, "张三");
        assertEquals(true, first.get("${F分组得分高且低于均分}"));
        assertEquals(false, first.get("${F分组得分均高于均分}"));
        // Groups are split by the person's score against the group average: 业务能力 90 > 85 and 团队管理
        // 70 < 75.
        assertEquals("业务能力", first.get("${被测评对象.分组得分.高于平均分分组聚合}"));
        assertEquals("团队管理", first.get("${被测评对象.分组得分.低于平均分分组聚合}"));
        assertEquals(true, first.get("${F分组数量>=2并且分组有分差}"));
        assertEquals(false, first.get("${F分组数量>2}"));
        assertEquals(false, first.get("${F分组数量<2}"));
        Map<String, Object> second = topLevelValues(taskId, "李四");
        assertEquals(true, second.get("${F分组得分高且低于均分}"));
        assertEquals(true, second.get("${F分组数量>=2并且分组无分差}"));
        // Tied top groups are all listed, joined by "、".
        assertEquals("业务能力、团队管理", second.get("${被测评对象.分组得分.最高分分组聚合}"));
    }

    @Test
    void aTaskWithoutATemplateOfItsSceneAndOrgGetsNoReport() throws IOException {
        long taskId = EvalReportExample.seedTask(new String[]{"张三"}, new double[][]{SCORES[0]});
        DynamicObject other = new HRBaseServiceHelper("soebs_wordfiletemplate").queryOne(
                EvalReportExample.seedTemplate(0L, params));
        // Moving the template to another org leaves template 2010 as the only one of the task's
        // scene and org, and no report is made from it.
        other.set("org", 9999L);
        new HRBaseServiceHelper("soebs_wordfiletemplate").save(new DynamicObject[]{other});

        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));

        assertEquals(0, reports.loadDynamicObjectArray(new QFilter("evaltask", "=", taskId).toArray()).length);
    }

    @Test
    void aTemplateWithoutParamsTakesThoseOfTemplate2010() throws IOException {
        long taskId = EvalReportExample.seedTask(new String[]{"张三"}, new double[][]{SCORES[0]});
        // With an empty params string, the record's params_tag must still hold as many entries as
        // template 2010's list, and the file must still be filled.
        EvalReportExample.seedTemplate(0L, "");

        EvalReportApplicationService.getInstance().generateEvalReport(Collections.singletonList(taskId));

        DynamicObject[] made = reports.loadDynamicObjectArray(new QFilter("evaltask", "=", taskId).toArray());
        assertEquals(1, made.length);
        assertEquals(JSON.parseArray(params).size(), JSON.parseArray(made[0].getString("params_tag")).size());
        assertFalse(paragraphs(made[0]).isEmpty());
        assertTrue(paragraphs(made[0]).contains("姓名：张三"));
    }

    @Test
    void aStaticParagraphOfALoopIsWrittenOnceARowAndAChartBesideAContentControlIsDrawn() throws IOException {
        // "&&${段落}" opens a loop block and "${段落}&&" closes it. "说明" is static text inside the
        // block.
        XWPFDocument template = new XWPFDocument();
        for (String text : new String[]{"&&${段落}", "说明", "${名称}", "${段落}&&", "${雷达图}"}) {
            template.createParagraph().createRun().setText(text);
        }
        // A content control holding "备注" is put beside the chart placeholder run, to check that
        // the chart is still drawn there.
        template.getParagraphs().get(4).getCTP().addNewSdt().addNewSdtContent().addNewR().addNewT().setStringValue("备注");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        template.write(bytes);
        String path = FileStore.write("test/loop-template.docx", bytes.toByteArray());
        // Type "4" is the loop, with one row each for 甲 and 乙. Type "12" is the radar chart with
        // three categories, line widths and one series.
        List<WordDownParam> params = JSON.parseArray("[{'key':'${段落}','type':'4','wordDownParams':["
                + "{'wordDownParams':[{'key':'${名称}','type':'1','value':'甲'}]},"
                + "{'wordDownParams':[{'key':'${名称}','type':'1','value':'乙'}]}]},"
                + "{'key':'${雷达图}','type':'12','value':{'categorieList':['a','b','c'],'radarConfig':{'gridLineWidth':0.5,"
                + "'serialLineWidth':1.5},'seriesDataList':[{'color':'W5vV','seriesType':'个人','transparency':30000,"
                + "'value':[1,2,3]}]}}]", WordDownParam.class);

        // The preemptive timeout fails the test if filling the loop never ends, instead of letting
        // it hang.
        ByteArrayOutputStream filled = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> WordFileApplicationService.getInstance().replaceFileToByteByParams(path, params, null));

        // The marker paragraphs are gone, "说明" is written once per row, and the chart's paragraph
        // keeps the control's text "备注".
        assertEquals(Arrays.asList("说明", "甲", "说明", "乙", "备注[chart]"),
                paragraphs(new XWPFDocument(new ByteArrayInputStream(filled.toByteArray()))));
    }

    /**
     * A report is matched by the person name in its parsed data. If no report matches, an
     * AssertionError is thrown.
     */
    private PersonReportDataContent reportData(long taskId, String person) {
        for (DynamicObject report : reports.loadDynamicObjectArray(new QFilter("evaltask", "=", taskId).toArray())) {
            PersonReportDataContent data = JSON.parseObject(report.getString("reportdata_tag"), PersonReportDataContent.class);
            if (person.equals(data.getPerName())) {
                return data;
            }
        }
        throw new AssertionError("no report of " + person);
    }

    /**
     * A report's parameter values are mapped by key, and the report is picked by the value of the
     * personal-name key.
     */
    private Map<String, Object> topLevelValues(long taskId, String person) {
        for (DynamicObject report : reports.loadDynamicObjectArray(new QFilter("evaltask", "=", taskId).toArray())) {
            List<WordDownParam> values = JSON.parseArray(report.getString("params_tag"), WordDownParam.class);
            Map<String, Object> byKey = new HashMap<>();
            values.forEach(value -> byKey.put(value.getKey(), value.getValue()));
            if (person.equals(byKey.get("${被测评对象.个人.姓名}"))) {
                return byKey;
            }
        }
        throw new AssertionError("no report of " + person);
    }

    private static XWPFDocument document(DynamicObject report) {
        DynamicObject file = new HRBaseServiceHelper("bos_attachment").queryOne("ffileid", new QFilter[]{
                new QFilter("fbilltype", "=", "soeem_evaluationreport"),
                new QFilter("finterid", "=", String.valueOf(report.getLong("id")))});
        // A read failure becomes an AssertionError so that callers need not declare IOException.
        try {
            return new XWPFDocument(new ByteArrayInputStream(FileStore.read(file.getString("ffileid"))));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> paragraphs(DynamicObject report) {
        return paragraphs(document(report));
    }

    /**
     * Each paragraph's text is followed by one "[chart]" for each run holding a drawing, so a
     * chart's place shows up in the expected lists.
     */
    private static List<String> paragraphs(XWPFDocument document) {
        return document.getParagraphs().stream().map(paragraph -> paragraph.getText() + paragraph.getRuns().stream()
                .map(run -> run.getCTR().sizeOfDrawingArray() > 0 ? "[chart]" : "").collect(Collectors.joining()))
                .collect(Collectors.toList());
    }
}
