/*
 * Holds a text size in dp for each part of the screen and sets it on a TextView, either as it is
 * or multiplied by a scale.
 */
package app.font;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text sizes of the screen's parts, in dp.
 */
public enum FontSize {
    BUTTON_FONTSIZE_MAIN(18f),
    FONTSIZE_MENU_ITEM(18f),
    FONTSIZE_LABEL_SYMBOL(16f),
    FONTSIZE_LIST_DESCRIPTION(13f),
    FONTSIZE_LIST_DESCRIPTION_HISTORY(16f),
    FONTSIZE_LIST_VALUE(16f),
    FONTSIZE_LIST_STACK(22f),
    FONTSIZE_STATUS_BAR(12f);

    private final float value;

    FontSize(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void apply(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
    }

    /**
     * The scale multiplies the dp size before it is set, so 16 dp at scale 1.5 is set as 24 dp.
     */
    public void applyScaled(TextView view, float scale) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value * scale);
    }

    /** The height of a line of history text, in pixels. */
    public static int lineHeight(android.content.Context context) {
        // Takes 1.25 times the 16 dp history size, which is 20 dp, converts it to pixels with the
        // display's density and truncates the result by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                FONTSIZE_LIST_DESCRIPTION_HISTORY.value * 1.25f, context.getResources().getDisplayMetrics());
    }
}
