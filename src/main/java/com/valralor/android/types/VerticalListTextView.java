package com.valralor.android.types;

import android.content.Context;
import android.util.AttributeSet;

import k.B_2;

/**
 * A subclass of {@link B_2} that prevents left-right scrolling.
 */
public class VerticalListTextView extends B_2 {

    public VerticalListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This returns false for both directions, as in VerticalListEditText.
     */
    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Only scroll vertically, never horizontally.
        return false;
    }

}
