package com.valralor.calculator.exceptions;

/**
 * An exception that signals the result value is too large to be represented.
 */
public class OverflowException extends MathException {

	private static final long serialVersionUID = -296036918154353293L;

	@Override
	public final String getErrorKey() {

		// Fixed key for a result too large to represent, unique per subclass.
		return "error_overflow";
	}

	public OverflowException(String message) {

		super(message);
	}
}
