/*
 * Gives each programmer-mode number base its numeric base and two display names, and maps the four
 * radix commands back to a base through their ordinal offset from RADIX_BIN.
 */
package com.valralor.calculator.core;

/**
 * The number bases of programmer mode, in the order of their commands (116 to 119).
 */
public enum Radix {
    BINARY(2, "BIN", "Binary"),
    OCTAL(8, "OCT", "Octal"),
    DECIMAL(10, "DEC", "Decimal"),
    HEXADECIMAL(16, "HEX", "Hexadecimal");

    private final int base;
    private final String label;
    private final String radixName;

    Radix(int base, String label, String radixName) {
        this.base = base;
        this.label = label;
        this.radixName = radixName;
    }

    public int getBase() {
        return base;
    }

    public String getLabel() {
        return label;
    }

    public String getRadixName() {
        return radixName;
    }

    public static Radix fromCommand(CalculatorCommand command) {
        // The command must lie between RADIX_BIN and RADIX_HEX, which stay in this enum's order:
        // RADIX_OCT is one past RADIX_BIN and so gives OCTAL. An offset outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return values()[command.ordinal() - CalculatorCommand.RADIX_BIN.ordinal()];
    }
}
