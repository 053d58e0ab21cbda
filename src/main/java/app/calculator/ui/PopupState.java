/*
 * Mutable holder shared by the popup listeners: the activity, the open PopupWindow (nulled on
 * dismiss) and an inflater. BitEntry pairs a bit index with its shown "0" or "1" text.
 */
package app.calculator.ui;

import android.view.LayoutInflater;
import android.widget.PopupWindow;

import app.calculator.nav.CalculatorActivity;

public final class PopupState {

    public static final class BitEntry {

        public String value;
        public final int bit;

        public BitEntry(int bit, String value) {
            this.value = value;
            this.bit = bit;
        }
    }

    public CalculatorActivity activity;
    public PopupWindow popup;
    public LayoutInflater inflater;
}
