package com.valralor.calculator.core;

import com.valralor.calculator.equations.EquationPrintout;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;
import com.valralor.calculator.statistics.StatisticValue;

import java.io.Serializable;
import java.util.List;

import control.CalculatorRequest;

/**
 * How keys become calculations: algebraic equations or an RPN stack. Each calculator mode has one
 * handler of each kind and uses one at a time.
 */
public abstract class InputHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void execute(CalculatorRequest request);

    /** True when the command is refused now, e.g. while an error is shown. */
    public abstract boolean isCommandDisabled(CalculatorCommand command);

    /** True when the shown result is an error. */
    public abstract boolean isEquationFinished();

    public abstract boolean hasIncompleteEntry();

    /** True when a finished calculation is shown. */
    public abstract boolean isEquationActive();

    public abstract boolean isStatisticMode();

    /** The value a scientific function or conversion would use, or null. */
    public abstract NumericValue getLastValue();

    /** The value shown, never null. */
    public abstract NumericValue getResultValue();

    /** The value being entered, or null if there is none. */
    public abstract NumericValue getCurrentValue();

    public abstract String getBinaryString();

    public abstract String getDisplayText();

    public abstract String getInputText();

    public abstract String getRadixText(Radix radix);

    public abstract ModeData getModeData();

    public abstract EquationPrintout getPrintout();

    public abstract List<StatisticValue> getStatistics();
}
