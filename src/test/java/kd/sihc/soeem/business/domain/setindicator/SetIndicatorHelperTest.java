/*
 * Checks SetIndicatorHelper against a popup opened over a question-bank form. The popup's grids
 * are filled from the bank's indicator and option rows; then cell edits, batch-dialog results and
 * reason texts go through the helper, and the resulting popup cells, cell enablement and bank rows
 * are compared. Each case starts from the same fresh state with indicators Q1, Q2, Q3 in that
 * order and all three options under Q1. PopupHost turns each user action into the argument the
 * helper takes: a ChangeData for an edit, selected grid rows, and a ClosedCallBackEvent for a
 * batch dialog.
 */
package kd.sihc.soeem.business.domain.setindicator;

import static kd.sihc.soeem.business.domain.setindicator.PopupHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;

class SetIndicatorHelperTest {

    /**
     * Parent of the popup; the sync helpers write into its entry rows, and its getUpdatedKeys
     * records which entries they touched.
     */
    private FormView bank;
    private FormView popup;
    private DynamicObject q1;
    private DynamicObject q2;
    private DynamicObject q3;
    private DynamicObject a;
    private DynamicObject b;
    private DynamicObject c;
    /**
     * Indicator rows in entry order; every grid gets one row per entry of this list, so popup row
     * i stands for list.get(i).
     */
    private List<DynamicObject> list;
    /**
     * Option rows grouped by indicator id in option order: Q1 maps to A, B, C, and Q2 and Q3 have
     * no key at all.
     */
    private Map<Long, List<DynamicObject>> optionMap;

    @BeforeEach
    void openPopupOverTheQuestionBank() {
        bank = FormView.open(param("soeem_questionbank"), null);
        DynamicObjectCollection indicators = bank.getModel().getEntryEntity("indicatorentryentity");
        DynamicObjectCollection options = bank.getModel().getEntryEntity("optentryentity");
        // Only Q1 gets a score threshold (60) and options; A and C are marked isneedresopt and C
        // has no score, so Q2 and Q3 have neither reason options nor a threshold, which is what
        // locks their reason cells below.
        q1 = row(indicators, "indicatorname", "Q1", "isrequired", true, "pclayout", "10", "needresscorebelow", 60);
        q2 = row(indicators, "indicatorname", "Q2", "isresrequired", true);
        q3 = row(indicators, "indicatorname", "Q3");
        a = row(options, "indicator", q1.getLong("id"), "optname", "A", "isneedresopt", true, "optscore", 5);
        b = row(options, "indicator", q1.getLong("id"), "optname", "B", "optscore", 3);
        c = row(options, "indicator", q1.getLong("id"), "optname", "C", "isneedresopt", true);
        popup = FormView.open(param("soeem_setindicator"), bank);
        list = list(indicators);
        optionMap = byIndicator(options);
        SetIndicatorHelper.createOpenDesignSelectEntryEntity(popup, list, optionMap, true);
        SetIndicatorHelper.createOpenDesignMultipleSelectEntryEntity(popup, list, optionMap, true);
        SetIndicatorHelper.createOpenDesignAnswerEntryEntity(popup, list);
        SetIndicatorHelper.createScoreNumberEntryEntity(popup, list);
        SetIndicatorHelper.createScoreSelectEntryEntity(popup, list, optionMap, true);
    }

    @Test
    void fillsTheGridsCopiesEditsToTheBankAndAppliesABatch() {
        assertEquals("Q1", cell(popup, "openselectentryentity", 0, "indicatorname"));
        // The names of Q1's options marked isneedresopt, joined with ';' in option order; Q2 has
        // no options, so its multi-select cell stays null.
        assertEquals("A;C", cell(popup, "openselectentryentity", 0, "needreasonoption"));
        assertNull(cell(popup, "openmultientryentity", 1, "needreasonoptionom"));
        assertEquals("Q2", cell(popup, "openanswerentryentity", 1, "indicatornameoa"));
        assertEquals(new BigDecimal(60), cell(popup, "scorenumberentryentity", 0, "needresscorebelow"));
        // Option and score columns are numbered from 0 by option position (option0 A, option1 B,
        // option2 C), so score1 holds B's 3 and score2 stays null because C has no score.
        assertEquals("C", cell(popup, "scoreselectentryentity", 0, "option2"));
        assertEquals(new BigDecimal(3), cell(popup, "scoreselectentryentity", 0, "score1"));
        assertNull(cell(popup, "scoreselectentryentity", 0, "score2"));

        // Row 1 of the multi-select grid is Q2, so Q2's isrequired becomes true and only the
        // indicator entry is marked updated.
        SetIndicatorHelper.syncIndicatorToParent(popup, "isrequired", edit(popup, "openmultientryentity", 1, "isrequiredom", true));
        assertTrue(q2.getBoolean("isrequired"));
        assertEquals(Collections.singletonList("indicatorentryentity"), bank.getUpdatedKeys());

        bank.getUpdatedKeys().clear();
        // Ticking reason-required on Q1's row sets isresrequiredopt on A and C, the options marked
        // as needing a reason, and leaves B false.
        SetIndicatorHelper.syncOptionIsRequiredToParent(popup, "isresrequiredopt", edit(popup, "openselectentryentity", 0, "isresrequired", true));
        assertEquals("true false true", flags("isresrequiredopt"));
        assertEquals(Collections.singletonList("optentryentity"), bank.getUpdatedKeys());

        // The reason-option text is read as option names: "B" sets B's flag and clears A's and
        // C's.
        SetIndicatorHelper.syncOptionToParent(popup, "isneedresopt", edit(popup, "openselectentryentity", 0, "needreasonoption", "B"));
        assertEquals("false true false", flags("isneedresopt"));

        // Column score1 maps to Q1's second option, so only B's optscore becomes 7.
        SetIndicatorHelper.syncOptionScoreToParent(popup, "optscore", edit(popup, "scoreselectentryentity", 0, "score1", 7), "score1");
        assertEquals(new BigDecimal(7), b.getBigDecimal("optscore"));
        assertEquals(new BigDecimal(5), a.getBigDecimal("optscore"));

        select(popup, "openselectentryentity", 0);
        // In batch values "2" means false; only selected row 0 changes, so row 1 keeps a null
        // layout.
        SetIndicatorHelper.batchSettingOpenSelect(popup, closed("isrequired", "2", "pclayout", "20", "isresrequired", "2"), "openselectentryentity");
        assertEquals(Boolean.FALSE, cell(popup, "openselectentryentity", 0, "isrequired"));
        assertEquals("20", cell(popup, "openselectentryentity", 0, "pclayout"));
        assertEquals(Boolean.FALSE, cell(popup, "openselectentryentity", 0, "isresrequired"));
        assertNull(cell(popup, "openselectentryentity", 1, "pclayout"));
    }

    @Test
    void reasonRequiredIsLockedWithoutReasonOptionsAndUnlockedByAThreshold() {
        // A reason-required cell is enabled where the indicator has an option needing a reason
        // (select grids) or a score threshold (number grid): Q1's row 0 is open, Q2's row 1 is
        // locked, though it still shows Q2's own true value.
        assertTrue(popup.isEnable("isresrequired", 0));
        assertFalse(popup.isEnable("isresrequired", 1));
        assertFalse(popup.isEnable("isresrequiredoa", 1));
        assertFalse(popup.isEnable("isresrequiredss", 1));
        assertTrue(popup.isEnable("isresrequiredsn", 0));
        assertFalse(popup.isEnable("isresrequiredsn", 1));
        assertEquals(Boolean.TRUE, cell(popup, "openselectentryentity", 1, "isresrequired"));

        // A threshold of zero counts as set and unlocks row 1; setting it back to null locks the
        // cell and resets its flag to false.
        SetIndicatorHelper.setNumberReasonRequired(popup, "needresscorehigh", edit(popup, "scorenumberentryentity", 1, "needresscorehigh", BigDecimal.ZERO));
        assertTrue(popup.isEnable("isresrequiredsn", 1));
        SetIndicatorHelper.setNumberReasonRequired(popup, "needresscorehigh", edit(popup, "scorenumberentryentity", 1, "needresscorehigh", null));
        assertFalse(popup.isEnable("isresrequiredsn", 1));
        assertEquals(Boolean.FALSE, cell(popup, "scorenumberentryentity", 1, "isresrequiredsn"));

        select(popup, "scorenumberentryentity", 1);
        // The batch sets a below-threshold of 50 along with flag "1", so row 1 is unlocked and the
        // flag is stored true; the int 100 is read back as BigDecimal 100.
        SetIndicatorHelper.batchSettingScoreNumber(popup, closed("isresrequiredsn", "1", "needresscorebelow", new BigDecimal(50), "maximum", 100), "scorenumberentryentity");
        assertTrue(popup.isEnable("isresrequiredsn", 1));
        assertEquals(Boolean.TRUE, cell(popup, "scorenumberentryentity", 1, "isresrequiredsn"));
        assertEquals(new BigDecimal(100), cell(popup, "scorenumberentryentity", 1, "maximum"));

        // A text that is not one of Q1's option names locks and clears the cell; "A", an option
        // marked as needing a reason, unlocks it again.
        SetIndicatorHelper.setReasonRequired("选择", popup, 0, "isresrequired");
        assertFalse(popup.isEnable("isresrequired", 0));
        assertEquals(Boolean.FALSE, cell(popup, "openselectentryentity", 0, "isresrequired"));
        SetIndicatorHelper.setReasonRequired("A", popup, 0, "isresrequired");
        assertTrue(popup.isEnable("isresrequired", 0));
    }

    @Test
    void batchFlagsOneIsTrueTwoIsFalseAnyOtherIsIgnored() {
        select(popup, "openanswerentryentity", 0, 1);
        // "1" sets true on each selected row; the later "0" is neither "1" nor "2", so the value
        // stays true.
        SetIndicatorHelper.batchSettingOpenAnswer(popup, closed("isrequired", "1"), "openanswerentryentity");
        assertEquals(Boolean.TRUE, cell(popup, "openanswerentryentity", 1, "isrequiredoa"));
        SetIndicatorHelper.batchSettingOpenAnswer(popup, closed("isrequired", "0"), "openanswerentryentity");
        assertEquals(Boolean.TRUE, cell(popup, "openanswerentryentity", 1, "isrequiredoa"));

        // Filled again out of view status, Q3 (no reason option) first and Q1 last: each row is locked by its own indicator.
        Collections.reverse(list);
        SetIndicatorHelper.createOpenDesignSelectEntryEntity(popup, list, optionMap, false);
        SetIndicatorHelper.createOpenDesignMultipleSelectEntryEntity(popup, list, optionMap, false);
        SetIndicatorHelper.createScoreSelectEntryEntity(popup, list, optionMap, false);
        assertFalse(popup.isEnable("isresrequired", 0));
        assertTrue(popup.isEnable("isresrequired", 2));

        select(popup, "openselectentryentity", 0, 2);
        // The batch flag reaches only unlocked rows, so Q3's row 0 stays false; syncing each row
        // then maps row 0 to Q3 and row 2 to Q1 in the reversed list, leaving Q3 false and Q1 true
        // in the bank.
        SetIndicatorHelper.batchSettingOpenSelect(popup, closed("isresrequired", "1"), "openselectentryentity");
        SetIndicatorHelper.syncIndicatorToParent(popup, "isresrequired", changed(popup, "openselectentryentity", 0, "isresrequired"));
        SetIndicatorHelper.syncIndicatorToParent(popup, "isresrequired", changed(popup, "openselectentryentity", 2, "isresrequired"));
        assertEquals(Boolean.FALSE, cell(popup, "openselectentryentity", 0, "isresrequired"));
        assertFalse(popup.isEnable("isresrequired", 0));
        assertFalse(q3.getBoolean("isresrequired"));
        assertTrue(q1.getBoolean("isresrequired"));

        select(popup, "openmultientryentity", 0, 2);
        // In the multi-select grid the batch keys land in suffixed columns (isresrequired in
        // isresrequiredoa, moblayout in moblayoutom); the layout is written even to locked row 0
        // while its reason flag stays false.
        SetIndicatorHelper.batchSettingOpenMultiSelect(popup, closed("isresrequired", "1", "moblayout", "20"), "openmultientryentity");
        assertEquals(Boolean.TRUE, cell(popup, "openmultientryentity", 2, "isresrequiredoa"));
        assertEquals(Boolean.FALSE, cell(popup, "openmultientryentity", 0, "isresrequiredoa"));
        assertFalse(popup.isEnable("isresrequiredoa", 0));
        assertEquals("20", cell(popup, "openmultientryentity", 0, "moblayoutom"));

        select(popup, "scoreselectentryentity", 0, 2);
        // The optscore value maps option names to scores; C is Q1's third option, so its 4 lands
        // in score2, and unselected row 1 keeps a null weight.
        SetIndicatorHelper.batchSettingScoreSelect(popup, closed("isrequiredss", "2", "isresrequiredss", "1", "weightss", new BigDecimal(30),
                "optscore", Collections.singletonMap("C", new BigDecimal(4))), "scoreselectentryentity");
        assertEquals(Boolean.FALSE, cell(popup, "scoreselectentryentity", 2, "isrequiredss"));
        assertEquals(Boolean.TRUE, cell(popup, "scoreselectentryentity", 2, "isresrequiredss"));
        assertEquals(Boolean.FALSE, cell(popup, "scoreselectentryentity", 0, "isresrequiredss"));
        assertFalse(popup.isEnable("isresrequiredss", 0));
        assertEquals(new BigDecimal(30), cell(popup, "scoreselectentryentity", 2, "weightss"));
        assertEquals(new BigDecimal(4), cell(popup, "scoreselectentryentity", 2, "score2"));
        assertNull(cell(popup, "scoreselectentryentity", 1, "weightss"));
    }

    @Test
    void clearingTheReasonTextLeavesTheBankOptionsAsTheyWere() {
        SetIndicatorHelper.syncOptionToParent(popup, "isneedresopt", edit(popup, "openselectentryentity", 0, "needreasonoption", null));
        assertEquals("true false true", flags("isneedresopt"));
    }

    /**
     * Joins the field of A, B and C in that order, so "true false true" reads A true, B false, C
     * true.
     */
    private String flags(String field) {
        return a.getBoolean(field) + " " + b.getBoolean(field) + " " + c.getBoolean(field);
    }
}
