/*
 * Immutable display data for one history line, with the text returned by toString computed once in
 * the constructor.
 */
package com.valralor.calculator.history;

import text.TextFormatter;

import java.io.Serializable;

public class HistoryRecord implements Serializable {

	private static final long serialVersionUID = -2409614274890604812L;
	public final String symbol;
	public final String calculation;
	public final String result;
	private final String toString;
	public final boolean isError;
	public final boolean isEditable;
	public final boolean isCalculated;

	public HistoryRecord(String symbol, String calculation, String result, boolean isError, boolean isEditable, boolean isCalculated) {

		this.symbol = symbol;
		this.calculation = calculation;
		this.result = result;
		String calc = calculation;
		// The calculation must not be null here. A calculation ending in " = " is joined with the
		// result: with symbol "A" it becomes "A : 2 + 3 = 5", and without a symbol it becomes "2 +
		// 3 = 5". Any other calculation is used alone.
		if (calculation.endsWith(" = ")) {

			if (symbol != null) {

				calc = symbol + " : " + calc + result;
			}
			else {

				calc = TextFormatter.concat(calculation, result);
			}
		}
		toString = calc;
		this.isError = isError;
		this.isEditable = isEditable;
		this.isCalculated = isCalculated;
	}

	@Override
	public final String toString() {

		return toString;
	}
}
