/*
 * Base class for every node of an equation tree. Each entry wraps an IEquationEntry that does the
 * actual formatting and acceptance checks, plus an optional highlighter applied to the formatted
 * text. Leaf entries have no children, while compound subclasses return a child list that
 * flattenInto, setHighlighter and toString all walk depth-first. The boolean queries default to
 * false, or to true for isTerminator and isInitiator, and subclasses override the ones that apply
 * to them.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.interfaces.IEquationEntry;
import com.valralor.calculator.interfaces.IEquationHighlighter;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.util.ArrayList;
import java.util.List;

public abstract class EquationEntry implements IEquationEntry {

	private static final long serialVersionUID = 3836778655711391550L;

	/**
	 * The value or command this entry stands for; format, accepts and the leaf case of toString
	 * all delegate to it.
	 */
	protected final IEquationEntry entry;
	/**
	 * Null means format returns the wrapped text unchanged.
	 */
	protected IEquationHighlighter highlighter;

	public EquationEntry(final IEquationEntry entry) {
		this.entry = entry;
	}

	@Override
	public String format(final Calculator calculator, ModeData modeData) {
		final String text = this.entry.format(calculator, modeData);
		final IEquationHighlighter highlighter = this.highlighter;
		return highlighter != null ? highlighter.highlight(text) : text;
	}

	@Override
	public boolean accepts(final CalculatorCommand command, final CalcVariable variable) {
		return this.entry.accepts(command, variable);
	}

	public NumericValue getResult() {
		return null;
	}

	/**
	 * These instanceof defaults make isValue, isCompound and isOperation true for
	 * CalculationEntry, which does not override them.
	 */
	public boolean isValue() {
		return this instanceof CalculationEntry;
	}

	public boolean isCompound() {
		return this instanceof CalculationEntry;
	}

	public boolean isError() {
		// ErrorEntry relies on this default rather than overriding isError.
		return this instanceof ErrorEntry;
	}

	public boolean isOperation() {
		return this instanceof CalculationEntry;
	}

	/** True for a constant such as π, e or i. */
	public boolean isConstant() {
		return false;
	}

	public boolean isTrigFunction() {
		return false;
	}

	public boolean isUnary() {
		return false;
	}

	public boolean isInfix() {
		return false;
	}

	public boolean isFunction() {
		return false;
	}

	public boolean isPrefix() {
		return false;
	}

	public boolean isPostfix() {
		return false;
	}

	public boolean isPostfixFunction() {
		return false;
	}

	public boolean isPrimary() {
		return false;
	}

	public boolean isPlaceholder() {
		return false;
	}

	public boolean isFunctionCommand() {
		return false;
	}

	public boolean isPercent() {
		return false;
	}

	public boolean isMemoryRecall() {
		return false;
	}

	public boolean isFunctionCall() {
		return false;
	}

	public boolean isExponent() {
		return false;
	}

	public boolean isDmsMark() {
		return false;
	}

	public boolean isOpenParenthesis() {
		return false;
	}

	public boolean isCloseParenthesis() {
		return false;
	}

	public boolean isDecimalPoint() {
		return false;
	}

	public boolean isAnswer() {
		return false;
	}

	public boolean isBackspace() {
		return false;
	}

	public boolean isEquals() {
		return false;
	}

	/**
	 * Non-command entries both end and start an operand; CommandEntry narrows both by command
	 * kind.
	 */
	public boolean isTerminator() {
		return true;
	}

	public boolean isInitiator() {
		return true;
	}

	public boolean isGroupCommand() {
		return false;
	}

	public boolean isSeparator() {
		return false;
	}

	/** The invisible separator that keeps two typed numbers apart. */
	public boolean isSpace() {
		return false;
	}

	/** An entry that shows nothing, such as the separator or the implied 1 before an exponent. */
	public boolean isEmpty() {
		return false;
	}

	/** The degree mark of a degrees-minutes-seconds number. */
	public boolean isDegreesMark() {
		return false;
	}

	/** The minute mark. */
	public boolean isMinutesMark() {
		return false;
	}

	/** The second mark. */
	public boolean isSecondsMark() {
		return false;
	}

	/** An entry that must be regrouped from a copy before it is reduced; no entry kind needs this. */
	public boolean isScientificNumber() {
		return false;
	}

	/** Entries are not changed by reduction apart from their print flags, so the copy is the entry. */
	public EquationEntry deepCopy() {
		return this;
	}

	/**
	 * Subclasses that do not override this, such as CalculationEntry, OperationEntry, ErrorEntry
	 * and ParenthesisEntry, throw when copied.
	 */
	public void addCopyTo(final ArrayList copyTarget, final ModeData modeData) {
		throw new UnsupportedOperationException("Cloning");
	}

	public CalculatorCommand getCommand() {
		return null;
	}

	public CalculatorCommand getOperator() {
		return null;
	}

	public EquationEntry getOperand() {
		return null;
	}

	/**
	 * Appends leaves in display order: an entry without children adds itself, and a compound one
	 * recurses into each child. For a CalculationEntry with children 2, + and 3, the list gains
	 * those three entries in that order. The preserve flag is only passed down; NumericEntry uses
	 * it to stay whole.
	 */
	public List flattenInto(final ArrayList flattenedList, final boolean preserveParenthsedCalcs) {

		final List<EquationEntry> children = getChildren();

		if (children == null) {
			flattenedList.add(this);
			// Returns the same list it was given, so calls can be chained.
			return flattenedList;
		}

		for (EquationEntry entry : children) {

			entry.flattenInto(flattenedList, preserveParenthsedCalcs);

		}

		return flattenedList;
	}

	public List<EquationEntry> getChildren() {
		return null;
	}

	public ModeData getModeData() {
		return null;
	}

	/**
	 * Delegates to getModeData, so it follows each subclass's override.
	 */
	public final boolean hasModeData() {
		return getModeData() != null;
	}

	public void setNeedsPrintData(final boolean needsPrintData) {
	}

	/**
	 * Passing null clears the highlighter through the whole subtree.
	 */
	public final void setHighlighter(final IEquationHighlighter highlighter) {
		this.highlighter = highlighter;

		final List<EquationEntry> children = getChildren();

		// Each child's setHighlighter recurses in turn, so the highlighter reaches every
		// descendant.
		if (children != null)
			children.forEach(new HighlightApplier(highlighter));
	}

	public final IEquationHighlighter getHighlighter() {
		return this.highlighter;
	}

	@Override
	public String toString() {

		final List<EquationEntry> children = getChildren();

		// A leaf prints only its wrapped entry.
		if (children == null)
			return this.entry.toString();

		final StringBuilder builder = new StringBuilder("[");

		for (int i = 0; i < children.size(); i++) {
			builder.append(children.get(i));

			if (i + 1 < children.size())
				builder.append(", ");
		}

		// For a compound entry with children 2, + and 3 and value 5, this gives "[2, +, 3 = 5]".
		builder.append(" = ").append(this.entry).append("]");

		return builder.toString();
	}
}
