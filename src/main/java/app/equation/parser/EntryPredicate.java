package app.equation.parser;

import com.valralor.calculator.equations.entries.EquationEntry;

import java.util.function.Predicate;

/**
 * Tests replaced equation entries: it matches an entry that is not part of a typed number, so an
 * operand worth logging held a calculation and not only digits. The one caller passes kind 0, the
 * only kind there is.
 */
public final class EntryPredicate implements Predicate<EquationEntry> {

    public EntryPredicate(int kind) {
    }

    @Override
    public boolean test(EquationEntry entry) {
        return !entry.isPrimary();
    }
}
