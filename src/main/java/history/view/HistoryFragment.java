/*
 * Hosts the history list as a fragment and answers the adapter's host queries. The list view is
 * made in onCreateView, but the adapter only in onActivityCreated, because it needs the activity
 * held in listener. isReady guards each handler that uses both, and release drops listener, list
 * view and adapter. A tap selects a history entry at or before the current one. A long press
 * builds an ordered menu from the adapter, adds paste options on the last row, and shows it if
 * anything was added. The list starts at the calculator's history size.
 */
package history.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.fragment.ListenerFragment;
import app.menu.HistoryHost;
import callback.Refreshable;
import app.menu.HistoryPanel;
import app.menu.MenuAction;

import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class HistoryFragment extends ListenerFragment implements HistoryPanel, HistoryHost,
        ListView.OnItemClickListener, ListView.OnItemLongClickListener, Refreshable {

    public HistoryAdapter adapter = null;
    public ListView listView = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.list, container, false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return listView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment serves as both host and refresh listener for its own adapter.
        adapter = new HistoryAdapter(listener, this, this);
        listView.setAdapter(adapter);
    }

    public final boolean isReady() {
        return listener != null && adapter != null;
    }

    @Override
    public final void editHistory() {
        if (isReady()) {
            listener.refreshDisplays();
            listener.updateSelectionAfter(CalculatorCommand.HISTORY_EDIT);
        }
    }

    @Override
    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final boolean isCursorEnabled() {
        return true;
    }

    @Override
    public final void release() {
        listener = null;
        listView = null;
        adapter = null;
    }

    @Override
    public final void activate() {
        if (isReady()) {
            listener.refreshDisplays();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (isReady()) {
            CalculatorManager manager = listener.calculator;

            int index = adapter.toHistoryIndex(position);
            // Only positions up to the current entry map to real history indices.
            if (index <= manager.getHistoryIndex()) {
                manager.execute(new CommandRequest(CalculatorCommand.HISTORY_SELECT, index));
                listener.refreshDisplays();
            }
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        if (isReady()) {
            int index = adapter.toHistoryIndex(position);
            // Long presses are ignored while input is disabled.
            if (listener.isInputEnabled() && index <= listener.calculator.getHistoryIndex()) {

                // Use a LinkedHashMap to preserve the order of elements
                Map<String, MenuAction> options = new LinkedHashMap<>();
                adapter.populateMenu(options, v, position);

                // Add paste options to the bottom item
                if (position == adapter.getCount() - 1 && listener.pager != null) {
                    listener.pager.addPasteOptions(options, v, position);
                }
                if (!options.isEmpty()) {
                    listener.showPopupMenu(options, v, position);
                }
            }
        }
        // The long press is always consumed, even when no menu is shown.
        return true;
    }

    @Override
    public final boolean canEditCursor() {
        // While the calculator has input, the live row shows as plain status text rather than an
        // editable cursor.
        return isReady() && !listener.calculator.hasInput();
    }

    @Override
    public final int getLastIndex() {
        // Before the fragment is ready, the list starts at index 0.
        return isReady() ? listener.calculator.getHistorySize() : 0;
    }
}
