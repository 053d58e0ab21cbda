/*
 * Names the four show-or-hide combinations for the status and navigation bars; each constant
 * carries the two flags that SystemBarsController reads.
 */
package app.ui;

public enum BarMode {

    HIDE_BOTH(true, true),
    HIDE_STATUS(true, false),
    HIDE_NAVIGATION(false, true),
    NORMAL(false, false);

    public final boolean hidesStatusBar;

    public final boolean hidesNavigationBar;

    BarMode(final boolean hidesStatusBar, final boolean hidesNavigationBar) {
        this.hidesStatusBar = hidesStatusBar;
        this.hidesNavigationBar = hidesNavigationBar;
    }
}
