package history.view;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import app.calculator.nav.CalculatorActivity;
import app.menu.MenuAction;
import app.panel.PanelItem;

/**
 * A part of the display that lives in a CalcPanel and offers a popup menu on a long press.
 */
public abstract class DisplayItem implements PanelItem, View.OnLongClickListener {

    public CalcPanel panel;
    public CalculatorActivity activity;

    public DisplayItem(CalcPanel panel) {
        this.panel = panel;
        this.activity = panel.activity;
    }

    /** False once the panel has been released. */
    public final boolean isActive() {
        return panel != null && activity != null;
    }

    /** Fills the long-press menu; a part without a menu adds nothing. */
    public void addMenuItems(Map<String, MenuAction> commands, View anchor, int index) {
    }

    @Override
    public boolean onLongClick(View view) {
        if (isActive() && activity.isInputEnabled()) {
            Map<String, MenuAction> commands = new LinkedHashMap<>();
            addMenuItems(commands, view, 0);
            if (!commands.isEmpty()) {
                activity.showPopupMenu(commands, view, 0);
            }
        }
        return true;
    }
}
