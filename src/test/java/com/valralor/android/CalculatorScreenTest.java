package com.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import app.calculator.ui.KeyBinding;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

/** The launcher activity as a user meets it. */
public class CalculatorScreenTest extends ScreenTestBase {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void aTappedSumAppearsAndTheMenuKeyOpensTheDrawer() {
        tap(KeyBinding.N1, KeyBinding.N2, KeyBinding.ADD, KeyBinding.N3, KeyBinding.EQ);
        assertEquals("15", result());

        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Nothing draws frames here, so step the drawer's slide animation by hand.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerController.drawer.computeScroll();
        }
        assertTrue(activity.drawerController.drawer.isDrawerOpen(Gravity.START));
    }
}
