package com.valralor.calculator.memory;

import com.valralor.calculator.numbers.NumericValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A series of registers for saving NumericValue objects.
 */
public class CalcMemory implements Serializable {

	private static final long serialVersionUID = 1368495344297735826L;

	/**
	 * Keyed by location with no fixed range; a location that is not set has no entry at all.
	 */
	private final Map<Integer, NumericValue> registers = new HashMap<>(10);

	/**
	 * Removes all values from memory.
	 */
	public final void clear() {

		registers.clear();
	}

	/**
	 * Removes the specified register.
	 */
	public final void removeRegister(int location) {

		// Removing a location that holds nothing leaves memory unchanged.
		registers.remove(location);
	}

	/**
	 * Returns the requested register.
	 */
	public final NumericValue getRegister(int location) {

		// Returns null for a location never stored or since cleared.
		return registers.get(location);
	}

	/**
	 * Returns true if nothing has been saved to location 0.
	 */
	public final boolean isZeroEmpty() {

		return registers.get(0) == null;
	}

	/**
	 * Returns false if something is in memory.
	 */
	public final boolean isEmpty() {

		return registers.isEmpty();
	}

	/**
	 * Writes the value to the location.
	 */
	public final void store(int location, NumericValue value) {

		// Storing null or an empty value clears the location, so the map never holds empty values.
		if (value != null && !value.isEmpty()) {

			registers.put(location, value);
		}
		else {

			removeRegister(location);
		}
	}

	public final int count() {

		return registers.size();
	}
}
