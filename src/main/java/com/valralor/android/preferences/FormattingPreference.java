/*
 * Dialog preference holding a separator string that is persisted as a String and loaded into the
 * separators field when the preference is initialised. Its dialog uses the formatting layout.
 * setSeparators writes to storage before updating the field.
 */
package com.valralor.android.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.valralor.android.R;

public class FormattingPreference extends DialogPreference {

    /**
     * Starts as ".," and is replaced from storage in onSetInitialValue, which also falls back to
     * ".," when nothing is stored.
     */
    public String separators = ".,";


    public FormattingPreference(Context context) {
        super(context);
    }

    public FormattingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormattingPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FormattingPreference(Context context, AttributeSet attrs, int defStyle1, int defStyle2) {
        super(context, attrs, defStyle1, defStyle2);
    }


    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default attribute as a string; the result is null when the attribute is
        // absent.
        return a.getString(index);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        separators = getPersistedString(".,");
    }

    /**
     * Stores a new separator pair and refreshes the preference's view.
     */
    public final void setSeparators(String value) {
        persistString(value);
        separators = value;
        notifyChanged();
    }

    @Override
    public final int getDialogLayoutResource() {
        return R.layout.dialog_formatting;
    }

}
