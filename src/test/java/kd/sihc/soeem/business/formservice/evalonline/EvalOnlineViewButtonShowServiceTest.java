/*
 * Tests that EvalOnlineViewButtonShowService shows, hides and disables the panels and action
 * buttons of a main evaluation page according to the task's settings and the current selection.
 * Each test builds the page with mainPage, then selects a row in a card entry or changes concombo.
 * It then calls setButtonChange, or setButtonChange4InitViewImitate, and checks visibility,
 * enablement and the 1-based position held in curnum.
 */
package kd.sihc.soeem.business.formservice.evalonline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EvalOnlineViewButtonShowServiceTest {

    /**
     * Keys of all eight action buttons; the imitate test checks each one is disabled.
     */
    private static final String[] ACTIONS = {"savebutton", "absbutton", "submitbutton", "annoabsbutton", "prebutton",
            "nextbutton", "nextconbutton", "suballbutton"};

    private final EvalOnlineViewButtonShowService service = new EvalOnlineViewButtonShowService();

    @BeforeEach
    void reset() {
        // Clears saved records before each test, so a task saved by an earlier test cannot be
        // found by a later one.
        DataStore.reset();
    }

    /** The main page as its plug-in leaves it: the task, two contents of persons with the given statuses. */
    private static FormView mainPage(String responseMode, String allow, Object imitate, String... statuses) {
        // The task is saved before the page opens so that its generated id can go into evaltask;
        // save returns one id per array element, so [0] belongs to this task.
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("soeem_evaltask");
        DynamicObject task = taskHelper.generateEmptyDynamicObject();
        task.set("responsemode", responseMode);
        task.set("realorcryptonym", "1");
        task.set("allow", allow);
        Object taskId = taskHelper.save(new DynamicObject[]{task})[0];
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soeem_evalonlinepc");
        // The imitate test passes "1" here to open the page in imitate mode; the other tests pass
        // null.
        parameter.setCustomParam("imitate", imitate);
        FormView main = FormView.open(parameter, null);
        main.getModel().setValue("evaltask", taskId);
        for (long contentId : new long[]{81L, 82L}) {
            DynamicObject content = main.getModel().getEntryEntity("contententryentity").addNew();
            content.set("contentid", contentId);
            content.set("evaledobjtype", "10");
            content.set("specificevaluator", "10");
            // Each status adds one object row, so ("C", "B") gives two objects, the first with
            // status C and the second with status B.
            for (String status : statuses) {
                content.getDynamicObjectCollection("objsubentryentity").addNew().set("evalstatus", status);
            }
            // The cached indicator count per content is the number of statuses, e.g. 3 in the
            // one-for-many test, where index 2 is therefore the last indicator row.
            main.getPageCache().put("Indicator_Num_" + contentId, String.valueOf(statuses.length));
        }
        // Content 81 becomes current; the navigation test later switches to 82, the last of the
        // two contents.
        main.getModel().setValue("concombo", "81");
        return main;
    }

    private static void select(FormView main, String card, int row) {
        main.<CardEntry>getControl(card).selectRows(row);
    }

    @Test
    void oneByOneShowsTheSinglePanelWhileTheObjectWaits() {
        // Response mode "1" with allow "1": row 1 holds the status B object, so the single panel
        // and its buttons must show and curnum must be 2; row 0 holds the status C object and
        // hides them.
        FormView main = mainPage("1", "1", null, "C", "B");
        select(main, "perinfoentity", 1);
        service.setButtonChange(main);
        assertTrue(main.isVisible("sinflex") && main.isVisible("savebutton") && main.isVisible("submitbutton"));
        assertTrue(main.isVisible("absbutton") && main.isVisible("annoabsbutton"));
        assertFalse(main.isVisible("mulflex") || main.isVisible("suballbutton"));
        assertEquals(2, main.getModel().getValue("curnum"));

        select(main, "perinfoentity", 0);
        service.setButtonChange(main);
        assertFalse(main.isVisible("sinflex") || main.isVisible("savebutton") || main.isVisible("absbutton"));
        assertEquals(1, main.getModel().getValue("curnum"));
    }

    @Test
    void oneForManyNavigatesIndicatorsAndContents() {
        // Response mode "2" with allow "0" and three indicators: with nothing selected the first
        // indicator is current, so only "next" shows and "previous" and "next content" stay
        // hidden.
        FormView main = mainPage("2", "0", null, "B", "B", "C");
        main.getPageCache().put("header_status", "B");
        service.setButtonChange(main);
        assertTrue(main.isVisible("mulflex") && main.isVisible("suballbutton") && main.isVisible("nextbutton"));
        assertFalse(main.isVisible("sinflex") || main.isVisible("prebutton") || main.isVisible("nextconbutton"));
        assertFalse(main.isVisible("absbutton"));

        // Row 2 is the last of the three indicators, so "next" gives way to "next content", and
        // curnum reports the 1-based position 3.
        select(main, "indinfoentity", 2);
        service.setButtonChange(main);
        assertTrue(main.isVisible("prebutton") && main.isVisible("nextconbutton"));
        assertFalse(main.isVisible("nextbutton"));
        assertEquals(3, main.getModel().getValue("curnum"));

        // the last indicator of the last content: nowhere further to go
        main.getModel().setValue("concombo", "82");
        // On content 82, the last one, "next content" also disappears and only "previous" is left.
        service.setButtonChange(main);
        assertTrue(main.isVisible("prebutton"));
        assertFalse(main.isVisible("nextbutton") || main.isVisible("nextconbutton"));
    }

    @Test
    void imitateDisablesEveryActionAndUnknownContentHidesBothPanels() {
        FormView main = mainPage("1", "1", "1", "B");
        service.setButtonChange(main);
        for (String button : ACTIONS) {
            assertFalse(main.isEnable(button), button);
        }
        // concombo "99" names no content on the page, so both panels are hidden and submit is
        // disabled.
        FormView plain = mainPage("1", "1", null, "B");
        plain.getModel().setValue("concombo", "99");
        service.setButtonChange4InitViewImitate(plain);
        assertFalse(plain.isVisible("sinflex") || plain.isVisible("mulflex") || plain.isEnable("submitbutton"));
    }
}
