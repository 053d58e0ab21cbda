/*
 * Shared base for menu dialogs. It holds the DialogManager that created it and the calculator, and
 * turns a long press on a list row into an action popup. Subclasses fill an ordered map in
 * populateMenu; if the map stays empty, no popup is shown.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valralor.calculator.CalculatorManager;

import app.menu.MenuAction;

import app.calculator.nav.CalculatorActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MenuDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	public TextView titleView = null;
	public final DialogManager host;
	public final CalculatorManager calculator;

	public MenuDialog(DialogManager manager) {
		super(manager.activity);
		this.host = manager;
		
		// The calculator is read once from the activity's static field, so each dialog uses the
		// instance that was current when it was created.
		this.calculator = CalculatorActivity.calculator;
	}
	
	public abstract int getType();
	
	public void populateMenu(Map<String, MenuAction> actions, View v, int position) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}	
	
	public Object getExtra() {
		return null;
	}	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		LinkedHashMap<String, MenuAction> actions = new LinkedHashMap<String, MenuAction>();
		populateMenu(actions, v, position);
		if (!actions.isEmpty()) {
			activity.showPopupMenu(actions, v, position);
		}
		// The long press is always consumed, even when no popup appears.
		return true;
	}
}
