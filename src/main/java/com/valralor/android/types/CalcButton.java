package com.valralor.android.types;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.calculator.ui.KeyBinding;

import androidx.appcompat.widget.AppCompatButton;

import app.theme.ThemeHolder;

import app.ui.ScreenMetrics;

/**
 * A subclass of {@link AppCompatButton} for calculator buttons.
 */
public class CalcButton extends AppCompatButton {

    /**
     * Shared by every button and null until the first pressed draw, which computes it once; later
     * buttons reuse that value.
     */
    public static Float pressOffset = null;
    public boolean isToggleKey = false;
    public boolean hasPressOffset = false;

    public CalcButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Decide once here whether this button shifts its content while pressed,
        // so onDraw() only has to check the flags.
        if (getTag() != null) {
            KeyBinding binding = null;
            try {
                // A tag that is not a String or not a KeyBinding name throws here; the catch
                // leaves binding null and the button never shifts.
                binding = KeyBinding.valueOf( (String) getTag() );
            } catch (Exception ex) {
                // Tag is not a key name
            }

            if (binding != null) {

                if (binding == KeyBinding.B) {
                    // This key also shifts while it is selected.
                    isToggleKey = true;
                }

                // The key and the current theme must both allow shifting, and this is read only at
                // construction, so an existing button keeps its decision after a theme change.
                if (binding.isPressable() && ThemeHolder.current.isThreeDimensional()) {
                    // This button can translate.
                    hasPressOffset = true;
                }
            }
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // Disabled buttons never shift; the toggle key also shifts while selected without being
        // pressed.
        if (hasPressOffset
                && isEnabled()
                && (isPressed() || (isToggleKey && isSelected()))
        ) {
            // Shift the content down and to the right while pressed.

            if (pressOffset == null) {
                pressOffset = ScreenMetrics.dpToPx(0.55f);
            }

            // The vertical shift is 1.5 times the horizontal one.
            canvas.translate(pressOffset, 1.5f * pressOffset);
        }

        // The translate has to come before super.onDraw() so the content is drawn at the shifted
        // position.
        super.onDraw(canvas);
    }

}
