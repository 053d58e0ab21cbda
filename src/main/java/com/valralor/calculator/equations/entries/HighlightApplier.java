/*
 * A consumer that setHighlighter hands to a child list's forEach, so each child receives the same
 * highlighter and passes it on to its own children.
 */
package com.valralor.calculator.equations.entries;

import com.valralor.calculator.interfaces.IEquationHighlighter;

import java.util.function.Consumer;

public final class HighlightApplier implements Consumer<EquationEntry> {

	public final IEquationHighlighter highlighter;

	public HighlightApplier(final IEquationHighlighter highlighter) {
		this.highlighter = highlighter;
	}

	@Override
	public final void accept(final EquationEntry entry) {
		entry.setHighlighter(highlighter);
	}
}
