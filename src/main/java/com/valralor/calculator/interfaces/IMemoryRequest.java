package com.valralor.calculator.interfaces;

import java.io.Serializable;

import control.CalculatorRequest;

/**
 * A request to memory.
 */
public interface IMemoryRequest extends CalculatorRequest, Serializable {

	/**
	 * The current memory display text if any.
	 */
	String getMemDisplay();

	/**
	 * Sets the memory location.
	 */
	void setMemLocation(Integer location);
}
