package layout;

/**
 * The layout and screen shape chosen when the calculator screen was created.
 */
public final class LayoutConfig {
    public static Layout layout = Layout.ONE_COLUMN;
    public static ScreenShape shape = ScreenShape.PORTRAIT;
}
