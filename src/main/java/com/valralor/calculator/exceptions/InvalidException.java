/*
 * A math error for an invalid calculation, identified by the constant key "error_invalid" that
 * getErrorKey returns.
 */
package com.valralor.calculator.exceptions;

/**
 * Signals an invalid calculation.
 */
public class InvalidException extends MathException {

	private static final long serialVersionUID = -5631679341956787326L;

	@Override
	public final String getErrorKey() {

		return "error_invalid";
	}

	public InvalidException(String message) {

		super(message);
	}
}
