package com.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.calculator.ui.KeyBinding;
import app.preferences.Preferences;
import app.preferences.SettingsFragment;

import com.valralor.android.preferences.PreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

/** Settings chosen on the settings screen as the calculator then shows them. */
public class SettingsAndRestartTest extends ScreenTestBase {

    private ActivityController<PreferencesActivity> settings;

    @Test
    public void inputMethodAndKeyClickChosenInSettingsApplyToTheKeys() {
        start();
        shadowOf(activity.vibrator).setHasVibrator(true);
        touch(KeyBinding.N2);
        assertEquals(5, shadowOf(activity.vibrator).getMilliseconds());
        ShadowVibrator.reset();

        SettingsFragment screen = openSettings();
        choose(screen, R.string.pref_input_method_key, "RPN");
        choose(screen, R.string.settings_key_click_action, "Sound only");
        closeSettings();
        touch(KeyBinding.N2);
        assertEquals(0, shadowOf(activity.vibrator).getMilliseconds());
        assertEquals("ENTER", activity.buttonManager.buttons.get(KeyBinding.EQ).getText().toString());
        tap(KeyBinding.N2, KeyBinding.EQ, KeyBinding.N3, KeyBinding.ADD);
        assertEquals("5", result());
    }

    @Test
    public void numberFormatDialogOkChangesTheGroupingAndCancelKeepsIt() {
        // Space grouping chosen earlier; the test ends on the default, which SymbolSet keeps for later tests.
        Preferences.getPreferences().edit().putString(key(R.string.settings_key_number_format), ". ").commit();
        start();
        tap(KeyBinding.N1, KeyBinding.N2, KeyBinding.N3, KeyBinding.N4);
        assertEquals("1 234", result());

        Dialog dialog = click(openSettings(), R.string.settings_key_number_format);
        dialog.findViewById(R.id.grouping_comma).performClick();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        closeSettings();
        assertEquals("1 234", result());

        dialog = click(openSettings(), R.string.settings_key_number_format);
        dialog.findViewById(R.id.grouping_comma).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        closeSettings();
        assertEquals("1,234", result());
    }

    @Test
    public void aLockedThemeLeadsToTheStoreAndIsNotSavedAFreeOneIsSaved() {
        start();
        SettingsFragment screen = openSettings();
        pickTheme(screen, 5);
        Intent store = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.calculator", store.getDataString());
        assertEquals(-1, Preferences.getIntRes(R.string.settings_key_theme, -1));

        pickTheme(screen, 2);
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        assertEquals(2, Preferences.getIntRes(R.string.settings_key_theme, -1));
    }

    private String key(int id) {
        return ValraLorApplication.instance.getString(id);
    }

    /** A touch on a key: its feedback runs on the finger going down. */
    private void touch(KeyBinding key) {
        long now = SystemClock.uptimeMillis();
        activity.buttonManager.buttons.get(key)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Leaves the calculator for the settings screen. */
    private SettingsFragment openSettings() {
        controller.pause().stop();
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentByTag("PREFERENCES_FRAGMENT");
    }

    /** Back from the settings screen: the calculator starts again over the engine in memory. */
    private void closeSettings() {
        settings.pause().stop().destroy();
        controller.destroy();
        restart();
    }

    /** Clicks a preference and gives the dialog it opens. */
    private Dialog click(SettingsFragment screen, int key) {
        screen.findPreference(key(key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    /** Presses a dialog button and lets the dialog close. */
    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the theme dialog to a theme's page (theme_ids are 0, 1, 2, ...) and presses OK. */
    private void pickTheme(SettingsFragment screen, int theme) {
        Dialog dialog = click(screen, R.string.settings_key_theme);
        ((ViewPager) dialog.findViewById(R.id.pager_tab_strip).getParent()).setCurrentItem(theme);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an entry of a list preference. */
    private void choose(SettingsFragment screen, int key, String entry) {
        shadowOf(((AlertDialog) click(screen, key)).getListView()).clickFirstItemContainingText(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
