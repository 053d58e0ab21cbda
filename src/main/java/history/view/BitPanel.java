package history.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.calculator.nav.CalculatorActivity;
import app.menu.MenuAction;
import app.action.CopyTextAction;

import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;

import java.util.Map;

import symbols.SymbolSet;
import com.valralor.calculator.core.Radix;

/**
 * The bit panel of programmer mode: sixteen buttons of four bits each, group 1 the lowest. A long
 * press copies the bits; a tap opens the popup that flips single bits.
 */
public final class BitPanel extends DisplayItem {

    /** The binary digits shown, as wide as the integer size. */
    public String text = "";
    /** The group buttons by group number, 1 to 16. */
    public SparseArray<Button> buttons = null;
    public LinearLayout buttonsLayout = null;
    public LinearLayout storageLayout = null;

    public BitPanel(CalcPanel panel) {
        super(panel);
    }

    @Override
    public void refresh() {
        if (!isActive()) {
            return;
        }
        boolean shown = activity.isBitModeActive();
        buttonsLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        storageLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) {
            return;
        }
        CalculatorManager calculator = CalculatorActivity.calculator;
        int bits = calculator.getIntegerSize().getBits();
        String binary = calculator.getBinaryText();
        StringBuilder padded = new StringBuilder(binary == null ? "" : binary);
        while (padded.length() < bits) {
            padded.insert(0, '0');
        }
        text = padded.toString();
        for (int i = 0; i < buttons.size(); i++) {
            int group = buttons.keyAt(i);
            Button button = buttons.valueAt(i);
            int end = bits - (group - 1) * 4;
            boolean used = end > 0;
            button.setEnabled(used);
            button.setText(used ? text.substring(end - 4, end) : "0000");
        }
    }

    @Override
    public void addMenuItems(Map<String, MenuAction> commands, View anchor, int index) {
        if (!text.isEmpty()) {
            commands.put(activity.getString(R.string.copyText), new CopyTextAction(SymbolSet.formatDigits(text, Radix.BINARY)));
        }
    }

    @Override
    public void release() {
        panel = null;
        activity = null;
        buttons = null;
        buttonsLayout = null;
        storageLayout = null;
    }
}
