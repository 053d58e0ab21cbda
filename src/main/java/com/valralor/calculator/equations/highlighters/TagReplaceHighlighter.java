/*
 * Rewrites every opening and closing p tag in a string into the tag given at construction, and
 * leaves the text between the tags unchanged.
 */
package com.valralor.calculator.equations.highlighters;

import text.TextFormatter;

import com.valralor.calculator.interfaces.IEquationHighlighter;

/**
 * Replaces an open and close tag.
 */
public class TagReplaceHighlighter implements IEquationHighlighter {

	private static final long serialVersionUID = 1505473482113329156L;

	private final String oldTag;
	private final String newTag;

	public TagReplaceHighlighter(String newTag) {

		oldTag = "p";
		this.newTag = newTag;
	}

	@Override
	public final String highlight(String input) {

		// The optional slash is captured as group 1 and restored by $1, so with newTag "b" the
		// input "<p>2</p>" becomes "<b>2</b>".
		return input.replaceAll(TextFormatter.concat("<(/?)", oldTag, ">"), "<$1" + newTag + ">");
	}
}
