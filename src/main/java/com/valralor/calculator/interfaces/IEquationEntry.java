package com.valralor.calculator.interfaces;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.modedata.ModeData;

import java.io.Serializable;

/**
 * An equation entry.
 */
public interface IEquationEntry extends Serializable {

	/**
	 * Returns the entry formatted as text.
	 *
	 * @param calculator The calculator.
	 * @param mode       The mode information.
	 */
	String format(Calculator calculator, ModeData mode);

	/**
	 * Returns true if the command is accepted.
	 *
	 * @param command  The command.
	 * @param variable The variable.
	 */
	boolean accepts(CalculatorCommand command, CalcVariable variable);
}
