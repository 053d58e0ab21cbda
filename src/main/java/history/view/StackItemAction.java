/*
 * Menu action on one stack row: it puts the row's text on the clipboard through CopyTextAction,
 * asks the adapter's calculator to remove that row, and refreshes the displays.
 */
package history.view;

import app.action.CopyTextAction;
import app.menu.MenuAction;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

/**
 * A stack row's menu entry: kind 2 copies the value and takes it off the stack.
 */
public final class StackItemAction implements MenuAction {
    public final StackAdapter adapter;
    public final int index;
    public final int kind;

    public StackItemAction(StackAdapter adapter, int index, int kind) {
        this.adapter = adapter;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void perform(int position) {
        // The text is read before STACK_REMOVE runs, so the copied value is the one from the row
        // that is removed.
        new CopyTextAction(adapter.stackText(index).toString()).perform(position);
        adapter.calculator.execute(new CommandRequest(CalculatorCommand.STACK_REMOVE, index));
        adapter.activity.refreshDisplays();
    }
}
