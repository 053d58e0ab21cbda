/*
 * Walks the user through three pages held in one ConversionState: a list of unit categories, then
 * the units of the chosen category, then the results of converting the stored number from the
 * chosen unit. Each tap builds a new state, refills the shared item list and redraws the list and
 * subtitle. A tap on a result runs it as a UNIT_CONVERSION command and closes the dialog, while a
 * long press on the results page offers copy and select actions.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valralor.android.R;
import com.valralor.calculator.conversions.ConversionResult;
import com.valralor.calculator.conversions.UnitCategory;
import com.valralor.calculator.conversions.UnitConversion;
import com.valralor.calculator.core.CalculatorCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.action.CopyTextAction;
import app.font.FontSize;
import app.menu.MenuAction;
import app.ui.CalculatorViews;
import app.ui.HtmlSpanner;

/**
 * Converts the value shown between units: pick a category, then the value's unit, then tap a
 * result to put it in the calculation; a long press copies a result or stores it in memory.
 */
public final class ConversionDialog extends MenuDialog {

	/** The page the dialog shows. */
	public enum State {
		CATEGORY,
		UNIT,
		/**
		 * fillItems lists results for any page that is neither CATEGORY nor UNIT.
		 */
		RESULT
	}

	/** A row: its text and what it stands for (a category, a unit or a conversion result). */
	public static final class Item {
		public final String label;
		/**
		 * onItemClick picks the next step by this value's runtime type.
		 */
		public final Object value;

		public Item(String label, Object value) {
			this.label = label;
			this.value = value;
		}
	}

	/**
	 * Replaced by show, never changed in place; getExtra hands out whichever state is current.
	 */
	public ConversionState state;
	/**
	 * Cleared and refilled in place, so the adapter always reads the same list.
	 */
	public final List<Item> items = new ArrayList<>();
	public final ItemAdapter adapter = new ItemAdapter();
	/**
	 * Null until onCreate, so updateSubtitle does nothing before the views exist.
	 */
	public TextView subtitleView = null;

	public ConversionDialog(DialogManager manager, ConversionState state) {
		super(manager);
		this.state = state;
		// Filled here so the adapter has rows before onCreate attaches it.
		fillItems();
	}

	private void fillItems() {
		items.clear();
		switch (state.state) {
			case CATEGORY:
				for (UnitCategory category : UnitCategory.values()) {
					items.add(new Item(category.description, category));
				}
				break;
			case UNIT:
				for (UnitConversion unit : UnitConversion.ALL_UNITS) {
					// Units keep their ALL_UNITS order, filtered to the chosen category.
					if (unit.getCategory() == state.category) {
						items.add(new Item(unit.getSymbol(), unit));
					}
				}
				break;
			default:
				for (ConversionResult result : calculator.convertUnits(state.fromUnit)) {
					// A result with text 2.54 and target symbol cm gives the label "2.54 cm".
					items.add(new Item(result.toString + " " + result.toUnit.getSymbol(), result));
				}
				break;
		}
	}

	private void show(ConversionState next) {
		// The state must be set first because fillItems reads it; the adapter is notified only
		// after the items change.
		state = next;
		fillItems();
		adapter.notifyDataSetChanged();
		updateSubtitle();
	}

	private void updateSubtitle() {
		if (subtitleView != null) {
			// Number 5 on the results page, from a unit with symbol in, in a category described as
			// Length, gives "5 in — Length"; on the category page, with no category, only "5".
			String unit = state.state == State.RESULT ? " " + state.fromUnit.getSymbol() : "";
			String category = state.category != null ? " \u2014 " + state.category.description : "";
			subtitleView.setText(HtmlSpanner.parseMarkup(state.number + unit + category));
		}
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public Object getExtra() {
		return state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_string_list);

		titleView = (TextView) findViewById(R.id.select_string_title);
		titleView.setText(R.string.conversion_title);
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);

		subtitleView = (TextView) findViewById(R.id.select_string_subtitle);
		FontSize.FONTSIZE_MENU_ITEM.apply(subtitleView);
		// Runs after subtitleView is found; before that the call would skip.
		updateSubtitle();

		ListView list = (ListView) findViewById(R.id.select_string_list);
		list.setAdapter(adapter);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object value = items.get(position).value;
		if (value instanceof UnitCategory) {
			show(new ConversionState(state.number, State.UNIT, (UnitCategory) value, null));
		} else if (value instanceof UnitConversion) {
			show(new ConversionState(state.number, State.RESULT, state.category, (UnitConversion) value));
		} else {
			// Only ConversionResult items reach this branch; any other value would throw
			// ClassCastException.
			ConversionResult result = (ConversionResult) value;
			// The command is set on the result before it is executed.
			result.setCalcCommand(CalculatorCommand.UNIT_CONVERSION);
			calculator.execute(result);
			cancel();
		}
	}

	@Override
	public void populateMenu(Map<String, MenuAction> actions, View view, int position) {
		// Category and unit pages add no long-press actions.
		if (state.state == State.RESULT) {
			// Copies the whole row label, unit symbol included.
			actions.put(activity.getString(R.string.button_copy), new CopyTextAction(items.get(position).label));
			actions.put(activity.getString(R.string.button_children), new ResultSelectAction(this, 0));
		}
	}

	public final class ItemAdapter extends BaseAdapter {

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
		public View getView(int position, View recycled, ViewGroup parent) {
			CalculatorViews views;
			View row = recycled;
			// A new row gets its views found once and stored in its tag; a recycled row reads them
			// back from the tag.
			if (row == null) {
				views = new CalculatorViews();
				row = LayoutInflater.from(activity).inflate(R.layout.list_select_string, parent, false);
				row.setTag(views);
				views.statusView = (TextView) row.findViewById(R.id.select_string_num);
				views.historyView = (TextView) row.findViewById(R.id.select_string_text);
				FontSize.FONTSIZE_LABEL_SYMBOL.apply(views.statusView);
				FontSize.FONTSIZE_LIST_VALUE.apply(views.historyView);
			} else {
				views = (CalculatorViews) row.getTag();
			}
			// Rows are numbered from 1, so position 0 shows "1".
			views.statusView.setText(String.valueOf(position + 1));
			views.historyView.setText(HtmlSpanner.parseMarkup(items.get(position).label));
			return row;
		}
	}
}
