/*
 * Represents a binary calculation: a left operand, a command entry and a right operand, together
 * with the result that was already computed. The constructor puts each operand in parentheses when
 * it accepts the command in its Y or X position, then fixes the display order as left, command,
 * right. Formatting prints the stored result, while children, flattening and highlighting walk the
 * three parts. The operator and mode data come from the command entry.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.util.Arrays;
import java.util.List;

public class CalculationEntry extends EquationEntry {

	private static final long serialVersionUID = 5019187461964168657L;

	private final NumericValue result;
	private final EquationEntry calculation, yValue, xValue;

	private final List<EquationEntry> equation;

	public CalculationEntry(final NumericValue result, EquationEntry calculation, EquationEntry yValue, EquationEntry xValue) {
		super(result);

		// A ParenthesisEntry always refuses accepts, and wrapInParenthesis returns one unchanged,
		// so an operand is never wrapped twice.
		if (yValue.accepts(calculation.getCommand(), CalcVariable.Y))
			yValue = ParenthesisEntry.wrapInParenthesis(yValue);
		if (xValue.accepts(calculation.getCommand(), CalcVariable.X))
			xValue = ParenthesisEntry.wrapInParenthesis(xValue);

		this.result = result;

		this.calculation = calculation;

		this.yValue = yValue;
		this.xValue = xValue;

		// Arrays.asList gives a fixed-size list, so children can't be added or removed later.
		this.equation = Arrays.asList(yValue, calculation, xValue);
	}

	@Override
	public final boolean accepts(final CalculatorCommand command, final CalcVariable variable) {
		return this.calculation.accepts(command, variable);
	}

	@Override
	public final NumericValue getResult() {
		return this.result;
	}

	@Override
	public final boolean isError() {
		return this.result.isError();
	}

	@Override
	public final boolean isConstant() {
		return this.result.isConstant();
	}

	@Override
	public final CalculatorCommand getOperator() {
		return this.calculation.getCommand();
	}

	@Override
	public final EquationEntry getOperand() {
		return this.xValue;
	}

	@Override
	public final List<EquationEntry> getChildren() {
		return this.equation;
	}

	@Override
	public final ModeData getModeData() {
		return this.calculation.getModeData();
	}

}
