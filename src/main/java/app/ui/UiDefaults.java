package app.ui;

import com.valralor.calculator.interfaces.ICalculator;

public final class UiDefaults {

    public static final String defaultInputMethod = ICalculator.DEFAULT_INPUT_METHOD.toString();
    public static final BarMode defaultBarMode = BarMode.NORMAL;
    /**
     * The landscape mode is the same as the portrait default, so both resolve to NORMAL.
     */
    public static final BarMode landscapeBarMode = defaultBarMode;
}
