/*
 * Turns a history row, the current result or a stack entry into a memory-store request. It then
 * opens dialog 8 on the calculator activity with that request; 8 is the id
 * DialogManager.showDialog maps to the memory menu. Mode 0 covers history and the current result,
 * and any other mode reads the stack. The activity reference is cleared after one perform, or on
 * release, so the action acts at most once.
 */
package app.action;

import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.memory.MemoryRequest;

import control.Releasable;
import app.menu.MenuAction;

import app.calculator.nav.CalculatorActivity;

public final class MemoryRequestAction implements MenuAction, Releasable {
	public final int mode;
	public CalculatorActivity target;
	public final int index;

	public MemoryRequestAction(CalculatorActivity target, int index, int mode) {
		this.mode = mode;
		this.target = target;
		this.index = index;
	}

	@Override
	public void perform(int modifier) {
		MemoryRequest memoryRequest;

		switch (mode) {
		case 0:
			if (target != null) {
				final CalculatorManager calculator = CalculatorActivity.calculator;
				final int historyIndex = calculator.getHistoryIndex();
				String text;

				// Rows below the history index are stored records, and any index at or past it
				// means the live value. For example, with a history index of 3, index 1 stores
				// record 1's result with MR_STORE, while index 3 saves the current value instead.
				if (index < historyIndex) {
					text = calculator.getHistoryRecord(index).result;
					memoryRequest = new MemoryRequest(CalculatorCommand.MR_STORE, text, index, null);
				}
				else {
					// store current result
					text = calculator.saveCurrentValue();
					memoryRequest = new MemoryRequest(CalculatorCommand.MEMORY_STORE_RESULT, text, null, null);
				}

				target.openDialog(8, memoryRequest);
				target = null;
			}
			break;

		default:
			if (target != null) {
				final CalculatorManager calculator = CalculatorActivity.calculator;
				String text = calculator.getStackEntry(index);
				memoryRequest = new MemoryRequest(CalculatorCommand.MEMORY_STORE_STACK, text, index, null);
				target.openDialog(8, memoryRequest);
				target = null;
			}
			break;
		}
	}

	@Override
	public void release() {
		switch (mode) {
		case 0:
			target = null;
			break;

		default:
			target = null;
			break;
		}
	}
}
