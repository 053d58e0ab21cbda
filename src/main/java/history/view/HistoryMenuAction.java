package history.view;

import app.menu.MenuAction;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

/**
 * A history row's menu entry: kind 0 puts the row's equation back into the input, kind 1 enters
 * its result into the current equation.
 */
public final class HistoryMenuAction implements MenuAction {
    public final HistoryAdapter adapter;
    public final int index;
    public final int kind;

    public HistoryMenuAction(HistoryAdapter adapter, int index, int kind) {
        this.adapter = adapter;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void perform(int position) {
        CalculatorCommand command = kind == 0 ? CalculatorCommand.HISTORY_EDIT : CalculatorCommand.HISTORY_SELECT;
        adapter.manager.execute(new CommandRequest(command, index));
        adapter.host.editHistory();
    }
}
