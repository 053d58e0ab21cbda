/*
 * Placeholder for an operand that was never entered, carrying an error value as its result. It has
 * no children, so it flattens to itself. It counts as both an error and a value, and it copies to
 * a new placeholder with the same error.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.NumericValue;

import java.util.ArrayList;

public class MissingEntry extends EquationEntry {

	private static final long serialVersionUID = 527641203185480958L;

	private final ErrorValue error;

	public MissingEntry(final ErrorValue error) {
		super(error);
		this.error = error;
	}

	@Override
	public final String format(final Calculator calculator, final ModeData modeData) {
		// Fixed markup, printed regardless of mode data or any highlighter set on this entry.
		return "<e>?</e>";
	}

	@Override
	public final NumericValue getResult() {
		return this.error;
	}

	@Override
	public final boolean isError() {
		return true;
	}

	@Override
	public final boolean isValue() {
		return true;
	}

	@Override
	public final void addCopyTo(final ArrayList copyTarget, final ModeData modeData) {
		copyTarget.add(new MissingEntry(this.error));
	}

	@Override
	public final String toString() {
		// Shows as "?" inside the bracketed toString of a parent entry.
		return "?";
	}

}
