/*
 * Checks EvalMenuShowFormHelper.formShowParameterHelper, which turns a task id, a content id and a
 * node type into a list show parameter for the tracking tree. The seed saves a task with
 * realorcryptonym "1" holding contents of object type "10" and "20", and one with "2" holding a
 * single type "10" content. Cases read form ids, bill form ids, open style, custom parameters and
 * the list filter from the returned parameter; one also opens it under a tree form to check the
 * list view actually shown.
 */
package kd.sihc.soeem.business.domain.track.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EvalMenuShowFormHelperTest {

    private final HRBaseServiceHelper tasks = HRBaseServiceHelper.create("soeem_evaltask");
    private long realTask;
    private long anonTask;
    private long person;
    private long org;
    private long anonContent;

    /**
     * Every task gets status "3", which shows up again as the evaltaskstatus parameter.
     */
    private DynamicObject task(String name, String realOrCryptonym) {
        DynamicObject task = tasks.generateEmptyDynamicObject();
        task.set("name", name);
        task.set("realorcryptonym", realOrCryptonym);
        task.set("evaltaskstatus", "3");
        return task;
    }

    /**
     * Every content gets the same anonmode, evalmainbody and specificevaluator, so differences in
     * the parameters come from the task and node type alone.
     */
    private static long content(DynamicObject task, String name, String objType) {
        DynamicObject content = task.getDynamicObjectCollection("contententryentity").addNew();
        content.set("contentname", name);
        content.set("evaledobjtype", objType);
        content.set("anonmode", "1");
        content.set("evalmainbody", "2");
        content.set("specificevaluator", "10");
        return content.getLong("id");
    }

    @BeforeEach
    void seed() {
        DataStore.reset();
        DynamicObject real = task("年度测评", "1");
        person = content(real, "干部测评", "10");
        org = content(real, "班子测评", "20");
        DynamicObject anon = task("匿名测评", "2");
        anonContent = content(anon, "满意度", "10");
        tasks.save(new DynamicObject[]{real, anon});
        realTask = real.getLong("id");
        anonTask = anon.getLong("id");
    }

    @Test
    void objectNodeOpensThePersonTrackingListOfTheContent() {
        HRBaseServiceHelper results = HRBaseServiceHelper.create("soeem_evalresultper");
        long mine = save(results, realTask, person);
        // Results for the other content and for the other task must be excluded by the list
        // filter, leaving only mine.
        save(results, realTask, org);
        save(results, anonTask, person);
        FormShowParameter tree = new FormShowParameter();
        tree.setFormId("soeem_evaltrack");
        FormView parent = FormView.open(tree, null);

        ListShowParameter parameter = EvalMenuShowFormHelper.formShowParameterHelper(realTask, person, "1");
        parent.showForm(parameter);

        // showForm registers the opened list under the parameter's page id in the current session,
        // which is how the shown view is found.
        ListView list = (ListView) SessionManager.getCurrent().getView(parameter.getPageId());
        assertEquals("soeem_trackevalobjlist", list.getFormShowParameter().getFormId());
        assertEquals("soeem_trackevalobjper", list.getBillFormId());
        assertEquals(ShowType.InContainer, parameter.getOpenStyle().getShowType());
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("captain", "被测评对象维度");
        expected.put("contentName", "干部测评");
        expected.put("taskId", realTask);
        expected.put("taskName", "年度测评");
        expected.put("contentId", person);
        assertEquals(expected, parameter.getCustomParams());
        DynamicObject[] listed = results.query("id", parameter.getListFilterParameter().getFilter().toArray());
        assertEquals(1, listed.length);
        assertEquals(mine, listed[0].getLong("id"));
    }

    private static long save(HRBaseServiceHelper results, long task, long content) {
        DynamicObject result = results.generateEmptyDynamicObject();
        result.set("evaltask", task);
        result.set("taskcontentid", content);
        results.save(new DynamicObject[]{result});
        return result.getLong("id");
    }

    @Test
    void eachNodeTypePicksItsListAndBillForm() {
        // Each row: task, content, node type, then expected list form, bill form and captain. Type
        // "1" picks the object list with a bill by object type, type "2" the evaluator list with a
        // bill by the task's realorcryptonym, type "3" the result template with an empty captain.
        Object[][] cases = {
            {realTask, org, "1", "soeem_trackevalobjlist", "soeem_trackevalobjorg", "被测评对象维度"},
            {realTask, person, "2", "soeem_evaluatorlist", "soeem_trackevaluatorrea", "评价者维度"},
            {anonTask, anonContent, "2", "soeem_evaluatorlist", "soeem_trackevaluatorano", "评价者维度"},
            {realTask, person, "3", "soeem_evaluresulttemp", "soeem_evalresultper", ""},
            {realTask, org, "3", "soeem_evaluresulttemp", "soeem_evalresultorg", ""},
        };
        for (Object[] c : cases) {
            ListShowParameter parameter = EvalMenuShowFormHelper.formShowParameterHelper((Long) c[0], (Long) c[1], (String) c[2]);
            // Arrays.toString(c) is the failure message, naming the row that broke.
            assertEquals(Arrays.asList(c[3], c[4], c[5], ShowType.InContainer, c[0], c[1]),
                    Arrays.asList(parameter.getFormId(), parameter.getBillFormId(), parameter.getCustomParam("captain"),
                            parameter.getOpenStyle().getShowType(), parameter.getCustomParam("taskId"),
                            parameter.getCustomParam("contentId")), Arrays.toString(c));
        }
        ListShowParameter real = EvalMenuShowFormHelper.formShowParameterHelper(realTask, person, "2");
        // For the real-name task the content's anonmode "1" is not passed on; only the anonymous
        // task below gets it.
        assertEquals(Arrays.asList("3", "10", "2", null), Arrays.asList(real.getCustomParam("evaltaskstatus"),
                real.getCustomParam("specificevaluator"), real.getCustomParam("evalmainbody"), real.getCustomParam("anonmode")));
        ListShowParameter anon = EvalMenuShowFormHelper.formShowParameterHelper(anonTask, anonContent, "2");
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(anon.getCustomParam("evalmainbody"), anon.getCustomParam("anonmode")));
        // An unknown node type yields no form id and an empty captain rather than an exception.
        ListShowParameter other = EvalMenuShowFormHelper.formShowParameterHelper(realTask, person, "9");
        assertNull(other.getFormId());
        assertEquals("", other.getCustomParam("captain"));
    }
}
