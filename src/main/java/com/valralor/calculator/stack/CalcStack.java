package com.valralor.calculator.stack;

import com.valralor.calculator.numbers.IntegerValue;
import com.valralor.calculator.numbers.NumericValue;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The stack of numeric values held by the calculator
 * 
 */
public class CalcStack implements Serializable {

	/** The serial version UID
	*/
	private static final long serialVersionUID = -2817006566483881153L;

	/** The stack of values */
	private final java.util.LinkedList<NumericValue> stack;

	/** The maximum capacity of the stack, before last is lifted off into limbo */
	private int stackCapacity, capacity;

	/**
	 * Create a new empty CalcStack
	 */
	public CalcStack () {
		// Default depth of 20; the effective capacity is one less, matching updateCapacity when
		// rpnBuffered is false.
		stackCapacity = 20;
		capacity = stackCapacity - 1;
		stack = new java.util.LinkedList<NumericValue>();
	}

	/**
	 * Create a new CalcStack
	 * 
	 * @param stack             the stack of values
	 * @param stackCapacity     the configured stack capacity
	 * @param capacity          the effective stack capacity
	 */
	public CalcStack (java.util.LinkedList<NumericValue> stack, int stackCapacity, int capacity) {

		// The list is kept as given, not copied, so the caller and this stack share it; copy()
		// passes a fresh list for that reason.
		this.stack = stack;
		this.stackCapacity = stackCapacity;
		this.capacity = capacity;
	}

	/**
	 * Remove the value at a given index
	 * 
	 * @param i the index to remove from
	 */
	public final void removeAt (int i) {

		stack.remove(i);
	}

	/**
	 * Remove the first value from the stack
	 * 
	 * @return  the removed value
	 */
	public final NumericValue popFirst () {

		// Throws NoSuchElementException on an empty stack, as popLast does.
		return stack.removeFirst();
	}

	/**
	 * Remove the last value from the stack
	 * 
	 * @return  the removed value
	 */
	public final NumericValue popLast () {

		return stack.removeLast();
	}

	/**
	 * Change the capacity of the stack
	 * 
	 * @param stackCapacity     the new stack capacity, or null to keep the current one
	 * @param rpnBuffered       whether input is buffered RPN, which uses the full stack capacity
	 * @param isEntryEmpty      whether the user entry is empty; if not, room is left for it
	 */
	public final void updateCapacity (Integer stackCapacity, boolean rpnBuffered, boolean isEntryEmpty) {

		if (null != stackCapacity) this.stackCapacity = stackCapacity;

		int effectiveStackCapacity;
		// Example with a capacity of 20: rpnBuffered gives 20, otherwise 19.
		effectiveStackCapacity = rpnBuffered ? this.stackCapacity : this.stackCapacity - 1;
		capacity = effectiveStackCapacity;

		// Trims one more slot for a non-empty entry without lowering capacity, so later pushes can
		// refill it: 20 with an entry trims to 19, but capacity stays 20.
		if (rpnBuffered && !isEntryEmpty) effectiveStackCapacity--;

		// Excess values are dropped from the back, keeping X and the values nearest it.
		while (stack.size() > effectiveStackCapacity)
			popLast();
	}

	/**
	 * Overwrite a value on the stack
	 * 
	 * @param index the index where the new value will go
	 * @param value the replacement value
	 */
	public final void replaceAt (int index, IntegerValue value) {

		stack.set(index, value);
	}

	/**
	 * How many values are in the stack
	 * 
	 * @return the number of values
	 */
	public final int size () {
		return stack.size();
	}

	/** The configured number of stack levels. */
	public final int getStackLimit () {
		return stackCapacity;
	}

	/**
	 * The maximum number of values allowed in the stack, before the last one is thrown off the end
	 * 
	 * @return the max size of the stack
	 */
	public final int getCapacity () {
		return capacity;
	}

	/**
	 * Clears all values in the stack
	 */
	public final void clear () {
		stack.clear();
	}

	/**
	 * Get the value at a specific index
	 * 
	 * @param index the index of the desired value
	 * @return      the value at the index
	 */
	public final NumericValue getAt (int index) {

		return stack.get(index);
	}

	/**
	 * Create an exact duplicated of this stack
	 * 
	 * @return the copied clone
	 */
	public final CalcStack copy () {
 
		// The list is new but the values in it are shared, so pushes and pops on the copy leave
		// this stack unchanged.
		return new CalcStack(new java.util.LinkedList<>(stack), stackCapacity, capacity);
	}

	/**
	 * Is the stack empty?
	 * 
	 * @return true if stack is empty, otherwise false
	 */
	public final boolean isEmpty () {

		return stack.isEmpty();
	}

	/**
	 * Add a new value to front (X) of the stack
	 * 
	 * @param value the value to add
	 */
	public final void pushFront (NumericValue value) {

		// Before pushing to memory, make sure value is normalized.
		stack.addFirst(value.normalize());

		// if we exceed the memory depth, eject last
		while (stack.size() > capacity)
			popLast();
	}

	/**
	 * Add a new value to back of the stack
	 * 
	 * @param value the value to add
	 */
	public final void pushBack (NumericValue value) {
		stack.addLast(value.normalize());
		// Overflow here drops from the front (X), the end opposite to pushFront.
		while (stack.size() > capacity)
			popFirst();
	}
}// end CalcStack.java
