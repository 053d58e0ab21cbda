package com.valralor.calculator.interfaces;

import java.io.Serializable;

/**
 * A highlighter for equations.
 */
public interface IEquationHighlighter extends Serializable {

	/**
	 * Returns the input with markup added; the shown implementations add tags only.
	 */
	String highlight(String input);
}
