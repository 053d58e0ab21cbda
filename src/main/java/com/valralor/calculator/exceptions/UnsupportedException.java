/*
 * A math error for an unsupported operation; getErrorKey reports the constant key
 * "error_unsupported", and the constructor only passes the message up.
 */
package com.valralor.calculator.exceptions;

/**
 * An unsupported math exception.
 */
public class UnsupportedException extends MathException {

	private static final long serialVersionUID = -3019223458734114935L;

	@Override
	public final String getErrorKey() {

		return "error_unsupported";
	}

	public UnsupportedException(String message) {

		super(message);
	}
}
