/*
 * Defines twelve calculator themes as enum constants, each holding a name, a theme resource, two
 * style flags, a thumbnail and four color resource ids. Callers look a theme up by position
 * through fromIndex, which falls back to DEFAULT when the position is outside the array. The name,
 * theme resource, thumbnail and flags are returned as stored. The four color getters turn their
 * ids into color values through the application context on every call, so
 * ValraLorApplication.instance must be set before any of them runs.
 */
package app.theme;

import android.util.Log;

import com.valralor.android.ValraLorApplication;
import androidx.core.content.ContextCompat;

/**
 * Calculator themes with their style, thumbnail and display colors.
 */
public enum Theme
{

    /**
     * Arguments follow the constructor order: name, theme resource, threeDimensional, boldShift,
     * thumbnail, then the operator, parenthesis, text and error color resource ids.
     */
    THEME_0("Rustic", 2131886277, true, true,
            2131230860, 2131099819, 2131099910,
            2131099970, 2131099971),
    THEME_1("Tavern", 2131886278, true, false,
            2131230918, 2131099874, 2131099934,
            2131099860, 2131099733),
    THEME_2("Modern", 2131886281, true, true,
            2131230937, 2131099768, 2131099818,
            2131099970, 2131099733),
    THEME_3("Executive", 2131886282, true, false,
            2131230951, 2131099875, 2131099968,
            2131099970, 2131099682),
    THEME_4("Office", 2131886283, true, true,
            2131230968, 2131099785, 2131099900,
            2131099782, 2131099887),
    THEME_5("Retro", 2131886284, true, false,
            2131230983, 2131099772, 2131099929,
            2131099682, 2131099971),
    THEME_6("Business", 2131886285, true, false,
            2131230998, 2131099771, 2131099908,
            2131099859, 2131099733),
    THEME_7("Instrumental", 2131886286, true, false,
            2131231016, 2131099791, 2131099881,
            2131099682, 2131099733),
    THEME_8("Border", 2131886287, false, true,
            2131231028, 2131099773, 2131099928,
            2131099970, 2131099733),
    THEME_9("Traditional", 2131886288, true, false,
            2131231051, 2131099772, 2131099929,
            2131099682, 2131099971),
    THEME_10("Graphite", 2131886279, true, false,
            2131230876, 2131099938, 2131099919,
            2131099860, 2131099733),
    THEME_11("Monokai", 2131886280, true, false,
            2131230900, 2131099930, 2131099909,
            2131099864, 2131099733);
    /**
     * Built once, because values() returns a new array on each call; a constant's position in this
     * array equals its ordinal.
     */
    public static final Theme[] VALUES = Theme.values();
    public static final Theme DEFAULT = THEME_1;
    /**
     * DEFAULT is THEME_1, so this is 1, and passing it to fromIndex gives DEFAULT back.
     */
    public static final int DEFAULT_ORDINAL = DEFAULT.ordinal();

    private final String themeName;
    private final int themeResource;
    private final boolean threeDimensional;
    private final boolean boldShift;
    private final int thumbnail;
    private final int operatorColor;
    private final int parenthesisColor;
    private final int textColor;
    private final int errorColor;

    /**
     * Stores each argument unchanged, with no checks on the ids.
     */
    Theme(String themeName, int themeResource, boolean threeDimensional, boolean boldShift,
          int thumbnail, int operatorColor, int parenthesisColor, int textColor, int errorColor)
    {
        this.themeName = themeName;
        this.themeResource = themeResource;
        this.threeDimensional = threeDimensional;
        this.boldShift = boldShift;
        this.thumbnail = thumbnail;
        this.operatorColor = operatorColor;
        this.parenthesisColor = parenthesisColor;
        this.textColor = textColor;
        this.errorColor = errorColor;
    }

    /**
     * Maps a position from 0 to 11 onto its constant, so 3 gives THEME_3. For 12 or -1, the array
     * access throws ArrayIndexOutOfBoundsException, which is a subclass of the caught type, so the
     * bad index is logged and DEFAULT is returned instead of the exception reaching the caller.
     */
    public static Theme fromIndex(final int index)
    {
        final Theme toReturn;
        try
        {
            toReturn = VALUES[index];
        }
        catch (IndexOutOfBoundsException ex)
        {
            Log.e(Theme.class.getSimpleName(), "No such theme: " + index);
            return DEFAULT;
        }
        return toReturn;
    }

    public final int getThumbnail()
    {
        return thumbnail;
    }

    public final boolean isBoldShift()
    {
        return boldShift;
    }

    public final boolean isThreeDimensional()
    {
        return threeDimensional;
    }

    /**
     * Resolved again on every call. ValraLorApplication.instance must already be set, or this
     * fails.
     */
    public final int getErrorColor()
    {
        // Stored fields keep the raw constructor values. Only the getters pass them through
        // ContextCompat.getColor.
        return ContextCompat.getColor
                (
                        ValraLorApplication.instance.getApplicationContext(), this.errorColor
                );
    }

    public final String getThemeName()
    {
        return themeName;
    }

    /**
     * Uses the same per-call lookup as getErrorColor, so it needs the same ready application
     * instance.
     */
    public final int getOperatorColor()
    {
        return ContextCompat.getColor
                (
                        ValraLorApplication.instance.getApplicationContext(), this.operatorColor
                );
    }

    public final int getParenthesisColor()
    {
        return ContextCompat.getColor
                (
                        ValraLorApplication.instance.getApplicationContext(), this.parenthesisColor
                );
    }

    public final int getThemeResource()
    {
        return themeResource;
    }

    public final int getTextColor()
    {
        return ContextCompat.getColor
                (
                        ValraLorApplication.instance.getApplicationContext(), this.textColor
                );
    }
}
