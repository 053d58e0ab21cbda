/*
 * Shows the current value in several radices, one row for each tagged child of a given layout, and
 * builds the copy, memorize and paste menu for them. The constructor scans the layout from its
 * last child to its first, then tags value views 0, 1 and 2 with OCTAL, DECIMAL and HEXADECIMAL.
 * The menu compares the long-pressed view's tag with the current radix. refresh switches between
 * one enlarged decimal row in scientific mode and all labelled rows with separators otherwise.
 * release drops the panel, the activity and the collected views.
 */
package history.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.action.CopyTextAction;
import app.action.MemoryStoreTextAction;
import app.font.FontSize;
import app.menu.MenuAction;
import symbols.SymbolSet;
import app.ui.CalculatorViews;
import app.ui.HtmlSpanner;
import app.ui.ScreenMetrics;

import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.Radix;

import java.util.ArrayList;
import java.util.Map;

public final class RadixPanel extends DisplayItem {

    public final ArrayList<CalculatorViews> radixRows = new ArrayList<>();
    public final ArrayList<View> radixSeparators = new ArrayList<>();

    public RadixPanel(LinearLayout layout, String radixTag, CalcPanel panel) {
        super(panel);

        // Because the scan runs backwards, radixRows[0] is the last tagged child. At least three
        // tagged rows must exist, or the get(2) after the loop throws.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i).getTag() != null
                && layout.getChildAt(i).getTag().equals(radixTag)) {
                // Add the radix row views to this container
                CalculatorViews views = new CalculatorViews();
                views.statusView = layout.getChildAt(i).findViewById(R.id.radix_label);
                views.historyView = layout.getChildAt(i).findViewById(R.id.radix_value);
                radixRows.add(views);

                FontSize.FONTSIZE_MENU_ITEM.applyScaled(views.statusView, 0.8f);
                FontSize.FONTSIZE_LIST_STACK.apply(views.historyView);

                views.statusView.setIncludeFontPadding(false);
                views.historyView.setIncludeFontPadding(false);

                views.statusView.setHapticFeedbackEnabled(false);
                views.historyView.setHapticFeedbackEnabled(false);

                // Only value views report long presses to this item. Label views do not.
                views.historyView.setOnLongClickListener(this);
            } else if (layout.getChildAt(i).getId() == R.id.radix_separator) {
                radixSeparators.add(layout.getChildAt(i));
            }
        }
        radixRows.get(2).historyView.setTag(Radix.HEXADECIMAL);
        radixRows.get(1).historyView.setTag(Radix.DECIMAL);
        radixRows.get(0).historyView.setTag(Radix.OCTAL);
    }

    @Override
    public final void addMenuItems(Map<String, MenuAction> items, View view, int position) {
        if (isActive()) {
            CalculatorManager manager = activity.calculator;
            String text = manager.getRadixText(manager.getRadix());
            boolean locked = manager.isEquationFinished();
            // The menu is built only when the current radix text has a visible character.
            if (text != null && text.codePoints().anyMatch(code -> !Character.isWhitespace(code))) {
                // Outside programmer mode, or once the equation is finished, only row 0's
                // displayed value is offered. In scientific mode that row holds the decimal value.
                if (!manager.isProgrammerMode() || locked) {
                    String copyTo = activity.getString(R.string.option_copy);
                    String value = getRowValue(0);
                    items.put(copyTo, new CopyTextAction(value));
                } else {
                    String copyAllTo = activity.getString(R.string.option_copy_all);
                    // Copy-all lists hex, decimal and octal in that order, each as "label: value"
                    // followed by a dashed separator line.
                    String value = getRowLabel(2) + ": " + getRowValue(2)
                                   + "\n------------\n"
                                   + getRowLabel(1) + ": " + getRowValue(1)
                                   + "\n------------\n"
                                   + getRowLabel(0) + ": " + getRowValue(0)
                                   + "\n------------\n";
                    // show the binary entry as text
                    CalcPanel panel = super.panel;
                    // In bit mode, panel item 2 is cast to BitPanel, and its digits are appended
                    // as a BIN line formatted for base 2.
                    if (panel.bitMode) {
                        BitPanel binEntry = (BitPanel) panel.items.get(2);
                        if (binEntry != null) {
                            value += "BIN: " + SymbolSet.formatDigits(binEntry.text, Radix.BINARY);
                        }
                    }
                    items.put(copyAllTo, new CopyTextAction(value));

                    String copyHexTo = activity.getString(R.string.option_copy_hexadecimal);
                    value = getRowValue(2);
                    items.put(copyHexTo, new CopyTextAction(value));

                    String copyDecTo = activity.getString(R.string.option_copy_decimal);
                    value = getRowValue(1);
                    items.put(copyDecTo, new CopyTextAction(value));

                    String copyOctTo = activity.getString(R.string.option_copy_octal);
                    value = getRowValue(0);
                    items.put(copyOctTo, new CopyTextAction(value));
                }
                // Memorize stores the raw radix text rather than a displayed row, and it is
                // offered only while the equation is unfinished.
                if (!locked) {
                    String memorize = activity.getString(R.string.option_memorize);
                    items.put(memorize, new MemoryStoreTextAction(activity, text));
                }
            }
            // provide Paste option
            if (manager.isScientificMode() || manager.getRadix().equals(view.getTag())) {
                super.panel.addPasteOptions(items, view, 0);
            }
        }
    }

    public final String getRowValue(int row) {
        // Values are read back from the views, so they reflect the last refresh rather than live
        // calculator state.
        return radixRows.get(row).historyView.getText().toString();
    }

    public final String getRowLabel(int row) {
        return radixRows.get(row).statusView.getText().toString();
    }

    @Override
    public final void refresh() {
        if (isActive()) {
            CalculatorManager manager = activity.calculator;
            boolean scientific = manager.isScientificMode();
            ArrayList<View> separator = radixSeparators;
            FontSize fontSize = FontSize.FONTSIZE_LIST_STACK;
            if (scientific) {
                // show Scientific mode
                for (int i = 1; i < radixRows.size(); i++) {
                    radixRows.get(i).statusView.setVisibility(View.GONE);
                    radixRows.get(i).historyView.setVisibility(View.GONE);
                }
                CalculatorViews views = radixRows.get(0);
                views.statusView.setVisibility(View.GONE);

                fontSize.applyScaled(views.historyView, 1.5f);
                int padding = (int) ScreenMetrics.dpToPx(7.0f);
                views.historyView.setPadding(views.historyView.getPaddingLeft(), padding, views.historyView.getPaddingRight(), views.historyView.getPaddingBottom());

                for (View v : separator) {
                    v.setVisibility(View.GONE);
                }
                String value = manager.getRadixText(Radix.DECIMAL);
                radixRows.get(0).historyView.setText(HtmlSpanner.parseMarkup(value), TextView.BufferType.NORMAL);
                radixRows.get(0).statusView.setText("");
                radixRows.get(0).statusView.setSelected(false);
            } else {
                // show all radix rows
                for (int i = 1; i < radixRows.size(); i++) {
                    radixRows.get(i).statusView.setVisibility(View.VISIBLE);
                    radixRows.get(i).historyView.setVisibility(View.VISIBLE);
                }
                CalculatorViews views = radixRows.get(0);
                views.statusView.setVisibility(View.VISIBLE);

                fontSize.apply(views.historyView);
                // Top padding is reset to 0 here, undoing the scientific layout.
                views.historyView.setPadding(views.historyView.getPaddingLeft(), 0, views.historyView.getPaddingRight(), views.historyView.getPaddingBottom());

                for (View v : separator) {
                    v.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < radixRows.size(); i++) {
                    // Row i shows the constant one past it in Radix's declaration order. This
                    // needs fewer rows than Radix has constants, and the order must agree with the
                    // tags set in the constructor.
                    Radix radix = Radix.values()[i + 1];
                    String value = manager.getRadixText(radix);
                    radixRows.get(i).historyView.setText(HtmlSpanner.parseMarkup(value), TextView.BufferType.SPANNABLE);
                    radixRows.get(i).statusView.setText(radix.getLabel());
                    // Only the label of the current radix is marked selected.
                    radixRows.get(i).statusView.setSelected(radix == manager.getRadix());
                }
            }
        }
    }

    @Override
    public final void release() {
        // After release the row lists are empty, so getRowValue and getRowLabel would throw until
        // the panel is built again.
        super.panel = null;
        super.activity = null;
        radixRows.clear();
        radixSeparators.clear();
    }
}
