package com.valralor.calculator.core;

/**
 * How a decimal result is shown: plainly, with a fixed number of decimals, or with an exponent.
 */
public enum DecimalNotation {
    NORMAL("NORM"),
    FIXED("FIX"),
    SCIENTIFIC("SCI"),
    ENGINEERING("ENG");

    private final String label;

    DecimalNotation(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** The status text, e.g. "FIX 4"; plain notation shows its label alone. */
    public String getDescription(int precision) {
        return this == NORMAL ? label : label + " " + precision;
    }

    public static DecimalNotation next(DecimalNotation notation) {
        DecimalNotation[] notations = values();
        return notations[(notation.ordinal() + 1) % notations.length];
    }
}
