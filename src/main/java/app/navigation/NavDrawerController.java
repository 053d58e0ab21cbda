/*
 * Drives the navigation drawer. It keeps its own open flag in step with the DrawerLayout and
 * refreshes the activity's options menu when that flag changes. It also handles clicks on drawer
 * rows by switching calculator and button modes or launching other screens. Every action is gated
 * on the active flag, which release() clears along with the activity, calculator and drawer
 * references, so later clicks and close requests do nothing.
 */
package app.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valralor.android.R;
import com.valralor.android.preferences.PreferencesActivity;
import com.valralor.calculator.CalculatorManager;

import app.calculator.nav.CalculatorActivity;

import control.Releasable;

import app.calculator.mode.CalculatorMode;

/**
 * Controller for the navigation drawer.
 */
public final class NavDrawerController implements AdapterView.OnItemClickListener, Releasable
{
    /** Indicates whether this controller is active. */
    public boolean active;

    /** Reference to the current main activity. */
    public CalculatorActivity activity;

    /** Reference to the core calculator manager. */
    public CalculatorManager calculator;

    /** Reference to the navigation drawer layout. */
    public DrawerLayout drawer;

    /** Adapter for the navigation list. */
    public NavAdapter adapter;

    /** Indicates whether the drawer is open or closed. */
    public boolean drawerOpen;

    /** Reference to the drawer toggle. */
    public DrawerToggleCallback drawerToggle;

    /**
     * Collapse the drawer.
     */
    public final void closeDrawer ()
    {
        if (active)
        {
            // The flag is cleared before the drawer is told to close, so the closed callback finds
            // it false and skips a second activity.invalidateOptionsMenu() call.
            drawerOpen = false;
            activity.invalidateOptionsMenu();
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Open or close the drawer.
     */
    public final void toggleDrawer ()
    {
        // Closing goes through closeDrawer() even when inactive, where it becomes a no-op; opening
        // also requires the activity to accept input.
        if (drawerOpen)
            closeDrawer();
        else if (active && activity.isInputEnabled())
        {
            // The flag is set before opening, so onDrawerOpened finds it already true and does not
            // invalidate the menu a second time.
            drawerOpen = true;
            activity.invalidateOptionsMenu();
            drawer.openDrawer(Gravity.START);
        }
    }

    /**
     * Release the controller when it is not required.
     */
    @Override
    public final void release ()
    {
        // The adapter and drawerToggle fields are not cleared here; only the three references and
        // the active flag are reset.
        activity = null;
        calculator = null;
        drawer = null;
        active = false;
    }

    //region drawerToggle overrides

    /**
     * State tracking to ensure that correct drawer open/close logic fires.
     */
    public final class DrawerToggleCallback extends ActionBarDrawerToggle
    {
        public DrawerToggleCallback ()
        {
            // Reads the outer activity and drawer fields, so both must be assigned before this
            // callback is constructed.
            super(activity, drawer, R.string.nav_drawer_open, R.string.nav_drawer_close);
        }

        /** Called when the drawer has opened. */
        @Override
        public final void onDrawerOpened (final View drawerView)
        {
            super.onDrawerOpened(drawerView);

            // The flag is still false only when the drawer was opened without toggleDrawer(), for
            // example by a swipe; this branch brings the flag and the menu up to date.
            if (!drawerOpen)
            {
                drawerOpen = true;
                if (activity != null)
                    activity.invalidateOptionsMenu();
            }
        }

        /** Called when the drawer has closed. */
        @Override
        public final void onDrawerClosed (final View drawerView)
        {
            super.onDrawerClosed(drawerView);

            // Still true only when the drawer closed without closeDrawer(), such as by a swipe or
            // a tap outside it.
            if (drawerOpen)
            {
                drawerOpen = false;
                if (activity != null)
                    activity.invalidateOptionsMenu();
            }
        }
    }
    //endregion

    //region onItemClick() selector

    /**
     * Respond to an item in the navigation drawer being clicked.
     */
    @Override
    public final void onItemClick (final AdapterView<?> parent, final View view, final int position, final long id)
    {
        if (active)
        {
            activity.clearButtonSelection();

            // The id is the adapter's item id, which is the NavItem ordinal, so it maps straight
            // back through VALUES. Divider rows are disabled by the adapter, and the switch has no
            // case for them.
            switch (NavItem.VALUES[(int)id])
            {
                case NAV_BASIC_MODE:
                    // Skipped only when the calculator is already in scientific mode with simple
                    // buttons, which is the state the adapter shows as checked for this row; in
                    // that case nothing changes and the drawer stays open.
                    if (!calculator.isScientificMode() || !(activity.buttonManager.isSimple()))
                    {
                        // Basic and scientific both use calculator mode 0 and differ only in the
                        // button layout, SIMPLE here and ADVANCED below.
                        calculator.setMode(0);
                        activity.buttonManager.setMode(CalculatorMode.SIMPLE);
                        if (view != null)
                            ((Checkable) view).setChecked(true);
                        // The sibling rows are found by the ordinal ids the adapter assigns in
                        // getView; a row that is not currently laid out returns null, and uncheck
                        // ignores it.
                        uncheck(parent.findViewById(NavItem.NAV_SCIENTIFIC_MODE.ordinal()));
                        uncheck(parent.findViewById(NavItem.NAV_PROGRAMMER_MODE.ordinal()));
                        activity.refreshDisplays();
                        activity.refreshButtons();
                        this.closeDrawer();
                    }
                    break;

                case NAV_SCIENTIFIC_MODE:
                    if (!calculator.isScientificMode() || (activity.buttonManager.isSimple()))
                    {
                        calculator.setMode(0);
                        activity.buttonManager.setMode(CalculatorMode.ADVANCED);
                        if (view != null)
                            ((Checkable) view).setChecked(true);
                        uncheck(parent.findViewById(NavItem.NAV_BASIC_MODE.ordinal()));
                        uncheck(parent.findViewById(NavItem.NAV_PROGRAMMER_MODE.ordinal()));
                        activity.refreshDisplays();
                        activity.refreshButtons();
                        this.closeDrawer();
                    }
                    break;

                case NAV_PROGRAMMER_MODE:
                    if (!calculator.isProgrammerMode())
                    {
                        // Programmer mode is calculator mode 1 with the ADVANCED button layout.
                        calculator.setMode(1);
                        activity.buttonManager.setMode(CalculatorMode.ADVANCED);
                        if (view != null)
                            ((Checkable) view).setChecked(true);
                        uncheck(parent.findViewById(NavItem.NAV_BASIC_MODE.ordinal()));
                        uncheck(parent.findViewById(NavItem.NAV_SCIENTIFIC_MODE.ordinal()));
                        activity.refreshDisplays();
                        activity.refreshButtons();
                        this.closeDrawer();
                    }
                    break;

                case NAV_UPGRADE:
                    try
                    {
                        // First tries the store listing limited to the store app's package; if no
                        // activity handles that, the second launch lets any handler open it, and a
                        // failure there is not caught.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator")).setPackage("com.android.vending"));
                    }
                    catch (ActivityNotFoundException ignored)
                    {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator")));
                    }
                    this.closeDrawer();
                    break;

                case NAV_HELP:
                    try
                    {
                        // Any failure to open the help page is reported as a toast instead of
                        // being thrown, and the drawer still closes.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://calculator.example/help")));
                    }
                    catch (Exception e)
                    {
                        activity.showToast(R.string.nav_website_problem);
                    }
                    this.closeDrawer();
                    break;

                case NAV_SETTINGS:
                    var preferences = new Intent(activity, PreferencesActivity.class);
                    activity.startActivity(preferences);
                    this.closeDrawer();
                    break;

                case NAV_ABOUT:
                    activity.openDialog(4, null);
                    if (drawer != null)
                    {
                        // The flag is cleared at once, so the closed callback does not invalidate
                        // the menu again. The actual close waits 500 ms and becomes a no-op if the
                        // controller was released in the meantime.
                        drawerOpen = false;
                        drawer.postDelayed(() ->
                        {
                            this.closeDrawer();
                        }, 500);
                    }
                    break;
            }
        }
    }
    //endregion

    //region Helper methods

    public static void uncheck (final View v)
    {
        // A null view is skipped; any other view must implement Checkable, or the cast fails.
        if (v != null)
            ((Checkable)v).setChecked(false);
    }

    //endregion
}
