/*
 * Declares three constant integer arrays and nothing else; the values in each array are in
 * ascending order.
 */
package app.attr;

public final class StyleableIds {

    public static final int[] themeAttrs = {
        16843173,
        16843551,
        16844359,
        2130968623,
        2130968790
    };

    /**
     * Seven consecutive values, each one more than the one before it.
     */
    public static final int[] styleAttrs = {
        2130968759,
        2130968760,
        2130968761,
        2130968762,
        2130968763,
        2130968764,
        2130968765
    };

    public static final int[] layoutAttrs = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130968754,
        2130968766,
        2130968767,
        2130968768,
        2130968987
    };
}
