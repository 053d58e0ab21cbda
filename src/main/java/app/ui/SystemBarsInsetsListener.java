/*
 * Forwards the combined system bar and display cutout insets to ScreenMetrics.updateInsets, using
 * the edgeToEdge flag fixed when the listener was built.
 */
package app.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class SystemBarsInsetsListener implements OnApplyWindowInsetsListener {

    public final boolean edgeToEdge;

    public SystemBarsInsetsListener(final boolean edgeToEdge) {
        this.edgeToEdge = edgeToEdge;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insetsCompat) {
        // system bars and display cutout
        ScreenMetrics.updateInsets(insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()), edgeToEdge);
        // The insets are returned unconsumed, so the views below still receive them.
        return insetsCompat;
    }
}
