package com.valralor.calculator.core;

import com.valralor.calculator.numbers.NumericValue;

import numeric.DisplayProvider;

/**
 * How a fraction is shown: 7/3 (COMMON) or 2 1/3 (MIXED). A null display means no fraction.
 */
public enum FractionDisplay {
    COMMON,
    MIXED;

    /**
     * The display a result of a and b carries: MIXED if either operand shows mixed, COMMON if
     * either shows a fraction at all, and null otherwise.
     */
    public static FractionDisplay fromValues(NumericValue a, NumericValue b) {
        FractionDisplay first = a instanceof DisplayProvider ? ((DisplayProvider) a).getFractionDisplay() : null;
        FractionDisplay second = b instanceof DisplayProvider ? ((DisplayProvider) b).getFractionDisplay() : null;
        if (first == MIXED || second == MIXED) {
            return MIXED;
        }
        return first != null || second != null ? COMMON : null;
    }
}
