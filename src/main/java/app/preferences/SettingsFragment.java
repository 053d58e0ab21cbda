package app.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;

import androidx.fragment.app.m_2;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import app.feedback.KeyFeedback;
import app.ui.BarMode;
import app.ui.ScreenMetrics;
import app.ui.SystemBarsController;
import app.ui.UiDefaults;

import com.valralor.android.R;
import com.valralor.android.preferences.FormattingPreference;
import com.valralor.android.preferences.ThemePreference;
import com.valralor.calculator.core.InputMethod;

/**
 * Builds the settings hierarchy from R.xml.settings, then pushes each stored value into the
 * preferences this class handles and applies its effect.
 */
public class SettingsFragment extends androidx.preference.b_2 implements Preference.c_2
{
    public String keyClickAction = null;
    public String keyVibrationTest = null;
    public String keyVibrationStrength = null;
    public String keyInputMethod = null;
    public String keyInputMethodDependent = null;
    public String keyKeepScreenOn = null;
    public String keyDependentToggle = null;
    public String keyCalcMode = null;
    public String keyAngleMode = null;

    public Vibrator vibrator = null;

    @Override
    public final void e0(String rootKey)
    {
        // init preference keys
        keyClickAction = B(R.string.settings_key_click_action);
        keyVibrationTest = B(R.string.settings_key_vibration_test);
        keyVibrationStrength = B(R.string.settings_key_vibration_strength);
        keyInputMethod = B(R.string.pref_input_method_key);
        keyInputMethodDependent = B(R.string.pref_input_method_dependent_key);
        keyKeepScreenOn = B(R.string.settings_key_keep_screen_on);
        keyDependentToggle = B(R.string.settings_key_dependent_toggle);
        keyCalcMode = B(R.string.settings_key_calc_mode);
        keyAngleMode = B(R.string.settings_key_angle_mode);

        m_2 activity = w();
        ScreenMetrics.updateFromActivity(activity);

        // vibrator for the vibration test
        Context context = y();
        // initPreferences and s call vibrator.hasVibrator() without a check, so both need this
        // lookup to have set vibrator.
        if (context != null)
        {
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // inflate the preference hierarchy
        androidx.preference.e_2 inflater = this.c0;
        if(inflater == null)
        {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context1 = Y();
        // The flag stays raised through parsing and attaching. It is lowered only after the
        // pending editor from inflater.d has been applied.
        inflater.e = true;
        Q.e_2 parser = new Q.e_2(context1, inflater);
        XmlResourceParser xml = context1.getResources().getXml(R.xml.settings);
        PreferenceGroup group;
        try
        {
            group = parser.c(xml);
        }
        finally
        {
            // The XML parser is closed even when parsing throws.
            xml.close();
        }
        // The root element of R.xml.settings must be a PreferenceScreen, or this cast throws.
        PreferenceScreen screen = (PreferenceScreen)group;
        Preference preference = screen;
        preference.l(inflater);
        SharedPreferences.Editor editor = inflater.d;
        if(editor != null)
            editor.apply();
        inflater.e = false;
        // use the sub-screen for the root key, if given
        if(rootKey != null)
        {
            // A rootKey that names anything other than a nested screen fails at once rather than
            // showing a partial hierarchy.
            preference = screen.B(rootKey);
            if(!(preference instanceof PreferenceScreen))
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
        }
        PreferenceScreen screen1 = (PreferenceScreen)preference;

        // change screens and notify
        androidx.preference.e_2 manager = this.c0;
        PreferenceGroup oldRoot = manager.g;
        // When the same root is set again, nothing is detached or re-posted. Message 1 is queued
        // at most once because pending copies are checked first.
        if(screen1 != oldRoot)
        {
            if(oldRoot != null)
                oldRoot.o();
            manager.g = screen1;
            if(screen1 != null)
            {
                this.e0 = true;
                if(this.f0)
                    if(!h0.hasMessages(1))
                        h0.obtainMessage(1).sendToTarget();
            }
        }

        // init all preferences to values from shared preferences
        initPreferences(this.c0.g);
    }

    /**
     * Recurses into every group and matches only leaf keys. Keys not listed are left untouched.
     * All key fields must already be set, because equals is called on them.
     */
    public final void initPreferences(PreferenceGroup group)
    {
        String key;
        for(int i=0; i < group.V.size(); i++)
        {
            Preference preference = group.C(i);
            key = preference.s_3;
            if (preference instanceof PreferenceGroup)
            {
                initPreferences((PreferenceGroup) preference);
            }
            else if (keyClickAction.equals(key))
            {
                preference.S = new D.b_2(this);
                preference.i();
            }
            else if (keyCalcMode.equals(key))
            {
                String defValue = UiDefaults.DEFAULT_CALC_MODE.toString();
                // When no value is stored, the UiDefaults value is used. Its effect is applied at
                // once, so opening settings re-applies the stored bar mode.
                applyPreferenceValue(preference, Preferences.getPreferences().getString(key, defValue));
                preference.l = this;
                preference.x(R.string.summary_calc_mode);
            }
            else if (keyAngleMode.equals(key))
            {
                String defValue = UiDefaults.DEFAULT_ANGLE_MODE.toString();
                applyPreferenceValue(preference, Preferences.getPreferences().getString(key, defValue));
                preference.l = this;
                preference.x(R.string.summary_angle_mode);
            }
            else if (keyKeepScreenOn.equals(key))
            {
                applyPreferenceValue(preference, Preferences.getPreferences().getBoolean(key, false));
                preference.l = this;
            }
            else if (keyDependentToggle.equals(key))
            {
                applyPreferenceValue(preference, Preferences.getPreferences().getBoolean(key, true));
            }
            else if (keyInputMethod.equals(key))
            {
                String defValue = UiDefaults.DEFAULT_INPUT_METHOD;
                applyPreferenceValue(preference, Preferences.getPreferences().getString(key, defValue));
                preference.l = this;
            }
            else if (keyVibrationStrength.equals(key))
            {
                SeekBarPreference numberPreference = (SeekBarPreference) preference;
                int defValue = vibrator.hasVibrator() ? 0 : 25;
                // Preferences.getInt takes the default first and the key second. The default is 0
                // on a device with a vibrator and 25 without one.
                int value = Preferences.getInt(defValue, key);
                numberPreference.m = this;
                numberPreference.B(value, true);
            }
            else if (keyVibrationTest.equals(key))
            {
                preference.m = this;
                preference.y(vibrator.hasVibrator());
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
    public final boolean applyPreferenceValue(Preference preference, Object newValue)
    {
        String key = preference.s_3;

        if(keyCalcMode.equals(key))
        {
            m_2 activity = w();
            // newValue must be a String that names a BarMode constant, or the cast or valueOf
            // throws. Calc mode fills the first slot and angle mode the second.
            if(activity != null)
                SystemBarsController.applyBarMode(activity, BarMode.valueOf((String)newValue), null);
        }
        else if(keyAngleMode.equals(key))
        {
            m_2 activity = w();
            if(activity != null)
                SystemBarsController.applyBarMode(activity, null, BarMode.valueOf((String)newValue));
        }
        else if(keyKeepScreenOn.equals(key))
        {
            Activity activity = w();
            if(activity != null)
            {
                // newValue must be a non-null Boolean, because unboxing null throws.
                if((boolean)newValue)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        else if(keyInputMethod.equals(key))
        {
            boolean enable = InputMethod.valueOf((String)newValue).e();
            // Each dependent preference is looked up separately. One that is absent from the
            // current screen is skipped.
            Preference p = g(keyInputMethodDependent);
            if(p != null)
            {
                p.y(enable);
            }
            p = g(keyDependentToggle);
            if(p != null)
            {
                p.y(enable);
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
    public final void i(DialogPreference preference)
    {
        androidx.preference.a_2 fragment;
        String tag;
        // If a fragment is already registered under the dialog tag, nothing opens. This keeps a
        // repeated tap from stacking a second dialog.
        if(A().C("androidx.preference.PreferenceFragment.DIALOG") == null)
        {
            if(preference instanceof FormattingPreference)
            {
                tag = preference.s_3;
                fragment = new FormattingPreferenceDialog();
                Bundle bundle = new Bundle(1);
                // Each dialog gets the preference key in a one-entry bundle.
                bundle.putString("key", tag);
                fragment.b0(bundle);
                fragment.c0(this);
                fragment.f0(A());
            }
            else if(preference instanceof ThemePreference)
            {
                tag = preference.s_3;
                fragment = new ThemePreferenceDialog();
                Bundle bundle = new Bundle(1);
                bundle.putString("key", tag);
                fragment.b0(bundle);
                fragment.c0(this);
                fragment.f0(A());
            }
            else
            {
                super.i(preference);
            }
        }
    }

    @Override
    public final void s(Preference preference)
    {
        String key = preference.s_3;
        if(keyVibrationStrength.equals(key))
        {
            // This uses the same device-dependent default as initPreferences, so the preview
            // matches the value shown on the slider.
            int defValue = vibrator.hasVibrator() ? 0 : 25;
            int value = Preferences.getInt(defValue, keyVibrationStrength);
            KeyFeedback.getInstance().preview(value);
        }
        else if(keyVibrationTest.equals(key))
        {
            // The stored value is used as milliseconds, with a default of 5. Zero or less produces
            // no vibration. An amplitude of 255 is the highest that VibrationEffect accepts.
            int value = Preferences.getInt(5, keyVibrationTest);
            if(value > 0)
            {
                vibrator.vibrate(VibrationEffect.createOneShot(value, 255));
            }
        }
    }
}
