/*
 * Holds one finished unit conversion: the input value and unit, the target unit, the converted
 * value and its display string. The object serves both as a memory store request and as a history
 * entry. getRecord builds the history text once for each combination of mode data, mode name,
 * precision and notation, and keeps it in caches. reset must run before getRecord, because caches
 * is only created there; reset also clears the memory slot and the command so the object can be
 * sent again.
 */
package com.valralor.calculator.conversions;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.history.HistoryRecord;
import com.valralor.calculator.interfaces.IHistoryEquation;
import com.valralor.calculator.interfaces.IMemoryRequest;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.NumericValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import format.CacheKeyBuilder;

public class ConversionResult implements IMemoryRequest, IHistoryEquation
{
	private static final long serialVersionUID = -6228394564867341727L;

	public final FloatingPoint fromValue;
	public final UnitConversion fromUnit;
	public final UnitConversion toUnit;
	public final NumericValue toValue;
	public final String toString;
	/**
	 * Stays null until reset, and then maps each CacheKeyBuilder signature to a record built for
	 * that display setting.
	 */
	private Map<String, HistoryRecord> caches = null;

	private Integer memLocation = null;
	private CalculatorCommand calcCommand = null;

	public ConversionResult(FloatingPoint fromValue, UnitConversion fromUnit, UnitConversion toUnit, NumericValue toValue,
			String toString)
	{
		this.fromValue = fromValue;
		this.fromUnit = fromUnit;
		this.toUnit = toUnit;
		this.toValue = toValue;
		this.toString = toString;
	}

	@Override
	public final String getMemDisplay()
	{
		return toString;
	}

	@Override
	public final ModeData getModeData(ModeData currentData)
	{
		// Hands back the caller's own mode data, so a conversion entry matches whichever mode asks
		// for it.
		return currentData;
	}

	@Override
	public final List<EquationEntry> getEntries(ModeData currentData)
	{
		return null;
	}

	@Override
	public final HistoryRecord getRecord(Calculator calculator, ModeData currentData)
	{
		String calcPrecisionSignature = CacheKeyBuilder.build(currentData, calculator.getModeName(),
				calculator.getDecimalPrecision(), calculator.getDecimalNotation());
		HistoryRecord cachedValues = caches.get(calcPrecisionSignature);

		if (cachedValues == null)
		{
			// The text holds the category, the formatted input and both unit symbols, and ends
			// with an equals sign; the result goes into its own field.
			String text = "<unit><p>" + fromUnit.getCategory().description + ":</p> </unit>"
					+ fromValue.format(calculator, currentData) + "<unit> <o>" + fromUnit.getSymbol() + "</o> → <o>"
					+ toUnit.getSymbol() + "</o></unit> = ";
			String result = calculator.localizeError(toValue.toDisplayString(calculator, currentData));
			// The error flag comes from the converted value, so a failed conversion is marked as
			// an error in history.
			cachedValues = new HistoryRecord(null, text, result, toValue.isError(), false, true);
			caches.put(calcPrecisionSignature, cachedValues);
		}
		return cachedValues;
	}

	@Override
	public final NumericValue getResult()
	{
		return toValue;
	}

	public final void setCalcCommand(CalculatorCommand calcCommand)
	{
		this.calcCommand = calcCommand;
	}

	@Override
	public final CalculatorCommand getCommand()
	{
		return calcCommand;
	}

	public final Integer getMemLocation()
	{
		return memLocation;
	}

	@Override
	public final void setMemLocation(Integer location)
	{
		this.memLocation = location;
	}

	public final void reset()
	{
		this.caches = new HashMap<>();

		// Clean up
		memLocation = null;
		// The cache is rebuilt empty above, so records formatted before the reset are thrown away.
		calcCommand = null;
	}
}
