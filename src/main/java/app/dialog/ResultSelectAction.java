/*
 * Menu action that works on a row of its owner dialog, with the row index arriving as the
 * modifier. Mode 0 opens dialog 8 with the selected conversion result. Any other mode removes a
 * memory slot and refreshes the memory list.
 */
package app.dialog;

import com.valralor.calculator.conversions.ConversionResult;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.memory.MemoryRequest;

import app.menu.MenuAction;

public final class ResultSelectAction implements MenuAction {

	public final int mode;
	public final MenuDialog owner;

	public ResultSelectAction(MenuDialog owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void perform(int modifier) {

		switch (mode) {

		case 0:	// unit conversion
			ConversionDialog dialog = (ConversionDialog) owner;
			// Here the owner must be a ConversionDialog and the modifier a valid index into its
			// items, or the cast or the lookup throws.
			ConversionResult result = (ConversionResult) dialog.items.get(modifier).value;
			result.setCalcCommand(CalculatorCommand.CONVERT_RESULT);
			dialog.activity.openDialog(8, result);
			break;

		default:	// memory
			MemoryMenuDialog memoryDialog = (MemoryMenuDialog) owner;
			CalculatorCommand action = CalculatorCommand.MEMORY_REMOVE;
			MemoryRequest request = new MemoryRequest(action, null, null, modifier);
			memoryDialog.calculator.execute(request);

			// Removing slot 0 also lets the activity update its selection for the removal.
			if (modifier == 0) {
				memoryDialog.activity.updateSelectionAfter(action);
			}
			memoryDialog.refreshRecords();
			memoryDialog.adapter.notifyDataSetChanged();
			break;
		}
	}
}
