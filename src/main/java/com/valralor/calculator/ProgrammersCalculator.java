/*
 * Runs the integer calculator mode, where each value is an IntegerValue tied to the radix and
 * integer size held in currentData. execute drops digits the current radix cannot show, stores
 * history results into memory, and passes every other command to the base class. setCurrentData
 * swaps radix and size together and clears M if its value no longer fits the new size. Values
 * stored at another size stay in the numbered slots, and getMemoryRecords shows them but marks
 * them unavailable.
 */
package com.valralor.calculator;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.AlgebraicInputHandler;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.memory.MemoryRecord;
import com.valralor.calculator.memory.MemoryRequest;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ProgrammerData;
import com.valralor.calculator.numbers.IntegerValue;
import com.valralor.calculator.numbers.NumericValue;
import com.valralor.calculator.stack.RPNInputHandler;

import java.util.ArrayList;
import java.util.List;

import control.CalculatorRequest;

public class ProgrammersCalculator extends Calculator
{
	private static final long serialVersionUID = -5264386304150932042L;
	/**
	 * Replaced as a whole by setCurrentData rather than changed field by field; getRadix,
	 * getIntegerSize and getStatusText all read straight from it.
	 */
	private ProgrammerData currentData = new ProgrammerData(ICalculator.DEFAULT_RADIX, ICalculator.DEFAULT_INTEGER_SIZE);

	public ProgrammersCalculator(CalculatorManager manager)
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
			IntegerValue value = (IntegerValue) calcMemory.getRegister(i);
			if (value == null)
			{
				records.add(new MemoryRecord(i == 0 ? "M" : String.valueOf(i), "", true, false));
				continue;
			}

			// Slot 0 is labelled M, while each other filled slot is labelled with the integer size
			// of its stored value.
			String desc = i == 0 ? i == 0 ? "M" : String.valueOf(i) : value.getIntegerSize().getLabel();
			// Shown in the current radix but at the value's own integer size, so a value stored at
			// another size is not cut down just to be displayed.
			String memDisplay = value.toDisplayString(this,
					new ProgrammerData(currentData.radix, value.getIntegerSize()));
			// A value whose size differs from the current one is listed but marked unavailable.
			boolean available = value.getIntegerSize() == currentData.integerSize;
			records.add(new MemoryRecord(desc, memDisplay, available, true));
		}

		return records;
	}

	@Override
	public final NumericValue getResultValue()
	{
		return new IntegerValue(currentData.integerSize);
	}

	@Override
	public final int getMode()
	{
		return 1;
	}

	@Override
	public final boolean isHistoryEntryUsable(int historyIndex)
	{
		ModeData historyData = history.getEquation(historyIndex).getModeData(currentData);
		// Only entries from this mode at the same integer size can be reused; the radix is not
		// compared.
		return historyData instanceof ProgrammerData
				&& currentData.integerSize == ((ProgrammerData) historyData).integerSize;
	}

	public final IntegerValue convertToCurrentSize(IntegerValue value)
	{
		IntegerSize integerSize = value.getIntegerSize();
		// When the sizes already match, the same instance is returned and no message is shown.
		if (integerSize != currentData.integerSize)
		{
			showMessage("integer_size_converted", integerSize.getLabel(), currentData.integerSize.getLabel());
			value = value.convertToSize(currentData.integerSize);
		}
		return value;
	}

	public final void setCurrentData(ProgrammerData programmerData)
	{
		currentData = programmerData;

		IntegerValue value = (IntegerValue) calcMemory.getRegister(0);
		// Keeps M at the current size: a value of another size is dropped with a message rather
		// than converted, and slots 1 to 9 are left as they are.
		if (value != null && value.getIntegerSize() != programmerData.integerSize)
		{
			showMessage("memory_m_cleared");
			calcMemory.removeRegister(0);
		}
	}

	@Override
	public final String getStatusText()
	{
		return currentData.radix.getLabel() + " : "
				+ currentData.integerSize.getLabel();
	}

	@Override
	public final IntegerSize getIntegerSize()
	{
		return currentData.integerSize;
	}

	@Override
	public final Radix getRadix()
	{
		return currentData.radix;
	}

	@Override
	public final NumericValue getDefaultValue()
	{
		return currentData.getDefaultValue();
	}

	@Override
	public final ModeData getModeData()
	{
		return currentData;
	}

	@Override
	public final String getBinaryText()
	{
		return inputHandler.getBinaryString();
	}

	@Override
	public final void execute(CalculatorRequest request)
	{
		CalculatorCommand calcCommand = request.getCommand();
		switch (calcCommand.getCategory())
		{
			case NUMBER:
			case HEX_NUMBER:
				// Digits that are not valid in the current radix are ignored
				int digit = Integer.parseInt(calcCommand.getSymbol(), Radix.HEXADECIMAL.getBase());
				if (digit >= currentData.radix.getBase())
					return;
				break;
			default:
				break;
		}

		switch (calcCommand)
		{
			case MR_STORE: // converts MR storing to the current integer size
				MemoryRequest memRequest = (MemoryRequest) request;
				IntegerValue value = (IntegerValue) history.getEquation(memRequest.getOtherLocation()).getResult();
				// Only M is converted to the current size, which matches the rule in
				// setCurrentData; numbered slots keep the history result's size.
				if (memRequest.getMemLocation() == 0 && value.getIntegerSize() != currentData.integerSize)
					value = convertToCurrentSize(value);
				storeMemory(memRequest.getMemLocation(), value);
				break;
			default:
				super.execute(request);
				break;
		}
	}
}
