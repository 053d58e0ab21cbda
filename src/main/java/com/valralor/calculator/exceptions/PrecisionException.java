package com.valralor.calculator.exceptions;

/**
 * Our results lack necessary precision to produce a correct result.
 */
public class PrecisionException extends MathException {

	private static final long serialVersionUID = 8794654602707049452L;

	public PrecisionException(String message) {

		super(message);
	}

	@Override
	public final String getErrorKey() {

		// Fixed key for a result lacking precision, unique among the subclasses.
		return "error_precision";
	}
}
