package app.ui;

import android.content.Context;

import java.util.HashMap;

// Handles retrieving and returning string resources for received messages
public final class StringResources {

    /**
     * Maps message tags to string resource ids. The map uses a raw type, so values come back as
     * Object and getMessage casts them.
     */
    public static final HashMap MESSAGE_IDS = new HashMap<>();

    static {
        // Messages
        MESSAGE_IDS.put("integer_size_converted", 2131820665);
        MESSAGE_IDS.put("memory_m_cleared", 2131820668);
        MESSAGE_IDS.put("unknown_error", 2131820729);
        MESSAGE_IDS.put("must_be_scientific_mode", 2131820672);
        MESSAGE_IDS.put("must_be_programmer_mode", 2131820671);
        MESSAGE_IDS.put("wait_for_result", 2131820733);
        MESSAGE_IDS.put("history_is_empty", 2131820663);
        MESSAGE_IDS.put("history_has_complex", 2131820662);
        MESSAGE_IDS.put("stack_is_empty", 2131820702);
        MESSAGE_IDS.put("stack_has_complex", 2131820701);
        MESSAGE_IDS.put("clear_error", 2131820627);
        MESSAGE_IDS.put("nothing_to_save", 2131820677);
        MESSAGE_IDS.put("nothing_to_convert", 2131820676);
        MESSAGE_IDS.put("cannot_convert_complex", 2131820625);
        // Errors
        MESSAGE_IDS.put("error", 2131820649);
        MESSAGE_IDS.put("error_infinite", 2131820650);
        MESSAGE_IDS.put("error_undefined", 2131820656);
        MESSAGE_IDS.put("error_overflow", 2131820653);
        MESSAGE_IDS.put("error_invalid", 2131820651);
        MESSAGE_IDS.put("error_unsupported", 2131820657);
        MESSAGE_IDS.put("error_missing_operand", 2131820652);
        MESSAGE_IDS.put("error_precision", 2131820655);
        MESSAGE_IDS.put("error_parse", 2131820654);
    }

    /**
     * An unmapped tag is returned as is and shown verbatim. A null tag finds no entry and returns
     * null.
     */
    public static String getMessage(final Context context, final String messageTag) {
        Object resourceId = MESSAGE_IDS.get(messageTag);
        return resourceId == null
                ? messageTag
                : context.getString((int) resourceId);
    }
}
