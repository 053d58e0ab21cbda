/*
 * Window-insets listener that pads one view inward by the combined system bar and display cutout
 * insets. When it has an activity, it then refreshes that activity's displays and re-runs one
 * button updater over every button. It returns CONSUMED, so child views receive the insets as
 * already used.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.calculator.keypad.ButtonUpdater;
import app.calculator.nav.CalculatorActivity;
import app.calculator.ui.ButtonManager;
import app.calculator.ui.KeyBinding;
import androidx.core.graphics.Insets;

public final class InsetsApplier implements OnApplyWindowInsetsListener {

    public final View targetView;
    public final CalculatorActivity callback;

    public InsetsApplier(final View view, final CalculatorActivity activity) {
        this.targetView = view;
        this.callback = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insetsCompat) {
        // system bars and display cutout
        Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Log.d("i", "INSETS APPLIED : " + insets);
        // All four sides are overwritten, so any padding set elsewhere on targetView is replaced;
        // insets of 0, 63, 0 and 126 leave 63 at the top and 126 at the bottom.
        targetView.setPadding(insets.left, insets.top, insets.right, insets.bottom);

        // With a null activity, only the padding is applied.
        if (callback != null) {
            callback.refreshDisplays();
            ButtonManager buttonManager = callback.buttonManager;
            // Only updater 2 runs again, and only while the manager has an activity. Every button
            // must carry a KeyBinding tag.
            ButtonUpdater updater = buttonManager.updaters.get(2);
            if (updater != null && buttonManager.activity != null) {
                for (Button button : buttonManager.buttons.values()) {
                    updater.update(buttonManager, (KeyBinding) button.getTag(), button, buttonManager.activity);
                }
            }
        }

        return WindowInsetsCompat.CONSUMED;
    }
}
