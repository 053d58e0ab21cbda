package com.valralor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import app.calculator.nav.CalculatorActivity;
import app.calculator.ui.KeyBinding;
import app.dialog.ActionPopup;

import history.view.HistoryFragment;
import history.view.PagerPanel;
import history.view.RadixPanel;

import java.util.Arrays;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the launcher activity as the host does and drives it as a user: keys, menus, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected ActivityController<ValraLorActivity> controller;
    protected ValraLorActivity activity;

    /** A fresh start: no engine in memory, so it is loaded from what the last stop saved. */
    protected void start() {
        CalculatorActivity.calculator = null;
        restart();
    }

    /** Creates the activity again over the engine in memory; a first start's About dialog is closed. */
    protected void restart() {
        controller = Robolectric.buildActivity(ValraLorActivity.class).setup();
        activity = controller.get();
        if (activity.dialogs.dialog != null && activity.dialogs.dialog.findViewById(R.id.aboutdialogbutton) != null) {
            activity.dialogs.dialog.findViewById(R.id.aboutdialogbutton).performClick();
        }
        Start.idle();
    }

    protected void tap(KeyBinding... keys) {
        for (KeyBinding key : keys) {
            activity.buttonManager.buttons.get(key).performClick();
            Start.idle();
        }
    }

    /** The main result line: in scientific mode the last radix row shows the value. */
    protected String result() {
        return ((RadixPanel) activity.pager.items.get(1)).getRowValue(0);
    }

    /** Picks an entry of the open long-press or toolbar menu. */
    protected void pick(String entry) {
        ActionPopup popup = activity.dialogs.popup;
        int position = Arrays.asList(popup.keys).indexOf(entry);
        assertTrue(entry + " not in " + Arrays.toString(popup.keys), position >= 0);
        popup.listView.performItemClick(null, position, position);
        Start.idle();
    }

    protected String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The history page of the display's pager. */
    protected HistoryFragment historyPage() {
        return (HistoryFragment) ((PagerPanel) activity.pager.items.get(4)).getPage(0);
    }

    /** Clicks an entry of the navigation drawer. */
    protected void drawer(String entry) {
        shadowOf((ListView) activity.findViewById(R.id.drawer_list)).clickFirstItemContainingText(entry);
        Start.idle();
    }
}
