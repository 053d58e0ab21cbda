package com.valralor.calculator.interfaces;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.EquationPrintout;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.statistics.StatisticValue;

import java.io.Serializable;
import java.util.List;

import control.CalculatorRequest;

/**
 * A handler of input of all sorts.
 */
public interface IInputHandler extends Serializable {

	/**
	 * Returns true if statistics are available.
	 */
	boolean hasStatistics();

	/**
	 * Returns true if the user is in statistics mode.
	 */
	boolean isStatisticMode();

	/**
	 * Returns a list of statistical values.
	 */
	List<StatisticValue> getStatistics();

	/**
	 * Handles the specified command.
	 *
	 * @param command The command.
	 */
	boolean handleCommand(CalculatorCommand command);

	/**
	 * Sets the current observer.
	 */
	void setObserver(CalculatorRequest observer);

	/**
	 * Whether the handler is currently busy; the meaning is set by implementations.
	 */
	boolean isBusy();

	/**
	 * Returns the current value formatted for the given radix.
	 */
	String formatValue(Radix radix);

	/**
	 * Returns true if the last output was an error.
	 */
	boolean hasError();

	/**
	 * The current text to display in the UI.
	 */
	String getText();

	/**
	 * The input text, kept apart from getText and getOutput.
	 */
	String getInput();

	/**
	 * The result from the last calculation.
	 */
	String getOutput();

	/**
	 * The current mode of the handler.
	 */
	ModeData getModeData();

	/**
	 * The printout.
	 */
	EquationPrintout getPrintout();
}
