/*
 * Shows the stack list and turns taps and long presses on its rows into calculator actions.
 * onCreateView inflates the list, onActivityCreated attaches a StackAdapter built from the
 * listener activity, and refresh and activate redraw it. release drops the listener, the list and
 * the adapter. Every handler checks listener and adapter first, so events before the adapter
 * exists or after release are ignored.
 */
package history.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.calculator.nav.CalculatorActivity;
import app.fragment.ListenerFragment;
import app.menu.MenuAction;
import app.menu.HistoryPanel;
import callback.Refreshable;
import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class StackFragment
	extends ListenerFragment
	implements HistoryPanel, AdapterView.OnItemClickListener, 
		AdapterView.OnItemLongClickListener, Refreshable
{
	// Members
	
	/**
	 * Provides a stack display adapter.
	 */
	public StackAdapter stackAdapter = null;
	
	public ListView listView = null;
	
	// Construction
	public StackFragment()
	{
		super();
	}
	
	// Inherited methods
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Depends on onCreateView having already set listView, which the fragment lifecycle runs
		// before this callback.
		stackAdapter = new StackAdapter(listener, this);
		listView.setAdapter(stackAdapter);
	}
	
	@Override
	public final void refresh()
	{
		// Before onActivityCreated or after release, refresh does nothing.
		if (stackAdapter != null)
			stackAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		(
			listView = 
				(ListView)
					inflater.inflate
					(
						R.layout.stack_panel, 
						container, 
						false
					)
		).setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return listView;
	}
	
	@Override
	public final void release()
	{
		listener = null;
		listView = null;
		stackAdapter = null;
	}
	
	@Override
	public final void activate()
	{
		// Activation only asks the listener to refresh its displays, and only once the adapter
		// exists.
		if (listener != null && stackAdapter != null)
			listener.refreshDisplays();
	}
	
	// Implemented interfaces
	
	// AdapterView.OnItemClickListener methods
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (listener != null && stackAdapter != null)
		{
			CalculatorManager calculator = CalculatorActivity.calculator;
			
			int index = stackAdapter.reverseIndex(position);
			
			// A tap selects a stack level below the RPN cursor, skipping the top level while the
			// entry is dimmed, and the displays are refreshed after the command runs.
			if 
			(
				(index != 0 || !calculator.isEntryDimmed()) && 
				index < calculator.getRpnCursor()
			)
			{
				calculator.execute
				(
					new CommandRequest
					(
						CalculatorCommand.STACK_SELECT, 
						index
					)
				);
				listener.refreshDisplays();
			}
		}
	}
	
	// AdapterView.OnItemLongClickListener methods;

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The long click is reported as consumed in every case, even when no menu is shown.
		boolean consumed = true;
		
		if (listener != null && stackAdapter != null)
		{
			int index = stackAdapter.reverseIndex(position);
			
			// A menu is built only while input is enabled and only for rows below the RPN cursor.
			if 
			(
				listener.isInputEnabled() &&
				index < CalculatorActivity.calculator.getRpnCursor()
			)
			{
				Map<String, MenuAction> commands = new LinkedHashMap<>();
				
				stackAdapter.addMenuItems(commands, view, position);
				
				// Paste options are offered only for the top entry, and only when the display panel
				// exists.
				if (index == 0)
				{
					CalcPanel panel = listener.pager;
					if (panel != null)
						panel.addPasteOptions
						(
							commands, 
							view, 
							position
						);
				}
				
				// An empty command map shows no popup.
				if (!commands.isEmpty())
					listener.showPopupMenu(commands, view, position);
			}
		}
		
		return consumed;
	}
}
