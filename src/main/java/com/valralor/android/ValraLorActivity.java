package com.valralor.android;

import app.calculator.nav.CalculatorActivity;
import app.navigation.NavItem;

import java.util.ArrayList;

public class ValraLorActivity extends CalculatorActivity {

    @Override
    public final void populateHistory(ArrayList<NavItem> history) {
        history.add(NavItem.DIV_CALCULATOR);

        history.add(NavItem.NAV_BASIC_MODE);
        history.add(NavItem.NAV_SCIENTIFIC_MODE);
        history.add(NavItem.NAV_PROGRAMMER_MODE);

        history.add(NavItem.DIV_APPLICATION);

        history.add(NavItem.NAV_SETTINGS);
        history.add(NavItem.NAV_HELP);
        history.add(NavItem.NAV_ABOUT);
    }

}
