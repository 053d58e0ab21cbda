/*
 * Abstract unchecked base for calculator errors, so callers need not declare them; it only passes
 * a message and an optional cause to RuntimeException.
 */
package com.valralor.calculator.exceptions;

/**
 * An exception in the calculation domain.
 */
public abstract class CalculatorException extends RuntimeException {

	private static final long serialVersionUID = -4349340331660455760L;

	public CalculatorException(String message) {

		super(message);
	}

	public CalculatorException(String message, Throwable throwable) {

		super(message, throwable);
	}
}
