package com.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import app.calculator.nav.CalculatorActivity;
import app.calculator.ui.KeyBinding;

import history.view.RadixPanel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorScreenTest {

    private ValraLorActivity activity;

    @Before
    public void start() {
        CalculatorActivity.calculator = null;
        activity = Robolectric.buildActivity(ValraLorActivity.class).setup().get();
        activity.dialogs.dialog.findViewById(R.id.aboutdialogbutton).performClick();
        Start.idle();
    }

    private void tap(KeyBinding... keys) {
        for (KeyBinding key : keys) {
            activity.buttonManager.buttons.get(key).performClick();
            Start.idle();
        }
    }

    /** The main result line: in scientific mode the last radix row shows the value. */
    private String result() {
        return ((RadixPanel) activity.pager.items.get(1)).getRowValue(0);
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
