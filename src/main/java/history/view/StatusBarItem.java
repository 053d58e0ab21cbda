/*
 * Shows the calculator's status text, resolved through StringResources and parsed as markup, on
 * each refresh while the item is active; release drops its view and references.
 */
package history.view;

import android.graphics.Typeface;
import android.widget.TextView;

import app.calculator.nav.CalculatorActivity;
import app.resources.FontResources;
import app.theme.ThemeHolder;
import app.ui.HtmlSpanner;
import app.ui.StringResources;
import com.valralor.android.R;

public final class StatusBarItem
	extends DisplayItem
{
	public TextView statusView = null;
	
	public StatusBarItem(CalcPanel panel)
	{
		super(panel);
	}
	
	@Override
	public final void refresh()
	{
		if (isActive())
		{
			// The typeface is reapplied on every refresh, so a change to the theme's bold setting
			// shows on the next refresh.
			boolean bold = ThemeHolder.current.isBoldShift();
			statusView.setTypeface
			(
				FontResources.getFont(R.font.caecilia), 
				bold ? Typeface.BOLD : Typeface.NORMAL
			);
			
			String status = CalculatorActivity.calculator.getStatusText();
			
			String markup = StringResources.getMessage
			(
				activity, 
				status
			);
			
			statusView.setText(HtmlSpanner.parseMarkup(markup));
		}
	}
	
	@Override
	public final void release()
	{
		panel = null;
		activity = null;
		statusView = null;
	}
}
