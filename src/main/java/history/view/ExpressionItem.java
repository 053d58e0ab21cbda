/*
 * Shows the calculator's display text as parsed markup and rescales it by mode on each refresh. It
 * supplies copy, memory-store and paste menu entries, using the inherited panel and activity
 * fields, and drops its references in release.
 */
package history.view;

import android.view.View;
import android.widget.TextView;

import app.action.CopyTextAction;
import app.action.MemoryStoreTextAction;
import app.calculator.nav.CalculatorActivity;
import app.font.FontSize;
import app.menu.MenuAction;
import app.ui.HtmlSpanner;
import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;

import java.util.Map;

/**
 * Provides a text field for our input expression.
 */
public final class ExpressionItem
	extends DisplayItem
{
	public TextView valueView = null;
	
	public ExpressionItem(CalcPanel panel)
	{
		super(panel);
	}
	
	@Override
	public final void addMenuItems(Map<String, MenuAction> commands, View anchor, int index) 
	{
		if (isActive())
		{
			String text = valueView.getText().toString();
			
			boolean empty = true;
			// The text counts as empty when every code point is whitespace, so an all-space
			// display gets no copy or memory entries. Stepping by charCount keeps surrogate pairs
			// whole.
			for (int i = 0, j = text.length(); i < j; i += Character.charCount(text.codePointAt(i)))
				if (!Character.isWhitespace(text.codePointAt(i)))
				{
					empty = false;
					break;
				}
			
			if (!empty)
			{
				commands.put
				(
					activity.getString(R.string.copyText), 
					new CopyTextAction(text)
				);
				// Storing to memory is offered only while the equation is unfinished.
				if (!CalculatorActivity.calculator.isEquationFinished())
				{
					commands.put
					(
						activity.getString(R.string.memoryText), 
						new MemoryStoreTextAction(activity, text)
					);
				}
			}
			
			// Paste options are added even when the display is empty.
			panel.addPasteOptions(commands, anchor, 0);
		}
	}
	
	@Override
	public final void refresh()
	{
		if (isActive())
		{
			CalculatorManager calculator = CalculatorActivity.calculator;
			
			// Scientific mode uses 1.5 times the stack font size and every other mode 1.3, so the
			// size follows mode changes on each refresh.
			if (calculator.isScientificMode())
				FontSize.FONTSIZE_LIST_STACK.applyScaled(valueView, 1.5f);
			else
				FontSize.FONTSIZE_LIST_STACK.applyScaled(valueView, 1.3f);
			
			String markup = 
				calculator.getDisplayText();
			valueView.setText(HtmlSpanner.parseMarkup(markup));
		}
	}
	
	@Override
	public final void release()
	{
		panel = null;
		activity = null;
		valueView = null;
	}
}
