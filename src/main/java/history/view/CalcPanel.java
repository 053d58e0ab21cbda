/*
 * Builds the calculator's display items from whichever views the activity's current layout
 * contains, stores them by slot in items, and tears them all down together in release. onClick
 * opens dialog 1 while input is enabled. addPasteOptions turns the clipboard text into paste
 * entries for the context menus that ExpressionItem and StackFragment build. Both of these entry
 * points check activity and dialogs first, so they do nothing once release has run.
 */
package history.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.calculator.nav.CalculatorActivity;
import app.dialog.DialogManager;
import app.calculator.mode.ButtonSizing;
import app.font.FontSize;
import control.Releasable;
import app.menu.MenuAction;
import app.panel.PanelItem;
import app.preferences.Preferences;
import com.valralor.android.ValraLorApplication;
import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.history.HistoryRecord;

import java.util.Map;

/**
 * Owns the display items keyed by slot: 0 expression, 1 radix, 2 bit panel, 3 status bar, 4 pager. An
 * item is added only when its view exists in the current layout, so any slot may be missing.
 */
public final class CalcPanel
	implements View.OnClickListener, Releasable
{
	/**
	 * Set by the constructor and cleared by release; addPasteOptions and onClick test it for null
	 * before using it.
	 */
	public CalculatorActivity activity = null;
	public DialogManager dialogs = null;
	public boolean bitMode = true;
	
	/**
	 * release releases each entry and then clears the array; looking up a slot that was never
	 * added returns null.
	 */
	public final SparseArray<PanelItem> items = new SparseArray<>();
	
	
	/**
	 * Creates a new panel manager.
	 * 
	 * @param activity is the calculator that owns this view.
	 * @param dialogs opens dialogs for this view.
	 */
	public CalcPanel(CalculatorActivity activity, DialogManager dialogs)
	{
		this.activity = activity;
		this.dialogs = dialogs;
		
		// Any findViewById here returns null when the current layout lacks that view, which is why
		// each item below is guarded and may be absent.
		LinearLayout buttonsLayout = activity.findViewById(R.id.Panels_Buttons);
		LinearLayout storageLayout = activity.findViewById(R.id.Panels_Storage);
		
		// The bit panel reads buttons from both rows, so it is built only when both layouts exist.
		if (buttonsLayout != null && storageLayout != null)
		{
			BitPanel bitPanel = new BitPanel(this);
			bitPanel.text = "";
			bitPanel.buttons = null;
			bitPanel.buttonsLayout = buttonsLayout;
			bitPanel.storageLayout = storageLayout;
			
			// Buttons without a tag get a smaller label
			ButtonSizing scale = ButtonSizing.KEY;
			for (int i = 0; i < bitPanel.buttonsLayout.getChildCount(); i++)
			{
				// The cast requires every child of both rows to be a Button; any other view type
				// throws ClassCastException here.
				Button button = (Button) bitPanel.buttonsLayout.getChildAt(i);
				// Untagged children get 70 percent of the key text size, so a key size of 20 dip
				// gives a 14 dip label while a tagged child keeps 20.
				float factor = bitPanel.buttonsLayout.getChildAt(i).getTag() == null ? 0.7f : 1.0f;
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scale.getTextSize() * factor);
			}
			for (int i = 0; i < bitPanel.storageLayout.getChildCount(); i++)
			{
				Button button = (Button) bitPanel.storageLayout.getChildAt(i);
				float factor = bitPanel.storageLayout.getChildAt(i).getTag() == null ? 0.7f : 1.0f;
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scale.getTextSize() * factor);
			}
			
			// Groups 1 to 8 come from the storage row and 9 to 16 from the buttons row, keyed by
			// group number. All 16 ids must resolve, because the loop below calls a method on
			// every stored value.
			bitPanel.buttons = new SparseArray<>();
			bitPanel.buttons.put(1, bitPanel.storageLayout.findViewById(R.id.bit_group_1));
			bitPanel.buttons.put(2, bitPanel.storageLayout.findViewById(R.id.bit_group_2));
			bitPanel.buttons.put(3, bitPanel.storageLayout.findViewById(R.id.bit_group_3));
			bitPanel.buttons.put(4, bitPanel.storageLayout.findViewById(R.id.bit_group_4));
			bitPanel.buttons.put(5, bitPanel.storageLayout.findViewById(R.id.bit_group_5));
			bitPanel.buttons.put(6, bitPanel.storageLayout.findViewById(R.id.bit_group_6));
			bitPanel.buttons.put(7, bitPanel.storageLayout.findViewById(R.id.bit_group_7));
			bitPanel.buttons.put(8, bitPanel.storageLayout.findViewById(R.id.bit_group_8));
			bitPanel.buttons.put(9, bitPanel.buttonsLayout.findViewById(R.id.bit_group_9));
			bitPanel.buttons.put(10, bitPanel.buttonsLayout.findViewById(R.id.bit_group_10));
			bitPanel.buttons.put(11, bitPanel.buttonsLayout.findViewById(R.id.bit_group_11));
			bitPanel.buttons.put(12, bitPanel.buttonsLayout.findViewById(R.id.bit_group_12));
			bitPanel.buttons.put(13, bitPanel.buttonsLayout.findViewById(R.id.bit_group_13));
			bitPanel.buttons.put(14, bitPanel.buttonsLayout.findViewById(R.id.bit_group_14));
			bitPanel.buttons.put(15, bitPanel.buttonsLayout.findViewById(R.id.bit_group_15));
			bitPanel.buttons.put(16, bitPanel.buttonsLayout.findViewById(R.id.bit_group_16));
			
			for (int i = 0; i < bitPanel.buttons.size(); i++)
				bitPanel.buttons.valueAt(i).setOnLongClickListener(bitPanel);
			
			items.put(2, bitPanel);
		}
		
		ViewPager2 pager = activity.findViewById(R.id.Value_Pager);
		if (pager != null)
		{
			PagerPanel pagerPanel = new PagerPanel(this);
			pagerPanel.pageIndex = 0;
			pagerPanel.firstSelection = true;
			PagerPanel.PageCallback callback = new PagerPanel.PageCallback(pagerPanel);
			pagerPanel.fragmentManager = pagerPanel.activity.getSupportFragmentManager();
			// RPN input with no saved page starts on the stack page (1); null means restore the
			// saved page.
			pagerPanel.startPage = 
				CalculatorActivity.calculator.isRpnInput() && Preferences.getIntRes(R.string.pref_pager_page_key, -1) < 0 ? 
					Integer.valueOf(1) : 
					null;
			pagerPanel.pager = pager;
			pager.setAdapter(new PagerPanel.PageAdapter(pagerPanel.activity));
			pagerPanel.pager.registerOnPageChangeCallback(callback);
			pagerPanel.pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			pagerPanel.updatePages();
			
			// With RPN input and no saved page, startPage is 1 and that page is shown. Otherwise
			// the saved page is restored, and page 0 is used when none was saved.
			Integer startPage = pagerPanel.startPage;
			if (startPage != null)
				pagerPanel.showPage(startPage);
			else
				pagerPanel.restorePage(Preferences.getIntRes(R.string.pref_pager_page_key, 0));
			
			items.put(4, pagerPanel);
		}
		
		TextView valueView = activity.findViewById(R.id.Expression_Display);
		if (valueView != null)
		{
			// The starting scale of 1.3 matches the one ExpressionItem.refresh applies outside
			// scientific mode.
			ExpressionItem expressionItem = new ExpressionItem(this);
			expressionItem.valueView = valueView;
			FontSize.FONTSIZE_LIST_STACK.applyScaled(valueView, 1.3f);
			expressionItem.valueView.setIncludeFontPadding(false);
			expressionItem.valueView.setHapticFeedbackEnabled(false);
			expressionItem.valueView.setOnLongClickListener(expressionItem);
			items.put(0, expressionItem);
		}
		
		LinearLayout radixLayout = activity.findViewById(R.id.RadixLayout);
		if (radixLayout != null)
		{
			items.put
			(
				1,
				new RadixPanel
				(
					radixLayout, 
					activity.getString(R.string.equalsSign), 
					this
				)
			);
		}
		
		TextView statusView = activity.findViewById(R.id.Status_Display);
		if (statusView != null)
		{
			StatusBarItem statusItem = new StatusBarItem(this);
			statusItem.statusView = statusView;
			statusView.setIncludeFontPadding(false);
			FontSize.FONTSIZE_STATUS_BAR.apply(statusItem.statusView);
			items.put(3, statusItem);
		}
	}
	
	/**
	 * Reads the first item of the primary clip, has pasteEquation parse it, and adds up to two
	 * entries: result paste (mode 0) and calculation paste (mode 1). Each label is the
	 * result-submenu string, a space and the value shown. Nothing is added when activity or
	 * dialogs is null or when pasteEquation returns null.
	 */
	public final void addPasteOptions(Map<String, MenuAction> commands, View anchor, int index)
	{
		if (activity != null && dialogs != null)
		{
			CalculatorManager calculator = CalculatorActivity.calculator;
			ClipData clip = 
				((ClipboardManager) ValraLorApplication.instance
					.getApplicationContext()
					.getSystemService(Context.CLIPBOARD_SERVICE))
					.getPrimaryClip();
			
			CharSequence clipText;
			String text;
			// When there is no clip, or its first item has no text, text stays null and is still
			// passed to pasteEquation.
			if (clip != null && (clipText = clip.getItemAt(0).getText()) != null)
				text = clipText.toString();
			else
				text = null;
			
			HistoryRecord record = calculator.pasteEquation(text);
			if (record != null)
			{
				// The result entry needs a record without an error and either an input method that
				// allows result paste or a record that is already calculated.
				if 
				(
					!record.isError &&
					(
						calculator.getInputMethod().allowsResultPaste() ||
						record.isCalculated
					)
				)
				{
					commands.put
					(
						activity.getString(R.string.resultSubmenu) + 
						" " + record.result,
						new PasteTextAction
						(
							this,
							calculator,
							text,
							0
						)
					);
				}
				
				// The calculation entry depends only on the input method, so it can appear even
				// for an error record.
				if (calculator.getInputMethod().allowsCalculationPaste())
				{
					commands.put
					(
						activity.getString(R.string.resultSubmenu) + 
						" " + record.calculation,
						new PasteTextAction
						(
							this,
							calculator,
							text,
							1
						)
					);
				}
			}
		}
	}
	
	@Override
	public final void release()
	{
		// References are cleared before the items are released, so later clicks and paste requests
		// stop at the null checks.
		activity = null;
		dialogs = null;
		
		for (int i = 0; i < items.size(); i++)
			items.valueAt(i).release();
		items.clear();
	}
	
	// Implemented interfaces
	
	@Override
	public final void onClick(View view) 
	{
		// While input is enabled, the current button selection is cleared before dialog 1 opens.
		if 
		(
			activity != null && dialogs != null &&
			activity.isInputEnabled()
		)
		{
			activity.clearButtonSelection();
			dialogs.showDialog(1, null);
		}
	}
}
