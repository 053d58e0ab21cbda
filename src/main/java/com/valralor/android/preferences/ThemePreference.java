/*
 * Dialog preference holding the selected theme as an int ordinal, along with primary and accent
 * colour arrays loaded from resources when it is built. Each constructor sets the default ordinal
 * from Theme, then calls loadThemeResources to read both arrays and set the dialog title. The
 * stored ordinal is read into selectedTheme on initialisation and written back by
 * setSelectedTheme.
 */
package com.valralor.android.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.theme.Theme;

public class ThemePreference extends DialogPreference {

    public int selectedTheme;
    public int[] primaryColors;
    public int[] accentColors;

    public ThemePreference(Context context) {
        super(context);
        selectedTheme = Theme.DEFAULT_ORDINAL;
        primaryColors = null;
        accentColors = null;
        loadThemeResources(context);
    }

    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedTheme = Theme.DEFAULT_ORDINAL;
        primaryColors = null;
        accentColors = null;
        loadThemeResources(context);
    }

    public ThemePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedTheme = Theme.DEFAULT_ORDINAL;
        primaryColors = null;
        accentColors = null;
        loadThemeResources(context);
    }

    public ThemePreference(Context context, AttributeSet attrs, int defStyle1, int defStyle2) {
        super(context, attrs, defStyle1, defStyle2);
        selectedTheme = Theme.DEFAULT_ORDINAL;
        primaryColors = null;
        accentColors = null;
        loadThemeResources(context);
    }


    /**
     * Called from every constructor after the superclass is built, so both arrays are set once
     * construction finishes; getIntArray throws rather than returning null if a resource is
     * missing.
     */
    public final void loadThemeResources(Context context) {
        Resources res = context.getResources();

        primaryColors = res.getIntArray(2130903045);
        accentColors = res.getIntArray(2130903046);

        setDialogTitle(2131820697);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to the default ordinal when the XML default attribute is absent.
        return a.getInt(index, Theme.DEFAULT_ORDINAL);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // Uses the stored ordinal, or the default ordinal when none has been saved yet.
        selectedTheme = getPersistedInt(Theme.DEFAULT_ORDINAL);
    }

    /**
     * Stores a new Theme ordinal and refreshes the preference's view.
     */
    public final void setSelectedTheme(int theme) {
        // If persistence is off, the new value is still kept in the field for this instance.
        persistInt(theme);
        selectedTheme = theme;
        notifyChanged();
    }

    @Override
    public final int getDialogLayoutResource() {
        return 2131558497;
    }

}
