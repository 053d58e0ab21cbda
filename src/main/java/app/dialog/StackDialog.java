/*
 * Shows the RPN stack through a StackAdapter, with roll up, roll down and swap buttons that run
 * their command and redraw the list. Tapping a row whose stack index is below the RPN cursor
 * selects it into the calculator and closes the dialog. A long press on such a row opens the
 * adapter's menu, while rows at or past the cursor ignore both gestures.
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

import history.view.StackAdapter;

import app.menu.MenuAction;
import callback.Refreshable;

import app.font.FontSize;

import java.util.Map;

public final class StackDialog extends MenuDialog implements Refreshable {

	public final StackAdapter adapter;
	public ListView listView = null;

	public StackDialog(DialogManager manager) {
		super(manager);
		this.adapter = new StackAdapter(activity, this);
	}

	@Override
	public void populateMenu(Map<String, MenuAction> actions, View v, int position) {
		adapter.addMenuItems(actions, v, position);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		final StackAdapter adapter = this.adapter;
		final CalculatorManager calculator = this.calculator;

		// Each stack command changes the calculator's stack, and notifyDataSetChanged makes the
		// list redraw from it at once.
		if (v.getId() == R.id.memorydialogup) {
			calculator.execute(CalculatorCommand.STACK_ROLL_UP);
			adapter.notifyDataSetChanged();
		}
		else if (v.getId() == R.id.memorydialogdown) {
			calculator.execute(CalculatorCommand.STACK_ROLL_DOWN);
			adapter.notifyDataSetChanged();
		}
		else if (v.getId() == R.id.memorydialogswap) {
			calculator.execute(CalculatorCommand.STACK_SWAP);
			adapter.notifyDataSetChanged();
		}
		else if (v.getId() == R.id.memorydialogbutton) {
			cancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		final CalculatorManager calculator = this.calculator;
		setContentView(R.layout.memorydialog);

		// add in dynamic components

		titleView = (TextView) findViewById(R.id.memorydialogtitle);
		String text = activity.getString(R.string.rpnstack);
		titleView.setText(text);
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);

		TextView descriptionView = (TextView) findViewById(R.id.memorydialogdescription);
		descriptionView.setText(calculator.getStatusText());
		FontSize.FONTSIZE_MENU_ITEM.apply(descriptionView);

		this.listView = (ListView) findViewById(R.id.memorylist);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);

		Button button = (Button) findViewById(R.id.memorydialogup);
		button.setOnClickListener(this);
		// Up and down arrow glyphs label the roll buttons; the swap button keeps its layout text.
		button.setText("\u25B2");
		FontSize.FONTSIZE_MENU_ITEM.apply(button);

		button = (Button) findViewById(R.id.memorydialogdown);
		button.setOnClickListener(this);
		button.setText("\u25BC");
		FontSize.FONTSIZE_MENU_ITEM.apply(button);

		button = (Button) findViewById(R.id.memorydialogswap);
		button.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(button);

		button = (Button) findViewById(R.id.memorydialogbutton);
		button.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(button);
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
		final StackAdapter adapter = this.adapter;
		// reverseIndex converts the row position into a stack index first. Index 0 is skipped
		// while the calculator reports the entry as dimmed. For example, with an RPN cursor of 3,
		// indexes 0 to 2 can be selected and index 3 cannot.
		final int index = adapter.reverseIndex(position);
		final CalculatorManager calculator = this.calculator;

		if (index != 0 || !calculator.isEntryDimmed()) {
			CommandRequest command;
			if (index < calculator.getRpnCursor()) {
				command = new CommandRequest(CalculatorCommand.STACK_SELECT,
						index);
				calculator.execute(command);
				cancel();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		final StackAdapter adapter = this.adapter;
		final int index = adapter.reverseIndex(position);
		final CalculatorManager calculator = this.calculator;
		// For rows at or past the cursor, returning false leaves the long press unconsumed and
		// shows no menu. Otherwise the base class builds the popup.
		final boolean flag = (index < calculator.getRpnCursor());

		if (!flag) {
			return false;
		}
		super.onItemLongClick(parent, v, position, id);
		return true;
	}
}
