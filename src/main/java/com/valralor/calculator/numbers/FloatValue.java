/*
 * Shared base for real values that are parsed from text, shown as a single number or fraction, and
 * compared through the FloatingPoint form that each subclass supplies.
 */
package com.valralor.calculator.numbers;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.modedata.ModeData;

/**
 * Base class for all numeric types that can be displayed as 
 * a single number or fraction.
 * @see DegreeMinuteSecond
 * @see FloatingPoint
 * @see Fraction
 */
public abstract class FloatValue extends NumericValue {
	private static final long serialVersionUID = 8820837159111362202L;
	
	/**
	 * Chooses the parser from the characters present and checks "/" first, so text with both a
	 * slash and a degree mark is parsed as a Fraction.
	 */
	public static FloatValue parse(String string) {
		if(string.contains("/")) {
			return Fraction.parseFraction(string, false);
		} else if(string.matches(".*[°'\"].*")) {
			return DegreeMinuteSecond.fromString(string, ICalculator.MATH_CONTEXT, false);
		} else {
			return FloatingPoint.parse2(string);
		}
	}
	
	public abstract FloatingPoint toFloatingPoint();
	@Override public final boolean isReal() {
		return true;
	}
	@Override public boolean supportsPercent() {
		return true;
	}
	@Override public boolean isComplexFor(CalculatorCommand command, ModeData modeData) {
		return true;
	}
	
	/**
	 * Any two FloatValues are equal when their FloatingPoint forms are, so a Fraction can equal a
	 * FloatingPoint. A Complex decides through its own equals.
	 */
	@Override public boolean equals(Object o) {
		if(o instanceof FloatValue) {
			FloatValue other = (FloatValue) o;
			FloatingPoint f1 = this.toFloatingPoint(), f2 = other.toFloatingPoint();
			return f1.equals(f2);
		} else if(o instanceof Complex) {
			return o.equals(this);
		} else {
			return false;
		}
	}
}
