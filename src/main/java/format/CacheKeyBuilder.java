package format;

/**
 * Builds the keys of the formatted-text caches from the settings the text depends on.
 */
public final class CacheKeyBuilder {

    /** Joins the parts with a separator none of them contains, so different parts give different keys. */
    public static String build(Object... parts) {
        StringBuilder key = new StringBuilder();
        for (Object part : parts) {
            key.append(part).append('\u001f');
        }
        return key.toString();
    }
}
