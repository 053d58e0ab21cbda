/*
 * An unchecked calculator error for an interrupted calculation; unlike the math errors it carries
 * no error key.
 */
package com.valralor.calculator.exceptions;

/**
 * Signals the calculation was interrupted.
 */
public class InterruptException extends CalculatorException {

	private static final long serialVersionUID = 710929501289302728L;

	public InterruptException(String message) {

		super(message);
	}
}
