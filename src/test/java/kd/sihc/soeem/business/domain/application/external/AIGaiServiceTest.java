/*
 * Tests AIGaiService against result lists opened from the evaluation track form. Before each test
 * the data store is reset and GaiService's call log is cleared. Each test then gets one task with
 * a person content (object type "10", indicator type "2") and an org content (object type "20"),
 * plus an opened soeem_evaltrack form that acts as the lists' parent. resultList opens a content's
 * result list through EvalMenuShowFormHelper, and result saves a result row that points at an
 * object entry id. One test checks the modal from showAssistantData; the other checks the side-bar
 * calls and the JSON that showAssistant stores on the parent form.
 */
package kd.sihc.soeem.business.domain.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.ai.standin.GaiService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListSelectedRow;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soeem.business.domain.track.menu.EvalMenuShowFormHelper;

class AIGaiServiceTest {

    /**
     * These ids are set in seed and read by every test: the task, its person content and its org
     * content.
     */
    private long task;
    private long person;
    private long org;
    private FormView tree;

    @BeforeEach
    void seed() {
        // Without the reset and the cleared log, records and recorded calls from earlier tests
        // would shift ids and make calls.get(0) point at a stale call.
        DataStore.reset();
        GaiService.getCalls().clear();
        HRBaseServiceHelper tasks = HRBaseServiceHelper.create("soeem_evaltask");
        DynamicObject evalTask = tasks.generateEmptyDynamicObject();
        DynamicObject personContent = evalTask.getDynamicObjectCollection("contententryentity").addNew();
        personContent.set("evaledobjtype", "10");
        personContent.set("indicatorevaltype", "2");
        DynamicObject orgContent = evalTask.getDynamicObjectCollection("contententryentity").addNew();
        orgContent.set("evaledobjtype", "20");
        // Saving assigns ids to the task and both content rows, and those ids are read right
        // after.
        tasks.save(new DynamicObject[]{evalTask});
        task = evalTask.getLong("id");
        person = personContent.getLong("id");
        org = orgContent.getLong("id");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soeem_evaltrack");
        tree = FormView.open(parameter, null);
    }

    private ListView resultList(long content) {
        // showForm gives no handle back, so the opened list is fetched from the current session by
        // the parameter's page id.
        ListShowParameter parameter = EvalMenuShowFormHelper.formShowParameterHelper(task, content, "3");
        tree.showForm(parameter);
        return (ListView) SessionManager.getCurrent().getView(parameter.getPageId());
    }

    /**
     * The entity and field are parameters because person results link through objinfoperentryid
     * and org results through objinfoorgentryid.
     */
    private static long result(String entity, String field, long objectEntryId) {
        HRBaseServiceHelper results = HRBaseServiceHelper.create(entity);
        DynamicObject result = results.generateEmptyDynamicObject();
        result.set(field, objectEntryId);
        results.save(new DynamicObject[]{result});
        return result.getLong("id");
    }

    @Test
    void resultDetailOpensTheModalWithTaskContentAndIndicatorType() {
        ListView list = resultList(person);

        AIGaiService.getInstance().showAssistantData(list);

        FormShowParameter shown = list.getShownForms().get(0);
        // The modal has to carry the task, the person content and that content's indicator type
        // "2" as custom params.
        assertEquals(Arrays.asList("soeem_aianalysisdata", ShowType.Modal, "结果详情-测评智能分析AI输入数据", task, person, "2"),
                Arrays.asList(shown.getFormId(), shown.getOpenStyle().getShowType(), shown.getCaption(),
                        shown.getCustomParam("evalTaskId"), shown.getCustomParam("evalContentId"),
                        shown.getCustomParam("indicatorevaltype")));
        // The modal's parent must be the list that asked for it.
        assertSame(list, ((FormView) SessionManager.getCurrent().getView(shown.getPageId())).getParentView());
    }

    @Test
    void assistantOpensTheSideBarAndStoresTheSelectedObjectsOnTheParent() {
        // Result 501 is saved but never selected, so the expected list ["502"] shows that only the
        // selected rows' object entry ids are sent.
        result("soeem_evalresultper", "objinfoperentryid", 501L);
        long chosen = result("soeem_evalresultper", "objinfoperentryid", 502L);
        long orgResult = result("soeem_evalresultorg", "objinfoorgentryid", 601L);
        // Each case gives the content id, the result row to select, the expected evaledobjtype,
        // and the expected id list as JSON text.
        Object[][] cases = {{person, chosen, "10", "[\"502\"]"}, {org, orgResult, "20", "[\"601\"]"}};
        for (Object[] c : cases) {
            // The log is cleared for each case so that indexes 0 and 1 are this case's init and
            // select calls.
            GaiService.getCalls().clear();
            ListView list = resultList((Long) c[0]);
            list.getSelectedRows().add(new ListSelectedRow(c[1]));

            AIGaiService.getInstance().showAssistant(list);

            // Both side-bar calls must target the track form's page, not the list's page.
            String page = tree.getPageId();
            List<List<Object>> calls = GaiService.getCalls();
            assertEquals(Arrays.asList("sideBarInit", page), calls.get(0).subList(0, 2));
            JSONObject side = JSON.parseObject((String) calls.get(0).get(2));
            assertEquals(Arrays.asList(true, true, 2197848156392138752L),
                    Arrays.asList(side.get("switchSide"), side.get("lockSide"), side.get("selectedProcessId")));
            // The select call must name the same process id that the init config carries as
            // selectedProcessId.
            assertEquals(Arrays.asList("selectProcessInSideBar", 2197848156392138752L, page, null), calls.get(1));
            // The config is stored on the track form's show parameter as JSON, with the task and
            // content ids as strings.
            JSONObject config = JSON.parseObject((String) tree.getFormShowParameter().getCustomParam("aiGaiSoeemJson"));
            assertEquals(Arrays.asList(String.valueOf(task), String.valueOf(c[0]), c[2], c[3]),
                    Arrays.asList(config.get("evalTaskId"), config.get("evalContentId"), config.get("evaledobjtype"),
                            config.get("evalObjIdList")));
        }
    }
}
