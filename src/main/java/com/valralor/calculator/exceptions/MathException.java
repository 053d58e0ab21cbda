package com.valralor.calculator.exceptions;

/**
 * A math error in the calculation.
 */
public abstract class MathException extends CalculatorException {

	private static final long serialVersionUID = -6058180212289208473L;

	/**
	 * Each concrete subclass returns its own fixed key for the error.
	 */
	public abstract String getErrorKey();

	public MathException(String message) {

		super(message);
	}
}
