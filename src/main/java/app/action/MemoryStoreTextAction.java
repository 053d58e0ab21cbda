package app.action;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.memory.MemoryRequest;

import callback.ButtonController;
import callback.MenuAction;

import app.calculator.nav.CalculatorActivity;

/**
 * Unlike MemoryRequestAction, perform keeps target, so the dialog can open again until release
 * clears it.
 */
public final class MemoryStoreTextAction implements MenuAction, ButtonController {
	public CalculatorActivity target;
	public final String text;

	public MemoryStoreTextAction(CalculatorActivity target, String text) {
		this.target = target;
		this.text = text;
	}

	@Override
	public void perform(int modifier) {
		if (target != null) {
			MemoryRequest memoryRequest = new MemoryRequest(CalculatorCommand.MEMORY_STORE_TEXT, text, null, null);
			target.showDialog(8, memoryRequest);
		}
	}

	@Override
	public void release() {
		target = null;
	}
}
