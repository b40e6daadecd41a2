/*
 * Checks which evaluation tasks IEvalMenuDomainService.queryOriginalCollection returns, reduced to
 * id and status pairs in returned order. Each case resets the data store, sets the current user
 * and saves two orgs and five bes_evaltask rows that differ in status, evalcat and org; a caller
 * filter and an app-bound data rule then narrow the result.
 */
package kd.sihc.soeem.business.domain.task;

import static kd.sihc.soeem.business.domain.task.EvalTaskDomainServiceTest.USER;
import static kd.sihc.soeem.business.domain.task.EvalTaskDomainServiceTest.VIEW;
import static kd.sihc.soeem.business.domain.task.EvalTaskDomainServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.sihc.soeem.business.domain.servicehelper.SoeemServiceFactory;

class EvalMenuDomainServiceImplTest {

    private long east;
    private long started;
    private long done;
    private FormView menu;

    @BeforeEach
    void seed() {
        DataStore.reset();
        RequestContext.get().setCurrUserId(USER);
        save("bos_app", "number", "soeem");
        east = save("bos_org", "name", "华东公司");
        long south = save("bos_org", "name", "华南公司");
        started = save("bes_evaltask", "evaltaskstatus", "1", "evalcat", "sihc", "org", east);
        done = save("bes_evaltask", "evaltaskstatus", "4", "evalcat", "sihc", "org", south);
        save("bes_evaltask", "evaltaskstatus", "0", "evalcat", "sihc", "org", east);
        save("bes_evaltask", "evalcat", "sihc", "org", east);
        save("bes_evaltask", "evaltaskstatus", "1", "evalcat", "hr", "org", east);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soeem_evaltask");
        menu = FormView.open(parameter, null);
    }

    /**
     * Fetches the service through SoeemServiceFactory each call and passes the menu form, whose
     * app id decides which data rules apply.
     */
    private List<List<Object>> rows(QFilter filter) {
        List<List<Object>> rows = new ArrayList<>();
        IEvalMenuDomainService service = SoeemServiceFactory.getService(IEvalMenuDomainService.class);
        for (DynamicObject row : service.queryOriginalCollection(filter, menu)) {
            rows.add(Arrays.asList(row.getLong("id"), row.getString("evaltaskstatus")));
        }
        return rows;
    }

    @Test
    void menuListsTheSihcTasksThatAreNotSystemGenerated() {
        assertEquals(Arrays.asList(Arrays.asList(started, "1"), Arrays.asList(done, "4")), rows(null));
    }

    @Test
    void dataRuleAndCallerFilterNarrowTheRows() {
        // The rule belongs to the soecadm app and keeps org equal to east; with the menu's app id
        // set to soecadm only the east task remains, and adding the status "4" filter leaves
        // nothing.
        save("perm_datarule", "user", USER, "app", save("bos_app", "number", "soecadm"), "entity", "soeem_evaltask",
                "permitem", VIEW, "property", "org", "cp", "=", "value", String.valueOf(east));
        menu.getFormShowParameter().setAppId("soecadm");
        assertEquals(Arrays.asList(Arrays.asList(started, "1")), rows(null));
        assertEquals(new ArrayList<>(), rows(new QFilter("evaltaskstatus", "=", "4")));

        // Without an app id the soecadm rule no longer applies, so the status filter alone returns
        // done.
        menu.getFormShowParameter().setAppId(null);
        assertEquals(Arrays.asList(Arrays.asList(done, "4")), rows(new QFilter("evaltaskstatus", "=", "4")));
    }
}
