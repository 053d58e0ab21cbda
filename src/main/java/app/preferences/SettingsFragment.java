/*
 * Builds the settings screen from an XML resource and keeps the chosen values applied to the
 * running activity. onCreatePreferences resolves every key and looks up the vibrator before
 * inflating and walking the hierarchy, because initPreferences compares each key against those
 * fields. initPreferences passes each stored value through onPreferenceChange to apply it at once,
 * and attaches this fragment as a listener, so later user changes reach the same method. The
 * fragment also opens the custom dialogs for the formatting and theme preferences and plays
 * feedback on clicks.
 */
package app.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;

import feedback.KeySound;
import app.ui.BarMode;
import app.ui.ScreenMetrics;
import app.ui.SystemBarsController;
import app.ui.UiDefaults;

import com.valralor.android.R;
import com.valralor.android.preferences.FormattingPreference;
import com.valralor.android.preferences.ThemePreference;
import com.valralor.calculator.core.InputMethod;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    /**
     * These keys stay null until onCreatePreferences runs; the other methods call equals on them
     * and throw if reached earlier.
     */
    public String keyClickAction = null;
    public String keyVibrationTest = null;
    public String keyVibrationStrength = null;
    public String keyInputMethod = null;
    public String keyInputMethodDependent = null;
    public String keyKeepScreenOn = null;
    public String keyDependentToggle = null;
    public String keyPortraitBarMode = null;
    public String keyLandscapeBarMode = null;

    public Vibrator vibrator = null;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // init preference keys
        keyClickAction = getString(R.string.settings_key_click_action);
        keyVibrationTest = getString(R.string.settings_key_vibration_test);
        keyVibrationStrength = getString(R.string.settings_key_vibration_strength);
        keyInputMethod = getString(R.string.pref_input_method_key);
        keyInputMethodDependent = getString(R.string.pref_input_method_dependent_key);
        keyKeepScreenOn = getString(R.string.settings_key_keep_screen_on);
        keyDependentToggle = getString(R.string.settings_key_dependent_toggle);
        keyPortraitBarMode = getString(R.string.settings_key_calc_mode);
        keyLandscapeBarMode = getString(R.string.settings_key_angle_mode);

        FragmentActivity activity = getActivity();
        ScreenMetrics.updateFromActivity(activity);

        // vibrator for the vibration test
        Context context = getContext();
        // initPreferences and onPreferenceClick call vibrator.hasVibrator() without a check, so both
        // need this lookup to have set vibrator.
        if (context != null)
        {
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // inflate the preference hierarchy
        setPreferencesFromResource(R.xml.settings, rootKey);

        // init all preferences to values from shared preferences
        initPreferences(getPreferenceScreen());
    }

    public final void initPreferences(PreferenceGroup group)
    {
        String key;
        // Recurses into nested groups, so preferences inside categories are found at any depth.
        for(int i=0; i < group.getPreferenceCount(); i++)
        {
            Preference preference = group.getPreference(i);
            key = preference.getKey();
            if (preference instanceof PreferenceGroup)
            {
                initPreferences((PreferenceGroup) preference);
            }
            else if (keyClickAction.equals(key))
            {
                // The provider reads the stored string each time a summary is needed, so it
                // follows the current value; it yields null when nothing is stored.
                preference.setSummaryProvider(p -> Preferences.getPreferences().getString(keyClickAction, null));
            }
            else if (keyPortraitBarMode.equals(key))
            {
                String defValue = UiDefaults.defaultBarMode.toString();
                // Calling onPreferenceChange directly applies the stored value, or the UiDefaults
                // value when none is stored, without writing anything back.
                onPreferenceChange(preference, Preferences.getPreferences().getString(key, defValue));
                preference.setOnPreferenceChangeListener(this);
                preference.setSummary(R.string.summary_calc_mode);
            }
            else if (keyLandscapeBarMode.equals(key))
            {
                String defValue = UiDefaults.landscapeBarMode.toString();
                onPreferenceChange(preference, Preferences.getPreferences().getString(key, defValue));
                preference.setOnPreferenceChangeListener(this);
                preference.setSummary(R.string.summary_angle_mode);
            }
            else if (keyKeepScreenOn.equals(key))
            {
                onPreferenceChange(preference, Preferences.getPreferences().getBoolean(key, false));
                preference.setOnPreferenceChangeListener(this);
            }
            else if (keyDependentToggle.equals(key))
            {
                onPreferenceChange(preference, Preferences.getPreferences().getBoolean(key, true));
            }
            else if (keyInputMethod.equals(key))
            {
                String defValue = UiDefaults.defaultInputMethod;
                // Sets the enabled state of the RPN-dependent preferences as the screen opens.
                onPreferenceChange(preference, Preferences.getPreferences().getString(key, defValue));
                preference.setOnPreferenceChangeListener(this);
            }
            else if (keyVibrationStrength.equals(key))
            {
                SeekBarPreference numberPreference = (SeekBarPreference) preference;
                // The default strength is 0 with a vibrator and 25 without; onPreferenceClick uses
                // the same rule, so both read the same value for an unset key.
                int defValue = vibrator.hasVibrator() ? 0 : 25;
                int value = Preferences.getInt(defValue, key);
                numberPreference.setOnPreferenceClickListener(this);
                numberPreference.setValue(value);
            }
            else if (keyVibrationTest.equals(key))
            {
                preference.setOnPreferenceClickListener(this);
                // The test entry is disabled on devices without a vibrator.
                preference.setEnabled(vibrator.hasVibrator());
            }
        }
    }

    /**
     * <p>
     * Check if the preference changed was of a type this class handles, and if so, apply its effects
     * immediately. Can also use this to handle loads and stuff.
     * @return true if this class handles the key given (regardless of whether it actually changed),
     * false if it was not handled.
     */
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String key = preference.getKey();

        // Returning true tells the framework to store newValue. The listener is attached only to
        // keys handled here, so the false branch never blocks a save.
        if(keyPortraitBarMode.equals(key))
        {
            FragmentActivity activity = getActivity();
            // newValue must be a String that names a BarMode constant, or the cast or valueOf
            // throws. The portrait mode fills the first slot and the landscape mode the second.
            if(activity != null)
                SystemBarsController.applyBarMode(activity, BarMode.valueOf((String)newValue), null);
        }
        else if(keyLandscapeBarMode.equals(key))
        {
            FragmentActivity activity = getActivity();
            if(activity != null)
                SystemBarsController.applyBarMode(activity, null, BarMode.valueOf((String)newValue));
        }
        else if(keyKeepScreenOn.equals(key))
        {
            Activity activity = getActivity();
            if(activity != null)
            {
                // The cast unboxes, so newValue must be a Boolean.
                if((boolean)newValue)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        else if(keyInputMethod.equals(key))
        {
            // An RPN input method enables the two dependent preferences and any other method
            // disables them; either preference may be absent from the screen, hence the null
            // checks.
            boolean enable = InputMethod.valueOf((String)newValue).isRpn();
            Preference p = findPreference(keyInputMethodDependent);
            if(p != null)
            {
                p.setEnabled(enable);
            }
            p = findPreference(keyDependentToggle);
            if(p != null)
            {
                p.setEnabled(enable);
            }
        }
        else
            return false;
        return true;
    }

    /**
     * <p>
     * Display a dialog for a {@link DialogPreference}, using this app's own dialogs for formatting
     * and theme preferences.
     */
    @Override
    public final void onDisplayPreferenceDialog(Preference preference)
    {
        PreferenceDialogFragmentCompat fragment;
        String tag;
        // If a dialog with the shared tag is already showing, the call does nothing, so a second
        // tap cannot stack another dialog.
        if(getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") == null)
        {
            if(preference instanceof FormattingPreference)
            {
                tag = preference.getKey();
                fragment = new FormattingPreferenceDialog();
                Bundle bundle = new Bundle(1);
                // PreferenceDialogFragmentCompat finds its preference through the target fragment
                // using this "key" argument, so both the arguments and setTargetFragment must be
                // set before show.
                bundle.putString("key", tag);
                fragment.setArguments(bundle);
                fragment.setTargetFragment(this, 0);
                fragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            }
            else if(preference instanceof ThemePreference)
            {
                tag = preference.getKey();
                fragment = new ThemePreferenceDialog();
                Bundle bundle = new Bundle(1);
                bundle.putString("key", tag);
                fragment.setArguments(bundle);
                fragment.setTargetFragment(this, 0);
                fragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            }
            else
            {
                // Other dialog preferences get the stock androidx dialogs.
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();
        if(keyVibrationStrength.equals(key))
        {
            // Uses the same default as initPreferences, and passes the stored strength to
            // KeySound.
            int defValue = vibrator.hasVibrator() ? 0 : 25;
            int value = Preferences.getInt(defValue, keyVibrationStrength);
            KeySound.getInstance().play(value);
        }
        else if(keyVibrationTest.equals(key))
        {
            // The value stored under the test key, 5 when unset, is the duration in milliseconds,
            // and 255 is full amplitude. createOneShot rejects a duration that is not positive,
            // hence the check.
            int value = Preferences.getInt(5, keyVibrationTest);
            if(value > 0)
            {
                vibrator.vibrate(VibrationEffect.createOneShot(value, 255));
            }
        }
        // The click counts as handled for every key.
        return true;
    }
}
