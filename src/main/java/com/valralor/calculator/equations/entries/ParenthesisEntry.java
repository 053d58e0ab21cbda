/*
 * Groups a value between opening and closing parenthesis commands. The value's result, error and
 * constant state pass through, and the children are the three parts in display order. It always
 * refuses accepts, which is how CalculationEntry and OperationEntry avoid wrapping an operand
 * twice.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.numbers.NumericValue;

import java.util.Arrays;
import java.util.List;

public class ParenthesisEntry extends EquationEntry {
	
	private static final long serialVersionUID = -3576621985257769830L;

	private final EquationEntry open, value, close;
	private final List<EquationEntry> equation;

	public ParenthesisEntry(final EquationEntry open, final EquationEntry value, final EquationEntry close) {
		// The inner value must not be null, and its result becomes the entry that format prints.
		super(value.getResult());

		this.open = open;
		this.value = value;
		this.close = close;

		this.equation = Arrays.asList(open, value, close);
	}

	public static EquationEntry wrapInParenthesis(final EquationEntry value) {

		// Values that are already wrapped are returned unchanged, so repeated calls add no extra
		// parentheses.
		if (value instanceof ParenthesisEntry)
			return value;

		// Both parenthesis commands are created with null mode data.
		final CommandEntry open = new CommandEntry(CalculatorCommand.PARENTH_OPEN, null);
		final CommandEntry close = new CommandEntry(CalculatorCommand.PARENTH_CLOSE, null);

		return new ParenthesisEntry(open, value, close);
	}
	
	@Override
	public final boolean accepts(final CalculatorCommand command, final CalcVariable variable) {
		return false;
	}

	@Override
	public final boolean isCompound() {
		return true;
	}

	@Override
	public final NumericValue getResult() {
		return this.value.getResult();
	}

	@Override
	public final boolean isValue() {
		return true;
	}

	@Override
	public final boolean isError() {
		return this.value.isError();
	}

	@Override
	public final boolean isOperation() {
		return true;
	}

	@Override
	public final boolean isConstant() {
		return value.isConstant();
	}

	@Override
	public final EquationEntry getOperand() {
		// OperationEntry.create reads this to unwrap a cancelled operand.
		return this.value;
	}

	@Override
	public final List<EquationEntry> getChildren() {
		return this.equation;
	}
}
