package com.valralor.android.types;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that updates the press state of its children instantly.
 */
public class LinearButtonLayout extends LinearLayout {

    public LinearButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False makes children show their pressed state at once instead of after the tap delay.
     */
    @Override
    public final boolean shouldDelayChildPressedState() {
        return false;
    }

}
