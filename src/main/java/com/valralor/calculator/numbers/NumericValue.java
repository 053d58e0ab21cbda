package com.valralor.calculator.numbers;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.interfaces.IEquationEntry;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ProgrammerData;
import com.valralor.calculator.modedata.ScientificData;

import java.math.MathContext;
import java.util.List;

public abstract class NumericValue implements IEquationEntry {

	private static final long serialVersionUID = 4367585651859362874L;

	/**
	 * Scientific modes choose by content: anything containing "i" is parsed as coordinate-form
	 * Complex, even if it also contains "∠". Any other ModeData must be ProgrammerData, or the
	 * cast throws ClassCastException.
	 */
	public static NumericValue parse(String toParse, ModeData modeData) {
		if (modeData instanceof ScientificData) {
			ScientificData scientificData = (ScientificData) modeData;
			MathContext mc = ICalculator.MATH_CONTEXT;
			if (toParse.contains("i")) {
				return Complex.parseComplex(toParse, null, mc); // CoordinateForm
			} else if (toParse.contains("∠")) { // angle
				return Complex.parseComplex(toParse, scientificData.angleUnit, mc); // AngleForm
			} else {
				return FloatValue.parse(toParse);
			}
		} else {
			ProgrammerData programmerData = (ProgrammerData) modeData;
			IntegerSize integerSize = programmerData.integerSize;
			Radix radix = programmerData.radix;
			return new IntegerValue(toParse, integerSize, radix);
		}
	}

	/**
	 * Higher wins: combine and combineReversed hand the calculation to the operand with the higher
	 * priority. ERROR is the highest, and INTEGER_VALUE is the lowest, so an integer never handles
	 * a mixed calculation.
	 */
	final int PRIORITY_ERROR = 5;
	final int PRIORITY_COMPLEX = 4;
	final int PRIORITY_DMS = 3;
	final int PRIORITY_FRACTION = 2;
	final int PRIORITY_FLOATING_POINT = 1;
	final int PRIORITY_INTEGER_VALUE = 0;

	/**
	 * Returns this value without the string it was typed as.
	 */
	public abstract NumericValue simplify();

	public NumericValue getCompleted() {
		return simplify();
	}

	public boolean isEmpty() {
		return false;
	}

	public abstract boolean isExact();

	public boolean isEntered() {
		return true;
	}

	public abstract String getStringValue();

	/**
	 * True for an error: getErrorKey returns its message key. isError is final, so subclasses report an
	 * error only by overriding getErrorKey.
	 */
	public final boolean isError() {
		return getErrorKey() != null;
	}

	public String getErrorKey() {
		return null;
	}


	/** True for a FloatValue, a real number. */
	public boolean isReal() {
		return false;
	}

	public boolean isMinusSign() {
		return false;
	}

	public boolean isConstant() {
		return false;
	}

	/** Whether this is a number rather than an error. */
	public boolean isNumeric() {
		return true;
	}

	/** Whether a following percent is taken of this value, as in 200 + 10%. */
	public boolean supportsPercent() {
		return false;
	}

	/** Completes an entry typed only in part, e.g. "-" to "-0"; a complete value returns itself. */
	public NumericValue normalize() {
		return this;
	}

	public final boolean isNormalized() {
		return normalize() == this;
	}

	/** Values never change, so a copy is the value itself. */
	public final NumericValue duplicate() {
		return this;
	}

	/** The value as plain text, without markup, for memory and the clipboard. */
	public String toSaveText(Calculator calc, ModeData modeData) {
		return toDisplayString(calc, modeData).replaceAll("<[^>]*>", "");
	}

	/**
	 * The default ignores command and modeData and tests only the runtime type.
	 */
	public boolean isComplexFor(CalculatorCommand command, ModeData modeData) {
		return this instanceof Complex;
	}

	public abstract NumericValue applyMiscellaneous(CalculatorCommand command, ModeData modeData);

	public abstract String toDisplayString(Calculator calc, ModeData modeData);

	public abstract List<EquationEntry> toEquationEntries(ModeData modeData);

	@Override
	public String format(Calculator calc, ModeData modeData) {
		return toDisplayString(calc, modeData);
	}

	/**
	 * @return higher values for higher priority. The value of higher priority performs mixed calculations.
	 * */
	public abstract int getPriority();

	public abstract NumericValue applyUnary(CalculatorCommand unaryCommand, ModeData modeData);

	/**
	 * @param lhs the left-hand operand; this value is the right-hand one.
	 */
	public abstract NumericValue combineReversed(CalculatorCommand binaryCommand, ModeData modeData, NumericValue lhs);

	/**
	 * rhs is the right-hand operand, and this value is the left-hand one.
	 */
	public abstract NumericValue combine(CalculatorCommand binaryCommand, ModeData modeData, NumericValue rhs);
}
