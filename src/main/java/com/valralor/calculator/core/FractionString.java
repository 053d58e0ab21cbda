package com.valralor.calculator.core;

import java.io.Serializable;

/**
 * The parts of a typed fraction: "[-]n/d" or, with a whole part, "[-]w/n/d". Parts not typed yet
 * are empty, and whole is null for the common form.
 */
public final class FractionString implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String string;
    public final boolean isNegative;
    public final String whole;
    public final String numer;
    public final String denom;

    public FractionString(String string) {
        this.string = string;
        isNegative = string.startsWith("-");
        String[] parts = (isNegative ? string.substring(1) : string).split("/", -1);
        whole = parts.length > 2 ? parts[0] : null;
        numer = parts[parts.length > 2 ? 1 : 0];
        denom = parts.length > 1 ? parts[parts.length - 1] : "";
    }

    public boolean hasWholeDigits() {
        return whole != null && !whole.isEmpty();
    }
}
