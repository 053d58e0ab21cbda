package com.valralor.android.types;

import J.b_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

/**
 * A subclass of {@link b_2} that closes its start drawer when back is pressed.
 */
public class ManualDrawerLayout extends b_2 {

    public ManualDrawerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed only while the start drawer is open, and only to close it; otherwise,
        // and for every other key, the superclass handles the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Manual override:
            //  Press back to close the drawer

            final View openDrawer = e(Gravity.START);
            final boolean isOpen = openDrawer != null && l(openDrawer);

            if (isOpen) {
                c();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
