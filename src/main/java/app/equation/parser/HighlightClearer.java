package app.equation.parser;

import com.valralor.calculator.equations.entries.EquationEntry;

import java.util.function.Consumer;

/**
 * Clears the highlight a printout put on an entry, so the next printout starts clean.
 */
public final class HighlightClearer implements Consumer<EquationEntry> {

    @Override
    public void accept(EquationEntry entry) {
        entry.setHighlighter(null);
    }
}
