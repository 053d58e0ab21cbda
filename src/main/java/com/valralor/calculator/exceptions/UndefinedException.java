package com.valralor.calculator.exceptions;

/**
 * An exception that signals the result is undefined.
 */
public class UndefinedException extends MathException {

	private static final long serialVersionUID = 1756570842885890697L;

	@Override
	public final String getErrorKey() {

		// Fixed key naming this error kind, distinct from sibling subclasses.
		return "error_undefined";
	}

	public UndefinedException(String message) {

		super(message);
	}
}
