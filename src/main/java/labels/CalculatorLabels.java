package labels;

/**
 * Marks in display text.
 */
public final class CalculatorLabels {
    /** Ends a function's name in the display hint, e.g. "sin(". */
    public static final String suffix = "(";
}
