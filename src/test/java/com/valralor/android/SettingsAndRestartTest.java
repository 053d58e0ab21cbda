/*
 * Robolectric tests that change settings, on PreferencesActivity or in the stored preferences, and
 * then check what the calculator keeps over a stop and a new start. The settings covered are key
 * feedback, input method, number grouping and theme choice; the state covered is history, memory,
 * the open dialog, keypad mode, pager page, the About dialog and clearing after an idle hour.
 * Going to settings pauses and stops the calculator. Coming back destroys both activities and
 * calls restart(), which keeps the engine in memory. start() drops the engine instead, so the
 * state must be loaded from what was saved.
 */
package com.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.calculator.mode.CalculatorMode;
import app.calculator.ui.KeyBinding;
import app.dialog.AboutDialog;
import app.dialog.HistoryDialog;
import app.preferences.Preferences;
import app.preferences.SettingsFragment;

import com.valralor.android.preferences.PreferencesActivity;

import history.view.PagerPanel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

/** Settings chosen on the settings screen, and what the calculator keeps over a stop and a new start. */
public class SettingsAndRestartTest extends ScreenTestBase {

    /**
     * The settings activity is set by openSettings and destroyed by closeSettings, so it is only
     * in use between the two.
     */
    private ActivityController<PreferencesActivity> settings;

    @Test
    public void inputMethodAndKeyClickChosenInSettingsApplyToTheKeys() {
        start();
        // Marks the shadow vibrator as present, so the key click's vibration is recorded in
        // milliseconds.
        shadowOf(activity.vibrator).setHasVibrator(true);
        touch(KeyBinding.N2);
        // The default key click vibrates for 5 ms.
        assertEquals(5, shadowOf(activity.vibrator).getMilliseconds());
        // Clears the recorded vibration, so the second touch is measured from zero.
        ShadowVibrator.reset();

        SettingsFragment screen = openSettings();
        choose(screen, R.string.pref_input_method_key, "RPN");
        choose(screen, R.string.settings_key_click_action, "Sound only");
        closeSettings();
        touch(KeyBinding.N2);
        // With Sound only, the touch vibrates for 0 ms.
        assertEquals(0, shadowOf(activity.vibrator).getMilliseconds());
        assertEquals("ENTER", activity.buttonManager.buttons.get(KeyBinding.EQ).getText().toString());
        // In RPN the equals key reads ENTER, and 2 ENTER 3 + gives 5 with no equals.
        tap(KeyBinding.N2, KeyBinding.EQ, KeyBinding.N3, KeyBinding.ADD);
        assertEquals("5", result());
    }

    @Test
    public void numberFormatDialogOkChangesTheGroupingAndCancelKeepsIt() {
        // Space grouping chosen earlier; the test ends on the default, which SymbolSet keeps for later tests.
        Preferences.getPreferences().edit().putString(key(R.string.settings_key_number_format), ". ").commit();
        start();
        tap(KeyBinding.N1, KeyBinding.N2, KeyBinding.N3, KeyBinding.N4);
        // With ". " stored (the decimal point, then a space as the grouping symbol), the four
        // digits show as 1 234.
        assertEquals("1 234", result());

        Dialog dialog = click(openSettings(), R.string.settings_key_number_format);
        dialog.findViewById(R.id.grouping_comma).performClick();
        // Cancel drops the comma picked in the dialog, so the result keeps its space grouping.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        closeSettings();
        assertEquals("1 234", result());

        dialog = click(openSettings(), R.string.settings_key_number_format);
        dialog.findViewById(R.id.grouping_comma).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        closeSettings();
        // OK saves the comma, and after the restart 1234 reads 1,234.
        assertEquals("1,234", result());
    }

    @Test
    public void aLockedThemeLeadsToTheStoreAndIsNotSavedAFreeOneIsSaved() {
        start();
        SettingsFragment screen = openSettings();
        // Theme 5 is locked. Picking it starts a view intent to the store and leaves the theme
        // setting unset, so it reads back as the default -1.
        pickTheme(screen, 5);
        Intent store = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.calculator", store.getDataString());
        assertEquals(-1, Preferences.getIntRes(R.string.settings_key_theme, -1));

        // Theme 2 is free, so no activity starts and 2 is stored.
        pickTheme(screen, 2);
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        assertEquals(2, Preferences.getIntRes(R.string.settings_key_theme, -1));
    }

    @Test
    public void inputHistoryMemoryDialogAndKeypadSurviveANewStart() {
        start();
        // 1234 × 2 = 2,468 is stored by MS. Basic mode then gets the unfinished 5+6, and the
        // history dialog is left open.
        tap(KeyBinding.N1, KeyBinding.N2, KeyBinding.N3, KeyBinding.N4, KeyBinding.MUL, KeyBinding.N2, KeyBinding.EQ);
        tap(KeyBinding.MS);
        drawer("Basic");
        tap(KeyBinding.N5, KeyBinding.ADD, KeyBinding.N6);
        shadowOf(activity).clickMenuItem(R.id.menu_history); // the history dialog (5)

        // A full stop and destroy, followed by start() with no engine in memory, means that all
        // the checks below read saved state.
        controller.pause().stop().destroy();
        start();
        // The history keeps the finished calculation and then the open input row.
        assertEquals(List.of("1,234\u00d72 = 2,468", "5+6"), historyRows());
        assertEquals(CalculatorMode.SIMPLE, activity.buttonManager.mode);
        assertTrue(activity.dialogs.dialog instanceof HistoryDialog && activity.dialogs.dialog.isShowing());
        // The basic keypad has no memory keys: recall on the scientific one.
        activity.dialogs.dialog.findViewById(R.id.clearmemorydialogbutton).performClick();
        drawer("Scientific");
        // CLEAR empties the 5+6 input, so the result line shows what MR recalls.
        tap(KeyBinding.CLEAR, KeyBinding.MR);
        assertEquals("2,468", result());
    }

    @Test
    public void rpnStartsOnTheStackPageThenOnThePageLeftOpen() {
        Preferences.getPreferences().edit().putString(key(R.string.pref_input_method_key), "RPN").commit();
        start();
        // With RPN stored before the first start, the pager opens on page 1, the stack page.
        assertEquals(1, pages().getCurrentItem());
        // The pager is turned to page 0 and the calculator started again, to check that the page
        // left open wins over the RPN default.
        pages().setCurrentItem(0);
        Start.idle();

        controller.pause().stop().destroy();
        start();
        assertEquals(0, pages().getCurrentItem());
    }

    @Test
    public void aNewVersionShowsTheAboutDialogOnce() {
        // A stored version code one lower than the running one makes this start count as a new
        // version.
        long older = ValraLorApplication.instance.getVersionCode() - 1;
        Preferences.getPreferences().edit().putLong(key(R.string.pref_version_code_key), older).commit();
        start();
        assertEquals(1, aboutDialogsShown());
        controller.pause().stop().destroy();
        start();
        // Shown dialogs are counted across both starts, so a count still at 1 means that the
        // second start showed none.
        assertEquals(1, aboutDialogsShown());
    }

    @Test
    public void anHourIdleClearsTheInputWhenClearOnStartIsSet() {
        Preferences.getPreferences().edit().putBoolean(key(R.string.settings_key_clear_on_start), true).commit();
        start();
        tap(KeyBinding.N5, KeyBinding.ADD, KeyBinding.N6);
        // The engine stays in memory, as when only the activity was gone; the last use is now.
        controller.pause().stop().destroy();
        restart();
        // Right after use, the input 5+6 is kept even with clear on start set.
        assertEquals(List.of("5+6"), historyRows());

        controller.pause().stop().destroy();
        // The last use is set to 3601 seconds ago, one second over an hour in the seconds the key
        // stores, so the next start clears the input.
        Preferences.getPreferences().edit()
                .putLong(key(R.string.pref_last_use_key), System.currentTimeMillis() / 1000 - 3601).commit();
        restart();
        assertEquals(List.of(""), historyRows()); // an empty input row
    }

    private String key(int id) {
        // Preference keys are string resources, and this reads one key's text.
        return ValraLorApplication.instance.getString(id);
    }

    /** restart() closes the About dialog as a user would; Robolectric remembers that it was shown. */
    private long aboutDialogsShown() {
        // Counts every AboutDialog that Robolectric recorded as shown, closed or not.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AboutDialog).count();
    }

    /** The rows of the history page: the calculations, then the input. */
    private List<String> historyRows() {
        ListView rows = historyPage().listView;
        List<String> texts = new ArrayList<>();
        for (int row = 0; row < rows.getCount(); row++) {
            // Each row's text is the toString of its item.
            texts.add(rows.getItemAtPosition(row).toString());
        }
        return texts;
    }

    private ViewPager2 pages() {
        // The ViewPager2 of the pager panel at item 4 of the display pager.
        return ((PagerPanel) activity.pager.items.get(4)).pager;
    }

    /** A touch on a key: its feedback runs on the finger going down. */
    private void touch(KeyBinding key) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (1, 1) with equal down and event times. No up event
        // follows, so the feedback runs but no click completes.
        activity.buttonManager.buttons.get(key)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Leaves the calculator for the settings screen. */
    private SettingsFragment openSettings() {
        // The calculator is paused and stopped but not destroyed, as when a user leaves it for
        // settings.
        controller.pause().stop();
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentByTag("PREFERENCES_FRAGMENT");
    }

    /** Back from the settings screen: the calculator starts again over the engine in memory. */
    private void closeSettings() {
        settings.pause().stop().destroy();
        // The old calculator is destroyed after settings, and restart() builds a new one over the
        // same engine, which reads the settings saved in the meantime.
        controller.destroy();
        restart();
    }

    /** Clicks a preference and gives the dialog it opens. */
    private Dialog click(SettingsFragment screen, int key) {
        screen.findPreference(key(key)).performClick();
        // Idling lets the preference's dialog fragment be added before it is looked up by the tag
        // androidx.preference gives it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    /** Presses a dialog button and lets the dialog close. */
    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the button's work, so the dialog has closed and its choice is saved before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the theme dialog to a theme's page (theme_ids are 0, 1, 2, ...) and presses OK. */
    private void pickTheme(SettingsFragment screen, int theme) {
        // The dialog's pager is found as the parent of its tab strip. It is turned to the theme's
        // page and then confirmed with OK.
        Dialog dialog = click(screen, R.string.settings_key_theme);
        ((ViewPager) dialog.findViewById(R.id.pager_tab_strip).getParent()).setCurrentItem(theme);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an entry of a list preference. */
    private void choose(SettingsFragment screen, int key, String entry) {
        // clickFirstItemContainingText matches a substring, so the entry need only be part of the
        // row's text.
        shadowOf(((AlertDialog) click(screen, key)).getListView()).clickFirstItemContainingText(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
