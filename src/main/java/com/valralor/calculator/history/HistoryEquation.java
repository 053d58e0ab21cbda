/*
 * Stores one finished calculation: its entries, its result and the mode data it was made in.
 * getRecord renders display text on demand and caches it in a map keyed on the current display
 * settings, so equal settings reuse one HistoryRecord. getEntries instead builds a new list on
 * each call, passing every stored entry through an EntryApplier for the current mode data.
 */
package com.valralor.calculator.history;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.interfaces.IHistoryEquation;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ProgrammerData;
import com.valralor.calculator.numbers.NumericValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.equation.parser.EquationPrinter;

import equations.apply.EntryApplier;

import format.CacheKeyBuilder;

public final class HistoryEquation implements IHistoryEquation {

	private static final long serialVersionUID = -8077630245700406063L;

	private final Map<String, HistoryRecord> caches = new HashMap<>();
	private final List<EquationEntry> equation;
	private final NumericValue result;
	private final ModeData data;

	public HistoryEquation(List<EquationEntry> equation, NumericValue result, ModeData data) {

		this.equation = equation;
		this.result = result;
		this.data = data;
	}

	/**
	 * The displayable values for {@link HistoryEquation}.
	 * <p>
	 * Records are cached per display settings so the text isn't regenerated each time.
	 */
	@Override
	public final HistoryRecord getRecord(Calculator calculator, ModeData data) {

		// Programmer data is keyed only by the data and the mode name; other modes add decimal
		// precision and notation to the key, so changing either produces a new record.
		String key = (data instanceof ProgrammerData) ? CacheKeyBuilder.build(data, calculator.getModeName()) :
				CacheKeyBuilder.build(data, calculator.getModeName(),
						calculator.getDecimalPrecision(), calculator.getDecimalNotation());
		HistoryRecord record = caches.get(key);
		if (record == null) {

			// The symbol comes from the mode data saved with the equation, while the text and the
			// result are rendered with the data passed in.
			String symbol = this.data.getSymbol();
			String text = EquationPrinter.renderText(equation, calculator, data);
			String resultText = calculator.localizeError(result.toDisplayString(calculator, data));
			record = new HistoryRecord(symbol, text, resultText,
					result.isError(), true, true);
			caches.put(key, record);
		}
		return record;
	}

	@Override
	public final NumericValue getResult() {

		return result;
	}

	@Override
	public final ModeData getModeData(ModeData current) {

		// The current argument is ignored; the mode data saved at construction is always returned.
		return data;
	}

	@Override
	public final List<EquationEntry> getEntries(ModeData current) {

		final ArrayList<EquationEntry> applied = new ArrayList<>();
		// The stored list itself is not modified; each entry goes to an applier that was given the
		// new list as its target.
		equation.forEach(new EntryApplier(applied, current));
		return applied;
	}
}
