package app.spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Draws the spanned text with a fixed alpha, from 0 (invisible) to 255 (opaque).
 */
public final class AlphaSpan extends CharacterStyle implements UpdateAppearance {

    public final int alpha;

    public AlphaSpan(final int alpha) {
        this.alpha = alpha;
    }

    @Override
    public final void updateDrawState(final TextPaint paint) {
        paint.setAlpha(alpha);
    }
}
