package com.valralor.calculator.modedata;

import com.valralor.calculator.core.Radix;
import com.valralor.calculator.numbers.NumericValue;

import java.io.Serializable;

/**
 * The settings a calculation was made with. Instances are replaced, never changed, and toString
 * names every field because it is part of cache keys.
 */
public abstract class ModeData implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract Radix getRadix();

    /** The prefix of a history line, or null for none. */
    public abstract String getSymbol();

    /** The mode's zero. */
    public abstract NumericValue getDefaultValue();

    /** Whether typed numbers are kept as text entries that operations wrap. */
    public abstract boolean isTextEntry();

    /** Whether a minus sign may start a number. */
    public abstract boolean allowsUnaryEntries();

    /** Whether a leading minus sign is part of the number rather than an operation. */
    public abstract boolean appliesUnaryEntries();

    /** Whether RPN records a sign change on the entry itself. */
    public abstract boolean isRpnMode();

    /** Whether a sign change applies to an entry that still shows the zero value. */
    public abstract boolean isRecallEnabled();

    public abstract boolean usesDigitGrouping();
}
