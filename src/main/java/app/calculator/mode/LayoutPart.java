package app.calculator.mode;

/**
 * The parts of the screen a keypad mode supplies.
 */
public enum LayoutPart {
    KEYPAD
}
