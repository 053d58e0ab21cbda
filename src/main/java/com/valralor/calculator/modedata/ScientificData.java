/*
 * Holds the scientific-mode settings, the angle unit and the hyperbolic flag, and answers the
 * ModeData questions with mostly fixed values: the radix is always decimal, the zero is
 * FloatingPoint.ZERO, there is no history prefix, and entries are text that may start with a minus
 * sign.
 */
package com.valralor.calculator.modedata;

import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.NumericValue;

import symbols.SymbolSet;

/**
 * Scientific mode: the angle unit and whether trigonometric functions are hyperbolic.
 */
public final class ScientificData extends ModeData {
    private static final long serialVersionUID = 1L;

    public final AngleUnit angleUnit;
    public final boolean hyperbolic;

    public ScientificData(AngleUnit angleUnit, boolean hyperbolic) {
        this.angleUnit = angleUnit;
        this.hyperbolic = hyperbolic;
    }

    @Override
    public Radix getRadix() {
        return Radix.DECIMAL;
    }

    @Override
    public String getSymbol() {
        return null;
    }

    @Override
    public NumericValue getDefaultValue() {
        // Returns the shared constant rather than building a new zero on each call.
        return FloatingPoint.ZERO;
    }

    @Override
    public boolean isTextEntry() {
        return true;
    }

    @Override
    public boolean allowsUnaryEntries() {
        return true;
    }

    @Override
    public boolean appliesUnaryEntries() {
        return true;
    }

    @Override
    public boolean isRpnMode() {
        return true;
    }

    @Override
    public boolean isRecallEnabled() {
        return false;
    }

    @Override
    public boolean usesDigitGrouping() {
        // Read from the static SymbolSet setting on every call, so it is held neither by this
        // instance nor by its toString.
        return SymbolSet.digitGrouping;
    }

    @Override
    public String toString() {
        return "Scientific:" + angleUnit + ":" + hyperbolic;
    }
}
