/*
 * Runs when a popup closes. It unselects the button that opened the popup and sets the shared
 * PopupState's popup to null, so the state shows no popup open.
 */
package app.calculator.ui;

import android.widget.Button;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final PopupState state;
    public final Button button;

    public PopupDismissListener(PopupState state, Button button) {
        this.state = state;
        this.button = button;
    }

    @Override
    public void onDismiss() {
        button.setSelected(false);
        state.popup = null;
    }
}
