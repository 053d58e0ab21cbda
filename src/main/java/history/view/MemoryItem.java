package history.view;

import android.text.SpannableStringBuilder;

import app.ui.HtmlSpanner;
import com.valralor.calculator.memory.MemoryRecord;

public final class MemoryItem
{
	// Members
	
	public final MemoryRecord record;
	
	public final SpannableStringBuilder valueText;
	
	// Construction
	
	/**
	 * Initializes a new memory item element.
	 * 
	 * @param record describes a value in our calculator memory.
	 */
	public MemoryItem(MemoryRecord record)
	{
		super();
		this.record = record;
		
		// The value markup is parsed once here; toString returns its text without spans.
		valueText = HtmlSpanner.parseMarkup(record.value);
	}
	
	// Inherited methods
	
	@Override
	public final String toString()
	{
		return valueText.toString();
	}
}
