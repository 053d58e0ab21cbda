package app.calculator.keypad;

import android.widget.Button;

import app.calculator.nav.CalculatorActivity;
import app.calculator.ui.ButtonManager;
import app.calculator.ui.KeyBinding;

/**
 * Brings one keypad button up to date: its command, its label or its selected state.
 */
public interface ButtonUpdater {
    void update(ButtonManager manager, KeyBinding key, Button button, CalculatorActivity activity);
}
