/*
 * Shows the calculator's memory records in a list dialog so the user can pick a slot for a pending
 * memory request, store into memory, or copy record text. The constructor snapshots the records
 * into items, which the inner adapter reads by position. A row tap passes that position to the
 * request as its memory location and executes it. onCreate uses the request's command to pick the
 * title and to decide whether the Save button shows, and populateMenu fills the action map for a
 * row. getType reports 8, the type StatisticCommandAction opens with a statistic value as the
 * extra.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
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
import history.view.MemoryItem;
import labels.CalculatorLabels;
import app.menu.MenuAction;
import app.ui.HtmlSpanner;
import app.ui.CalculatorViews;

import com.valralor.android.R;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.interfaces.IMemoryRequest;
import com.valralor.calculator.memory.MemoryRecord;

import java.util.ArrayList;
import java.util.Map;

public final class MemoryMenuDialog extends MenuDialog {

	/**
	 * Snapshot of the memory records in the calculator's order; a row's position is both its index
	 * here and the memory location handed to the request.
	 */
	public final ArrayList<MemoryItem> items = new ArrayList<MemoryItem>();
	public final MemoryAdapter adapter;

	/**
	 * Pending memory operation; its command decides the title and the Save button, and a row tap
	 * fills in its location and executes it.
	 */
	public final IMemoryRequest request;

	@Override
	public Object getExtra() {
		return request;
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public void populateMenu(Map<String, MenuAction> actions, View view, int position) {
		// Only removable records get actions, so for any other record the map stays empty; Copy
		// All likewise includes only removable records, each followed by a newline.
		if (((MemoryItem) adapter.getItem(position)).record.isRemovable) {
			actions.put(activity.getString(R.string.button_remove),
					new ResultSelectAction(this, 1));
			actions.put(activity.getString(R.string.button_copy),
					new CopyTextAction(adapter.getItem(position).toString()));
			String copyAllLabel = activity.getString(R.string.button_copy_all);
			StringBuilder builder = new StringBuilder();
			for (MemoryItem item : this.items) {
				if (item.record.isRemovable) {
					builder.append(item);
					builder.append("\n");
				}
			}
			actions.put(copyAllLabel, new CopyTextAction(builder.toString()));
		}
	}

	public MemoryMenuDialog(DialogManager owner, IMemoryRequest request) {
		super(owner);
		this.request = request;
		// The adapter is created before the list is filled; it reads items directly, so refreshing
		// the records does not require a new adapter.
		adapter = new MemoryAdapter();
		refreshRecords();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_memory_menu);

		titleView = (TextView) findViewById(R.id.memory_title);
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);

		CalculatorCommand cmd = request.getCommand();
		// Recall uses a fixed title; any other command titles the dialog "Save" followed by the
		// memory display, parsed as markup.
		if (cmd == CalculatorCommand.MEMORY_RECALL) {
			String title = host.activity.getString(R.string.dialog_memory_menu_title);
			titleView.setText(title);
		} else {
			String title = request.getMemDisplay();
			// Drop the trailing suffix marker from the memory display
			if (title.endsWith(CalculatorLabels.suffix.substring(0, 1))) {
				title = title.substring(0, title.length() - 1);
			}
			title = String.format("Save %s", title);
			CharSequence formatted = HtmlSpanner.parseMarkup(title);
			titleView.setText(formatted);
		}

		TextView modeView = (TextView) findViewById(R.id.memory_subtitle);
		modeView.setText(calculator.getStatusText());
		FontSize.FONTSIZE_MENU_ITEM.apply(modeView);

		ListView list = (ListView) findViewById(R.id.memory_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		Button close = (Button) findViewById(R.id.memory_button_close);
		close.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(close);

		Button save = (Button) findViewById(R.id.memory_button_save);
		FontSize.FONTSIZE_MENU_ITEM.apply(save);
		// Save is wired up only for recall; for other commands the button is removed from the
		// layout with GONE.
		if (request.getCommand() == CalculatorCommand.MEMORY_RECALL) {
			save.setOnClickListener(this);
		} else {
			save.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds items from the calculator's current records, one MemoryItem per record in the same
	 * order, so positions keep matching memory locations.
	 */
	public void refreshRecords() {
		items.clear();
		for (MemoryRecord record : calculator.getMemoryRecords()) {
			items.add(new MemoryItem(record));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.memory_button_close) {
			dismiss();
		} else if (view.getId() == R.id.memory_button_save) {
			// Save runs MEMORY_STORE whatever the pending request is.
			calculator.execute(CalculatorCommand.MEMORY_STORE);
			activity.updateSelectionAfter(CalculatorCommand.MEMORY_STORE);
			activity.showToast(R.string.toast_stored);
			cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The tapped row's position becomes the memory location, which relies on items staying in
		// the calculator's record order.
		request.setMemLocation(position);
		calculator.execute(request);
		activity.updateSelectionAfter(request.getCommand());
		cancel();
	}

	public final class MemoryAdapter extends BaseAdapter {

		public final LayoutInflater inflater;

		public MemoryAdapter() {
			inflater = MemoryMenuDialog.this.activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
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
			MemoryItem item = (MemoryItem) getItem(position);
			View row;
			// A row is inflated only when no recycled view is given; its view holder goes in the
			// tag and the value font is set once, while everything that depends on the record is
			// set on every call below.
			if (recycled == null) {

				views = new CalculatorViews();
				row = inflater.inflate(R.layout.list_memory, parent, false);
				row.setTag(views);
				views.statusView = (TextView) row.findViewById(R.id.result_symbol);
				views.historyView = (TextView) row.findViewById(R.id.dialog_list_stack);
				FontSize.FONTSIZE_LIST_STACK.applyScaled(views.historyView, 0.95F);
			} else {
				views = (CalculatorViews) recycled.getTag();
				row = recycled;
			}
			// Single-character symbols keep full label size; longer ones, for example two
			// characters, are scaled to 0.76.
			float ratio = item.record.symbol.length() == 1 ? 1f : 0.76F;
			FontSize.FONTSIZE_LABEL_SYMBOL.applyScaled(views.statusView, ratio);

			// withAlpha replaces the alpha rather than multiplying it, so reapplying it to a
			// recycled row's current colors does not fade them further; 255 is opaque and 96 dims
			// values of records that are not removable.
			ColorStateList color = views.historyView.getTextColors();
			color = item.record.isRemovable ? color.withAlpha(255)
					: color.withAlpha(96);
			views.historyView.setTextColor(color);

			// The symbol is dimmed by the isCompatible flag, independently of whether the value is
			// removable.
			color = views.statusView.getTextColors();
			color = item.record.isCompatible ? color.withAlpha(255)
					: color.withAlpha(96);
			views.statusView.setTextColor(color);

			views.statusView.setText(item.record.symbol);
			views.historyView.setText(item.valueText);
			// Values are kept to one line in programmer mode and may wrap otherwise.
			views.historyView.setSingleLine(calculator.isProgrammerMode());
			return row;
		}
	}
}
