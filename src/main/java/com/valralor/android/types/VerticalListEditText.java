package com.valralor.android.types;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A subclass of {@link AppCompatEditText} designed to prevent the left-right scrolling behavior of EditText.
 *      (See {@link VerticalListTextView}.)
 */
public class VerticalListEditText extends AppCompatEditText {

    /**
     * Focus alone never opens the software keyboard for this view.
     */
    public VerticalListEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Don't show the software keyboard on focus
        setShowSoftInputOnFocus(false);
    }

    /**
     * Reporting false for every direction tells parents this view never scrolls sideways.
     */
    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Only scroll vertically, never horizontally.
        return false;
    }

}
