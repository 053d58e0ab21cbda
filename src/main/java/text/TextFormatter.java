package text;

/**
 * Joins text without intermediate builders at the call sites.
 */
public final class TextFormatter {

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
