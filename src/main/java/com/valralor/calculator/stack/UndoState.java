package com.valralor.calculator.stack;

import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.io.Serializable;

/**
*
* A Record that holds the state of the calculator,
* either before or after input has affected it.
*
*
*/
public class UndoState implements Serializable {

	/** The serialized version UID */
	private static final long serialVersionUID = 3049666551286281593L;

	public final CalcStack stack;
	public final UserEntry entry;
	public final EntryState state;
	public final NumericValue lastX;
	public final ModeData mData;
	
	public UndoState (CalcStack stack, UserEntry entry, EntryState state, NumericValue lastX, ModeData modeData) {

		// Stack and entry are copied so later edits to the live ones leave this snapshot intact;
		// the entry copy is shallow, and lastX and modeData are kept by reference.
		this.stack = stack.copy();
		this.entry = entry.copy();
		this.state = state;
		this.lastX = lastX;
		this.mData = modeData;
	}

}
