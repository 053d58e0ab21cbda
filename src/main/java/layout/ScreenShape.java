package layout;

/**
 * The proportions of the screen the calculator runs on.
 */
public enum ScreenShape {
    SQUARE,
    PORTRAIT,
    LANDSCAPE
}
