/*
 * Tests the indicator-setting popup helper on a chain of three forms: a task form, a content form
 * opened over it, and the popup opened over the content form for one content row. popup builds
 * every popup entry from the row's indicators and from its options grouped by indicator. Tests
 * then edit popup cells and call the sync, batch and reason-required helpers. They check both the
 * popup cells and the indicator and option rows held by the task form. The row, cell, edit,
 * select, closed and changed helpers come from PopupHost.
 */
package kd.sihc.soeem.business.domain.setindicator;

import static kd.sihc.soeem.business.domain.setindicator.PopupHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EvalTaskSetIndicatorHelperTest {

    private FormView task;
    private FormView content;
    private DynamicObject plainRow;
    private DynamicObject templRow;
    private DynamicObject q1;
    private DynamicObject q2;
    private DynamicObject a;
    private DynamicObject b;

    @BeforeEach
    void openTheTaskAndItsContentForm() {
        DataStore.reset();
        HRBaseServiceHelper templates = new HRBaseServiceHelper("soebs_evaltemplate");
        DynamicObject template = templates.generateEmptyDynamicObject();
        // Precision 1 and carry type 20 differ from the defaults 2 and 10 that the no-template
        // test expects.
        template.set("scoreaccuracy", 1);
        template.set("carrytype", "20");
        Object templateId = templates.save(new DynamicObject[]{template})[0];
        task = FormView.open(param("soeem_evaltask"), null);
        DynamicObjectCollection contents = task.getModel().getEntryEntity("contententryentity");
        plainRow = row(contents, "contentname", "without template");
        // Only this row has a template, so only it yields precision 1 and carry type 20.
        templRow = row(contents, "contentname", "with template", "evaltemp", templateId);
        q1 = row(templRow.getDynamicObjectCollection("indicatorsubentry"), "indicatorname", "Q1", "weight", 10);
        q2 = row(templRow.getDynamicObjectCollection("indicatorsubentry"), "indicatorname", "Q2");
        DynamicObjectCollection options = templRow.getDynamicObjectCollection("optsubentry");
        // Both options belong to Q1: A needs a reason and scores 5, B has neither, and Q2 has no
        // options.
        a = row(options, "indicator", q1.getLong("id"), "optname", "A", "isneedresopt", true, "optscore", 5);
        b = row(options, "indicator", q1.getLong("id"), "optname", "B");
        // The content form's parent is the task form, so the popup sits two levels below the task
        // data.
        content = FormView.open(param("soeem_evaltaskcontent"), task);
    }

    private FormView popup(DynamicObject contentRow) {
        FormShowParameter parameter = param("soeem_setindicator");
        // The helpers find the content row through this id.
        parameter.setCustomParam("contententryentityid", contentRow.getLong("id"));
        FormView popup = FormView.open(parameter, content);
        List<DynamicObject> list = list(contentRow.getDynamicObjectCollection("indicatorsubentry"));
        Map<Long, List<DynamicObject>> optionMap = byIndicator(contentRow.getDynamicObjectCollection("optsubentry"));
        // Each builder fills one popup entry from the same indicator list and option map.
        EvalTaskSetIndicatorHelper.createOpenDesignSelectEntryEntity(popup, list, optionMap, false);
        EvalTaskSetIndicatorHelper.createOpenDesignMultipleSelectEntryEntity(popup, list, optionMap, false);
        EvalTaskSetIndicatorHelper.createOpenDesignAnswerEntryEntity(popup, list);
        EvalTaskSetIndicatorHelper.createScoreNumberEntryEntity(popup, list);
        EvalTaskSetIndicatorHelper.createScoreSelectEntryEntity(popup, list, optionMap, false);
        return popup;
    }

    @Test
    void popupOverTheContentFormWritesToTheTaskTwoLevelsUp() {
        FormView popup = popup(templRow);
        // needreasonoption shows the option that needs a reason; score0 and option1 are the first
        // option's score and the second option's name.
        assertEquals("A", cell(popup, "openselectentryentity", 0, "needreasonoption"));
        assertEquals("Q2", cell(popup, "openanswerentryentity", 1, "indicatornameoa"));
        assertEquals(new BigDecimal(5), cell(popup, "scoreselectentryentity", 0, "score0"));
        assertEquals("B", cell(popup, "scoreselectentryentity", 0, "option1"));

        // Writes the new weight onto Q1 in the task form and marks the indicator entry as updated
        // there.
        EvalTaskSetIndicatorHelper.syncIndicatorToParent(popup, "weight", edit(popup, "scorenumberentryentity", 0, "weight", 40));
        assertEquals(new BigDecimal(40), q1.getBigDecimal("weight"));
        assertEquals(Collections.singletonList("indicatorsubentry"), task.getUpdatedKeys());

        // Choosing B as the reason option moves the flag from A to B.
        EvalTaskSetIndicatorHelper.syncOptionToParent(popup, "isneedresopt", edit(popup, "openmultientryentity", 0, "needreasonoptionom", "B"));
        assertFalse(a.getBoolean("isneedresopt"));
        assertTrue(b.getBoolean("isneedresopt"));

        // Only the option behind the edited score column, score1 for B, gets the new score.
        EvalTaskSetIndicatorHelper.syncOptionScoreToParent(popup, "optscore", edit(popup, "scoreselectentryentity", 0, "score1", 8), "score1");
        assertEquals(new BigDecimal(8), b.getBigDecimal("optscore"));
        assertEquals(new BigDecimal(5), a.getBigDecimal("optscore"));
        assertTrue(task.getUpdatedKeys().contains("optsubentry"));

        // Batch settings apply only to the selected rows, so row 0 keeps false.
        select(popup, "scoreselectentryentity", 1);
        EvalTaskSetIndicatorHelper.batchSettingScoreSelect(popup, closed("isrequiredss", "1", "pclayoutss", "20"), "scoreselectentryentity");
        assertEquals(Boolean.TRUE, cell(popup, "scoreselectentryentity", 1, "isrequiredss"));
        assertEquals("20", cell(popup, "scoreselectentryentity", 1, "pclayoutss"));
        assertEquals(Boolean.FALSE, cell(popup, "scoreselectentryentity", 0, "isrequiredss"));

        assertEquals(1, EvalTaskSetIndicatorHelper.getAccuracy(popup));
        assertEquals("20", EvalTaskSetIndicatorHelper.getCarryType(popup));
    }

    @Test
    void reasonRequiredLocksAndBatchFlags() {
        FormView popup = popup(templRow);
        // Reason-required is editable only for an indicator with a reason option, Q1 but not Q2;
        // the score-number row starts locked.
        assertTrue(popup.isEnable("isresrequired", 0));
        assertFalse(popup.isEnable("isresrequired", 1));
        assertFalse(popup.isEnable("isresrequiredoa", 1));
        assertFalse(popup.isEnable("isresrequiredss", 1));
        assertFalse(popup.isEnable("isresrequiredsn", 0));

        // Setting a score threshold unlocks reason-required on that score-number row.
        EvalTaskSetIndicatorHelper.setNumberReasonRequired(popup, "needresscorebelow", edit(popup, "scorenumberentryentity", 0, "needresscorebelow", 60));
        assertTrue(popup.isEnable("isresrequiredsn", 0));
        select(popup, "scorenumberentryentity", 0, 1);
        // Row 1 gets required but not reason-required, as its reason cell is still locked.
        EvalTaskSetIndicatorHelper.batchSettingScoreNumber(popup, closed("isrequiredsn", "1", "isresrequiredsn", "1"), "scorenumberentryentity");
        assertEquals(Boolean.TRUE, cell(popup, "scorenumberentryentity", 1, "isrequiredsn"));
        assertEquals(Boolean.TRUE, cell(popup, "scorenumberentryentity", 0, "isresrequiredsn"));
        assertEquals(Boolean.FALSE, cell(popup, "scorenumberentryentity", 1, "isresrequiredsn"));

        select(popup, "openmultientryentity", 0, 1);
        EvalTaskSetIndicatorHelper.batchSettingOpenMultiSelect(popup, closed("isrequired", "1", "isresrequired", "1"), "openmultientryentity");
        // Each changed row syncs its reason flag to its indicator: true for Q1, false for Q2.
        EvalTaskSetIndicatorHelper.syncIndicatorToParent(popup, "isresrequired", changed(popup, "openmultientryentity", 0, "isresrequiredoa"));
        EvalTaskSetIndicatorHelper.syncIndicatorToParent(popup, "isresrequired", changed(popup, "openmultientryentity", 1, "isresrequiredoa"));
        assertEquals(Boolean.TRUE, cell(popup, "openmultientryentity", 0, "isrequiredom"));
        assertEquals(Boolean.TRUE, cell(popup, "openmultientryentity", 0, "isresrequiredoa"));
        assertEquals(Boolean.FALSE, cell(popup, "openmultientryentity", 1, "isresrequiredoa"));
        assertFalse(popup.isEnable("isresrequiredoa", 1));
        assertTrue(q1.getBoolean("isresrequired"));
        assertFalse(q2.getBoolean("isresrequired"));
        select(popup, "openanswerentryentity", 0);
        // Value 2 clears required.
        EvalTaskSetIndicatorHelper.batchSettingOpenAnswer(popup, closed("isrequired", "2"), "openanswerentryentity");
        assertEquals(Boolean.FALSE, cell(popup, "openanswerentryentity", 0, "isrequiredoa"));

        // Locks and clears reason-required on row 0 of the score-select entry.
        EvalTaskSetIndicatorHelper.setReasonRequired("选择", popup, 0, "isresrequiredss");
        assertFalse(popup.isEnable("isresrequiredss", 0));
        assertEquals(Boolean.FALSE, cell(popup, "scoreselectentryentity", 0, "isresrequiredss"));
    }

    @Test
    void accuracyAndCarryTypeDefaultWhenTheContentHasNoTemplateOrIsNotFound() {
        // A row without a template gives the defaults 2 and 10.
        FormView plain = popup(plainRow);
        assertEquals(2, EvalTaskSetIndicatorHelper.getAccuracy(plain));
        assertEquals("10", EvalTaskSetIndicatorHelper.getCarryType(plain));

        // Opened straight over the task instead of the content form, the row with the template is
        // not found, so the defaults come back too.
        FormView overTask = FormView.open(param("soeem_setindicator"), task);
        overTask.getFormShowParameter().setCustomParam("contententryentityid", templRow.getLong("id"));
        assertEquals(2, EvalTaskSetIndicatorHelper.getAccuracy(overTask));
        assertEquals("10", EvalTaskSetIndicatorHelper.getCarryType(overTask));
    }
}
