/*
 * Represents a failed calculation as a NumericValue that holds an error key string, so errors pass
 * through the same combine and apply calls as numbers. Unary and miscellaneous operations return
 * the value unchanged. Combining two errors keeps the one whose key ranks higher under rank, so a
 * single key survives a chain of operations. The key is also the text that format, toDisplayString
 * and toString return.
 */
package com.valralor.calculator.numbers;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.modedata.ModeData;

import java.util.List;

/**
 * A numeric value that holds an error key in place of a number.
 * @see NumericValue
 */
public class ErrorValue extends NumericValue implements Comparable {
	private static final long serialVersionUID = 27383796613423850L;
	private final String error;
	
	public ErrorValue() {
		this("error");
	}
	public ErrorValue(String error) {
		this.error = error;
	}
	/**
	 * Only a MathException supplies its own key; any other exception gets the generic "error" key.
	 */
	public ErrorValue(Exception e) {
		if(e instanceof MathException) {
			error = ((MathException) e).getErrorKey();
		} else {
			error = "error";
		}
	}
	
	/**
	 * Orders error keys for combine and compareTo. Null ranks 0, unknown keys rank 1, and the
	 * listed keys rank 2 to 9. For example, "error_parse" (9) outranks "error_overflow" (2).
	 */
	public static int rank(String error) {
		if(error == null) {
			return 0;
		}
		switch(error) {
			case "error_invalid":			return 6; 
			case "error_parse":				return 9; 
			case "error_missing_operand":	return 8; 
			case "error_infinite":			return 3; 
			case "error_precision":			return 5; 
			case "error_overflow":			return 2; 
			case "error_undefined":			return 4; 
			case "error_unsupported":		return 7; 
			default:						return 1;
		}
	}
	
	@Override public final int getPriority() {
		return PRIORITY_ERROR;
	}
	@Override public final String getErrorKey() {
		return error;
	}
	@Override public final boolean isNumeric() {
		return false;
	}
	@Override public final boolean isComplexFor(CalculatorCommand command, ModeData modeData) {
		return true;
	}
	@Override public final boolean isExact() {
		return true;
	}
	@Override public final NumericValue normalize() {
		return this;
	}
	@Override public final boolean accepts(CalculatorCommand command, CalcVariable vary) {
		return false;
	}
	@Override public final NumericValue applyUnary(CalculatorCommand command, ModeData modeData) {
		return this;
	}
	@Override public final NumericValue applyMiscellaneous(CalculatorCommand command, ModeData modeData) {
		return this;
	}
	
	/**
	 * Same rule as combine, with the other error on the left: the higher-ranked key wins and a tie
	 * keeps this value.
	 */
	@Override public final NumericValue combineReversed(CalculatorCommand command, ModeData modeData, NumericValue leftError) {
		if(rank(this.error) < rank(leftError.getErrorKey())) {
			return leftError;
		} else {
			return this;
		}
	}
	/**
	 * Keeps this value unless the right key ranks strictly higher. For example, this
	 * "error_overflow" (2) combined with a right "error_invalid" (6) returns the right operand. A
	 * right value whose key is null ranks 0 and never replaces this.
	 */
	@Override public final NumericValue combine(CalculatorCommand command, ModeData modeData, NumericValue rightError) {
		if(rank(this.error) < rank(rightError.getErrorKey())) {
			return rightError;
		} else {
			return this;
		}
	}
	
	@Override public final String format(Calculator calculator, ModeData modeData) {
		return error;
	}
	@Override public final String toDisplayString(Calculator calculator, ModeData modeData) {
		return error;
	}
	@Override public final String toString()  {
		return error;
	}
	
	/**
	 * Compares by rank only, so two unknown keys compare as 0. The cast throws ClassCastException
	 * for anything but an ErrorValue.
	 */
	@Override public final int compareTo(Object other) {
		ErrorValue otherContainer = (ErrorValue) other;
		return Integer.compare(rank(this.error), rank(otherContainer.error));
	}
	@Override public final boolean equals(Object other) {
		if(this == other) {
			return true;
		}
		if(other instanceof ErrorValue) {
			ErrorValue otherContainer = (ErrorValue) other;
			return this.error.equals(otherContainer.error);
		}
		return false;
	}
	@Override public final NumericValue simplify() {
		return this;
	}
	@Override public final List<EquationEntry> toEquationEntries(ModeData modeData) {
		throw new UnsupportedOperationException("ErrorEntry: toEquationEntries()");
	}
	@Override public final String getStringValue() {
		return this.error;
	}
}
