package com.valralor.calculator.statistics;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.interfaces.IMemoryRequest;
import com.valralor.calculator.numbers.NumericValue;

/**
*
* The result of a statistic calculation, displayed in the STAT menu.
*
*
*/
public class StatisticValue implements IMemoryRequest {
	
	/** Serial Version UID */
	private static final long serialVersionUID = 7104464904421780542L;

	/** The statistic itself */
	private Statistic statistic;

	/** The memory location where the value will be stored */
	private Integer memLocation = null;
	
	/** The STAT command */
	private CalculatorCommand calcCommand = null;
	
	/** The raw float value */
	private NumericValue floatValue;
	
	private String valueString = null;

	/**
	 * memLocation and calcCommand stay null until their setters are called.
	 */
	public StatisticValue (Calculator calculator, Statistic itemStatistic, NumericValue itemFloatValue) {
		
		super();

		this.statistic = itemStatistic;
		this.floatValue = itemFloatValue;
		
		// The display string is built once, with the mode data current at construction; later mode
		// changes do not update it. It then passes through localizeError.
		valueString = itemFloatValue.toDisplayString(calculator, calculator.getModeData());

		valueString = calculator.localizeError(valueString);
	}
	
	/**
	 * returns the corresponding STATS command
	 */
	@Override
	public final CalculatorCommand getCommand () {
		
		return calcCommand;
	}


	/**
	 * Returns the saved memory location
	 */
	public final Integer getMemLocation () {
		
		return memLocation;
	}
	
	/**
	 * returns the statistic button name
	 */
	public final String getStatisticName () {
		return statistic.getName();
	}
	
	/**
	 * Returns the statistic menu label
	 */
	public final String getStatisticLabel () {
		return statistic.getLabel();
	}
	
	/**
	 * returns the numeric value of the statistic
	 */
	public final NumericValue getFloatValue () {
		
		return floatValue;
	}
	
	/**
	 * returns the string of the float value
	 */
	public final String getValueString () {
		
		return valueString;
	}
	
	/** @see IMemoryRequest#getMemDisplay() */
	@Override
	public final String getMemDisplay () {

		// The memory display shows the same string as getValueString.
		return valueString;
	}

	/**
	 * set the corresponding STATS command
	 * @param calcCommand the command
	 */
	public final void setCalcCommand (CalculatorCommand calcCommand) {
		
		this.calcCommand = calcCommand;
	}

	/**
	 * Set the value of the memory location
	 * 
	 * @param memLocation   the memory location
	 */
	@Override
	public final void setMemLocation (Integer memLocation) {
		
		this.memLocation = memLocation;
	}

}
