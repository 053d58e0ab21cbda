/*
 * Shows calculation history through a HistoryAdapter, with this dialog acting as both the
 * adapter's host and its refresh target. Tapping a row selects that history entry into the
 * calculator and closes the dialog. A long press builds the adapter's menu, and the clear button
 * wipes history and shows a toast. Refresh closes the dialog once history is empty, and editing an
 * entry also closes it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

import history.view.HistoryAdapter;

import app.menu.HistoryHost;
import app.menu.MenuAction;
import callback.Refreshable;

import app.calculator.nav.CalculatorActivity;

import app.font.FontSize;

import java.util.Map;

public final class HistoryDialog extends MenuDialog implements HistoryHost, Refreshable {

	public final HistoryAdapter adapter;
	public ListView listView = null;

	public HistoryDialog(DialogManager manager) {
		super(manager);
		// The dialog passes itself twice: as the HistoryHost the adapter queries and as the
		// Refreshable it notifies.
		this.adapter = new HistoryAdapter(activity, this, this);
	}

	@Override
	public void populateMenu(Map<String, MenuAction> actions, View v, int position) {
		adapter.populateMenu(actions, v, position);
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public void refresh() {
		adapter.notifyDataSetChanged();
		// A history index of 0 or less means no entries remain. The empty list is then closed with
		// cancel, which also refreshes the displays through DialogManager.
		if (calculator.getHistoryIndex() <= 0) {
			cancel();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.clearmemorydialogbutton)
		{
			cancel();
		}
		else if (v.getId() == R.id.clearmemorydialogclear)
		{
			// Clears all history, confirms with a toast that takes no format arguments, then
			// cancels so the displays refresh.
			CalculatorCommand command = CalculatorCommand.CLEAR_HISTORY;
			calculator.execute(command);
			Object[] args = new Object[0];
			activity.showToast(R.string.cleareddatahistory, args);
			cancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		final CalculatorManager calculator = this.calculator;
		setContentView(R.layout.clearmemorydialog);

		titleView = (TextView) findViewById(R.id.clearmemorydialogtitle);
		String text = activity.getString(R.string.clearhistory);
		titleView.setText(text);
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);


		TextView descriptionView = (TextView) findViewById(R.id.clearmemorydescription);
		descriptionView.setText(calculator.getStatusText());
		FontSize.FONTSIZE_MENU_ITEM.apply(descriptionView);

		this.listView = (ListView) findViewById(R.id.clearmemorylist);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);

		Button button = (Button) findViewById(R.id.clearmemorydialogbutton);
		button.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(button);

		button = (Button) findViewById(R.id.clearmemorydialogclear);
		FontSize.FONTSIZE_MENU_ITEM.apply(button);

		// With no history, the clear button is hidden and never gets a click listener.
		if (CalculatorActivity.calculator.getHistoryIndex() > 0) {
			button.setOnClickListener(this);
		}
		else {
			button.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		ListView listView = this.listView;
		// Selects the last row so the list opens scrolled to its end. An empty adapter gives
		// position -1.
		final int position = this.adapter.getCount() - 1;
		listView.setSelection(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter maps list positions to history indexes. An index below the history index is
		// a stored record; an index at or past it is selectable only while a current entry exists.
		final int index = this.adapter.toHistoryIndex(position);
		final CalculatorManager calculator = this.calculator;

		if ((index < calculator.getHistoryIndex()) || calculator.hasCurrentEntry()) {
			CalculatorCommand command = CalculatorCommand.HISTORY_SELECT;
			CommandRequest selectCommand = new CommandRequest(command, index);
			calculator.execute(selectCommand);
			cancel();
		}
	}

	/**
	 * HistoryHost answers: the cursor is enabled while stored values or a current entry exist, it
	 * cannot be edited, entries are editable, and the last index is reported as 0.
	 */
	@Override
	public boolean isCursorEnabled() {
		final CalculatorManager calculator = this.calculator;
		return calculator.hasStoredValues() || calculator.hasCurrentEntry();
	}

	@Override
	public boolean canEditCursor() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public int getLastIndex() {
		return 0;
	}

	/** A history equation was put back into the input: close the list and show it. */
	@Override
	public void editHistory() {
		cancel();
	}
}
