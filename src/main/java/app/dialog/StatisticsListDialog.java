/*
 * Lists statistic values in a dialog, with each row showing a markup-parsed label, the statistic's
 * name and its value string. The constructor wraps every value in a StatisticEntry once, and the
 * inner adapter reads those entries by position. Tapping a row recalls that value into the
 * calculator with STATISTIC_RECALL. populateMenu offers copying and, for values that are not
 * errors, a StatisticCommandAction that hands the value to the memory dialog. Entries hold the
 * same StatisticValue objects as values, so setting a command on one changes the object the caller
 * passed in.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valralor.calculator.statistics.StatisticValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StatisticsListDialog extends MenuDialog {

	public final StatisticAdapter adapter;
	public final ArrayList<StatisticEntry> entries = new ArrayList<StatisticEntry>();
	/**
	 * The caller's list, handed back as is by getExtra.
	 */
	public final List<StatisticValue> values;

	public StatisticsListDialog(DialogManager owner, List<StatisticValue> values) {
		super(owner);
		this.values = values;
		adapter = new StatisticAdapter();
		for (StatisticValue value : values) {
			// Labels are parsed once here rather than in getView, so scrolling reuses the same
			// spans.
			SpannableStringBuilder label = HtmlSpanner.parseMarkup(value.getStatisticLabel());
			StatisticEntry entry = new StatisticEntry(value, label);
			entries.add(entry);
		}
	}

	@Override
	public void populateMenu(Map<String, MenuAction> actions, View view, int position) {
		StatisticEntry entry = (StatisticEntry) adapter.getItem(position);
		actions.put(activity.getString(R.string.button_copy),
				new CopyTextAction(entry.toString()));
		String copyAllLabel = activity.getString(R.string.button_copy_all);
		// Copy All joins every entry's toString with a dashed separator line after each one,
		// including the last.
		StringBuilder builder = new StringBuilder();
		for (StatisticEntry item : entries) {
			builder.append(item.toString());
			builder.append("\n------------\n");
		}
		actions.put(copyAllLabel, new CopyTextAction(builder.toString()));
		// The action that leads to the memory dialog is offered only when the value's float result
		// is not an error.
		if (!entry.value.getFloatValue().isError()) {
			actions.put(activity.getString(R.string.button_children),
					new StatisticCommandAction(this, entry));
		}
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public Object getExtra() {
		return values;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_statistics);

		titleView = (TextView) findViewById(R.id.stat_title);
		// The title depends on whether the calculator is in algebraic input mode.
		int title = calculator.isAlgebraicInput() ? R.string.dialog_algebraic_stats_menu_title
				: R.string.dialog_statistics_menu_title;
		titleView.setText(title);
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);

		TextView modeView = (TextView) findViewById(R.id.stat_subtitle);
		modeView.setText(calculator.getStatusText());
		FontSize.FONTSIZE_MENU_ITEM.apply(modeView);

		ListView list = (ListView) findViewById(R.id.stat_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		Button close = (Button) findViewById(R.id.stat_button_close);
		close.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(close);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.stat_button_close) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		StatisticValue value = ((StatisticEntry) this.adapter.getItem(position)).value;
		// The command is set on the shared value before execution so the calculator handles it as
		// a recall; StatisticCommandAction sets STATISTIC_RESULT on the same object instead.
		value.setCalcCommand(CalculatorCommand.STATISTIC_RECALL);
		calculator.execute(value);
		cancel();
	}

	public final class StatisticAdapter extends BaseAdapter {

		public final LayoutInflater inflater;

		public StatisticAdapter() {
			inflater = StatisticsListDialog.this.activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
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
			StatisticEntry item = (StatisticEntry) getItem(position);
			View row;
			if (recycled == null) {
				views = new CalculatorViews();
				row = inflater.inflate(R.layout.list_statistics, parent, false);
				row.setTag(views);
				views.resultView = (TextView) row.findViewById(R.id.stat_result);
				views.statusView = (TextView) row.findViewById(R.id.stat_status);
				views.historyView = (TextView) row.findViewById(R.id.stat_value);

				// Styling that never varies by row, namely the faded status color at alpha 120 and
				// the three font sizes, is applied only at inflation.
				ColorStateList color = views.statusView.getTextColors();
				views.statusView.setTextColor(color.withAlpha(120));

				FontSize.FONTSIZE_LABEL_SYMBOL.apply(views.resultView);
				FontSize.FONTSIZE_LIST_DESCRIPTION.apply(views.statusView);
				FontSize.FONTSIZE_LIST_VALUE.apply(views.historyView);
			} else {
				views = (CalculatorViews) recycled.getTag();
				row = recycled;
			}

			views.resultView.setText(item.label);
			views.statusView.setText(item.value.getStatisticName());
			views.historyView.setText(item.value.getValueString());
			return row;
		}
	}

	public static final class StatisticEntry {

		public final StatisticValue value;
		public final SpannableStringBuilder label;

		public StatisticEntry(StatisticValue value, SpannableStringBuilder label) {
			this.value = value;
			this.label = label;
		}

		@Override
		public String toString() {
			// Produces text shaped like "label : name : value", which both copy actions use.
			return label.toString() + " : " + value.getStatisticName() + " : "
					+ value.getValueString();
		}
	}
}
