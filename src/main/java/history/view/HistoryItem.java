package history.view;

import android.text.SpannableStringBuilder;

import app.ui.HtmlSpanner;
import com.valralor.calculator.history.HistoryRecord;

import java.util.List;

/**
 * Holds one history record with its markup parsed once at construction; printedSizes is stored as
 * given, not copied.
 */
public final class HistoryItem
{
	// Members
	
	public final List<Integer> printedSizes;
	
	public final int cursorPosition;
	
	public final String symbol;
	
	public final boolean error;
	
	public final boolean editable;
	
	public final SpannableStringBuilder calculationText;
	
	public final SpannableStringBuilder resultText;
	
	public final String text;
	
	// Construction
	
	/**
	 * Initializes a new history item element.
	 * 
	 * @param record describes a calculation in our calculator history.
	 */
	public HistoryItem(HistoryRecord record, int cursorPosition, List<Integer> printedSizes)
	{
		this.printedSizes = printedSizes;
		this.cursorPosition = cursorPosition;
		
		symbol = record.symbol;
		error = record.isError;
		editable = record.isEditable;
		
		calculationText = HtmlSpanner.parseMarkup(record.calculation);
		resultText = HtmlSpanner.parseMarkup(record.result);
		
		// Plain text of the whole record with the markup removed; toString returns this.
		text = HtmlSpanner.parseMarkup(record.toString()).toString();
	}
	
	// Inherited methods
	
	@Override
	public final String toString()
	{
		return text;
	}
}
