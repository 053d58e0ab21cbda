package com.valralor.calculator.stack;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.equations.EquationPrintout;
import com.valralor.calculator.equations.entries.CalculationEntry;
import com.valralor.calculator.equations.entries.CommandEntry;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.equations.entries.OperationEntry;
import com.valralor.calculator.equations.highlighters.TagWrapHighlighter;
import com.valralor.calculator.history.HistoryEquation;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.equation.parser.EquationPrinter;

public class UserEntry implements Serializable
{
	/** Serial version UID */
	private static final long serialVersionUID = 7597680316315687870L;
	
	/** The value of this user entry */
	private NumericValue value;
	
	/**
	 * The equation that generated this value, if it was generated,
	 * otherwise it was just user input
	 */
	private EquationEntry equation;
	
	/**
	 * Create a new UserEntry from a value
	 * 
	 * @param value     the value of this user entry
	 */
	public UserEntry(NumericValue value) {
		
		this.equation = null;
		this.value = value;
	}
	
	/**
	 * Get the value of this user entry
	 * 
	 * @return the User Entry's value
	 */
	public final NumericValue getValue() {
		
		return value;
	}
	
	/**
	 * Whether this UserEntry holds an equation that is an operation
	 * 
	 * @return true if the equation exists and is an operation
	 */
	public final boolean isRepeatable () {
		
		return null != equation && equation.isOperation();
	}

	/**
	 * Check if this UserEntry holds an equation, or a simple value
	 * @return true if an equation, or false if a simple value
	 */
	public final boolean hasEquation() {
		return null != equation;
	}
	
	/**
	 * Used to avoid displaying equations for our first orbit functions.
	 * 
	 * @return Whether or not the equation is a plain NumericEntry
	 */
	public final boolean isPlainNumeric () {
		
		return null != equation && equation instanceof NumericEntry;
	}
	
	/**
	 * Return whether the value is missing or holds an error value.
	 * 
	 * @return true if the value is null or an error value, otherwise false
	 */
	public final boolean isErrorOrEmpty () {
		
		// An error value counts here too, by the same test that setValue
		// rejects.
		return null == value ? true : value.isError();
	}

	/**
	 * Generate Printout (flattened EquationEntry and pre-rendered HTML) from the UserEntry
	 * 
	 * @param calculator    the global Calculator object
	 * @param modeData      the current mode data of the Calculator
	 * 
	 * @return the printout
	 */
	public final EquationPrintout buildPrintout(Calculator calculator, ModeData modeData) {

		// With no equation the list stays empty and the printout is built from zero entries.
		ArrayList<EquationEntry> entries = new ArrayList<EquationEntry>();
		if (null != equation)
			equation.flattenInto(entries, true);
		
		return EquationPrinter.buildPrintout(entries, entries.size(), calculator, modeData);
	}
	
	/***************************************************************************************
	 * <b>---------------------------------- Setters ----------------------------------</b> *
	 **************************************************************************************/

	/**
	 * Set the equation to an entry holding just a value.
	 * Used for simple results which do not require displaying a long equation.
	 * 
	 * @param value     the value to show
	 */
	public final void setEquationValue (NumericValue value) {
		
		// Only the equation changes; the held value is left as it was.
		equation = new NumericEntry(value, null);
	}
	
	/**
	 * Set the value of this UserEntry
	 * @param value the new value; must not be an error value
	 */
	public final void setValue(NumericValue value) {
		
		// The value is stored before the check, so a rejected value is still held after the throw;
		// a null value throws NullPointerException here.
		this.value = value;

		if (this.value.isError())
			throw new IllegalArgumentException("UserEntry set to Error Value: " + this.value);
	}
	
	/**
	 * Add the equation for <code>calcCommand</code> to this user entry
	 * 
	 * @param calcCommand   the command
	 * @param stackValue    the value taken from the stack
	 * @param result        the result
	 * @param modeData      the Mode Data
	 */
	public final void setCalculation (CalculatorCommand calcCommand, NumericValue stackValue, NumericValue result, ModeData modeData) {

		// this command takes its operands in reverse order
		if (calcCommand == CalculatorCommand.ROOT) {
			// currentEntry() runs before the assignment, so the previous equation becomes an
			// operand of the new one. Here it comes before the stack value; the other branch puts
			// the stack value first.
			equation = new CalculationEntry(result,
					new CommandEntry(calcCommand, modeData),
					currentEntry(), new NumericEntry(stackValue, null));
		} else {
			equation = new CalculationEntry(result,
										   new CommandEntry(calcCommand, modeData),
										   new NumericEntry(stackValue, null), currentEntry());
		}
		
		// An error result marks the whole equation with the err highlight.
		if (result.isError()) equation.setHighlighter(new TagWrapHighlighter("err"));
	}

	/**
	 * Add the operation equation for `calcCommand` to this user entry
	 * 
	 * @param calcCommand   the Calc Command
	 * @param modeData      the Mode Data
	 * @param result        the result
	 */
	public final void setOperation (CalculatorCommand calcCommand, ModeData modeData, NumericValue result) {

		// Every other command clears the equation, which also makes isRepeatable return false.
		if (calcCommand == CalculatorCommand.NEGATE || calcCommand.hasOperation() ) {

			equation = OperationEntry.create(result, new CommandEntry(calcCommand, modeData), currentEntry(), true);
			if (result.isError()) equation.setHighlighter(new TagWrapHighlighter("err"));
		}
		
		else {

			// There is no operation for this command.
			equation = null;
		}
	}

	/**
	 * Set the equation to null, for clearing LAST_X.
	 */
	public final void clearEquation () {
		equation = null;
	}

	/**
	 * Normalize this.value
	 */
	public final void normalizeValue () {
		
		// Keeps the same object when the value is already normalized.
		if (!value.isNormalized())
			value = value.normalize();
	}

	/**
	 * @return a shallow copy of this UserEntry
	 */
	public final UserEntry copy() {

		// Both fields are shared with the original; reassigning a field on either entry does not
		// affect the other.
		UserEntry entry = new UserEntry();
		entry.equation = equation;
		entry.value = value;
		return entry;
	}
	
	/**
	 * If the equation is equal to just a NumericEntry, this function redirects to that entry
	 * 
	 * @return  the EquationEntry that represents the 'current' EquationEntry, the actively evaluated equation
	 */
	public final EquationEntry currentEntry () {

		// Without an equation the value itself is wrapped, so a null value throws here. A plain
		// NumericEntry is replaced by a fresh one holding a duplicate of its result, so the stored
		// entry object is never returned.
		if (null == equation) return new NumericEntry(value.duplicate(), null);
		if (equation instanceof NumericEntry) return new NumericEntry(equation.getResult().duplicate(), null);
		
		return equation;
	}

	/**
	 * Generate a shallow-copy HistoryEquation of this UserEntry
	 * 
	 * @param modeData  the current mode data of the Calculator
	 * 
	 * @return the copy
	 */
	public final HistoryEquation toHistoryEquation (ModeData modeData) {		
		
		// Returns null when there is no equation; callers must check for it.
		HistoryEquation historyEquation = null;

		if (null != equation) {
			List<EquationEntry> entries = equation.flattenInto(new ArrayList<EquationEntry>(), true);
			// Appends an EQUALS entry after the flattened equation so the history line ends with
			// it.
			entries.add(new CommandEntry(CalculatorCommand.EQUALS, null));
			historyEquation = new HistoryEquation(entries, equation.getResult(), modeData);
		}
		
		return historyEquation;
	}

	/***************************************************************************************
	 * <b>--------------------------- Empty Constructor -------------------------------</b> *
	 **************************************************************************************/

	public UserEntry(){}
	
}// end UserEntry.java
