/*
 * A math error for an infinite result; getErrorKey always returns the fixed key "error_infinite".
 */
package com.valralor.calculator.exceptions;

/**
 * An infinite result exception.
 */
public class InfiniteException extends MathException {

	private static final long serialVersionUID = -7231925885111170921L;

	@Override
	public final String getErrorKey() {

		return "error_infinite";
	}

	public InfiniteException(String message) {

		super(message);
	}
}
