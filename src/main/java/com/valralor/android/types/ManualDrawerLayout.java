package com.valralor.android.types;

import androidx.drawerlayout.widget.DrawerLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;

/**
 * A subclass of {@link DrawerLayout} that closes its start drawer when back is pressed.
 */
public class ManualDrawerLayout extends DrawerLayout {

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

            final boolean isOpen = isDrawerOpen(Gravity.START);

            if (isOpen) {
                closeDrawer(Gravity.START);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
