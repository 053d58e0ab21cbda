/*
 * Opens dialog 8 with a request to store a fixed text as a result. Unlike the index-based memory
 * action, it keeps its activity after perform, so it can run again until release clears it.
 */
package app.action;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.memory.MemoryRequest;

import control.Releasable;
import app.menu.MenuAction;

import app.calculator.nav.CalculatorActivity;

public final class MemoryStoreTextAction implements MenuAction, Releasable {
	public CalculatorActivity target;
	public final String text;

	public MemoryStoreTextAction(CalculatorActivity target, String text) {
		this.target = target;
		this.text = text;
	}

	@Override
	public void perform(int modifier) {
		if (target != null) {
			MemoryRequest memoryRequest = new MemoryRequest(CalculatorCommand.MEMORY_STORE_RESULT, text, null, null);
			target.openDialog(8, memoryRequest);
		}
	}

	@Override
	public void release() {
		target = null;
	}
}
