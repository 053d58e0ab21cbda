package com.valralor.calculator.core;

import java.math.BigInteger;

/**
 * The integer sizes of programmer mode: signed 8 to 64 bits, then unsigned, in the order of their
 * commands (120 to 127).
 */
public enum IntegerSize {
    SIGNED_08_BIT(8, true),
    SIGNED_16_BIT(16, true),
    SIGNED_32_BIT(32, true),
    SIGNED_64_BIT(64, true),
    UNSIGNED_08_BIT(8, false),
    UNSIGNED_16_BIT(16, false),
    UNSIGNED_32_BIT(32, false),
    UNSIGNED_64_BIT(64, false);

    private final int bits;
    private final boolean signed;

    IntegerSize(int bits, boolean signed) {
        this.bits = bits;
        this.signed = signed;
    }

    public int getBits() {
        return bits;
    }

    public boolean isSigned() {
        return signed;
    }

    /** Keeps the low bits of the size, so 0x1FF in 8 bits gives 0xFF. */
    public long mask(long value) {
        return bits == 64 ? value : value & ((1L << bits) - 1);
    }

    /** Reads a negative long as the unsigned number of the same bits. */
    public BigInteger toUnsigned(BigInteger value) {
        return value.signum() < 0 ? value.add(BigInteger.ONE.shiftLeft(bits)) : value;
    }

    /** 2^bits - 1 for every size, signed or not, so powers can be reduced modulo 2^bits. */
    public BigInteger getMaxValue() {
        return BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
    }

    /** The label the history and the parser use, e.g. "S08" or "U64". */
    public String getLabel() {
        return (signed ? "S" : "U") + (bits < 10 ? "0" : "") + bits;
    }

    public String getSizeName() {
        return (signed ? "Signed " : "Unsigned ") + bits + "-bit";
    }

    public static IntegerSize fromCommand(CalculatorCommand command) {
        return values()[command.ordinal() - CalculatorCommand.INT_SIZE_S8.ordinal()];
    }
}
