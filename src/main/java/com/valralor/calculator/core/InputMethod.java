package com.valralor.calculator.core;

/**
 * How keys are entered. The names are stored in the preferences.
 */
public enum InputMethod {
    ALGEBRAIC,
    ALGEBRAIC_POSTFIX,
    RPN,
    RPN_BUFFERED;

    public boolean isAlgebraic() {
        return this == ALGEBRAIC || this == ALGEBRAIC_POSTFIX;
    }

    public boolean isRpn() {
        return !isAlgebraic();
    }

    /** Every input method takes a pasted value. */
    public boolean allowsResultPaste() {
        return true;
    }

    /** Only algebraic input can take a pasted equation. */
    public boolean allowsCalculationPaste() {
        return isAlgebraic();
    }
}
