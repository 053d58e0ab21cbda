package com.valralor.calculator.modedata;

import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.numbers.IntegerValue;
import com.valralor.calculator.numbers.NumericValue;

/**
 * Programmer mode: the number base and the integer size.
 */
public final class ProgrammerData extends ModeData {
    private static final long serialVersionUID = 1L;

    public final Radix radix;
    public final IntegerSize integerSize;

    public ProgrammerData(Radix radix, IntegerSize integerSize) {
        this.radix = radix;
        this.integerSize = integerSize;
    }

    @Override
    public Radix getRadix() {
        return radix;
    }

    /** The integer size, e.g. "S32", which the equation parser skips before an equation. */
    @Override
    public String getSymbol() {
        return integerSize.getLabel();
    }

    @Override
    public NumericValue getDefaultValue() {
        return new IntegerValue(0L, integerSize, null);
    }

    @Override
    public boolean isTextEntry() {
        return false;
    }

    @Override
    public boolean allowsUnaryEntries() {
        return integerSize.isSigned();
    }

    @Override
    public boolean appliesUnaryEntries() {
        return radix == Radix.DECIMAL;
    }

    @Override
    public boolean isRpnMode() {
        return false;
    }

    /** A signed decimal entry can start with its minus sign. */
    @Override
    public boolean isRecallEnabled() {
        return integerSize.isSigned() && radix == Radix.DECIMAL;
    }

    @Override
    public boolean usesDigitGrouping() {
        return false;
    }

    @Override
    public String toString() {
        return "Programmer:" + radix + ":" + integerSize;
    }
}
