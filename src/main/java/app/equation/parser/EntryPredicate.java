package app.equation.parser;

import com.valralor.calculator.equations.entries.EquationEntry;

import java.util.function.Predicate;

/**
 * Tests replaced equation entries. Kind 0 matches an entry that is not part of a typed number, so
 * an operand worth logging held a calculation and not only digits.
 */
public final class EntryPredicate implements Predicate<EquationEntry> {
    public final int kind;

    public EntryPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(EquationEntry entry) {
        return !entry.isPrimary();
    }
}
