/*
 * Lists physical constants with their values and units and inserts the tapped constant into the
 * calculation. A long press offers copy actions. The formatted rows are cached in static fields
 * shared by all instances and rebuilt only when the decimal separator or theme differs from the
 * ones used to build them. The adapter reads that static list, and the copy-all text is built
 * lazily per dialog from it.
 */
package app.dialog;

import android.content.Context;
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

import com.valralor.android.R;
import com.valralor.calculator.constants.PhysicalConstant;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

import app.menu.MenuAction;

import app.font.FontSize;

import symbols.SymbolSet;

import app.theme.Theme;
import app.theme.ThemeHolder;

import app.ui.CalculatorViews;
import app.ui.HtmlSpanner;

import java.util.ArrayList;
import java.util.Map;

public final class ConstantsDialog extends MenuDialog {
	/**
	 * Shared row cache. It is null until the first dialog is constructed, so the first
	 * construction always builds it.
	 */
	public static ArrayList<ConstantEntry> constants = null;
	/**
	 * The separator and theme ordinal the cache was built with. The constructor compares them with
	 * the current values to decide whether to rebuild.
	 */
	public static char decimalSeparator = '.';
	public static int formatOrdinal = Theme.DEFAULT.ordinal();

	/**
	 * Copy-all text, built on the first long press in this dialog and reused afterwards.
	 */
	public String cachedText = null;

	public final ConstantAdapter adapter = new ConstantAdapter();

	public ConstantsDialog(DialogManager manager) {
		super(manager);

		char separator = SymbolSet.decimalSeparator.charAt(0);
		final int themeOrdinal = ThemeHolder.current.ordinal();

		// Check whether we need to rebuild the list
		if (constants != null && separator == decimalSeparator && themeOrdinal == formatOrdinal) {
			return;
		}

		// Rows are built in a local list and published to the static field only when complete, so
		// a partial list is never published. They are added in PhysicalConstant.values() order,
		// which onItemClick relies on to map a position back to its constant.
		ArrayList<ConstantEntry> constants = new ArrayList<ConstantEntry>();

		for (PhysicalConstant physicalConstant : PhysicalConstant.values()) {
			String formattedValue = physicalConstant.getValueText();

			// the physical constants use periods as a decimal separator, we need to use the specified separator instead
			if (separator != '.') {
				// For example, with ',' as the separator, a value text of 1.23 becomes 1,23.
				formattedValue = formattedValue.replace('.', separator);
			}

			SpannableStringBuilder titleText = HtmlSpanner.parseMarkup(physicalConstant.getLabel());
			String subtext = physicalConstant.getDescription();
			// The unit is wrapped in markup tags that HtmlSpanner.parseMarkup styles, preceded by
			// a space. It is appended to the value so both parse as one summary.
			String unitText = "<f_key><mf> <o>" + physicalConstant.getUnit() + "</o></mf></f_key>";
			String summaryText = formattedValue + unitText;
			SpannableStringBuilder summary = HtmlSpanner.parseMarkup(summaryText);

			ConstantEntry entry = new ConstantEntry(titleText, subtext, summary);
			constants.add(entry);
		}

		ConstantsDialog.constants = constants;
		decimalSeparator = separator;
		formatOrdinal = themeOrdinal;
	}
	@Override
	public void populateMenu(Map<String, MenuAction> actions, View v, int position) {

		Context context = this.activity;
		String title;
		MenuAction action;

		title = context.getString(R.string.copyconstant);
		// Copies the row's toString form: title, description and summary joined by " : ".
		String text = adapter.getItem(position).toString();
		action = new CopyTextAction(text);
		actions.put(title, action);

		title = context.getString(R.string.copyallconstants);

		// Each entry is followed by a dashed separator line. The text is built once and kept for
		// the life of this dialog.
		if (cachedText == null) {
			StringBuilder builder = new StringBuilder();
			for (ConstantEntry constant : constants) {
				builder.append(constant.toString());
				builder.append("\n------------\n");
			}
			cachedText = builder.toString();
		}
		action = new CopyTextAction(cachedText);
		actions.put(title, action);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.constantsdialogbutton) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.constantsdialog);

		// add in dynamic components

		titleView = (TextView) findViewById(R.id.constantsdialogtitle);
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);

		ListView listView = (ListView) findViewById(R.id.constantslist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		Button button = (Button) findViewById(R.id.constantsdialogbutton);
		button.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(button);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position equals the constant's ordinal because rows follow values() order. The
		// dialog calls cancel rather than dismiss so DialogManager's cancel listener refreshes the
		// displays.
		CommandRequest command = new CommandRequest(CalculatorCommand.INSERT_CONSTANT,
				PhysicalConstant.values()[position]);
		calculator.execute(command);
		cancel();
	}

	public static final class ConstantEntry {
		public final SpannableStringBuilder title;
		public final String description;
		public final SpannableStringBuilder summary;

		public ConstantEntry(SpannableStringBuilder title, String description, SpannableStringBuilder summary) {
			this.title = title;
			this.description = description;
			this.summary = summary;
		}

		@Override
		public String toString() {
			// Plain-text form used by both copy actions; toString drops the spans.
			return title.toString() + " : " + description + " : " + summary.toString();
		}
	}

	public final class ConstantAdapter extends BaseAdapter {
		public final LayoutInflater inflater = activity.getLayoutInflater();

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getCount() {
			return constants.size();
		}

		@Override
		public Object getItem(int position) {
			return constants.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View viewContainer, ViewGroup parent) {
			// Row views are tagged with a CalculatorViews holder when inflated, so recycled rows
			// skip the view lookups and font setup.
			final ConstantEntry entry = constants.get(position);
			final CalculatorViews views;

			if (viewContainer == null) {
				views = new CalculatorViews();
				viewContainer = inflater.inflate(R.layout.constantslistrow, parent, false);
				viewContainer.setTag(views);

				views.resultView = (TextView) viewContainer.findViewById(R.id.constantview);
				// The holder's fields are reused by role: resultView shows the title, statusView
				// the description, and historyView the summary.
				views.statusView = (TextView) viewContainer.findViewById(R.id.constantname);
				views.historyView = (TextView) viewContainer.findViewById(R.id.constantsummary);

				TextView nameView = views.statusView;
				// An alpha of 120 out of 255 dims the description against the title.
				nameView.setTextColor(nameView.getTextColors().withAlpha(120));

				FontSize.FONTSIZE_LABEL_SYMBOL.apply(views.resultView);
				FontSize.FONTSIZE_LIST_DESCRIPTION.apply(views.statusView);
				FontSize.FONTSIZE_LIST_VALUE.apply(views.historyView);
			}
			else {
				views = (CalculatorViews) viewContainer.getTag();
			}

			views.resultView.setText(entry.title);
			views.statusView.setText(entry.description);
			views.historyView.setText(entry.summary);

			return viewContainer;
		}
	}
}
