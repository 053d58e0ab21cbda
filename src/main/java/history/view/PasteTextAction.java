/*
 * A menu action that pastes its fixed text into the calculator. Kind 0 pastes it as a value, and
 * every other kind pastes it as an equation. After either paste, the owning panel's activity
 * refreshes its displays.
 */
package history.view;

import app.menu.MenuAction;

import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

public final class PasteTextAction implements MenuAction {

    public final int kind;
    public final CalcPanel owner;
    public final CalculatorManager manager;
    public final String text;

    public PasteTextAction(CalcPanel owner, CalculatorManager manager, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.manager = manager;
        this.text = text;
    }

    @Override
    public final void perform(int position) {
        // The position argument is ignored, and only the kind chosen at construction decides which
        // command runs.
        switch (kind) {
        case 0 -> {
            manager.execute(new CommandRequest(CalculatorCommand.PASTE_VALUE, text));
            owner.activity.refreshDisplays();
        }
        default -> {
            manager.execute(new CommandRequest(CalculatorCommand.PASTE_EQUATION, text));
            owner.activity.refreshDisplays();
        }
        }
    }
}
