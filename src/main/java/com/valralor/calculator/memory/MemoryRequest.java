/*
 * Carries a memory command together with its display text and two register locations. Only
 * memLocation can change after construction, through setMemLocation.
 */
package com.valralor.calculator.memory;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.interfaces.IMemoryRequest;

/**
 * A request for memory.
 */
public class MemoryRequest implements IMemoryRequest {

	private static final long serialVersionUID = -4861716410436724206L;

	private final CalculatorCommand memCommand;
	private String memDisplay;
	private Integer otherLocation;
	private Integer memLocation;

	public MemoryRequest(CalculatorCommand command, String memDisplay, Integer otherLocation, Integer memLocation) {

		memCommand = command;
		this.memDisplay = memDisplay;
		this.otherLocation = otherLocation;
		this.memLocation = memLocation;
	}

	@Override
	public final CalculatorCommand getCommand() {

		return memCommand;
	}

	/**
	 * Returns the boxed value, so a null location is passed through.
	 */
	public final Integer getMemLocation() {

		return memLocation;
	}

	/**
	 * Unboxes otherLocation, so a null value throws a NullPointerException here.
	 */
	public final int getOtherLocation() {

		return otherLocation;
	}

	@Override
	public final String getMemDisplay() {

		return memDisplay;
	}

	@Override
	public final void setMemLocation(Integer location) {

		memLocation = location;
	}
}
