/*
 * Drives the calculator activity under Robolectric through its tools (history dialog and page,
 * memory keys, the constants list, statistics and unit conversion) and checks the results, toasts
 * and clipboard. Each test gets a freshly started activity from setUp. After every tap, menu click
 * or dialog action, Start.idle() runs so the worker thread finishes its calculation and the main
 * looper handles its queued UI work before anything is asserted. The dialog on screen is read
 * through activity.dialogs.dialog, and its list rows are clicked with tapRow.
 */
package com.valralor.android;

import static app.calculator.ui.KeyBinding.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.calculator.nav.CalcCommandCallback;
import app.dialog.HistoryDialog;
import app.dialog.ConversionDialog;

import com.valralor.calculator.constants.PhysicalConstant;

import history.view.HistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** History, memory, constants, statistics and unit conversion, each from its key, menu or dialog. */
public class ToolsScreenTest extends ScreenTestBase {

    @Before
    public void setUp() {
        start();
    }

    /** Taps a row of a list as a user does. */
    private void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter and passed to performItemClick together
        // with the list's own id for that position, so the item click listener sees what a real
        // tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        // Without this wait the caller could assert before the click's calculation or redraw has
        // happened.
        Start.idle();
    }

    private ListView dialogList(int id) {
        // The cast expects the dialog on screen to hold a ListView with this id; with no such view
        // the result is null and the test fails at its first use.
        return (ListView) activity.dialogs.dialog.findViewById(id);
    }

    @Test
    public void historyPageListsResultsReusesOneAndTheDialogClearsThem() {
        tap(N1, N2, ADD, N3, EQ);
        // The calculation just finished is the history dialog's last row.
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        // The menu click only queues work, so the dialog field is read after idling.
        Start.idle();
        HistoryDialog dialog = (HistoryDialog) activity.dialogs.dialog;
        assertEquals(1, dialog.adapter.getCount());
        // toHistoryIndex maps an adapter position to a history index, so position 0 reaches the
        // only record, 12+3.
        assertEquals("12+3 = 15", dialog.adapter.getRecord(dialog.adapter.toHistoryIndex(0)).text);
        dialog.cancel();
        Start.idle();

        tap(N7, MUL, N6, EQ);
        HistoryFragment page = historyPage();
        assertEquals(2, page.adapter.getCount());
        assertEquals("12+3 = 15", page.adapter.getRecord(page.adapter.toHistoryIndex(0)).text);
        assertEquals("7\u00d76 = 42", page.adapter.getRecord(page.adapter.toHistoryIndex(1)).text);
        // Tapping the first row loads its result, 15, as the current value.
        tapRow(page.listView, 0);
        assertEquals("15", result());

        shadowOf(activity).clickMenuItem(R.id.menu_history);
        Start.idle();
        // The dialog's clear button empties the history, which shows as index 0 and a confirming
        // toast.
        activity.dialogs.dialog.findViewById(R.id.clearmemorydialogclear).performClick();
        Start.idle();
        assertEquals(0, activity.calculator.getHistoryIndex());
        assertEquals(activity.getString(R.string.cleareddatahistory), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoryStoresAddsAndRecalls() {
        // MR with nothing stored only shows a toast and leaves the typed 4 on the display.
        tap(N4, MR);
        assertEquals(activity.getString(R.string.no_memory_values), ShadowToast.getTextOfLatestToast());
        assertEquals("4", result());

        // After 5 MS and then 3 B MS, memory holds 8 (5 plus 3), which the final MR recalls.
        tap(RESET, N5, MS, RESET, N3, B, MS, RESET, MR);
        assertEquals("8", result());
    }

    @Test
    public void constantsDialogInsertsTheSpeedOfLight() {
        tap(N2, MUL, CONST);
        ListView rows = dialogList(R.id.constantslist);
        // The rows read clearly against the dialog's window.
        int background = ((ColorDrawable) activity.dialogs.dialog.getWindow().getDecorView().getBackground()).getColor();
        TextView value = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.constantview);
        assertTrue(ColorUtils.calculateContrast(value.getCurrentTextColor(), background) >= 4.5);
        // The row index is the enum ordinal, so this relies on the list showing constants in enum
        // order.
        tapRow(rows, PhysicalConstant.SPEED_OF_LIGHT.ordinal());
        tap(EQ);
        // 2 × 299,792,458 = 599,584,916, shown with grouping separators.
        assertEquals("599,584,916", result());
    }

    @Test
    public void statisticsOfHistoryResultsRecallTheMean() {
        tap(STAT);
        // With an empty history, STAT opens no dialog and only shows a toast.
        assertNull(activity.dialogs.dialog);
        assertEquals(activity.getString(R.string.history_is_empty), ShadowToast.getTextOfLatestToast());

        // Each EQ records one result: 2, 4 and 9. Their mean is 5, and the sample deviation is
        // sqrt((9+1+16)/2) = sqrt(13) ≈ 3.605551275464.
        tap(N2, EQ, N4, EQ, N9, EQ, STAT);
        ListView rows = dialogList(R.id.stat_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.append(rows.getAdapter().getItem(i)).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().startsWith("n : Count : 3\n"));
        assertTrue(shown.toString(), shown.toString().contains("Mean : 5\nsn-1 : Sample standard deviation : 3.605551275464\n"));
        TextView mean = (TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.stat_value);
        assertEquals("5", mean.getText().toString());
        // Row 3 is the mean row, and tapping it makes 5 the current value.
        tapRow(rows, 3);
        assertEquals("5", result());
    }

    @Test
    public void conversionDialogConvertsInchesAndFahrenheitAndAppliesTheResult() {
        tap(N1, N0, N0);
        new CalcCommandCallback(activity, 1).perform(0);
        Start.idle();
        ConversionDialog dialog = (ConversionDialog) activity.dialogs.dialog;
        ListView rows = dialogList(R.id.select_string_list);
        // One dialog steps through category, source unit and results, so indexOf reads its current
        // items again after each tap.
        tapRow(rows, indexOf(dialog, "Temperature"));
        tapRow(rows, indexOf(dialog, "\u00b0C"));
        // indexOf throws when the label is missing, so this call alone asserts that 100 °C offers
        // 212 °F.
        indexOf(dialog, "212 \u00b0F");
        dialog.findViewById(R.id.select_string_close).performClick();
        Start.idle();

        tap(RESET, N1);
        new CalcCommandCallback(activity, 1).perform(0);
        Start.idle();
        dialog = (ConversionDialog) activity.dialogs.dialog;
        rows = dialogList(R.id.select_string_list);
        tapRow(rows, indexOf(dialog, "Distance"));
        tapRow(rows, indexOf(dialog, "in"));
        // Tapping a result row applies it to the input, giving 1 in = 2.54 cm.
        tapRow(rows, indexOf(dialog, "2.54 cm"));
        assertEquals("2.54", result());
        // The conversion's history row copies with its result.
        HistoryFragment page = historyPage();
        // A long click on row 0 opens the options from which copy is picked.
        page.onItemLongClick(page.listView, page.adapter.getView(0, null, page.listView), 0, 0);
        pick(activity.getString(R.string.option_copy));
        assertEquals("Distance: 1 in \u2192 cm = 2.54", clipboardText());
    }

    private static int indexOf(ConversionDialog dialog, String label) {
        for (int i = 0; i < dialog.items.size(); i++) {
            if (dialog.items.get(i).label.equals(label)) {
                return i;
            }
        }
        // The failure message lists every label on offer so a mismatch is easy to see.
        throw new AssertionError(label + " not offered in " + dialog.items.stream().map(i -> i.label).collect(java.util.stream.Collectors.toList()));
    }
}
