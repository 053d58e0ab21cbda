package com.valralor.calculator.core;

import app.math.DecimalMath;

import com.valralor.calculator.numbers.Complex;
import com.valralor.calculator.numbers.FloatingPoint;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The angle units of scientific mode, cycled in this order.
 */
public enum AngleUnit {
    DEGREES("DEG", "d"),
    RADIANS("RAD", "r"),
    GRADS("GRAD", "g");

    private final String label;
    private final String suffix;

    AngleUnit(String label, String suffix) {
        this.label = label;
        this.suffix = suffix;
    }

    public String getLabel() {
        return label;
    }

    /** The letter the equation parser reads after a function name, e.g. "sind". */
    public String getSuffix() {
        return suffix;
    }

    /** The size of a full turn in this unit. */
    private BigDecimal fullTurn(MathContext mc) {
        switch (this) {
            case DEGREES:
                return BigDecimal.valueOf(360);
            case GRADS:
                return BigDecimal.valueOf(400);
            default:
                return DecimalMath.TAU.round(mc);
        }
    }

    /** Converts an angle given in this unit into the unit to. */
    public FloatingPoint convert(FloatingPoint angle, AngleUnit to, MathContext mc) {
        if (this == to) {
            return angle;
        }
        MathContext wide = new MathContext(mc.getPrecision() + 5, mc.getRoundingMode());
        BigDecimal turns = angle.getDecimal().divide(fullTurn(wide), wide);
        return new FloatingPoint(turns.multiply(to.fullTurn(wide), mc));
    }

    /** Converts both parts of a complex angle, as the trigonometric functions need. */
    public Complex convertComplex(Complex angle, AngleUnit to, MathContext mc) {
        return new Complex(convert(angle.getReal(), to, mc), convert(angle.getImaginary(), to, mc), null);
    }
}
