/*
 * Robolectric tests of the launcher activity, driven through ScreenTestBase as a user would drive
 * it. Each test starts fresh, taps keys and opens long-press, toolbar and drawer menus. It then
 * checks the result line, the clipboard, the history, the dialogs and the key sizes. Every tap and
 * pick idles the main looper, so each check sees the screen after the queued work has run.
 */
package com.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import app.calculator.ui.KeyBinding;

import com.valralor.android.preferences.PreferencesActivity;

import history.view.HistoryFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The launcher activity as a user meets it. */
public class CalculatorScreenTest extends ScreenTestBase {

    @Before
    public void setUp() {
        // start() clears the engine in memory first, so each test begins from saved state and not
        // from an earlier test's engine.
        start();
    }

    @Test
    public void aTappedSumAppearsAndTheMenuKeyOpensTheDrawer() {
        tap(KeyBinding.N1, KeyBinding.N2, KeyBinding.ADD, KeyBinding.N3, KeyBinding.EQ);
        assertEquals("15", result());

        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Nothing draws frames here, so step the drawer's slide animation by hand.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerController.drawer.computeScroll();
        }
        // Sixty steps of 16 ms give about 960 ms of frames, enough for the slide to finish before
        // the drawer is checked.
        assertTrue(activity.drawerController.drawer.isDrawerOpen(Gravity.START));
    }

    /** The keys of the long-press menu of a view. */
    private String[] longPress(View view) {
        view.performLongClick();
        // Idling runs the work queued by the long click, so the popup's keys are read after the
        // popup is built.
        Start.idle();
        return activity.dialogs.popup.keys;
    }

    private View resultView() {
        // radix_value is searched from the root view that holds the pager, not only inside the
        // pager.
        return activity.findViewById(R.id.Value_Pager).getRootView().findViewById(R.id.radix_value);
    }

    /**
     * Sets the clipboard as another app would, so the paste entries of the long-press menu are
     * built from this text.
     */
    private void setClipboard(String text) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("Text", text));
    }

    @Test
    public void copyPutsTheResultOnTheClipboardAndPasteTakesAValueOrAnEquation() {
        tap(KeyBinding.N1, KeyBinding.N2, KeyBinding.MUL, KeyBinding.N3, KeyBinding.EQ);
        longPress(resultView());
        pick(activity.getString(R.string.option_copy));
        // 12 × 3 = 36, and Copy puts that same text on the clipboard.
        assertEquals("36", clipboardText());

        // With "12+3" on the clipboard, the result menu offers two paste entries: the value 15 and
        // the equation, which is shown with its operator in o markup.
        setClipboard("12+3");
        tap(KeyBinding.RESET);
        longPress(resultView());
        // The value entry pastes 15 as a number, so the result reads 15 without pressing equals.
        pick(activity.getString(R.string.resultSubmenu) + " 15");
        assertEquals("15", result());
        tap(KeyBinding.RESET);
        longPress(resultView());
        pick(activity.getString(R.string.resultSubmenu) + " 12<o>+</o>3");
        // The pasted equation stays open for more input, and precedence applies: 12+3×2 = 12+6 =
        // 18.
        tap(KeyBinding.MUL, KeyBinding.N2, KeyBinding.EQ);
        assertEquals("18", result());

        setClipboard("no number here");
        // Text with no number gives no paste entry, so no menu key starts with the result submenu
        // label.
        for (String entry : longPress(resultView())) {
            assertFalse(entry, entry.startsWith(activity.getString(R.string.resultSubmenu)));
        }
    }

    @Test
    public void drawerRowsChangeTheKeypadAndOpenSettingsHelpAndAbout() {
        drawer("Programmer");
        assertTrue(activity.calculator.isProgrammerMode());
        // In programmer mode the key bound to SIN shows the digit A.
        assertEquals("A", activity.buttonManager.buttons.get(KeyBinding.SIN).getText().toString());
        drawer("Basic");
        assertTrue(activity.calculator.isScientificMode());
        // The basic keypad has no key for SIN, so the map gives null.
        assertNull(activity.buttonManager.buttons.get(KeyBinding.SIN));
        drawer("Scientific");
        assertEquals("sin", activity.buttonManager.buttons.get(KeyBinding.SIN).getText().toString());

        drawer("Settings");
        // Settings, Help and About each check what the drawer row starts: the settings activity, a
        // view intent to the help address, and a dialog closed by its button.
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer("Help");
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://calculator.example/help", help.getDataString());
        drawer("About");
        activity.dialogs.dialog.findViewById(R.id.aboutdialogbutton).performClick();
        Start.idle();
        // Closing About clears dialogs.dialog, so null means that no dialog is left open.
        assertNull(activity.dialogs.dialog);
    }

    @Test
    public void toolbarToolsPopupOpensConstantsConversionAndStatistics() {
        tap(KeyBinding.N2, KeyBinding.EQ);
        String[] tools = {activity.getString(R.string.menu_constants), activity.getString(R.string.menu_conversion),
                activity.getString(R.string.menu_statistics)};
        // These are the dialog types expected for the entries of tools, in the same order.
        int[] types = {2, 3, 6};
        for (int i = 0; i < tools.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.menu_tools);
            Start.idle();
            assertEquals(Arrays.asList(tools), Arrays.asList(activity.dialogs.popup.keys));
            pick(tools[i]);
            assertEquals(types[i], activity.dialogs.dialog.getType());
            // Each dialog is cancelled before the next round, so the toolbar popup opens again on
            // a clear screen.
            activity.dialogs.dialog.cancel();
            Start.idle();
        }
    }

    @Test
    public void aMissingOperandAndADivisionByZeroShowTheirMessagesAndTheCalculatorGoesOn() {
        // "1 + =" gives Missing operand and "5 ÷ 0 =" gives Infinite, and the history keeps the
        // division together with its message.
        tap(KeyBinding.N1, KeyBinding.ADD, KeyBinding.EQ);
        assertEquals("Missing operand", result());
        tap(KeyBinding.N5, KeyBinding.DIV, KeyBinding.N0, KeyBinding.EQ);
        assertEquals("Infinite", result());
        HistoryFragment page = historyPage();
        // Adapter position 1 is converted to a record index, which gives the division's record.
        assertEquals("5\u00f70 = Infinite", page.adapter.getRecord(page.adapter.toHistoryIndex(1)).text);
        // A normal sum afterwards, 2 + 2 = 4, shows that the errors left the calculator usable.
        tap(KeyBinding.N2, KeyBinding.ADD, KeyBinding.N2, KeyBinding.EQ);
        assertEquals("4", result());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void aLandscapePhoneShowsEveryKeyAndTheEquationWithItsResult() {
        tap(KeyBinding.N1, KeyBinding.N2, KeyBinding.ADD, KeyBinding.N3, KeyBinding.EQ);
        // Heights are in pixels, so dividing by density gives dp for the messages. Each pressable
        // key must be at least 20 dp high.
        float density = activity.getResources().getDisplayMetrics().density;
        for (KeyBinding binding : activity.buttonManager.buttons.keySet()) {
            View key = activity.buttonManager.buttons.get(binding);
            assertTrue(binding + " is " + key.getHeight() / density + " dp high",
                    !binding.isPressable() || key.getHeight() >= 20 * density);
        }
        View pager = activity.findViewById(R.id.Value_Pager);
        // On this 640 by 360 dp landscape screen, the equation pager must keep at least 30 dp.
        assertTrue("the equation has " + pager.getHeight() / density + " dp", pager.getHeight() >= 30 * density);
        assertEquals("15", result());
        // programmer mode adds the radix rows and the bit panel, and the equation still shows
        drawer("Programmer");
        assertTrue("the equation has " + pager.getHeight() / density + " dp", pager.getHeight() >= 30 * density);
        for (int id : new int[] {R.id.RadixLayout, R.id.Panels_Storage}) {
            Rect shown = new Rect();
            View view = activity.findViewById(id);
            // The visible rect must exist and its height must equal the full height, so the radix
            // rows and the storage panel are not clipped.
            assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        }
    }
}
