/*
 * Represents a one-operand operation: the command entry, its operand and the computed result. The
 * constructor puts the operand in parentheses when needed and orders the two children by whether
 * the command is postfix. The create factory cancels a self-inverse command applied directly over
 * the same command, returning the inner operand instead of building a new entry. Formatting prints
 * the result, and the operator and mode data come from the command entry.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.util.Arrays;
import java.util.List;

public class OperationEntry extends EquationEntry {

	private static final long serialVersionUID = -7070987052549719902L;

	private final NumericValue result;
	private final EquationEntry operation, xValue;

	private final List<EquationEntry> equation;

	public OperationEntry(final NumericValue result, final EquationEntry operation, final EquationEntry xValue) {
		super(result);

		EquationEntry finalXValue = xValue;

		// Any function command wraps its operand; otherwise the operand decides by accepting the
		// command in X position.
		if (operation.isFunctionCommand() || xValue.accepts(operation.getCommand(), CalcVariable.X))
			finalXValue = ParenthesisEntry.wrapInParenthesis(finalXValue);

		this.result = result;
		this.operation = operation;
		this.xValue = finalXValue;

		// A postfix operation is listed before its operand, and any other operation after it.
		this.equation = operation.isPostfix() ? Arrays.asList(operation, finalXValue) : Arrays.asList(finalXValue, operation);
	}

	public static EquationEntry create(final NumericValue result, final CommandEntry operation, final EquationEntry xValue, final boolean preserveParentheses) {
		// Only self-inverse commands can cancel, and only against an OperationEntry using the same
		// command.
		if (!operation.isSelfInverse()) {
			return new OperationEntry(result, operation, xValue);
		}

		// Operands that are not OperationEntry, and operations using a different command, get a
		// plain new entry.
		if (!(xValue instanceof OperationEntry) || operation.getCommand() != xValue.getOperator()) {
			return new OperationEntry(result, operation, xValue);
		}

		// The same command applied twice: return the inner operand instead
		EquationEntry child = xValue.getOperand();

		// The constructor may have put the inner operand in parentheses. With preserveParentheses
		// set, or when the bracketed value is not a CalculationEntry, the bare value is returned;
		// a CalculationEntry keeps its parentheses when preserveParentheses is false. The result
		// argument is not used on any cancelling path.
		if (child instanceof ParenthesisEntry) {

			child = xValue.getOperand().getOperand();

			if (preserveParentheses || !(child instanceof CalculationEntry))
				return child;
		}

		// Reached for unwrapped operands and for a bracketed CalculationEntry without
		// preserveParentheses.
		return xValue.getOperand();
	}

	@Override
	public final boolean accepts(final CalculatorCommand command, final CalcVariable variable) {
		if (this.operation.accepts(command, variable))
			return true;

		// A NEGATE on top of a SQUARE operation is refused without asking the operand.
		if (command == CalculatorCommand.NEGATE && this.operation.getCommand() == CalculatorCommand.SQUARE)
			return false;

		return this.xValue.accepts(command, variable);
	}

	@Override
	public final boolean isCompound() {
		return true;
	}

	@Override
	public final NumericValue getResult() {
		return this.result;
	}

	@Override
	public final boolean isValue() {
		return true;
	}

	@Override
	public final boolean isError() {
		return this.result.isError();
	}

	@Override
	public final boolean isOperation() {
		return true;
	}

	@Override
	public final boolean isConstant() {
		return this.result.isConstant();
	}

	@Override
	public final CalculatorCommand getOperator() {
		return this.operation.getCommand();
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
		return this.operation.getModeData();
	}
}
