/*
 * Surrounds a whole string with one tag pair, whose opening and closing forms are built once in
 * the constructor and reused on each call to highlight.
 */
package com.valralor.calculator.equations.highlighters;

import text.TextFormatter;

import com.valralor.calculator.interfaces.IEquationHighlighter;

/**
 * Wraps text in an open and close tag.
 */
public class TagWrapHighlighter implements IEquationHighlighter {

	private static final long serialVersionUID = -2543626658006600778L;

	private final String openTag;
	private final String closeTag;

	public TagWrapHighlighter(String tag) {

		// With tag "e" the pair is "<e>" and "</e>", so highlight("5") yields "<e>5</e>".
		openTag = TextFormatter.concat("<", tag, ">");
		closeTag = TextFormatter.concat("</", tag, ">");
	}

	@Override
	public final String highlight(String input) {

		return openTag + input + closeTag;
	}
}
