/*
 * A number entry that may also keep the list of entries it was built from. It is compound only
 * when that list exists, and it reports error and constant state from the number. Copying rebuilds
 * entries from the number in the given mode data instead of copying this entry.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.util.ArrayList;
import java.util.List;

public class NumericEntry extends EquationEntry {

	private static final long serialVersionUID = 4168372589703409120L;

	private final NumericValue numeric;
	private final List<EquationEntry> equation;

	public NumericEntry(final NumericValue numeric, final List<EquationEntry> equation) {
		super(numeric);

		this.numeric = numeric;
		this.equation = equation;
	}

	@Override
	public final NumericValue getResult() {
		return this.numeric;
	}

	@Override
	public final boolean isCompound() {
		return equation != null;
	}

	@Override
	public final boolean isValue() {
		return true;
	}

	@Override
	public final boolean isError() {
		return this.numeric.isError();
	}

	@Override
	public final boolean isConstant() {
		return this.numeric.isConstant();
	}

	@Override
	public final void addCopyTo(final ArrayList copyTarget, final ModeData modeData) {
		// The copy is whatever toEquationEntries returns for the target mode data, which may be
		// several entries.
		copyTarget.addAll(this.numeric.toEquationEntries(modeData));
	}

	@Override
	public final List flattenInto(final ArrayList flattenedList, final boolean preserveParenthsedCalcs) {

		// Keeps the number whole; otherwise the base method expands its source entries, or adds
		// this entry alone when it has none.
		if (preserveParenthsedCalcs) {
			flattenedList.add(this);
			return flattenedList;
		}

		return super.flattenInto(flattenedList, preserveParenthsedCalcs);
	}

	@Override
	public final List<EquationEntry> getChildren() {
		return this.equation;
	}
}
