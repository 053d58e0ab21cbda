package com.valralor.calculator.interfaces;

import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.core.InputMethod;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.memory.MemoryRecord;
import com.valralor.calculator.modedata.ModeData;

import java.io.Serializable;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

import control.CalculatorRequest;

/**
 * The calculator as the screen sees it, and the engine's shared settings. A calculator is saved by
 * Java serialization.
 */
public interface ICalculator extends Serializable {
	/** Working precision of results: 20 significant digits. */
	MathContext DEFAULT_CONTEXT = new MathContext(20, RoundingMode.HALF_EVEN);
	/** For exact integer work: 34 digits. */
	MathContext PRECISE_CONTEXT = MathContext.DECIMAL128;
	MathContext MATH_CONTEXT = DEFAULT_CONTEXT;

	AngleUnit DEFAULT_ANGLE_UNIT = AngleUnit.DEGREES;
	Radix DEFAULT_RADIX = Radix.DECIMAL;
	IntegerSize DEFAULT_INTEGER_SIZE = IntegerSize.SIGNED_32_BIT;
	DecimalNotation DEFAULT_DECIMAL_NOTATION = DecimalNotation.NORMAL;
	/** The notation of equation text. */
	DecimalNotation DEFAULT_NOTATION = DecimalNotation.NORMAL;
	/** Every calculator starts with algebraic input. */
	InputMethod DEFAULT_INPUT_METHOD = InputMethod.ALGEBRAIC;

	String getDisplayText();

	String getRadixText(Radix radix);

	String getBinaryText();

	void execute(CalculatorRequest request);

	ModeData getModeData();

	String getStatusText();

	List<MemoryRecord> getMemoryRecords();

	/** 0 for scientific, 1 for programmer. */
	int getMode();
}
