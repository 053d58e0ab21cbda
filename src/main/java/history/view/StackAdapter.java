/*
 * Feeds the calculator stack to a ListView with the top of the stack in the last row. It caches
 * each entry's parsed markup by stack index until notifyDataSetChanged clears the cache. Row
 * labels depend on whether RPN input is buffered and whether the stack is dimmed, and addMenuItems
 * builds copy and memory options for a pressed row. List positions are turned into stack indices
 * with reverseIndex before the calculator is queried.
 */
package history.view;

import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.action.CopyTextAction;
import app.action.MemoryRequestAction;
import app.calculator.nav.CalculatorActivity;
import app.font.FontSize;
import app.menu.MenuAction;
import callback.Refreshable;
import app.ui.CalculatorViews;
import app.ui.HtmlSpanner;
import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;

import java.util.Map;

public final class StackAdapter
	extends BaseAdapter
{
	// Members
	public LayoutInflater inflater = null;
	public CalculatorActivity activity = null;
	public CalculatorManager calculator = null;
	public Object listener = null;
	
	/**
	 * Parsed markup by stack index, filled lazily by stackText and emptied on each
	 * notifyDataSetChanged.
	 */
	public final SparseArray<CharSequence> listText = 
		new SparseArray<CharSequence>();
	
	// Construction
	public StackAdapter(CalculatorActivity activity, Refreshable stackListener)
	{
		super();
		this.activity = activity;
		this.listener = stackListener;
		calculator = CalculatorActivity.calculator;
		inflater = activity.getLayoutInflater();
	}
	
	// Operations
	
	/**
	 * Adds context menu options appropriate for the target element.
	 * 
	 * @param commands are the context menu options to populate.
	 * @param anchorView is the view from which the menu is launched.
	 * @param position is the position of the selected list item.
	 */
	public final void addMenuItems(Map<String, MenuAction> commands, View anchorView, int position)
	{
		String copyTop = activity.getString(R.string.copyPop);
		String copySequence = activity.getString(R.string.copyText);
		String copyAll = activity.getString(R.string.copyAll);
		String copyMemory = activity.getString(R.string.memoryText);
		
		int index = reverseIndex(position);
		
		// The top entry of a finished equation is locked, which only withholds the memory option
		// below.
		boolean locked = 
			index == 0 &&
			calculator.isEquationFinished();
		
		String text = stackText(index).toString();
		
		boolean empty = true;
		for (int i = 0, j = text.length(); i < j; i += Character.charCount(text.codePointAt(i)))
			if (!Character.isWhitespace(text.codePointAt(i)))
			{
				empty = false;
				break;
			}
		
		// Pop-copy needs non-whitespace text and an RPN cursor above 1.
		for (int i = 0, j = text.length(); i < j; i += Character.charCount(text.codePointAt(i)))
			if (!Character.isWhitespace(text.codePointAt(i)))
			{
				if (calculator.getRpnCursor() > 1)
				{
					commands.put
					(
						copyTop,
						new StackItemAction
						(
							this, 
							index, 
							2
						)
					);
				}
				break;
			}
		
		if (!empty)
		{
			commands.put
			(
				copySequence, 
				new CopyTextAction(text)
			);
		}
		
		// Copy-all needs more than one entry, counted as the stack count when the entry is dimmed
		// and as the RPN cursor otherwise.
		if ((calculator.isEntryDimmed() ? calculator.getStackCount() : calculator.getRpnCursor()) > 1)
		{
			StringBuilder sequenceBuilder = new StringBuilder();
			
			// Starting at 1 skips a dimmed entry. Each entry is inserted at the front, so with a
			// cursor of 3 and no dimming the text reads entry 2, entry 1, entry 0, each followed
			// by a newline.
			for 
			(
				int i = (calculator.isEntryDimmed() ? 1 : 0); 
				i < calculator.getRpnCursor(); 
				i++
			)
				sequenceBuilder.insert(0, "\n").
					insert(0, stackText(i).toString());
			String sequenceText = sequenceBuilder.toString();
			
			commands.put
			(
				copyAll, 
				new CopyTextAction(sequenceText)
			);
		}
		
		if (!empty && !locked)
		{
			commands.put
			(
				copyMemory, 
				new MemoryRequestAction(activity, index, 1)
			);
		}
	}
	
	/**
	 * Returns formatted markup for the specified value, using 
	 * a cache.
	 */
	public final CharSequence stackText(int index)
	{
		// A cached value is returned directly. A missing entry yields an uncached empty string, so
		// it is requested again next time.
		CharSequence markup = listText.get(index);
		if (markup != null)
			return markup;
		
		String text = calculator.getStackEntry(index);
		if (text == null)
			return "";
		
		SpannableStringBuilder builder = HtmlSpanner.parseMarkup(text);
		listText.put(index, builder);
		
		return builder;
	}
	
	/**
	 * Converts between the top-down indices of the calculator stack
	 * and the bottom-up positions used in the ListView.
	 */
	public final int reverseIndex(int index)
	{
		// With 5 rows, position 0 maps to index 4 and position 4 to index 0. The mapping is its
		// own inverse.
		return (getCount() - (index + 1));
	}
	
	// Inherited methods
	
	@Override
	public final int getCount() 
	{
		// A buffered RPN stack that is not dimmed shows one row fewer than the stack limit; for
		// example, a limit of 8 gives 7 rows.
		if (calculator.isRpnBuffered() && !calculator.isStackDimmed())
			return calculator.getStackLimit() - 1;
		return calculator.getStackLimit();
	}
	
	@Override
	public final Object getItem(int position) 
	{
		return stackText(reverseIndex(position));
	}
	
	@Override
	public final long getItemId(int position) 
	{
		return reverseIndex(position);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		CalculatorViews views = null;
		View itemView = null;
		// New rows cache their two text views in the tag, so recycled rows reuse that holder and
		// fonts are applied only once per row.
		if (convertView == null)
		{
			views = new CalculatorViews();
			itemView = inflater.inflate(R.layout.stack_item, parent, false);
			itemView.setTag(views);
			views.statusView = itemView.findViewById(R.id.Stack_Indicator);
			views.historyView = itemView.findViewById(R.id.Stack_Value);
			views.statusView.setIncludeFontPadding(false);
			views.historyView.setIncludeFontPadding(false);
			
			FontSize.FONTSIZE_LABEL_SYMBOL.apply(views.statusView);
			FontSize.FONTSIZE_LIST_STACK.apply(views.historyView);
		}
		else
		{
			views = (CalculatorViews) convertView.getTag();
			itemView = convertView;
		}
		
		// Buffered and dimmed shows a marker glyph for index 0 and the bare index otherwise.
		// Buffered and not dimmed shows index plus 1. Unbuffered names the first three levels X, Y
		// and Z and numbers the rest from 4.
		int index = reverseIndex(position);
		
		// Labels the stack level of this row
		views.statusView.setText
		(
			calculator.isRpnBuffered() ?
				(
					calculator.isStackDimmed() ?
						(
							index == 0 ?
								"\u27a1" :
								String.valueOf(index)
						) :
						String.valueOf(index + 1)
				) :
				(
					index == 0 ? "X" :
					index == 1 ? "Y" :
					index == 2 ? "Z" :
					String.valueOf(index + 1)
				)
		);
		
		views.historyView.setText(stackText(index));
		// Programmer mode keeps each value on one line.
		views.historyView.setSingleLine(calculator.isProgrammerMode());
		
		return itemView;
	}
	
	@Override
	public final void notifyDataSetChanged()
	{
		// Clearing the cache first makes the redraw parse fresh markup from the calculator.
		listText.clear();
		super.notifyDataSetChanged();
	}
}
