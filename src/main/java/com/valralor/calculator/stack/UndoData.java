/*
 * Pairs two UndoState snapshots for one change: a before state fixed at construction and an after
 * state supplied later.
 */
package com.valralor.calculator.stack;

import java.io.Serializable;

public class UndoData implements Serializable
{
	private static final long serialVersionUID = -5420360942258068436L;

	private final UndoState stateBefore;
	/**
	 * Stays null until setStateAfter is called, so getStateAfter returns null before then.
	 */
	private UndoState stateAfter;
	
	public UndoData(UndoState stateBefore) {
		
		this.stateBefore = stateBefore;
		this.stateAfter = null;
	}
	
	public final void setStateAfter(UndoState stateAfter) {
		this.stateAfter = stateAfter;
	}
	
	public final UndoState getStateAfter() {
		return stateAfter;
	}
	
	public final UndoState getStateBefore() {
		return stateBefore;
	}
}
