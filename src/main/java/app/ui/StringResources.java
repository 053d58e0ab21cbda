/*
 * Maps fixed message tags to string resource ids in a static table filled once when the class
 * loads; getMessage looks a tag up and returns the localized text for the given context.
 */
package app.ui;

import android.content.Context;

import com.valralor.android.R;

import java.util.HashMap;

// Handles retrieving and returning string resources for received messages
public final class StringResources {

    /**
     * The map is a raw type, so its values come back as Object and getMessage unboxes them with an
     * int cast. It holds 23 entries: 14 messages and 9 errors.
     */
    public static final HashMap MESSAGE_IDS = new HashMap<>();

    static {
        // Messages
        MESSAGE_IDS.put("integer_size_converted", R.string.integer_size_converted);
        MESSAGE_IDS.put("memory_m_cleared", R.string.memory_m_cleared);
        MESSAGE_IDS.put("unknown_error", R.string.unknown_error);
        MESSAGE_IDS.put("must_be_scientific_mode", R.string.must_be_scientific_mode);
        MESSAGE_IDS.put("must_be_programmer_mode", R.string.must_be_programmer_mode);
        MESSAGE_IDS.put("wait_for_result", R.string.wait_for_result);
        MESSAGE_IDS.put("history_is_empty", R.string.history_is_empty);
        MESSAGE_IDS.put("history_has_complex", R.string.history_has_complex);
        MESSAGE_IDS.put("stack_is_empty", R.string.stack_is_empty);
        MESSAGE_IDS.put("stack_has_complex", R.string.stack_has_complex);
        MESSAGE_IDS.put("clear_error", R.string.clear_error);
        MESSAGE_IDS.put("nothing_to_save", R.string.nothing_to_save);
        MESSAGE_IDS.put("nothing_to_convert", R.string.nothing_to_convert);
        MESSAGE_IDS.put("cannot_convert_complex", R.string.cannot_convert_complex);
        // Errors
        MESSAGE_IDS.put("error", R.string.error);
        MESSAGE_IDS.put("error_infinite", R.string.error_infinite);
        MESSAGE_IDS.put("error_undefined", R.string.error_undefined);
        MESSAGE_IDS.put("error_overflow", R.string.error_overflow);
        MESSAGE_IDS.put("error_invalid", R.string.error_invalid);
        MESSAGE_IDS.put("error_unsupported", R.string.error_unsupported);
        MESSAGE_IDS.put("error_missing_operand", R.string.error_missing_operand);
        MESSAGE_IDS.put("error_precision", R.string.error_precision);
        MESSAGE_IDS.put("error_parse", R.string.error_parse);
    }

    /**
     * The context is used only for known tags, so an unknown tag never touches it.
     */
    public static String getMessage(final Context context, final String messageTag) {
        Object resourceId = MESSAGE_IDS.get(messageTag);
        // A tag with no entry is returned as it is: "foo" yields "foo", and a null tag, which
        // HashMap accepts as a key, yields null rather than failing.
        return resourceId == null
                ? messageTag
                : context.getString((int) resourceId);
    }
}
