/*
 * Shows a focusable list popup whose rows are the keys of an ordered map of menu actions, rendered
 * through the markup parser. A tap looks up the row's key in the map, runs that action with the
 * actionValue given at construction, then dismisses the popup. Dismissing releases every
 * Releasable action and clears the map, so afterwards the popup holds no activity references
 * through its actions.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valralor.android.R;

import control.Releasable;
import app.menu.MenuAction;

import androidx.core.content.ContextCompat;

import app.font.FontSize;

import app.ui.HtmlSpanner;

import java.util.LinkedHashMap;

public final class ActionPopup extends PopupWindow implements AdapterView.OnItemClickListener {
	public final Activity activity;
	public final View anchor;
	public final ListView listView;
	public final PopupAdapter adapter;
	public LinkedHashMap<String, MenuAction> actions;
	/**
	 * Snapshot of the map's keys in insertion order, taken at construction. Row positions index
	 * this array, so rows keep the order in which the actions were put into the map.
	 */
	public final String[] keys;
	/**
	 * Passed unchanged as the modifier of whichever action is performed.
	 */
	public final int actionValue;

	public ActionPopup(Activity activity, View anchor, LinkedHashMap<String, MenuAction> actions, int actionValue) {
		super(activity.getLayoutInflater().inflate(R.layout.actionpopup, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		Resources resources = activity.getResources();
		Drawable background = ContextCompat.getDrawable(activity, R.drawable.thelinedrawable);
		setBackgroundDrawable(background);
		setWidth(resources.getDimensionPixelSize(R.dimen.actionpopupwidth));
		// With clipping disabled, the popup window may extend past the screen edges.
		setClippingEnabled(false);
		setTouchable(true);
		// Focusable so the popup receives key events, such as back, while shown.
		setFocusable(true);

		this.activity = activity;
		this.anchor = anchor;
		this.actionValue = actionValue;
		this.actions = actions;
		this.keys = actions.keySet().toArray(new String[0]);
		this.adapter = new PopupAdapter();
		this.listView = (ListView) getContentView();
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// A second dismiss finds actions null and does nothing. Releasable actions drop
		// their activity reference here.
		if (actions != null) {
			for (MenuAction action : actions.values()) {
				if (action instanceof Releasable) {
					((Releasable) action).release();
				}
			}
			actions.clear();
			actions = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row title maps back to its action because keys holds the map's own keys. A title
		// with no action only dismisses the popup.
		String title = (String) adapter.getItem(position);
		MenuAction action = actions.get(title);

		if (action != null) {
			action.perform(actionValue);
		}
		dismiss();
	}

	public final class PopupAdapter extends BaseAdapter {
		public final LayoutInflater inflater = activity.getLayoutInflater();

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getCount() {
			return keys.length;
		}

		@Override
		public Object getItem(int position) {
			return keys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			TextView textView;

			// Recycled rows already have the menu font applied, so only newly inflated rows need
			// it. The text is reset on every call.
			if (view == null) {
				textView = (TextView) inflater.inflate(R.layout.actionpopuprow, null);
				FontSize.FONTSIZE_MENU_ITEM.apply(textView);
			}
			else {
				textView = (TextView) view;
			}

			String menuItem = (String) getItem(position);
			SpannableStringBuilder formatted = HtmlSpanner.parseMarkup(menuItem);
			textView.setText(formatted);

			return textView;
		}
	}
}
