package com.valralor.android.types;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A subclass of {@link AppCompatTextView} that prevents left-right scrolling.
 */
public class VerticalListTextView extends AppCompatTextView {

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
