package com.valralor.calculator.memory;

import java.io.Serializable;

/**
 * A data object for a memory item holding its display symbol and value.
 */
public final class MemoryRecord implements Serializable {

	private static final long serialVersionUID = 175220418664224520L;

	public final String symbol;
	public final String value;
	/**
	 * All fields are final; value is already display text, not a number.
	 */
	public final boolean isCompatible;
	public final boolean isRemovable;

	public MemoryRecord(String symbol, String value, boolean isCompatible, boolean removable) {

		this.symbol = symbol;
		this.value = value;
		this.isCompatible = isCompatible;
		this.isRemovable = removable;
	}
}
