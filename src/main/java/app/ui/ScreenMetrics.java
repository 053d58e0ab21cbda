/*
 * Keeps the current display measurements in static fields shared across the app.
 * updateFromActivity fills in density and screen sizes from the configuration, resets the insets
 * to none and installs a SystemBarsInsetsListener. That listener later calls updateInsets to
 * recompute the app area. dpToPx and the app sizes depend on densityDpi, so they give real values
 * only after updateFromActivity has run.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import androidx.core.graphics.Insets;
import text.TextFormatter;

public final class ScreenMetrics {

    public static int densityDpi;
    public static int smallestWidthDp;
    public static int appWidthDp;
    public static int appHeightDp;
    public static int appWidthPx;
    public static int appHeightPx;
    public static int screenWidthDp;
    public static int screenHeightDp;
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static Insets insets = Insets.NONE;

    /**
     * Pixels are dp times dpi over 160, so 360dp at 440dpi gives 360 × 2.75 = 990. While
     * densityDpi is still 0, the result is 0.
     */
    public static float dpToPx(final float n) {
        return densityDpi / 160f * n;
    }

    public static String describeDevice() {
        String info = "";
        int buildVersion = Build.VERSION.SDK_INT;
        // Format device details
        info += "MANUFACTURER        : " + Build.MANUFACTURER;
        info += "\nMODEL               : " + Build.MODEL;
        info += "\nANDROID API         : " + buildVersion;
        info = TextFormatter.concat(info, "\n-------------------------------------");
        // Format screen size
        info += "\nSCREEN ASPECT RATIO : " + (float) screenHeightPx / (float) screenWidthPx;
        info += "\nSCREEN WIDTH        : " + screenWidthPx + " - " + screenWidthDp;
        info += "\nSCREEN HEIGHT       : " + screenHeightPx + " - " + screenHeightDp;
        // Format app size
        info = TextFormatter.concat(info, "\n-------------------------------------");
        // Before any update, all sizes are 0, and 0 over 0 in float prints NaN for this ratio and
        // for the screen ratio.
        info += "\nAPP ASPECT RATIO    : " + (float) appHeightPx / appWidthPx;
        info += "\nAPP WIDTH           : " + appWidthPx + " - " + appWidthDp;
        info += "\nAPP HEIGHT          : " + appHeightPx + " - " + appHeightDp;
        // Format insets
        info = TextFormatter.concat(info, "\n-------------------------------------");
        info += "\nINSETS              : " + insets.top + "/" + insets.bottom + " - " + insets.left + "/" + insets.right;
        // Format display size
        info += "\nDENSITY        (DP) : " + densityDpi;
        info += "\nSMALLEST WIDTH (DP) : " + smallestWidthDp;

        return info;
    }

    public static void updateFromActivity(final FragmentActivity activity) {
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Configuration configuration = activity.getResources().getConfiguration();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // edgeToEdge is true from the VANILLA_ICE_CREAM level on, and it decides whether
            // updateInsets subtracts the insets from the screen size.
            boolean edgeToEdge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
            // Set metrics
            densityDpi = displayMetrics.densityDpi;
            smallestWidthDp = configuration.smallestScreenWidthDp;
            screenWidthDp = configuration.screenWidthDp;
            screenHeightDp = configuration.screenHeightDp;
            // The int cast truncates: 411dp at 420dpi is 411 × 2.625 = 1078.875, stored as 1078.
            screenWidthPx = (int) dpToPx(screenWidthDp);
            screenHeightPx = (int) dpToPx(screenHeightDp);
            // Update insets
            updateInsets(Insets.NONE, edgeToEdge);
            // Set listener
            View decorView = activity.getWindow().getDecorView();
            // Until this listener first runs, the NONE insets applied just above make the app size
            // equal the screen size.
            SystemBarsInsetsListener listener = new SystemBarsInsetsListener(edgeToEdge);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, listener);
        }

        // This logs even when activity is null, showing whatever an earlier call stored.
        Log.d("c", describeDevice());
    }

    public static void updateInsets(final Insets windowInsets, final boolean edgeToEdge) {
        insets = windowInsets;
        // When drawing edge to edge, the app area excludes the insets
        appWidthPx = edgeToEdge
                ? (screenWidthPx - windowInsets.left - windowInsets.right)
                : screenWidthPx;
        appHeightPx = edgeToEdge
                ? (screenHeightPx - windowInsets.top - windowInsets.bottom)
                : screenHeightPx;
        // The same factor converts back and truncates: with edgeToEdge, 2400px minus insets of 63
        // and 126 is 2211px, which at 440dpi is 2211 / 2.75 = 804dp.
        appWidthDp = (int) (appWidthPx / (densityDpi / 160f));
        appHeightDp = (int) (appHeightPx / (densityDpi / 160f));

        Log.d("c", "INSETS UPDATED : " + insets);
    }
}
