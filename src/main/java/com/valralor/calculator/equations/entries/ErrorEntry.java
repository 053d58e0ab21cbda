/*
 * Holds a failed calculation, with the error value as its result and the entries that produced it
 * as its children. It counts as a value, an operation and a compound entry, and the inherited
 * isError is true because it is an ErrorEntry.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.NumericValue;

import java.util.ArrayList;
import java.util.List;

public class ErrorEntry extends EquationEntry {

	private static final long serialVersionUID = -1030275070333536306L;

	private final ErrorValue error;
	private final List<EquationEntry> equation;

	public ErrorEntry(final ErrorValue error, final ArrayList equation) {
		super(error);
		this.error = error;
		// The list is kept as given; if it is null, flattening treats this entry as a leaf.
		this.equation = equation;
	}

	@Override
	public final boolean isCompound() {
		return true;
	}

	@Override
	public final NumericValue getResult() {
		return this.error;
	}

	@Override
	public final boolean isValue() {
		return true;
	}

	@Override
	public final boolean isOperation() {
		return true;
	}

	@Override
	public final List<EquationEntry> getChildren() {
		return this.equation;
	}
}
