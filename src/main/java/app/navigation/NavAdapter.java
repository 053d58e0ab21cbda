package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valralor.android.R;
import com.valralor.android.types.CheckableLinearLayout;

import app.calculator.nav.CalculatorActivity;

import app.font.FontSize;

import java.util.ArrayList;

/**
 * Provides a binding from `NavItem` items to the `ListView`
 */
public final class NavAdapter extends BaseAdapter
{
	/** Reference to the current main activity. */
	public CalculatorActivity activity = null;

	/** Reference to the layout inflater service. */
	public LayoutInflater inflater = null;
	
	/** List of items to be displayed in the nav drawer. */
	public final ArrayList<NavItem> items = new ArrayList<>();

	/**
	 * Initialise the adapter with a reference to the current main activity.
	 */
	public NavAdapter (final CalculatorActivity activity)
	{
		super();

		this.activity = activity;
		inflater = activity.getLayoutInflater();

		// Fill the item list
		items.clear();
		activity.populateNavItems(items);
	}
	
	//region Adapter implementation

	@Override
	public final int getCount ()
	{
		return items.size();
	}

	@Override
	public final Object getItem(final int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId (final int position)
	{
		// The ordinal is the item id; NavDrawerController indexes NavItem.VALUES with it, and it
		// never changes for an item, as hasStableIds promises.
		return items.get(position).ordinal();
	}
	
	@Override
	public final int getViewTypeCount ()
	{
		// One type per typeID value: 0 for dividers, 1 for selectable rows. getItemViewType
		// returns typeID, so it must stay within 0..1.
		return 2;
	}
	
	@Override
	public final int getItemViewType (final int position)
	{
		return items.get(position).typeID;
	}
	
	@Override
	public final boolean isEnabled (final int position)
	{
		// Dividers are not clickable, which is why areAllItemsEnabled returns false.
		return items.get(position).typeID != 0;
	}
	
	@Override
	public final boolean hasStableIds ()
	{
		return true;
	}
	
	@Override
	public final boolean areAllItemsEnabled ()
	{
		return false;
	}
	
	@Override
	public final View getView (final int position, final View recycled, final ViewGroup parent)
	{
		var item = items.get(position);
		View v;
		TextView title;
		
		// Retrieve/inflate view
		if (item.typeID == 0)
		{
			// A recycled row of the other kind is not reused; a fresh divider is inflated instead.
			if ((recycled == null) || recycled instanceof CheckableLinearLayout)
				v = inflater.inflate(R.layout.i_drawerdiv_view, parent, false);
			else
				v = recycled;
			
			title = (TextView)v;
			// 128 of 255 draws the divider text at about half opacity.
			title.setTextColor(title.getTextColors().withAlpha(128));
			FontSize.FONTSIZE_MENU_ITEM.applyScaled(title, 0.8f);
		}
		else
		{
			if ((recycled == null) || recycled instanceof TextView)
				v = inflater.inflate(R.layout.i_drawer_list_view, parent, false);
			else
				v = recycled;

			// Set ID so we can pick up the correct button if it is pressed
			v.setId(item.ordinal());
			
			title = (TextView)v.findViewById(R.id.menu_title);
			FontSize.FONTSIZE_MENU_ITEM.apply(title);

			var c = (CheckableLinearLayout)v;
			switch (item)
			{
				case NAV_BASIC_MODE:
					// Same rule NavDrawerController uses: Basic is scientific mode with the simple
					// layout, Scientific the same mode with the advanced layout.
					c.setChecked(CalculatorActivity.calculator.isScientificMode() && this.activity.buttonManager.isSimple());
					break;
				case NAV_SCIENTIFIC_MODE:
					c.setChecked(CalculatorActivity.calculator.isScientificMode() && !this.activity.buttonManager.isSimple());
					break;
				case NAV_PROGRAMMER_MODE:
					c.setChecked(CalculatorActivity.calculator.isProgrammerMode());
					break;
				default:
					// A recycled row may still be checked from a mode item, so other items are
					// cleared explicitly.
					c.setChecked(false);
					break;
			}
		}
		
		title.setText(item.display);
		
		return v;
	}
	
	//endregion
}
