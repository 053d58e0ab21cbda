/*
 * Fills the navigation list in the order the items are added: a calculator divider with basic,
 * scientific and programmer modes, then an application divider with settings, help and about.
 */
package com.valralor.android;

import app.calculator.nav.CalculatorActivity;
import app.navigation.NavItem;

import java.util.ArrayList;

public class ValraLorActivity extends CalculatorActivity {

    @Override
    public final void populateNavItems(ArrayList<NavItem> items) {
        items.add(NavItem.DIV_CALCULATOR);

        items.add(NavItem.NAV_BASIC_MODE);
        items.add(NavItem.NAV_SCIENTIFIC_MODE);
        items.add(NavItem.NAV_PROGRAMMER_MODE);

        items.add(NavItem.DIV_APPLICATION);

        items.add(NavItem.NAV_SETTINGS);
        items.add(NavItem.NAV_HELP);
        items.add(NavItem.NAV_ABOUT);
    }

}
