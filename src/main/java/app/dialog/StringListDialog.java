/*
 * Shows the calculator's completion strings as a numbered single-choice list and uses the chosen
 * row number as the decimal precision. The constructor parses each string as markup into lines,
 * which the inner adapter reads by position. onCreate checks and scrolls to the row that matches
 * the current precision. A tap sets the precision to that row's position and closes the dialog,
 * while populateMenu offers copying one line or all lines.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.action.CopyTextAction;
import app.font.FontSize;
import app.menu.MenuAction;
import app.ui.HtmlSpanner;
import app.ui.CalculatorViews;

import com.valralor.android.R;
import com.valralor.calculator.core.CalculatorCommand;

import java.util.ArrayList;
import java.util.Map;

public final class StringListDialog extends MenuDialog {

	public final LineAdapter adapter;
	public final ArrayList<Spanned> lines = new ArrayList<Spanned>();

	public StringListDialog(DialogManager owner) {
		super(owner);
		// Lines are built once, before the adapter, so the list reflects the completions as they
		// were at construction.
		for (String str : calculator.getCompletions()) {
			lines.add(HtmlSpanner.parseMarkup(str));
		}
		adapter = new LineAdapter();
	}

	@Override
	public void populateMenu(Map<String, MenuAction> actions, View view, int position) {
		// Copy uses the line's plain text without spans; Copy All puts a newline after every line.
		actions.put(activity.getString(R.string.button_copy), new CopyTextAction(lines.get(
				position).toString()));
		String copyAllLabel = activity.getString(R.string.button_copy_all);
		StringBuilder builder = new StringBuilder();
		for (Spanned line : lines) {
			builder.append(line.toString());
			builder.append("\n");
		}
		actions.put(copyAllLabel, new CopyTextAction(builder.toString()));
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_string_list);

		titleView = (TextView) findViewById(R.id.select_string_title);
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);

		TextView modeView = (TextView) findViewById(R.id.select_string_subtitle);
		modeView.setText(calculator.getStatusText());
		FontSize.FONTSIZE_MENU_ITEM.apply(modeView);

		ListView list = (ListView) findViewById(R.id.select_string_list);
		list.setAdapter(adapter);
		// Row index and precision are the same number: precision 4, for example, checks and
		// scrolls to the fifth row, which is numbered 4.
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(calculator.getDecimalPrecision(), true);
		list.setSelection(calculator.getDecimalPrecision());
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		Button close = (Button) findViewById(R.id.select_string_close);
		close.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(close);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.select_string_close) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// This is the reverse mapping, so tapping row 3 sets precision 3.
		calculator.setDecimalPrecision(position);
		activity.updateSelectionAfter(CalculatorCommand.SET_PRECISION);
		cancel();
	}

	public final class LineAdapter extends BaseAdapter {

		public final LayoutInflater inflater;

		public LineAdapter() {
			inflater = StringListDialog.this.activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public Object getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View recycled, ViewGroup parent) {
			CalculatorViews views;
			View row;
			// Fonts are set only when a row is inflated; the text is rebound on every call,
			// whether or not the row was recycled.
			if (recycled == null) {
				views = new CalculatorViews();
				row = inflater.inflate(R.layout.list_select_string, parent, false);
				row.setTag(views);
				views.statusView = (TextView) row.findViewById(R.id.select_string_num);
				views.historyView = (TextView) row.findViewById(R.id.select_string_text);
				FontSize.FONTSIZE_LABEL_SYMBOL.apply(views.statusView);
				FontSize.FONTSIZE_LIST_STACK.applyScaled(views.historyView, 0.95F);
			} else {
				views = (CalculatorViews) recycled.getTag();
				row = recycled;
			}
			// Row numbers start at 0, so the number shown equals the precision the row selects.
			views.statusView.setText(String.valueOf((long) position));
			views.historyView.setText((Spanned) getItem(position));
			return row;
		}
	}
}
