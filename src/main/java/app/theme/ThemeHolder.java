/*
 * Holds the theme currently in use in one shared mutable static field, which starts at
 * Theme.DEFAULT.
 */
package app.theme;

public final class ThemeHolder
{

    public static Theme current = Theme.DEFAULT;
}
