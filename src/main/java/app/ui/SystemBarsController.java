/*
 * Makes the window draw behind the system bars with light bar icons. It then shows or hides the
 * status and navigation bars according to a BarMode picked by orientation and by multi-window
 * state.
 */
package app.ui;

import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Applies a bar mode to the activity window.
 */
public final class SystemBarsController {

    public static final int DEFAULT_FLAGS = 0;

    public static void applyBarMode(final FragmentActivity activity, final BarMode currentMode, final BarMode landscapeBarMode) {
        Window window = activity.getWindow();

        // Without a window, nothing is changed.
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            WindowInsetsControllerCompat windowBarsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            // Hidden bars can be brought back briefly with a swipe.
            windowBarsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // Passing false here and on the next line gives light-coloured bar icons.
            windowBarsController.setAppearanceLightStatusBars(false);
            windowBarsController.setAppearanceLightNavigationBars(false);
            // Get the bar mode to use, considering orientation
            BarMode barMode = ScreenMetrics.screenWidthDp > ScreenMetrics.screenHeightDp ? landscapeBarMode : currentMode;

            // The orientation test uses whatever ScreenMetrics last stored: 800 by 360 dp picks
            // landscapeBarMode, and equal sides count as portrait. A null mode leaves both bars as
            // they were.
            if (barMode != null) {
                // Ignore the fullscreen flag in multiwindow mode
                boolean isMultiWindow = activity.isInMultiWindowMode();

                // NORMAL hides neither bar, so in multi-window mode both bars are shown whatever
                // mode was picked.
                if (isMultiWindow) {
                    barMode = BarMode.NORMAL;
                }

                if (barMode.hidesStatusBar) {
                    windowBarsController.hide(WindowInsetsCompat.Type.statusBars());
                } else {
                    windowBarsController.show(WindowInsetsCompat.Type.statusBars());
                }

                if (barMode.hidesNavigationBar) {
                    windowBarsController.hide(WindowInsetsCompat.Type.navigationBars());
                } else {
                    windowBarsController.show(WindowInsetsCompat.Type.navigationBars());
                }
            }
        }
    }
}
