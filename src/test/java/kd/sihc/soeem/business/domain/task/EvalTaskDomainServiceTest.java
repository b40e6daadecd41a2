/*
 * Checks EvalTaskDomainService.checkFunctionAndDataRight for the urge item on the task named by a
 * tracking form's taskId parameter. Permission items, apps, org grants and data rules are saved
 * into a reset data store, so each case picks which check fails: the function grant, the view
 * grant for the task's org, or a data rule. A failure returns false, cancels the operation event
 * when one is passed, and adds one error notification to the view. USER, VIEW and save are also
 * used by EvalMenuDomainServiceImplTest.
 */
package kd.sihc.soeem.business.domain.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EvalTaskDomainServiceTest {

    /**
     * Set as the current user before each case and written into every grant and data rule.
     */
    static final long USER = 7L;
    static final String VIEW = "47150e89000000ac";
    private final EvalTaskDomainService service = new EvalTaskDomainService();
    private long task;
    private long org;

    /**
     * Builds an empty object of the entity, sets alternating name/value pairs, saves it and
     * returns the generated id; passing an existing "id" saves over that object, as the data-rule
     * rewrite below does.
     */
    static long save(String entity, Object... values) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entity);
        DynamicObject object = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        helper.save(new DynamicObject[]{object});
        return object.getLong("id");
    }

    /**
     * Saves one perm_grant row for USER; org may be null.
     */
    static void grant(String app, String entity, String item, Long org) {
        save("perm_grant", "user", USER, "app", app, "entity", entity, "permitem", item, "org", org);
    }

    @BeforeEach
    void seed() {
        DataStore.reset();
        RequestContext.get().setCurrUserId(USER);
        // The permission items are saved with names, which the refusal messages quote.
        save("perm_permitem", "number", EvalTaskDomainService.URGE_PERM_ID, "name", "催办");
        save("perm_permitem", "number", VIEW, "name", "查看");
        org = save("bos_org", "name", "华东公司");
        task = save("soeem_evaltask", "name", "年度测评", "org", org);
    }

    private String app(String number) {
        return String.valueOf(save("bos_app", "number", number));
    }

    /**
     * The task under check comes from the taskId custom parameter; parent and checkRightAppId
     * decide which form and app the permission is checked against.
     */
    private FormView trackingList(String checkRightAppId, FormView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soeem_trackevaluatorrea");
        parameter.setCheckRightAppId(checkRightAppId);
        parameter.setCustomParam("taskId", task);
        return FormView.open(parameter, parent);
    }

    @Test
    void urgeWithoutFunctionPermissionIsCancelledAndNotified() {
        app("soeem");
        FormView view = trackingList(null, null);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(view);

        // No grant at all: the function check fails first, naming the entity and the urge item.
        assertFalse(service.checkFunctionAndDataRight(view, EvalTaskDomainService.URGE_PERM_ID, args));
        assertTrue(args.isCancel());
        assertEquals(Collections.singletonList("无“测评任务”的“催办”权限，请联系管理员。"), view.getErrorNotifications());
    }

    @Test
    void taskOfAnOrgOutsideTheGrantIsRefused() {
        String soeem = app("soeem");
        // The urge grant has no org and does not stop the check; it fails on the view item, whose
        // grant covers another org, and the message names the task's own org.
        grant(soeem, "soeem_evaltask", EvalTaskDomainService.URGE_PERM_ID, null);
        grant(soeem, "soeem_evaltask", VIEW, save("bos_org", "name", "华南公司"));
        FormView view = trackingList("soeem", null);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(view);

        assertFalse(service.checkFunctionAndDataRight(view, EvalTaskDomainService.URGE_PERM_ID, args));
        assertTrue(args.isCancel());
        assertEquals(Collections.singletonList("在组织“华东公司”下无“测评任务”的“查看”权限，请联系管理员。"),
                view.getErrorNotifications());
    }

    @Test
    void dataRuleDecidesForSoeemAfterFunctionAndOrg() {
        String soeem = app("soeem");
        grant(soeem, "soeem_evaltask", EvalTaskDomainService.URGE_PERM_ID, org);
        grant(soeem, "soeem_evaltask", VIEW, org);
        long rule = save("perm_datarule", "user", USER, "app", soeem, "entity", "soeem_evaltask", "permitem", VIEW,
                "property", "name", "cp", "=", "value", "其他测评");
        FormView view = trackingList(null, null);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(view);

        // The name rule does not match the task's name, so both overloads refuse with the
        // view-item message even though function and org grants pass; each refusal adds one
        // notification, giving two.
        assertFalse(service.checkFunctionAndDataRight(view, EvalTaskDomainService.URGE_PERM_ID, args));
        assertTrue(args.isCancel());
        assertFalse(service.checkFunctionAndDataRight(view, EvalTaskDomainService.URGE_PERM_ID));
        String refused = "无“测评任务”的“查看”权限，请联系管理员。";
        assertEquals(java.util.Arrays.asList(refused, refused), view.getErrorNotifications());

        // Same rule id, now on org equal to the task's org, so a fresh view passes both overloads
        // without cancelling or notifying.
        save("perm_datarule", "id", rule, "user", USER, "app", soeem, "entity", "soeem_evaltask", "permitem", VIEW,
                "property", "org", "cp", "=", "value", String.valueOf(org));
        FormView passing = trackingList(null, null);
        BeforeDoOperationEventArgs passed = new BeforeDoOperationEventArgs(passing);
        assertTrue(service.checkFunctionAndDataRight(passing, EvalTaskDomainService.URGE_PERM_ID, passed));
        assertTrue(service.checkFunctionAndDataRight(passing, EvalTaskDomainService.URGE_PERM_ID));
        assertFalse(passed.isCancel());
        assertTrue(passing.getErrorNotifications().isEmpty());
    }

    @Test
    void soecadmUnderTheTrackingListChecksThatFormAndNoDataRule() {
        String cadm = app("soecadm");
        FormShowParameter tracking = new FormShowParameter();
        tracking.setFormId("soecadm_evaltracklist");
        FormView parent = FormView.open(tracking, null);
        // Under the soecadm tracking parent with check-right app soecadm, the check uses that
        // parent form, so the refusal names a different entity than in the soeem cases.
        FormView view = trackingList("soecadm", parent);

        assertFalse(service.checkFunctionAndDataRight(view, EvalTaskDomainService.URGE_PERM_ID));
        assertEquals(Collections.singletonList("无“测评跟踪”的“催办”权限，请联系管理员。"), view.getErrorNotifications());

        grant(cadm, "soecadm_evaltracklist", EvalTaskDomainService.URGE_PERM_ID, org);
        grant(cadm, "soecadm_evaltracklist", VIEW, org);
        // This rule would not match the task, yet the check passes after the grants, so no data
        // rule is applied in this case.
        save("perm_datarule", "user", USER, "app", cadm, "entity", "soecadm_evaltracklist", "permitem", VIEW,
                "property", "name", "cp", "=", "value", "其他测评");
        assertTrue(service.checkFunctionAndDataRight(view, EvalTaskDomainService.URGE_PERM_ID,
                new BeforeDoOperationEventArgs(view)));
    }
}
