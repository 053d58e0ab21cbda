/*
 * Caches each typeface under its font resource id in a static map, loading it through the
 * application instance the first time it is asked for.
 */
package app.resources;

import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

import com.valralor.android.ValraLorApplication;

/**
 * The app's fonts, loaded once each.
 */
public final class FontResources {

    private static final SparseArray<Typeface> fonts = new SparseArray<>();

    public static Typeface getFont(int fontRes) {
        Typeface font = fonts.get(fontRes);
        // A font that loads as null is loaded again on every call, because a null entry reads as
        // not cached.
        if (font == null) {
            font = ResourcesCompat.getFont(ValraLorApplication.instance, fontRes);
            fonts.put(fontRes, font);
        }
        return font;
    }
}
