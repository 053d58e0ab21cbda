/*
 * Supplies the rows of the calculator history list and the long-press menu for each row. A list
 * position plus the host's last index gives a history index. Indices below the manager's history
 * index are stored records, and the index equal to it is the entry being typed, built from the
 * manager's printout. getRecord builds records lazily and keeps them in recordCache until
 * notifyDataSetChanged clears it, so new calculator state appears only after that call. getView
 * binds a record to recycled row views and attaches the cursor touch listener to the live row when
 * the host allows cursor editing.
 */
package history.view;

import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.action.CopyTextAction;
import app.action.MemoryRequestAction;
import app.calculator.nav.CalculatorActivity;
import app.font.FontSize;
import app.menu.HistoryHost;
import callback.Refreshable;
import app.menu.MenuAction;
import app.resources.FontResources;
import text.TextFormatter;
import app.ui.CalculatorViews;
import app.ui.ScreenMetrics;

import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.equations.EquationPrintout;
import com.valralor.calculator.history.HistoryRecord;

import java.util.Map;

public final class HistoryAdapter extends BaseAdapter {

    public LayoutInflater inflater = null;
    public CalculatorActivity activity = null;
    public CalculatorManager manager = null;

    public HistoryHost host = null;
    public Object listener = null;

    /**
     * Keyed by history index, not list position, and stale after any calculator change until
     * notifyDataSetChanged clears it.
     */
    public final SparseArray<HistoryItem> recordCache = new SparseArray<>();
    /**
     * One listener is shared by every row, and getView attaches it only to the row that shows the
     * current entry.
     */
    public final CursorTouchListener touchListener = new CursorTouchListener(this);

    public HistoryAdapter(CalculatorActivity activity, HistoryHost host, Refreshable listener) {
        this.activity = activity;
        this.host = host;
        this.listener = listener;

        // The manager is read once here, so a later replacement of activity.calculator is not seen
        // by this adapter.
        manager = activity.calculator;

        inflater = activity.getLayoutInflater();
    }

    public final void populateMenu(Map<String, MenuAction> items, View view, int position) {
        String equation = activity.getString(R.string.option_equation);
        String copyTo = activity.getString(R.string.option_copy);
        String copyAllTo = activity.getString(R.string.option_copy_all);
        String formula = activity.getString(R.string.option_clipboard);
        String edit = activity.getString(R.string.option_edit);
        String replace = activity.getString(R.string.option_replace);
        String add = activity.getString(R.string.option_add);

        int index = toHistoryIndex(position);
        // top counts the stored records shown above the current entry. For example, a last index
        // of 2 and a history index of 5 give a top of 3.
        int top = manager.getHistoryIndex() - host.getLastIndex();
        boolean isHistory = index < manager.getHistoryIndex();
        boolean isResult = manager.hasInput();
        boolean hasInput = manager.hasCurrentEntry();
        HistoryItem record = getRecord(index);

        if (isHistory || isResult) {
            items.put(equation, new HistoryMenuAction(this, index, 0));
        }
        if (isHistory) {
            items.put(copyTo, new CopyTextAction(record.text));
        } else if (hasInput) {
            items.put(copyTo, new CopyTextAction(getClipboardText()));
        }
        // Because && binds tighter than ||, copy-all needs either two stored records, or one
        // stored record plus a current entry.
        if (top > 1 || top > 0 && hasInput) {
            StringBuilder equations = new StringBuilder();
            for (int i = host.getLastIndex(); i < manager.getHistoryIndex(); i++) {
                equations.append(getRecord(i).text).append("\n------------\n");
            }
            String clipboard = getClipboardText();
            // The current entry joins the copy-all text only when its clipboard text contains " =
            // ", that is, once it shows a result.
            if (clipboard != null && clipboard.contains(" = ")) {
                equations.append(clipboard);
            }
            items.put(copyAllTo, new CopyTextAction(equations.toString()));
        }
        // check record contains non-whitespace characters
        String history = record.resultText.toString();
        if (history.codePoints().anyMatch(code -> !Character.isWhitespace(code))) {
            items.put(formula, new CopyTextAction(history));
        }
        // Records flagged as errors cannot be opened for editing.
        if ((isHistory || hasInput) && !record.error) {
            items.put(edit, new MemoryRequestAction(activity, index, 0));
        }
        // while an equation is shown, only offered for an entry usable in the current mode
        if (manager.isAlgebraicInput() && record.editable && !(manager.hasIncompleteEntry() && !manager.isHistoryEntryUsable(index))) {
            // The same kind-1 action is labelled add while an entry is incomplete and replace
            // otherwise.
            items.put(manager.hasIncompleteEntry() ? add : replace, new HistoryMenuAction(this, index, 1));
        }
    }

    public final String getClipboardText() {
        String clipboardText;
        // The regex removes markup tags such as <dim> and </dim> whose names contain no slash or
        // angle bracket, so "<dim>12</dim>" becomes "12".
        if (manager.hasInput()) {
            clipboardText = manager.getPrintout().equationPlain
                            + manager.getInputText().replaceAll("</?[^/<>]+>", "");
        } else if (manager.hasIncompleteEntry()) {
            // An incomplete entry shows " = input" only while its equation is unfinished. Once
            // finished, only the equation text is copied.
            clipboardText = manager.getPrintout().equationPlain
                            + (!manager.isEquationFinished() ? " = " + manager.getInputText().replaceAll("</?[^/<>]+>", "") : "");
        } else {
            // Callers get null when there is neither input nor an incomplete entry, and
            // populateMenu checks for it before using the text.
            clipboardText = null;
        }
        return clipboardText;
    }

    @Override
    public final int getCount() {
        // With the cursor enabled there is one extra row for the live entry. Example: a last index
        // of 2 and a history index of 5 give 4 rows, otherwise 3.
        return host.isCursorEnabled()
               ? manager.getHistoryIndex() + 1 - host.getLastIndex()
               : manager.getHistoryIndex() - host.getLastIndex();
    }

    public final int toHistoryIndex(int index) {
        return index + host.getLastIndex();
    }

    public final HistoryItem getRecord(int index) {
        HistoryItem record = recordCache.get(index);
        if (record == null) {
            if (index < manager.getHistoryIndex()) {
                // Stored records start with cursor 0 and no printed sizes, so taps on them cannot
                // place a cursor.
                record = new HistoryItem(manager.getHistoryRecord(index), 0, null);
            } else {
                // Any index at or past the history index is built from the live calculator state
                // and then cached like a stored record.
                String header = manager.getModeData().getSymbol();
                String result = manager.getInputText();
                EquationPrintout printout = manager.getPrintout();
                boolean compact = manager.isEquationFinished();
                boolean scrolling = manager.hasInput();
                boolean editable = manager.hasIncompleteEntry();
                boolean hasText = result != null
                               && result.codePoints().anyMatch(code -> !Character.isWhitespace(code));
                if (editable) {
                    // For an incomplete entry, the input shows as dimmed text only while the
                    // equation is unfinished and the input has visible characters. Otherwise it
                    // shows as blank.
                    result = !compact && hasText ? TextFormatter.concat("<dim>", result, "</dim>") : "";
                }
                // The printout's cursor position and printed sizes go into the item, where getView
                // uses them to set the selection and CursorGestureListener uses them to map taps.
                record = new HistoryItem(new HistoryRecord(header, printout.equationFull, result, compact, scrolling, true),
                        printout.cursorPosition, printout.printedSizes);
            }
            recordCache.put(index, record);
        }
        return record;
    }

    @Override
    public final Object getItem(int position) {
        return getRecord(toHistoryIndex(position));
    }

    @Override
    public final long getItemId(int position) {
        // The id is the history index, so it only stays the same for a row while the host's last
        // index is unchanged.
        return toHistoryIndex(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        CalculatorViews views;
        if (convertView == null) {
            views = new CalculatorViews();
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            convertView.setTag(views);

            views.expressionView = convertView.findViewById(R.id.expression);
            views.resultView = convertView.findViewById(R.id.previous);
            views.statusView = convertView.findViewById(R.id.subtext);
            views.inputView = convertView.findViewById(R.id.input);
            views.historyView = convertView.findViewById(R.id.stack);

            // The row itself goes in these tags so CursorGestureListener can long-click the whole
            // row from a touched child.
            views.inputView.setTag(convertView);
            views.historyView.setTag(convertView);

            FontSize.FONTSIZE_LABEL_SYMBOL.applyScaled(views.resultView, 0.76f);
            FontSize.FONTSIZE_LIST_DESCRIPTION_HISTORY.apply(views.statusView);
            FontSize.FONTSIZE_LIST_DESCRIPTION_HISTORY.apply(views.inputView);
            FontSize.FONTSIZE_LIST_STACK.apply(views.historyView);

            views.resultView.setIncludeFontPadding(false);
            views.statusView.setIncludeFontPadding(false);
            views.inputView.setIncludeFontPadding(false);
            views.historyView.setIncludeFontPadding(false);

            views.statusView.setTypeface(FontResources.getFont(R.font.calculator));

            // minimum height is the line height plus half a dp
            int lineSpacing = FontSize.lineHeight(activity) + (int) ScreenMetrics.dpToPx(0.5f);
            views.statusView.setMinHeight(lineSpacing);
            views.inputView.setMinHeight(lineSpacing);
        } else {
            views = (CalculatorViews) convertView.getTag();
        }
        int index = toHistoryIndex(position);
        HistoryItem record = getRecord(index);
        // In scientific mode the symbol column is hidden altogether.
        if (manager.isScientificMode()) {
            views.resultView.setVisibility(View.GONE);
        } else {
            views.resultView.setVisibility(View.VISIBLE);
            views.resultView.setText(record.symbol);
            ColorStateList colorStateList = views.resultView.getTextColors();
            // dim previous entries not usable in the current mode
            if (index < manager.getHistoryIndex() && !manager.isHistoryEntryUsable(index)) {
                // Alpha 112 out of 255 gives about 44% opacity.
                colorStateList = colorStateList.withAlpha(112);
            } else {
                colorStateList = colorStateList.withAlpha(255);
            }
            views.resultView.setTextColor(colorStateList);
        }
        // The expression view shows at half alpha only on the row whose index equals the history
        // size, that row not being the first, in algebraic input on an editable host.
        // HistoryFragment.isEditable returns false, so there it always stays hidden.
        if (index > 0 && manager.isAlgebraicInput() && host.isEditable() && index == manager.getHistorySize()) {
            views.expressionView.setTextColor(views.expressionView.getTextColors().withAlpha(128));
            views.expressionView.setVisibility(View.VISIBLE);
        } else {
            views.expressionView.setVisibility(View.GONE);
        }
        SpannableStringBuilder calculation = record.calculationText;
        // The live row shows its calculation in the editable input view, with the selection at the
        // record's cursor position. The hidden status view is cleared so a recycled row keeps no
        // old text.
        if (index == manager.getHistoryIndex() && host.canEditCursor()) {
            views.statusView.setVisibility(View.GONE);
            views.statusView.setText(null);
            views.inputView.setVisibility(View.VISIBLE);
            views.inputView.setText(calculation);
            views.inputView.setCursorVisible(true);
            views.inputView.setOnTouchListener(touchListener);
            views.historyView.setOnTouchListener(touchListener);
            views.inputView.setSelection(record.cursorPosition);
            // The lambda needs an effectively final reference, and views is assigned in two
            // branches, so it gets a copy.
            CalculatorViews rowViews = views;
            // After 500 ms the cursor is shown again, but only if the input view still has focus.
            views.inputView.postDelayed(() -> {
                if (rowViews.inputView.isFocused()) {
                    rowViews.inputView.setCursorVisible(true);
                }
            }, 500);
        } else {
            views.statusView.setVisibility(View.VISIBLE);
            views.statusView.setText(calculation);
            views.inputView.setVisibility(View.GONE);
            views.inputView.setText(null);
            // Recycled rows must drop the touch listener, or a stored entry would react to cursor
            // taps.
            views.inputView.setOnTouchListener(null);
            views.historyView.setOnTouchListener(null);
        }
        views.historyView.setText(record.resultText);

        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        // The cache is cleared before notifying so the next getView rebuilds every record from the
        // current calculator state.
        recordCache.clear();
        super.notifyDataSetChanged();
    }
}
