package com.valralor.calculator.exceptions;

/**
 * Text that does not read as a number.
 */
public class ParseException extends MathException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}

	@Override
	public String getErrorKey() {
		return "error_parse";
	}
}
