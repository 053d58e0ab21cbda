/*
 * A LinearLayout whose checked flag drives its selected state. setChecked and toggle update the
 * flag first and then call setSelected, so the selected state follows the flag.
 */
package com.valralor.android.types;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout that implements the {@link Checkable} interface.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean checked = false;

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        checked = isChecked;
        setSelected(isChecked);
    }

    @Override
    public void setSelected(boolean selected) {
        // While checked, a request to deselect still leaves the view selected; setChecked(false)
        // clears the flag before calling here, so unchecking does deselect.
        super.setSelected(selected || checked);
    }

    @Override
    public final void toggle() {
        checked = !checked;
        setSelected(checked);
    }

}
