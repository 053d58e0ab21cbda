package app.ui;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.P_2;
import androidx.core.view.U_2;
import androidx.core.view.V_2;
import androidx.core.view.t_2;
import androidx.fragment.app.FragmentActivity;

import app.compat.WindowBarsController;

/**
 * Applies a bar mode to the activity window through either the pre-R path or the R and later path.
 */
public final class SystemBarsController {

    public static final int DEFAULT_FLAGS = 0;

    public static void applyBarMode(final FragmentActivity activity, final BarMode currentMode, final BarMode fallbackBarMode) {
        Window window = activity.getWindow();

        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                P_2.a(window, false);
            } else {
                final View decorView = window.getDecorView();
                // Layout stable, hide navigation and fullscreen layout flags
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x700);
            }

            t_2 viewController = new t_2(window.getDecorView());
            WindowBarsController windowBarsController;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowBarsController = new V_2(window, viewController);
            } else {
                windowBarsController = new U_2(window, viewController);
            }
            // Runs on every call, whatever the mode, before any bar is shown or hidden.
            windowBarsController.setBehavior();
            windowBarsController.setAppearance();
            windowBarsController.prepare();
            // Get the bar mode to use, considering orientation
            BarMode barMode = ScreenMetrics.screenWidthDp > ScreenMetrics.screenHeightDp ? fallbackBarMode : currentMode;

            // A null mode leaves bar visibility as it is, though behaviour and appearance have
            // already been applied.
            if (barMode != null) {
                // Ignore the fullscreen flag in multiwindow mode
                boolean isMultiWindow = activity.isInMultiWindowMode();

                if (isMultiWindow) {
                    // Both bars are then shown.
                    barMode = BarMode.NORMAL;
                }

                // 1: status bars
                if (barMode.hidesStatusBar) {
                    windowBarsController.hide(1);
                } else {
                    windowBarsController.show(1);
                }

                // 2: navigation bars
                if (barMode.hidesNavigationBar) {
                    windowBarsController.hide(2);
                } else {
                    windowBarsController.show(2);
                }
            }
        }
    }
}
