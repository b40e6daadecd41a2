/*
 * Tests PaperPageHelper, which draws a child paper page for the content chosen on the main page
 * and moves answers between that paper and the content's resultsubentryentity. showPaperPage draws
 * every indicator for one object, and showPaperPageForOneMany draws one indicator for every
 * object. The record methods copy the paper's values into the result rows, matched by the unicode
 * "object_indicator", and the load methods fill the paper back from them. Each test must call
 * openMain first, because it sets the main, content and contentId fields that every later step
 * reads; a second openMain in the same test replaces all three.
 */
package kd.sihc.soeem.business.formservice.evalonline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.bos.standin.FileStore;

class PaperPageHelperTest {

    /** 1*1 papers are cached by content id for every view, so each paper here gets a content id of its own. */
    private static final AtomicLong CONTENT_IDS = new AtomicLong(7000);

    /**
     * Set by openMain; later steps in the same test read the most recent page, content row and id.
     */
    private FormView main;
    private DynamicObject content;
    private String contentId;

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    /**
     * Builds one indicator as JSON: indicatorclassify becomes "c" plus the id (indicator 2003
     * gives "c2003") and areacode is always "1020". seq fills both the online order and the group
     * sort code, and `more` is inserted raw, so it must be valid JSON members.
     */
    private static String indicator(long id, long group, String type, int seq, String more) {
        return String.format("{\"indicatorId\":%d,\"groupId\":%d,\"indicatorName\":\"Q%d\",\"indicatorDesc\":\"desc %d\","
                + "\"indicatortype\":\"%s\",\"indicatorOnlineSeq\":%d,\"indicgroupsortcode\":%d,\"areacode\":\"1020\","
                + "\"indicatorclassify\":\"c%d\",\"isRequired\":\"true\",%s}", id, group, id, id, type, seq, seq, id, more);
    }

    /**
     * Builds one option as JSON; isneedresopt becomes the text "true" or "false", and optname is
     * "O" plus the sequence.
     */
    private static String option(long indicator, int seq, boolean needReason) {
        return String.format("{\"indicatorId\":%d,\"optsindicaseq\":%d,\"optname\":\"O%d\",\"isneedresopt\":\"%s\"}",
                indicator, seq, seq, needReason);
    }

    /** A score (reason at or below 60, at or above 95), a single choice (option 2 needs a reason), a multiple choice (option 2 needs one) and a short answer. */
    private static String indicators(long firstGroup, long secondGroup) {
        // Ids 2001 to 2004 carry types "1" to "4", so each type gets its own control kind. The
        // first two indicators go to firstGroup and the last two to secondGroup; ungrouped papers
        // pass 0 for both.
        return "[" + indicator(2001, firstGroup, "1", 1, "\"minimum\":0,\"maximum\":100,\"defaultmum\":80,"
                + "\"needresscorebelow\":60,\"needresscorehigh\":95,\"indicatorOption\":[]") + ","
                + indicator(2002, firstGroup, "2", 2, "\"indicatorOption\":[" + option(2002, 1, false) + "," + option(2002, 2, true) + "]") + ","
                + indicator(2003, secondGroup, "3", 3, "\"indicatorOption\":[" + option(2003, 1, false) + ","
                + option(2003, 2, true) + "," + option(2003, 3, false) + "]") + ","
                + indicator(2004, secondGroup, "4", 4, "\"indicatorOption\":[]") + "]";
    }

    /**
     * Group 502 comes first in the array but has online order 2; the tests expect container keys
     * group_501_1 and group_502_2, i.e. group id followed by online order. Only 501 has a
     * description.
     */
    private static final String GROUPS = "[{\"groupId\":502,\"groupName\":\"G2\",\"groupDesc\":\"\",\"groupOnlineSeq\":2,\"groupSeq\":2,\"groupAreaCode\":\"1020\"},"
            + "{\"groupId\":501,\"groupName\":\"G1\",\"groupDesc\":\"about G1\",\"groupOnlineSeq\":1,\"groupSeq\":1,\"groupAreaCode\":\"1020\"}]";

    /**
     * The main page as its plug-in fills it: one content of two objects (1001, 1002) with a result row for each
     * object and indicator, 1002 already answered, and the content chosen in concombo.
     */
    private void openMain(String formId, boolean grouped, String objType, String discontent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        main = FormView.open(parameter, null);
        // Each call takes a fresh id (7001, 7002, ...), so a cached paper of an earlier content is
        // never reused.
        contentId = String.valueOf(CONTENT_IDS.incrementAndGet());
        content = main.getModel().getEntryEntity("contententryentity").addNew();
        content.set("contentid", contentId);
        content.set("groupinfo", grouped ? GROUPS : "[]");
        content.set("indicatorinfo", grouped ? indicators(501, 502) : indicators(0, 0));
        // havegroup is stored as the text "true" or "false", not as a boolean.
        content.set("havegroup", String.valueOf(grouped));
        // One decimal place; the score range check truncates to this accuracy.
        content.set("scoreaccuracy", 1);
        content.set("evaledobjtype", objType);
        content.set("discontent", discontent);
        // Two objects, both with status B, each with JSON details naming P<id>, Org<id>, N<id> and
        // head/<id>.png.
        for (long obj = 1001; obj <= 1002; obj++) {
            DynamicObject objRow = content.getDynamicObjectCollection("objsubentryentity").addNew();
            objRow.set("evalobjid", obj);
            objRow.set("evalstatus", "B");
            objRow.set("evalobjinfo", String.format("{\"evalObjId\":%d,\"perPername\":\"P%d\",\"perHeadsculpture\":\"head/%d.png\","
                    + "\"orgName\":\"Org%d\",\"orgOrgnumber\":\"N%d\"}", obj, obj, obj, obj, obj));
            // One result row per object and indicator, eight in all, keyed by unicode such as
            // "1001_2003".
            for (long ind = 2001; ind <= 2004; ind++) {
                DynamicObject result = content.getDynamicObjectCollection("resultsubentryentity").addNew();
                result.set("unicode", obj + "_" + ind);
                result.set("evalindicatorentryid", ind);
            }
        }
        // Only object 1002 is answered. Score 40 is at or below 60 and option 2 of 2002 needs a
        // reason, so both reasons should show. Choices 1 and 3 of 2003 need none.
        setResult(1002, 2001, "numerical", "40");
        setResult(1002, 2001, "reason", "too low");
        setResult(1002, 2002, "singlechoice", "2");
        setResult(1002, 2003, "multiplechoice", "1,3");
        setResult(1002, 2004, "shortanswer", "ok");
        // concombo is set last, once the content and its rows exist.
        main.getModel().setValue("concombo", contentId);
    }

    /**
     * get() throws if no row matches, so obj must be 1001 or 1002 and ind one of 2001 to 2004.
     */
    private DynamicObject result(long obj, long ind) {
        return content.getDynamicObjectCollection("resultsubentryentity").stream()
                .filter(row -> row.getString("unicode").equals(obj + "_" + ind)).findFirst().get();
    }

    private void setResult(long obj, long ind, String field, Object value) {
        result(obj, ind).set(field, value);
    }

    private FormView paper() {
        // Fetched again after each show call, since every openMain and show may leave a different
        // paper; its page id is main's page id plus the content id plus the device code.
        return (FormView) PaperPageHelper.getPaperView(main);
    }

    /** Control key to the key of the container holding it, for the controls drawn in the paper's groupflex. */
    private static Map<String, String> drawn(FormView paper) {
        Map<String, String> parents = new LinkedHashMap<>();
        // The walk starts below groupflex, which is not a key in the result. A duplicate key would
        // silently overwrite, so uniqueness is checked with a list in the one-many test.
        walk(paper.getControl("groupflex"), parents::put);
        return parents;
    }

    /** Visits each control under the container with the key of the container holding it. */
    private static void walk(Container container, BiConsumer<String, String> visit) {
        for (Control item : container.getItems()) {
            visit.accept(item.getKey(), container.getKey());
            // Depth first: a container is recorded before the controls inside it.
            if (item instanceof Container) {
                walk((Container) item, visit);
            }
        }
    }

    private static Object value(FormView paper, String key) {
        return paper.getModel().getValue(key);
    }

    @Test
    void showPaperPageDrawsTheContentOnPcAndMobileWithAndWithoutGroups() {
        // "2" is drawn on the PC form and "1" on the mobile form, each with and without groups,
        // giving four runs.
        for (String mobOrPc : new String[]{"2", "1"}) {
            for (boolean grouped : new boolean[]{true, false}) {
                String what = mobOrPc + (grouped ? " grouped" : " plain");
                openMain("2".equals(mobOrPc) ? "soeem_evalonlinepc" : "soeem_evalonlinepc_mobile", grouped, "10", "");
                PaperPageHelper.showPaperPage(main, contentId, mobOrPc, "B");
                FormView paper = paper();
                assertEquals(main.getPageId() + contentId + mobOrPc, paper.getPageId(), what);
                assertSame(main, paper.getParentView());
                // The paper's first custom control meta must be groupflex, the root that drawn()
                // walks.
                assertEquals("groupflex", paper.getCustomControlMetas().get(0).get("id"));
                Map<String, String> drawn = drawn(paper);
                // Control kind follows indicator type: decimal for 1, radio for 2, checkbox for 3
                // and short answer for 4. Each sits in opt_flex_ followed by its four-digit
                // indicator id, taken from the key's last four characters.
                for (String field : new String[]{"decimal_field_2001", "radio_group_2002", "checkbox_group_2003", "short_answer_2004"}) {
                    assertTrue(paper.getControl(field) instanceof FieldEdit && drawn.containsKey(field), what + field);
                    assertEquals("opt_flex_" + field.substring(field.length() - 4), drawn.get(field));
                }
                assertEquals("desc 2003", value(paper, "indicator_desc_2003"));
                if (grouped) {
                    assertEquals("about G1", value(paper, "group_desc_501"));
                    assertEquals("descflex_group_desc_501", drawn.get("group_desc_501"));
                    // The group description is nested twice: group_desc_501 in
                    // descflex_group_desc_501, which sits in group_501_1.
                    assertEquals("group_501_1", drawn.get("descflex_group_desc_501"));
                    // on PC the indicators sit in the group panel, on mobile beside its header
                    assertEquals("2".equals(mobOrPc) ? "group_502_2" : "parentflex_502", drawn.get("content_502"), what);
                } else {
                    assertFalse(drawn.keySet().stream().anyMatch(key -> key.startsWith("group_")), what);
                    // Without groups the indicators sit under a fixed container whose key depends
                    // on the device.
                    assertTrue(drawn.containsKey("2".equals(mobOrPc) ? "nogroup_group_0" : "no_group_mob"), what);
                }
                // the first object is loaded: nothing answered yet, so the score shows its default
                assertEquals(new BigDecimal("80"), value(paper, "decimal_field_2001"));
                // Object 1001 has no answers; the default score 80 lies between 60 and 95 and
                // nothing is chosen, so no reason shows.
                assertFalse(paper.isVisible("indicator_reason_2001") || paper.isVisible("indicator_reason_2002")
                        || paper.isVisible("indicator_reason_2003"), what);
            }
        }
        // a content without group info draws its indicators ungrouped
        openMain("soeem_evalonlinepc", false, "10", "");
        // With groupinfo null, and havegroup already "false", the indicators must still be drawn
        // ungrouped.
        content.set("groupinfo", null);
        PaperPageHelper.showPaperPage(main, contentId, "2", "B");
        assertEquals("opt_flex_2001", drawn(paper()).get("decimal_field_2001"));
    }

    @Test
    void showPaperPageForOneManyDrawsOneIndicatorOverPersonsAndOrgs() {
        // persons on PC, with no display keys
        openMain("soeem_evalonlinepc", false, "10", null);
        PaperPageHelper.showPaperPageForOneMany(main, contentId, "2", "2002", "B");
        FormView paper = paper();
        Map<String, String> drawn = drawn(paper);
        assertEquals("per_msgandopt_1001", drawn.get("person_all_flex_1001"));
        assertEquals("per_msgandopt_1002", drawn.get("reasonflex_indicator_reason_2002_1002"));
        assertTrue(drawn.containsKey("radio_group_2002_1001") && drawn.containsKey("pername_1002"));
        // Only indicator 2002 is drawn, so no control of 2001 exists.
        assertFalse(drawn.containsKey("decimal_field_2001_1001"));
        // The picture is the file base URL joined to the object's perHeadsculpture.
        assertEquals(FileStore.baseUrl() + "/head/1001.png", value(paper, "per_picture_2002_1001"));
        assertEquals("desc 2002", value(paper, "indicator_desc_2002"));
        // stored answers are loaded: 1002 chose the option that needs a reason
        assertNull(value(paper, "radio_group_2002_1001"));
        assertEquals("2", value(paper, "radio_group_2002_1002"));
        assertFalse(paper.isVisible("indicator_reason_2002_1001"));
        assertTrue(paper.isVisible("indicator_reason_2002_1002"));

        // orgs on mobile, showing their names
        openMain("soeem_evalonlinepc_mobile", false, "20", "orgname");
        PaperPageHelper.showPaperPageForOneMany(main, contentId, "1", "2001", "B");
        drawn = drawn(paper());
        assertEquals("org_msgandopt_1002", drawn.get("reasonflex_indicator_reason_2001_1002"));
        assertTrue(drawn.containsKey("orgname_1001") && drawn.containsKey("decimal_field_2001_1001"));
        assertFalse(drawn.containsKey("orgnumber_1001") || drawn.containsKey("per_picture_2001_1001"));
        // 1002's stored 40 is at or below 60, so its reason is shown.
        assertEquals(new BigDecimal("40"), value(paper(), "decimal_field_2001_1002"));
        assertTrue(paper().isVisible("indicator_reason_2001_1002"));

        // several detail items for each person and org: every control has a key of its own
        for (String[] run : new String[][]{{"10", "2", "age_1002"}, {"10", "1", "per_other_label_1002"},
                {"20", "2", "subcompany_1002"}, {"20", "1", "org_other_label_1002"}}) {
            openMain("2".equals(run[1]) ? "soeem_evalonlinepc" : "soeem_evalonlinepc_mobile", false, run[0],
                    "gender,age,orgnumber,subcompany");
            // Adds perAge and orgSubcompany to each object's JSON by replacing its opening brace,
            // the only brace in that text.
            content.getDynamicObjectCollection("objsubentryentity").forEach(row -> row.set("evalobjinfo",
                    row.getString("evalobjinfo").replace("{", "{\"perAge\":30,\"orgSubcompany\":\"S\",")));
            PaperPageHelper.showPaperPageForOneMany(main, contentId, run[1], "2002", "B");
            List<String> keys = new ArrayList<>();
            walk(paper().getControl("groupflex"), (key, parent) -> keys.add(key));
            // The set and the list have the same size only if no key is drawn twice.
            assertEquals(new HashSet<>(keys).size(), keys.size(), keys.toString());
            assertTrue(keys.contains(run[2]), keys.toString());
        }

        // an indicator the content no longer holds draws no indicator and loads nothing
        openMain("soeem_evalonlinepc", false, "10", "");
        // 2999 is not among the content's indicators.
        PaperPageHelper.showPaperPageForOneMany(main, contentId, "2", "2999", "B");
        assertFalse(drawn(paper()).containsKey("radio_group_2002_1001"));
    }

    @Test
    void answersOnThePaperCheckTheScoreAndShowReasons() {
        openMain("soeem_evalonlinepc", true, "10", "");
        PaperPageHelper.showPaperPage(main, contentId, "2", "B");
        FormView paper = paper();
        // Both 150 and -1 lie outside 0 to 100. Afterwards one tip is shown, the field is empty
        // and isvispass is cached as "0".
        paper.getModel().setValue("decimal_field_2001", "150");
        paper.getModel().setValue("decimal_field_2001", "-1");
        assertEquals(1, paper.getTipNotifications().size());
        assertEquals("评价分值不在要求范围内。", paper.getTipNotifications().get(0));
        assertNull(value(paper, "decimal_field_2001"));
        assertEquals("0", paper.getPageCache().get("isvispass"));
        // the range check truncates to the score accuracy (1 place)
        paper.getModel().setValue("decimal_field_2001", "100.09");
        assertEquals(new BigDecimal("100.09"), value(paper, "decimal_field_2001"));
        assertTrue(paper.isVisible("indicator_reason_2001"));
        paper.getModel().setValue("decimal_field_2001", "75");
        assertFalse(paper.isVisible("indicator_reason_2001"));
        // 60 shows the reason, so the lower bound counts as "at or below".
        paper.getModel().setValue("decimal_field_2001", "60");
        assertTrue(paper.isVisible("indicator_reason_2001"));
        // A clear_<field> cache flag makes the next change blank the field and removes the flag.
        paper.getPageCache().put("clear_decimal_field_2001", "true");
        paper.getModel().setValue("decimal_field_2001", "70");
        assertNull(value(paper, "decimal_field_2001"));
        assertNull(paper.getPageCache().get("clear_decimal_field_2001"));

        paper.getModel().setValue("radio_group_2002", "2");
        assertTrue(paper.isVisible("indicator_reason_2002"));
        paper.getModel().setValue("radio_group_2002", "1");
        assertFalse(paper.isVisible("indicator_reason_2002"));
        // "1,2" contains option 2, which needs a reason; "3" alone does not.
        paper.getModel().setValue("checkbox_group_2003", "1,2");
        assertTrue(paper.isVisible("indicator_reason_2003"));
        paper.getModel().setValue("checkbox_group_2003", "3");
        assertFalse(paper.isVisible("indicator_reason_2003"));
    }

    @Test
    void answersAreRecordedByUnicodeAndReloadedPerObject() {
        openMain("soeem_evalonlinepc", false, "10", "");
        PaperPageHelper.showPaperPage(main, contentId, "2", "B");
        FormView paper = paper();
        paper.getModel().setValue("decimal_field_2001", "70");
        paper.getModel().setValue("radio_group_2002", "2");
        paper.getModel().setValue("indicator_reason_2002", "because");
        paper.getModel().setValue("checkbox_group_2003", "3");
        paper.getModel().setValue("short_answer_2004", "fine");
        // Copies the paper into object 1001's rows only, adding indicatortype and
        // indicatorclassify; 1002's rows keep a null type. The change is registered on main's
        // model.
        PaperPageHelper.recordResultByEvalObj(1001L, content, main);
        assertEquals(new BigDecimal("70"), result(1001, 2001).getBigDecimal("numerical"));
        assertEquals("2", result(1001, 2002).getString("singlechoice"));
        assertEquals("because", result(1001, 2002).getString("reason"));
        assertEquals("3", result(1001, 2003).getString("multiplechoice"));
        assertEquals("fine", result(1001, 2004).getString("shortanswer"));
        assertEquals("4", result(1001, 2004).getString("indicatortype"));
        assertEquals("c2003", result(1001, 2003).getString("indicatorclassify"));
        assertNull(result(1002, 2004).getString("indicatortype"));
        assertTrue(main.getUpdatedKeys().contains("resultsubentryentity"));

        // Fills the paper from 1002's rows: score 40 shows its reason, while choices 1 and 3 show
        // none.
        PaperPageHelper.loadResultByEvalObj(1002L, content, main, "B");
        assertEquals(new BigDecimal("40"), value(paper, "decimal_field_2001"));
        assertEquals("too low", value(paper, "indicator_reason_2001"));
        assertEquals("1,3", value(paper, "checkbox_group_2003"));
        assertEquals("ok", value(paper, "short_answer_2004"));
        assertTrue(paper.isVisible("indicator_reason_2001"));
        assertFalse(paper.isVisible("indicator_reason_2003"));

        // the save button writes through the main model, where the answers were changed
        paper.getModel().setValue("short_answer_2004", "better");
        // The button variant writes through main's model and leaves it with no pending change.
        PaperPageHelper.recordResultByEvalObjForButton(1002L, content, main);
        assertEquals("better", result(1002, 2004).getString("shortanswer"));
        assertEquals("1", result(1002, 2001).getString("indicatortype"));
        assertFalse(((FormDataModel) main.getModel()).isDataChanged());

        // Reloading 1001 brings back what was recorded for it and scrolls the panel to the top as
        // its first client command.
        PaperPageHelper.loadResultByEvalObj(1001L, content, main, "B");
        assertEquals(new BigDecimal("70"), value(paper, "decimal_field_2001"));
        assertEquals("because", value(paper, "indicator_reason_2002"));
        assertTrue(paper.isVisible("indicator_reason_2002"));
        assertEquals("panelScrollTop", paper.getClientCommands().get(0)[0]);

        // initResultIndicatorInfo refills the cleared areacode from the indicator's "1020".
        result(1001, 2003).set("areacode", null);
        PaperPageHelper.initResultIndicatorInfo(content, main);
        assertEquals("1020", result(1001, 2003).getString("areacode"));
    }

    @Test
    void oneManyAnswersAreRecordedPerObjectAndReloadedWhenReopened() {
        openMain("soeem_evalonlinepc", false, "10", "gender");
        PaperPageHelper.showPaperPageForOneMany(main, contentId, "2", "2002", "B");
        paper().getModel().setValue("radio_group_2002_1001", "1");
        // Only 1001's value changed, so 1002 keeps its stored "2"; the type of 2002, "2", is
        // written too.
        PaperPageHelper.recordResultByIndicator(2002L, content, main);
        assertEquals("1", result(1001, 2002).getString("singlechoice"));
        assertEquals("2", result(1002, 2002).getString("singlechoice"));
        assertEquals("2", result(1001, 2002).getString("indicatortype"));

        paper().getModel().setValue("radio_group_2002_1002", "1");
        paper().getModel().setValue("indicator_reason_2002_1001", "kept");
        // The button variant writes 1002's new option and 1001's reason.
        PaperPageHelper.recordResultByIndicatorForButton(2002L, content, main);
        assertEquals("1", result(1002, 2002).getString("singlechoice"));
        assertEquals("kept", result(1001, 2002).getString("reason"));

        // Reopening reads the rows again: 1002's option 1 needs no reason, so that reason is
        // hidden.
        PaperPageHelper.showPaperPageForOneMany(main, contentId, "2", "2002", "B");
        assertEquals("1", value(paper(), "radio_group_2002_1002"));
        assertEquals("kept", value(paper(), "indicator_reason_2002_1001"));
        assertFalse(paper().isVisible("indicator_reason_2002_1002"));
    }

    @Test
    void statusOtherThanWaitingLocksTheFields() {
        openMain("soeem_evalonlinepc", true, "10", "");
        PaperPageHelper.showPaperPage(main, contentId, "2", "B");
        FormView paper = paper();
        assertTrue(paper.isEnable("decimal_field_2001") && paper.isEnable("indicator_reason_2002"));
        // Disables every answer field, reasons included.
        PaperPageHelper.changStatusToNotEnable(main);
        for (String field : new String[]{"decimal_field_2001", "radio_group_2002", "checkbox_group_2003", "short_answer_2004", "indicator_reason_2001"}) {
            assertFalse(paper.isEnable(field), field);
        }
        // Loading with status "B" enables the fields again.
        PaperPageHelper.loadResultByEvalObj(1002L, content, main, "B");
        assertTrue(paper.isEnable("radio_group_2002"));

        openMain("soeem_evalonlinepc", false, "20", "orgname");
        // Opened with status "C", the fields start disabled; loadResultByIndicator with "B"
        // enables them.
        PaperPageHelper.showPaperPageForOneMany(main, contentId, "2", "2004", "C");
        assertFalse(paper().isEnable("short_answer_2004_1001"));
        PaperPageHelper.loadResultByIndicator(content, main, "B");
        assertTrue(paper().isEnable("short_answer_2004_1001"));
    }
}
