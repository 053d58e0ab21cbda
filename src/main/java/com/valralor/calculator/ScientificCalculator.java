/*
 * Runs the floating-point calculator mode, whose angle unit and hyperbolic flag live in a
 * ScientificData that execute replaces on each toggle. execute also stores conversion, statistic
 * and history results into memory slots and passes everything else to the base class.
 * getFormulaText, convertUnits and getCompletions each take the input handler's last or current
 * value and format it with the current mode data. They handle values that are not real in
 * different ways: getFormulaText throws an exception, convertUnits returns an empty list, and
 * getCompletions formats Complex values on a separate branch.
 */
package com.valralor.calculator;

import com.valralor.calculator.conversions.ConversionResult;
import com.valralor.calculator.conversions.UnitConversion;
import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.equations.AlgebraicInputHandler;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.memory.MemoryRecord;
import com.valralor.calculator.memory.MemoryRequest;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ScientificData;
import com.valralor.calculator.numbers.Complex;
import com.valralor.calculator.numbers.FloatValue;
import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.NumericValue;
import com.valralor.calculator.stack.RPNInputHandler;
import com.valralor.calculator.statistics.StatisticValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import symbols.SymbolSet;
import control.CalculatorRequest;

public class ScientificCalculator extends Calculator
{
	private static final long serialVersionUID = -6777811205577998689L;
	private ScientificData currentData = new ScientificData(ICalculator.DEFAULT_ANGLE_UNIT, false);

	public ScientificCalculator(CalculatorManager manager)
	{
		super(manager);

		rpnHandler = new RPNInputHandler(this);
		inputHandler = algebraicHandler = new AlgebraicInputHandler(this);
	}

	@Override
	public final List<MemoryRecord> getMemoryRecords()
	{
		List<MemoryRecord> records = new ArrayList<MemoryRecord>(10);

		// Ten memory slots: "M" followed by the numbered slots 1 to 9
		for (int i = 0; i < 10; i++)
		{
			NumericValue memVal = calcMemory.getRegister(i);
			if (memVal == null)
				records.add(new MemoryRecord(i == 0 ? "M" : String.valueOf(i), "", true, false));
			else
			{
				// Every slot is formatted with the same current data and marked available, unlike
				// the integer mode, which checks each value's size.
				String memStr = memVal.toDisplayString(this, currentData);
				records.add(new MemoryRecord(i == 0 ? "M" : String.valueOf(i), memStr, true, true));
			}
		}

		return records;
	}

	@Override
	public final NumericValue getResultValue()
	{
		return FloatingPoint.EMPTY;
	}

	@Override
	public final int getMode()
	{
		return 0;
	}

	@Override
	public final String getStatusText()
	{
		return getDecimalNotation().getDescription(getDecimalPrecision());
	}

	@Override
	public final AngleUnit getAngleUnit()
	{
		return currentData.angleUnit;
	}

	@Override
	public final boolean isHyperbolic()
	{
		return currentData.hyperbolic;
	}

	@Override
	public final NumericValue getDefaultValue()
	{
		return FloatingPoint.ZERO;
	}

	@Override
	public final ModeData getModeData()
	{
		return currentData;
	}

	@Override
	public final void execute(CalculatorRequest request)
	{
		boolean handled = true;
		switch (request.getCommand())
		{
			case ANGLE_UNIT:
				// Cycle to the next angle unit, wrapping around after the last one
				AngleUnit[] angleUnits = AngleUnit.values();
				// If the unit is the last enum constant, next equals values().length and the unit
				// wraps to the first one.
				int next = currentData.angleUnit.ordinal() + 1;
				currentData = new ScientificData(
						next >= angleUnits.length ? angleUnits[0] : angleUnits[next], currentData.hyperbolic);
				break;
			case HYPERBOLIC:
				currentData = new ScientificData(
						currentData.angleUnit, !currentData.hyperbolic);
				break;
			default:
				handled = false;
		}

		// The toggles still reach the base class, and only after currentData has been replaced, so
		// the base class sees the new unit or flag.
		if (handled)
			super.execute(request);
		else // store results into memory, pass everything else on
		{
			switch (request.getCommand())
			{
				case CONVERT_RESULT:
					ConversionResult conversion = (ConversionResult) request;
					// The converted value is stored, not the input, in the slot that the request
					// carries.
					storeMemory(conversion.getMemLocation(), conversion.toValue);
					break;
				case STATISTIC_RESULT:
					StatisticValue statistic = (StatisticValue) request;
					storeMemory(statistic.getMemLocation(), statistic.getFloatValue());
					break;
				case MR_STORE:
					MemoryRequest memRequest = (MemoryRequest) request;
					// Unlike the integer mode, the history result is stored as it is, with no size
					// conversion.
					NumericValue value = history.getEquation(memRequest.getOtherLocation()).getResult();
					storeMemory(memRequest.getMemLocation(), value);
					break;
				default:
					super.execute(request);
					break;
			}
		}
	}

	@Override
	public final String getFormulaText()
	{
		NumericValue value = inputHandler.getLastValue();
		// Null and error values are refused first, so neither of them ever reaches the casts
		// below.
		if (value == null || value.isError())
			throw new IllegalStateException("nothing_to_convert");

		// Complex is tested before isReal, so a Complex value is refused here whatever isReal
		// would return.
		if (value instanceof Complex)
			throw new IllegalStateException("cannot_convert_complex");
		else if (value.isReal())
			return ((FloatValue) value).toFloatingPoint().toDisplayString(this, currentData);
		else
			throw new IllegalStateException("unknown_error");
	}

	@Override
	public final List<ConversionResult> convertUnits(UnitConversion mainUnit)
	{
		List<ConversionResult> conversions = new ArrayList<ConversionResult>();

		NumericValue numericValue = inputHandler.getLastValue();
		// An empty list is returned when there is no last value or it is not real.
		if (numericValue == null || !numericValue.isReal())
			return conversions;

		FloatingPoint value = ((FloatValue) numericValue).toFloatingPoint();

		// Convert into every unit of the same category
		for (UnitConversion unit : UnitConversion.ALL_UNITS)
		{
			NumericValue converted;
			// If the main unit is itself in ALL_UNITS, it matches its own category, so the list
			// also holds its conversion to itself.
			if (unit.getCategory() == mainUnit.getCategory())
			{
				converted = mainUnit.convert(value, unit);
				conversions.add(new ConversionResult(value, mainUnit, unit, converted,
						localizeError(converted.toDisplayString(this, currentData))));
			}
		}

		return conversions;
	}

	@Override
	public final List<String> getCompletions()
	{
		List<String> completions = new ArrayList<>();

		NumericValue floatValue = inputHandler.getResultValue();

		// Precision mode turns on stripping in both branches.
		boolean stripping = isPrecisionMode();
		DecimalNotation decimalNotation = getDecimalNotation();
		if (floatValue instanceof Complex)
		{
			Complex complex = new Complex((Complex) floatValue, null);
			// Thirteen strings are built, one for each precision from 0 to 12, so index n of the
			// list holds the value formatted at precision n.
			for (int precision = 0; precision <= 12; precision++)
				completions.add(complex.format(decimalNotation, precision, stripping, false, false, currentData));
		}
		else
		{
			// Anything that is not Complex is taken to be a FloatValue and is formatted from its
			// BigDecimal with the default symbol format.
			BigDecimal number = ((FloatValue) floatValue).toFloatingPoint().getDecimal();
			for (int precision = 0; precision <= 12; precision++)
				completions.add(SymbolSet.formatNumber(number, decimalNotation, precision, 13, stripping, true,
						SymbolSet.defaultFormat()));
		}

		return completions;
	}
}
