package com.valralor.calculator.interfaces;

import java.io.Serializable;

import observer.CalcObserver;

/**
 * A request to memory.
 */
public interface IMemoryRequest extends CalcObserver, Serializable {

	/**
	 * The current memory display text if any.
	 */
	String getMemDisplay();

	/**
	 * Sets the memory location.
	 */
	void setMemLocation(Integer location);
}
