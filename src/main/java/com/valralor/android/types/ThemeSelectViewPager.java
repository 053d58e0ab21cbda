package com.valralor.android.types;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ScreenMetrics;

import com.valralor.android.R;

/**
 * A subclass of {@link ViewPager} whose height is capped by the theme select background plus a margin.
 */
public class ThemeSelectViewPager extends ViewPager {

    public ThemeSelectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draw children into the side padding
        final int offset = 10;
        // These are 10 raw pixels, not dp; with clipping off, pages draw into this side padding.
        setPadding(offset, 0, offset, 0);
        setClipToPadding(false);

        // Install the page transformer and its drawing order
        ShrinkPageTransformer transformer = new ShrinkPageTransformer();
        transformer.position = 0;
        setPageTransformer(false, transformer);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Cap the height at computeMaxHeight() when the given size is larger
        final int heightSpec = computeMaxHeight() < MeasureSpec.getSize(heightMeasureSpec)
                ? MeasureSpec.makeMeasureSpec(computeMaxHeight(), heightMode)
                : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public int maxHeight = 0;
    public final int computeMaxHeight() {
        // The value is cached after the first call and recomputed only while it is zero or
        // negative; 1280 is used when the drawable is missing.
        if (maxHeight <= 0) {
            // Base it on the background drawable's height
            int bgHeight = 1280;
            final Drawable bg = ContextCompat.getDrawable(getContext(), R.drawable.theme_thumb_tavern);
            if (bg != null) {
                bgHeight = bg.getIntrinsicHeight();
            }
            maxHeight = bgHeight;

            // Add a 70dp margin
            maxHeight += (int) ScreenMetrics.dpToPx(70f);
        }
        return maxHeight;
    }

    public static final class ShrinkPageTransformer implements PageTransformer {
        public int position;

        @Override
        public void transformPage(final View page, final float offset) {
            // Pages shrink a little as they move away from the centre
            final float scale = 1f - 0.1f * Math.min(1f, Math.abs(offset));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
