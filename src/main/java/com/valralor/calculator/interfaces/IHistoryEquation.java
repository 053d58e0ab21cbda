package com.valralor.calculator.interfaces;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.history.HistoryRecord;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.io.Serializable;
import java.util.List;

/**
 * An equation in the history log.
 */
public interface IHistoryEquation extends Serializable {

	/**
	 * Returns the display record of this equation in the mode data provided.
	 */
	HistoryRecord getRecord(Calculator calculator, ModeData current);

	NumericValue getResult();

	/**
	 * The current mode is passed so implementations may choose; HistoryEquation returns its saved
	 * mode.
	 */
	ModeData getModeData(ModeData current);

	/**
	 * Returns the entries adapted to the current mode.
	 */
	List<EquationEntry> getEntries(ModeData current);
}
