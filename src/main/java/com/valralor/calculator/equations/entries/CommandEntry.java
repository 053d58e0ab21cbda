/*
 * Wraps one calculator command as an equation entry and answers the classification questions the
 * equation builder asks, mostly by delegating to the command or by matching its ordinal against
 * fixed sets. One set of eight ordinals keeps the mode data given at construction. For those
 * commands, format prints with that data instead of the caller's, and getModeData and
 * isGroupCommand report it. setNeedsPrintData(false) makes format drop mode data entirely, and the
 * formatted text passes through the highlighter when one is set.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.interfaces.IEquationHighlighter;
import com.valralor.calculator.modedata.ModeData;

import java.util.ArrayList;

public class CommandEntry extends EquationEntry {

	private static final long serialVersionUID = 739525549489737036L;

	private final CalculatorCommand command;
	private final ModeData data;

	/**
	 * Starts true; while it is true, commands in the kept-data set format with their own data and
	 * other commands with the caller's.
	 */
	private boolean needsPrintData = true;

	public CommandEntry(final CalculatorCommand command, ModeData data) {
		super(command);
		this.command = command;

		// Only these commands keep the mode data they were created with
		switch (command.ordinal()) {
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 100:
				break;
			default:
				// Clearing the argument here means getModeData returns null for every command
				// outside the set, whatever the caller passed.
				data = null;
				break;
		}

		this.data = data;
	}

	@Override
	public final String format(final Calculator calculator, ModeData modeData) {

		if (this.needsPrintData) {

			// Commands that keep mode data are printed with their own data
			switch (this.command.ordinal()) {
				case 73:
				case 74:
				case 75:
				case 76:
				case 77:
				case 78:
				case 79:
				case 100:
					// This replaces the caller's mode data even when this entry's own data is
					// null.
					modeData = this.data;
					break;
				default:
					break;
			}
		} else {
			// With print data switched off, every command formats with no mode data at all.
			modeData = null;
		}

		final String text = this.entry.format(calculator, modeData);
		final IEquationHighlighter highlighter = this.highlighter;
		return highlighter != null ? highlighter.highlight(text) : text;
	}

	@Override
	public final CalculatorCommand getCommand() {
		return this.command;
	}

	@Override
	public final boolean isTrigFunction() {
		// These six ordinals all lie within the eight that keep mode data, so every command
		// reported here formats with its own data.
		switch (this.command.ordinal()) {
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
			return true;
		default:
			return false;
		}
	}

	@Override
	public final boolean isUnary() {
		return this.command.isUnary();
	}

	@Override
	public final boolean isInfix() {
		return this.command.isInfix();
	}

	@Override
	public final boolean isFunction() {
		return this.command.isFunction();
	}

	@Override
	public final boolean isPrefix() {
		return this.command.isPrefix();
	}

	@Override
	public final boolean isPostfix() {
		return this.command.isPostfix();
	}

	@Override
	public final boolean isPostfixFunction() {
		// True only for a postfix command whose ordinal is also in the function-command set below.
		return isPostfix() && isFunctionCommand();
	}

	@Override
	public final boolean isPrimary() {
		return this.command.isPrimary();
	}

	@Override
	public final boolean isPlaceholder() {
		return this.command.isPlaceholder();
	}

	@Override
	public final boolean isFunctionCommand() {
		// A wider fixed set than isFunction, which asks the command itself; OperationEntry wraps
		// the operand of any command in this set in parentheses.
		switch (this.command.ordinal()) {
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
			return true;
		default:
			return false;
		}
	}

	@Override
	public final boolean isPercent() {
		return this.command == CalculatorCommand.PERCENT;
	}

	@Override
	public final boolean isMemoryRecall() {
		return this.command == CalculatorCommand.MEMORY_RECALL;
	}

	@Override
	public final boolean isFunctionCall() {
		return this.command.isFunctionCall();
	}

	@Override
	public final boolean isExponent() {
		return this.command == CalculatorCommand.EXPONENT;
	}

	@Override
	public final boolean isDmsMark() {
		switch (this.command.ordinal()) {
		case 104:
		case 105:
		case 106:
			return true;
		default:
			return false;
		}
	}

	@Override
	public final boolean isOpenParenthesis() {
		return this.command == CalculatorCommand.PARENTH_OPEN;
	}

	@Override
	public final boolean isCloseParenthesis() {
		return this.command == CalculatorCommand.PARENTH_CLOSE;
	}

	@Override
	public final boolean isDecimalPoint() {
		return this.command == CalculatorCommand.DECIMAL_POINT;
	}

	@Override
	public final boolean isAnswer() {
		return this.command == CalculatorCommand.LAST_X;
	}

	@Override
	public final boolean isBackspace() {
		return this.command == CalculatorCommand.BACKSPACE;
	}

	@Override
	public final boolean isEquals() {
		return this.command == CalculatorCommand.EQUALS;
	}

	@Override
	public final boolean isTerminator() {
		// A command ends an operand if it is a closing parenthesis, infix, prefix, function,
		// percent or degree, minute or second mark.
		return this.command == CalculatorCommand.PARENTH_CLOSE || this.command.isInfix() || this.command.isPrefix() || this.command.isFunction()
				|| this.isPercent() || this.isDmsMark();
	}

	@Override
	public final boolean isInitiator() {
		// A command starts an operand position when it is an opening parenthesis, infix, postfix
		// or unary, and every other command returns false, while the base class returns true for
		// non-command entries.
		return this.command == CalculatorCommand.PARENTH_OPEN || this.command.isInfix() || this.command.isPostfix() || this.command.isUnary();
	}

	@Override
	public final boolean isGroupCommand() {
		// Same ordinal set as the constructor's mode-data list, so this is true exactly when the
		// constructor keeps the given data; change all of these lists together.
		switch (this.command.ordinal()) {
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 100:
				return true;
			default:
				return false;
		}
	}

	@Override
	public final boolean isSeparator() {
		// Matches the same eight ordinals as isGroupCommand.
		switch (this.command.ordinal()) {
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 100:
				return true;
			default:
				return false;
		}
	}

	@Override
	public final boolean isSpace() {
		return this.command == CalculatorCommand.INSERT_SEPARATOR;
	}

	@Override
	public final boolean isEmpty() {
		// Both the inserted separator and the implied-power command count as empty, though only
		// the separator counts as a space.
		return this.command == CalculatorCommand.INSERT_SEPARATOR || this.command == CalculatorCommand.IMPLICIT_POWER;
	}

	@Override
	public final boolean isDegreesMark() {
		return this.command == CalculatorCommand.DEGREES_MARK;
	}

	@Override
	public final boolean isMinutesMark() {
		return this.command == CalculatorCommand.MINUTES_MARK;
	}

	@Override
	public final boolean isSecondsMark() {
		return this.command == CalculatorCommand.SECONDS_MARK;
	}

	@Override
	public final void addCopyTo(final ArrayList copyTarget, final ModeData modeData) {
		// The copy gets the same command and data but starts with print data on and no
		// highlighter; the modeData argument is not used.
		copyTarget.add(new CommandEntry(this.command, this.data));
	}

	/**
	 * Not an override; OperationEntry.create calls it to decide whether applying this command
	 * twice can cancel out.
	 */
	public final boolean isSelfInverse() {
		switch (this.command.ordinal()) {
		case 80:
		case 83:
		case 84:
		case 85:
		case 86:
		case 92:
		case 94:
		case 95:
			return true;
		default:
			return false;
		}
	}

	@Override
	public final ModeData getModeData() {
		return this.data;
	}

	@Override
	public final void setNeedsPrintData(final boolean needsPrintData) {
		// Only CommandEntry stores this flag, because the base class method does nothing.
		this.needsPrintData = needsPrintData;
	}

}
