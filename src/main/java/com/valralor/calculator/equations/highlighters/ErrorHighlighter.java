package com.valralor.calculator.equations.highlighters;

/**
 * Marks text as an error.
 */
public class ErrorHighlighter extends TagWrapHighlighter {

	private static final long serialVersionUID = -5880878927371505819L;

	public ErrorHighlighter() {

		// Wraps the input as <e>input</e> through the parent class.
		super("e");
	}
}
