package app.calculator.mode;

import com.valralor.android.R;

/**
 * The keypads: a basic one, and the full one of scientific and programmer modes. The name is
 * stored in the preferences.
 */
public enum CalculatorMode {
    SIMPLE(R.layout.keypad_simple),
    ADVANCED(R.layout.keypad_advanced);

    private final int keypad;

    CalculatorMode(int keypad) {
        this.keypad = keypad;
    }

    public int getLayoutRes(LayoutPart part) {
        return keypad;
    }
}
