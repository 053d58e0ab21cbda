package app.calculator.mode;

import com.valralor.android.R;

import layout.LayoutConfig;
import layout.ScreenShape;

/**
 * The keypads: a basic one, and the full one of scientific and programmer modes, each with a
 * variant in fewer, wider rows for a landscape screen. The name is stored in the preferences.
 */
public enum CalculatorMode {
    SIMPLE(R.layout.keypad_simple, R.layout.keypad_simple_land),
    ADVANCED(R.layout.keypad_advanced, R.layout.keypad_advanced_land);

    private final int keypad;
    private final int landscapeKeypad;

    CalculatorMode(int keypad, int landscapeKeypad) {
        this.keypad = keypad;
        this.landscapeKeypad = landscapeKeypad;
    }

    /** The keypad for the screen shape the calculator screen was created with. */
    public int getLayoutRes(LayoutPart part) {
        return LayoutConfig.shape == ScreenShape.LANDSCAPE ? landscapeKeypad : keypad;
    }
}
