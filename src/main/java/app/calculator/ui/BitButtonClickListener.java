/*
 * Handles taps on bit buttons. It looks up the BitEntry registered under the tapped view's id and
 * sends a BIT_GROUP command for that bit to the shared calculator. It then flips the entry's shown
 * value between "0" and "1", relabels the button with the value above "Bit n", and has the
 * activity redraw its displays.
 */
package app.calculator.ui;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import app.calculator.nav.CalculatorActivity;
import app.ui.HtmlSpanner;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

public final class BitButtonClickListener implements View.OnClickListener {

    public final PopupState state;
    public final SparseArray<PopupState.BitEntry> bitButtons;

    public BitButtonClickListener(PopupState state, SparseArray<PopupState.BitEntry> bitButtons) {
        this.state = state;
        this.bitButtons = bitButtons;
    }

    @Override
    public void onClick(View v) {
        CalculatorActivity activity = state.activity;

        int buttonId = v.getId();

        // bitButtons must hold an entry for every view this listener is attached to; an unknown id
        // gives null and the next line throws.
        final PopupState.BitEntry bTag = bitButtons.get(buttonId);

        CalculatorActivity.calculator.execute(
                new CommandRequest(CalculatorCommand.BIT_GROUP, bTag.bit));

        Button button = (Button) v;
        // The label is flipped locally after the command runs, not read back from the calculator.
        bTag.value = bTag.value.equals("0") ? "1" : "0";
        button.setText(HtmlSpanner.parseMarkup(bTag.value + "\n<bit>Bit " + bTag.bit + "</bit>"));
        activity.refreshDisplays();
    }
}
