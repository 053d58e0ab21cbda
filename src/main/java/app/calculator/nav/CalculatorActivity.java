package app.calculator.nav;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.valralor.android.R;
import com.valralor.android.ValraLorApplication;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandCategory;
import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.core.InputMethod;
import com.valralor.calculator.memory.MemoryRequest;

import control.CalculatorListener;

import app.dialog.ActionPopup;
import app.dialog.ConversionDialog;
import app.dialog.ConversionState;
import app.dialog.DialogManager;
import app.dialog.MenuDialog;

import history.view.BitPanel;
import history.view.CalcPanel;
import history.view.PagerPanel;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import feedback.KeySound;

import symbols.SymbolSet;

import app.calculator.ui.BitButtonClickListener;
import app.calculator.ui.ButtonManager;
import app.calculator.ui.KeyBinding;
import app.calculator.ui.PopupDismissListener;
import app.calculator.ui.PopupState;

import app.font.FontSize;
import layout.Layout;
import layout.LayoutConfig;
import layout.ScreenShape;

import app.navigation.NavAdapter;
import app.navigation.NavDrawerController;
import app.navigation.NavItem;

import app.menu.MenuAction;
import app.panel.PanelItem;

import app.preferences.Preferences;

import app.theme.Theme;
import app.theme.ThemeHolder;

import app.ui.BarMode;
import app.ui.HtmlSpanner;
import app.ui.InsetsApplier;
import app.ui.ScreenMetrics;
import app.ui.StringResources;
import app.ui.SystemBarsController;
import app.ui.UiDefaults;


import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract activity tying together button layout, dialogs, and persistence.
 */
public abstract class CalculatorActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, CalculatorListener
{
	/** The Calculator Engine	 */
	public static CalculatorManager calculator;

	/** The Dialog Handler	 */
	public DialogManager dialogs = null;

	/** The Calculator Output Display Panels	 */
	public CalcPanel pager = null;

	/** The Calculator Button Set Handler	 */
	public ButtonManager buttonManager = null;

	/** The Key Sound Helper	 */
	public KeySound keySound = null;

	/** The Navigation Drawer Handler	 */
	public NavDrawerController drawerController = null;

	/** The Bit Group Popup Handler	 */
	public PopupState popupController = null;

	/** The Device Vibration Engine	 */
	public Vibrator vibrator = null;

	/** Whether the calculator is Modified	 */
	public boolean calculatorDirty = false;

	/** Whether the Input is Cleared on Start	 */
	public boolean clearOnStart = false;

	/** The Key Feedback Setting	 */
	public int touchFeedbackMs = 0;

	/** The Vibration Duration (ms)	 */
	public int clickFeedbackMs = 5;

	/** The Key Click Setting, by position in click_action_values: both, sound only, vibration only	 */
	public int clickAction = 0;

	/** The System Bar Mode	 */
	public BarMode barMode = UiDefaults.defaultBarMode;

	/** The System Bar Mode in landscape	 */
	public BarMode landscapeBarMode = UiDefaults.landscapeBarMode;


	/**
	 * Marks that the calculator state is dirty and needs to be saved.
	 */
	@Override
	public final void onStateChanged()
	{
		calculatorDirty = true;
	}


	/**
	 * Plays the key feedback and vibrates the device to give Haptic Feedback to the User.
	 */
	public final void vibrateKey()
	{
		// Play Key Feedback
		if (clickAction != 2)
			keySound.play(touchFeedbackMs);

		// Play Button Vibrations
		if (clickFeedbackMs > 0 && vibrator.hasVibrator() && clickAction != 1)
		{
			// 255 is the highest amplitude VibrationEffect accepts. The duration defaults to 5 ms.
			vibrator.vibrate(VibrationEffect.createOneShot(clickFeedbackMs, 255));
		}
	}


	/**
	 * Method to check whether the Bit Mode Panel is Visible.
	 * @return TRUE if visible, FALSE otherwise
	 */
	public final boolean isBitModeActive()
	{
		CalculatorManager manager = calculator;
		// True only in programmer mode, with a bit panel stored at key 2 and the bitMode flag set.
		return manager != null && pager != null && manager.isProgrammerMode()
			&& pager.items.get(2) != null && pager.bitMode;
	}


	/**
	 * Show a Popup Menu.
	 * @param elements the list of menu items
	 * @param anchor the view to which the menu should be anchored
	 * @param groupID the group ID of the menu to set
	 */
	public final void showPopupMenu(Map<String, MenuAction> elements, View anchor, int groupID)
	{
		DialogManager manager = dialogs;
		// onDestroy nulls activity, so after that no popup is created.
		if (manager.activity != null)
		{
			// Close any previous popup
			ActionPopup previous = manager.popup;
			if (previous != null)
			{
				previous.dismiss();
			}
			// Only one action popup exists at a time; the old one is dismissed before the field is
			// replaced.
			manager.popup = null;

			// Generate a new Options Popup Menu
			(manager.popup = new ActionPopup(manager.activity, anchor, (LinkedHashMap) elements, groupID)).setOnDismissListener(manager);
			ActionPopup popup = manager.popup;

			// Measure the anchor and one menu row
			int[] location = new int[2];
			View popupAnchor = popup.anchor;
			int anchorHeight = popupAnchor.getHeight();
			popupAnchor.getLocationInWindow(location);
			ActionPopup.PopupAdapter adapter = popup.adapter;
			int yOffset = 0;
			ListView list = popup.listView;
			View row = adapter.getView(0, null, list);
			Activity activity = popup.activity;
			row.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDimensionPixelSize(R.dimen.actionpopupwidth),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int padding = (int)ScreenMetrics.dpToPx(15.0F);
			int rowWidth = row.getMeasuredWidth();
			int rowHeight = row.getMeasuredHeight();
			int fullRowHeight = list.getDividerHeight() + rowHeight;
			// The height estimate assumes every row is as tall as the first. Three entries of 48px
			// with a 2px divider give 150px, plus 15dp of padding.
			int popupHeight = popup.keys.length * fullRowHeight + padding;

			// Keep the popup inside the root view
			View root = activity.findViewById(R.id.main_root);
			int spaceRight = root.getWidth() - (location[0] + rowWidth);
			int spaceBelow = root.getHeight() - (location[1] + anchorHeight + popupHeight);
			// The popup shifts left only by the overflow and never right. With root width 720,
			// anchor x 600 and row width 200, spaceRight is -80 and the popup moves 80px left.
			int xOffset = Math.min(spaceRight, 0);
			if (spaceBelow <= 0)
			{
				int top = location[1];
				int fullHeight = anchorHeight + popupHeight;
				// This only runs when the popup would overflow the root's bottom. It first tries
				// to open fully above the anchor, then to cover the anchor, and finally to shift
				// up by just the overflow. Example: root 1000px tall, anchor top 800, anchor
				// height 100, popup 300. spaceBelow is -200 and 800 > 400, so yOffset is -400 and
				// the popup ends at the anchor's top.
				yOffset = top > fullHeight ? -fullHeight : top > popupHeight ? -popupHeight : spaceBelow;
			}
			popup.showAsDropDown(popupAnchor, xOffset, yOffset);
		}
	}


	/**
	 * Show a Popup Dialog.
	 * @param type the dialog identifier
	 * @param state the dialog state set
	 */
	public final void openDialog(int type, Object state)
	{
		// Clear Button Selection
		clearButtonSelection();

		// Show the Dialog
		dialogs.showDialog(type, state);
	}


	/**
	 * Fills the list of entries shown in the Navigation Drawer.
	 * @param items the list to fill
	 */
	public abstract void populateNavItems(ArrayList<NavItem> items);


	/* ================================
	 * ANDROID LIFECYCLE EVENT HANDLERS
	 * ================================ */


	/**
	 * The Implementation of the Method to perform onCreate() operation.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Apply the Calculator Application Theme
		int themeID = Preferences.getIntRes(2131820562, Theme.DEFAULT_ORDINAL);
		if (ThemeHolder.current.ordinal() != themeID)
		{
			// Change the Static Theme pointer
			ThemeHolder.current = Theme.fromIndex(themeID);
		}
		// This must precede setContentView so the inflated layout uses the chosen theme.
		this.setTheme(ThemeHolder.current.getThemeResource());

		// Load the Screen Metrics
		ScreenMetrics.updateFromActivity(this);

		// Determine the device size (dp)
		int width = ScreenMetrics.screenWidthDp;
		int height = ScreenMetrics.screenHeightDp;

		// Determine the device aspect ratio (Height / Width)
		float aspectRatio = (float)ScreenMetrics.screenHeightPx / ScreenMetrics.screenWidthPx;

		// --- PORTRAIT MODE LAYOUTS ---
		if (aspectRatio > 1.5F)
		{
			if (width >= 500)
			{
				LayoutConfig.layout = Layout.ONE_COLUMN;
				LayoutConfig.shape = ScreenShape.SQUARE;
			}
			else
			{
				LayoutConfig.layout = Layout.ONE_COLUMN;
				LayoutConfig.shape = ScreenShape.PORTRAIT;
			}
		}

		// --- SQUARE MODE LAYOUTS ---
		else if (aspectRatio > 1.0F)
		{
			LayoutConfig.layout = Layout.ONE_COLUMN;
			LayoutConfig.shape = ScreenShape.SQUARE;
		}

		// --- LANDSCAPE MODE LAYOUTS ---
		else if (aspectRatio > 0.66F)
		{
			LayoutConfig.layout = Layout.ONE_COLUMN;
			LayoutConfig.shape = ScreenShape.LANDSCAPE;
		}

		// --- WIDE-LANDSCAPE MODE LAYOUTS ---
		else if (height > 720)
		{
			LayoutConfig.layout = Layout.TWO_COLUMN_XLARGE;
			LayoutConfig.shape = ScreenShape.SQUARE;
		}
		else if (height > 500)
		{
			LayoutConfig.layout = Layout.TWO_COLUMN_LARGE;
			LayoutConfig.shape = ScreenShape.SQUARE;
		}
		else
		{
			LayoutConfig.layout = Layout.ONE_COLUMN;
			LayoutConfig.shape = ScreenShape.LANDSCAPE;
		}

		// Inflate the Calculator Layout
		this.setContentView(LayoutConfig.layout.resourceID);

		// Apply a Listener to handle Edge-to-edge Insets
		View container = findViewById(R.id.container);
		InsetsApplier listener = new InsetsApplier(container, this);
		ViewCompat.setOnApplyWindowInsetsListener(container, listener);

		// Install the Toolbar as the Action Bar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Prepare the Action Bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		}

		// Get the Vibrator
		vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

		// Initialize the Key Sound Helper
		keySound = KeySound.getInstance();

		// Activate the Navigation Drawer Handler
		NavDrawerController drawer = new NavDrawerController();
		drawer.calculator = null;
		drawer.drawer = null;
		drawer.adapter = null;
		drawer.drawerToggle = null;
		drawer.drawerOpen = false;
		drawer.active = false;
		drawer.activity = this;
		(drawer.drawer = (DrawerLayout)findViewById(R.id.drawer_layout)).setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		NavDrawerController.DrawerToggleCallback toggle = drawer.drawerToggle = drawer.new DrawerToggleCallback();
		drawer.drawer.addDrawerListener(toggle);
		drawerController = drawer;

		// Activate the Main Calculator Buttons Set Handler
		buttonManager = new ButtonManager(this);

		// Activate the Popup Dialog Handler
		DialogManager manager = new DialogManager();
		manager.dialog = null;
		manager.popup = null;
		manager.activity = this;
		dialogs = manager;
	}


	/**
	 * The Implementation of the Method to perform onResume() operation.
	 */
	@Override
	public final void onResume()
	{
		super.onResume();

		// Load the Navigation Drawer Open-state
		if (isInputEnabled())
		{
			NavDrawerController drawer = drawerController;
			// drawer.drawerOpen takes the saved value only when input is enabled.
			if (drawer.drawerOpen = Preferences.getBooleanRes(R.string.pref_drawer_open_key, false))
			{
				drawer.drawer.openDrawer(Gravity.START);
			}
		}

		// Set the Toolbar Navigation Icon per the Drawer open-state
		drawerController.drawerToggle.syncState();
	}


	/**
	 * The Implementation of the Method to perform onStart() operation.
	 */
	@Override
	public final void onStart()
	{
		super.onStart();

		// Check if the Calculator Theme has Changed
		int themeID = Preferences.getIntRes(2131820562, Theme.DEFAULT_ORDINAL);
		// On a theme change the activity is recreated and onStart returns early. The rest of the
		// loading then runs only in the new instance, which applies the theme in onCreate.
		if (themeID != ThemeHolder.current.ordinal())
		{
			if (ThemeHolder.current.ordinal() != themeID)
			{
				// Set the Static Theme pointer
				ThemeHolder.current = Theme.fromIndex(themeID);

				// Recreate the Activity Screen for the new Theme
				this.recreate();
			}

			// Halt the onStart loading logic for new activity
			return;
		}

		// Whether the Calculator Engine is created fresh
		boolean clean = calculator == null;

		// Read the saved Button, Panel and Dialog states
		boolean shifted = Preferences.getBooleanRes(R.string.pref_shift_key, false);
		boolean bitMode = Preferences.getBooleanRes(R.string.pref_bit_panel_key, false);
		int activeDialogType = Preferences.getIntRes(R.string.pref_dialog_type_key, 0);

		// Load the Saved Calculator State
		if (calculator == null)
		{
			ObjectInputStream input = null;
			try
			{
				// Open up the Saved Calculator data as a serialized file
				input = new ObjectInputStream(openFileInput(getString(R.string.calculator_file)));

				// Deserialize the Calculator object
				if ((calculator = (CalculatorManager)input.readObject()) == null)
				{
					throw new RuntimeException("Null Calculator");
				}
			}
			catch (Throwable err)
			{
				// Ignore the error, new Calculator object
				Log.d("b", "Could not deserialize the Calculator: " + Log.getStackTraceString(err));

				// Create a new Calculator and reset the saved states
				calculator = new CalculatorManager();
				shifted = false;
				bitMode = true;
				activeDialogType = 0;
			}
			finally
			{
				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException err)
					{
						Log.d("b", "Could not close InputStream: " + Log.getStackTraceString(err));
					}
				}
			}
		}

		// Clear the "Dirty" flag since we just loaded/created state
		calculatorDirty = false;

		// Set the Calculator Callback Reference
		CalculatorManager manager = calculator;
		Reference callback = manager.listenerRef;
		// A weak reference keeps the static engine from holding a destroyed activity. It is
		// replaced only when it does not already point to this instance.
		if (callback == null || callback.get() != this)
		{
			manager.listenerRef = new WeakReference<>(this);
		}

		// Activate the Calculator settings from their Preferences
		loadPreference(R.string.pref_input_method_key);
		loadPreference(R.string.pref_input_method_dependent_key);
		loadPreference(R.string.settings_key_number_format);
		loadPreference(R.string.settings_key_vibration_test);
		loadPreference(R.string.settings_key_vibration_strength);
		loadPreference(R.string.settings_key_keep_screen_on);
		loadPreference(R.string.settings_key_clear_on_start);
		loadPreference(R.string.settings_key_dependent_toggle);
		loadPreference(R.string.settings_key_calc_mode);
		loadPreference(R.string.settings_key_angle_mode);
		loadPreference(R.string.settings_key_click_action);

		// Apply the System Bar Mode
		SystemBarsController.applyBarMode(this, barMode, landscapeBarMode);

		// --- UI COMPONENTS ---

		// Activate the Output Panels
		if (pager == null)
		{
			pager = new CalcPanel(this, dialogs);
		}

		// Set the History Panel mode per the Input Method
		CalcPanel panels = pager;
		Integer displayMode = calculator.isRpnInput() ? 1 : 0;
		PagerPanel history = (PagerPanel)panels.items.get(4);
		if (history != null)
		{
			history.setMode(displayMode);
		}

		// Set the Active Screen
		pager.bitMode = bitMode;

		// Activate the Bit Group Popup Handler
		PopupState state = new PopupState();
		state.inflater = null;
		state.popup = null;
		state.activity = this;
		state.inflater = getLayoutInflater();
		popupController = state;

		// Activate the Navigation Drawer
		NavDrawerController drawer = drawerController;
		drawer.calculator = calculator;
		NavAdapter adapter = drawer.adapter;
		// The adapter is created once; later starts refill the same list in place.
		if (adapter == null)
		{
			ListView list = (ListView)drawer.drawer.findViewById(R.id.drawer_list);
			list.setClickable(true);
			list.setDivider(null);
			list.setHapticFeedbackEnabled(false);
			list.setVerticalFadingEdgeEnabled(true);
			list.setFadingEdgeLength((int)ScreenMetrics.dpToPx(5.0F));
			list.setOnItemClickListener(drawer);
			list.setAdapter(drawer.adapter = new NavAdapter(drawer.activity));
		}
		else
		{
			// Reload the Navigation entries
			ArrayList items = adapter.items;
			items.clear();
			adapter.activity.populateNavItems(items);
			adapter.notifyDataSetChanged();
		}
		drawer.active = true;

		// --- USER INTERFACE ---

		// Refresh the Displays on the Screen
		refreshDisplays();

		// Restore the Shift state
		ButtonManager buttons = buttonManager;
		// The shift is restored from the flag that onStop saved from buttons.shifted.
		buttons.shifted = shifted;
		View shiftButton = buttons.shiftButton;
		if (shiftButton != null)
		{
			shiftButton.setSelected(shifted);
		}

		// Refresh the Button Labels to current calculator mode
		refreshButtons();

		// Rebuild the Options Menu
		invalidateOptionsMenu();

		// Check if the Calculator clears on start
		if (clearOnStart)
		{
			// Clear after an hour of inactivity
			if (!clean)
			{
				// A missing last-use time defaults to now, giving 0 elapsed and no clear. Example:
				// last use at 1000 s and now 5000 s gives 4000 > 3600, so the input is cleared.
				long time = System.currentTimeMillis() / 1000L;
				String key = ValraLorApplication.instance.getApplicationContext().getString(R.string.pref_last_use_key);
				long elapsed = time - Preferences.getPreferences().getLong(key, time);
				clean = elapsed > 3600L;

				// Log the result
				Log.d("b", "Seconds since last use: " + elapsed);
			}

			// Clear the Calculator Input on Start?
			if (clean)
			{
				executeCommand(CalculatorCommand.CLEAR_SCREEN, null);
				// Clearing also drops the dialog that would be restored below.
				activeDialogType = 0;
			}
		}

		// --- VERSION UPDATE HISTORY ---

		// Check Version Code against Saved Version Code
		long currentVersion = ((ValraLorApplication)getApplication()).getVersionCode();
		long savedVersion;
		try
		{
			String key = ValraLorApplication.instance.getApplicationContext().getString(R.string.pref_version_code_key);
			savedVersion = Preferences.getPreferences().getLong(key, 0L);
		}
		catch (Exception err)
		{
			// Read a version stored as an integer
			savedVersion = Preferences.getIntRes(R.string.pref_version_code_key, 0);
		}

		// Check the two version codes
		if (currentVersion != savedVersion)
		{
			// Save the new Version Code
			currentVersion = ((ValraLorApplication)getApplication()).getVersionCode();
			String key = ValraLorApplication.instance.getApplicationContext().getString(R.string.pref_version_code_key);
			Preferences.getPreferences().edit().putLong(key, currentVersion).commit();

			// Display the Update Dialog
			openDialog(4, null);
		}
		else
		{
			// Restore the Active Dialog
			DialogManager dialogManager = dialogs;
			if (activeDialogType != 0)
			{
				String fileName = getString(R.string.dialog_state_file);
				Object dialogState = null;
				ObjectInputStream input = null;
				try
				{
					input = new ObjectInputStream(openFileInput(fileName));
					dialogState = input.readObject();
				}
				catch (Throwable err)
				{
					Log.d("i", "Could not deserialize the Dialog State: " + Log.getStackTraceString(err));
				}
				finally
				{
					if (input != null)
					{
						try
						{
							input.close();
						}
						catch (IOException err)
						{
							Log.d("i", "Could not close InputStream: " + Log.getStackTraceString(err));
						}
					}
				}
				// dialogState stays null when the state file could not be read, and the dialog is
				// still shown with it.
				dialogManager.showDialog(activeDialogType, dialogState);
			}
		}
	}


	/**
	 * The Implementation of the Method to perform onWindowFocusChanged() operation.
	 * @param hasFocus whether the App has changed State to Focused
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Apply the System Bar Mode
		SystemBarsController.applyBarMode(this, barMode, landscapeBarMode);
	}


	/**
	 * The Implementation of the Method to perform onStop() operation.
	 */
	@Override
	public final void onStop()
	{
		super.onStop();

		SharedPreferences.Editor editor = Preferences.getPreferences().edit();

		// --- STATE-SAVING ONSTOP ---

		// Save the Last-Use time
		editor.putLong(getString(R.string.pref_last_use_key), System.currentTimeMillis() / 1000L);

		// Save the History Panel page
		CalcPanel panels = pager;
		PanelItem panelCurrent = panels.items.get(4);
		if (panelCurrent != null)
		{
			String key = getString(R.string.pref_pager_page_key);
			PagerPanel history = (PagerPanel)panelCurrent;
			// 0 is stored when the history panel has no pages.
			editor.putInt(key, history.hasPages() ? history.pager.getCurrentItem() : 0);
		}

		// Save the Active Screen State
		editor.putBoolean(getString(R.string.pref_bit_panel_key), panels.bitMode);

		// Save the Shift state and the Button Mode
		ButtonManager buttons = buttonManager;
		editor.putBoolean(getString(R.string.pref_shift_key), buttons.shifted);
		editor.putString(getString(R.string.pref_keypad_mode_key), buttons.mode.toString());

		// Save the Active Dialog Type
		DialogManager manager = dialogs;
		// Dialog type and state must be read before the dialog is dismissed below, which clears
		// manager.dialog. With no dialog, type 0 is stored and a null object is still written to
		// the state file.
		String key = getString(R.string.pref_dialog_type_key);
		MenuDialog currentDialog = manager.dialog;
		editor.putInt(key, currentDialog != null ? currentDialog.getType() : 0);

		// Serialize the Dialog State
		String fileName = getString(R.string.dialog_state_file);
		MenuDialog stateDialog = manager.dialog;
		Object state = stateDialog != null ? stateDialog.getExtra() : null;
		ObjectOutputStream output = null;
		try
		{
			output = new ObjectOutputStream(openFileOutput(fileName, Activity.MODE_PRIVATE));
			output.writeObject(state);
		}
		catch (Throwable err)
		{
			Log.d("i", "Could not serialize the Dialog State: " + Log.getStackTraceString(err));
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (IOException err)
				{
					Log.d("i", "Could not close InputStream: " + Log.getStackTraceString(err));
				}
			}
		}

		// Save the Navigation Drawer state
		editor.putBoolean(getString(R.string.pref_drawer_open_key), drawerController.drawerOpen);

		// --- ONSTOP CLEANUP ---

		// Save these preferences now instead of in background
		editor.commit();

		// Dismiss the Bit Group Popup
		PopupState popupState = popupController;
		// Popups and the dialog are dismissed only after their state has been written above.
		PopupWindow popup = popupState.popup;
		if (popup != null)
		{
			popup.dismiss();
		}
		popupState.popup = null;

		// Dismiss the Action Popup
		DialogManager dialogManager = dialogs;
		ActionPopup actionPopup = dialogManager.popup;
		if (actionPopup != null)
		{
			actionPopup.dismiss();
		}
		dialogManager.popup = null;

		// Dismiss the Dialog
		Dialog dialog = dialogManager.dialog;
		if (dialog != null)
		{
			dialog.dismiss();
		}
		dialogManager.dialog = null;

		// Save Calculator state, only if modified
		if (calculatorDirty)
		{
			ObjectOutputStream calculatorOutput = null;
			try
			{
				calculatorOutput = new ObjectOutputStream(openFileOutput(getString(R.string.calculator_file), Activity.MODE_PRIVATE));
				calculatorOutput.writeObject(calculator);
			}
			catch (Throwable err)
			{
				Log.d("b", "Could not serialize the Calculator: " + Log.getStackTraceString(err));
			}
			finally
			{
				if (calculatorOutput != null)
				{
					try
					{
						calculatorOutput.close();
					}
					catch (IOException err)
					{
						Log.d("b", "Could not close InputStream: " + Log.getStackTraceString(err));
					}
				}
			}
		}

		// Close the drawer
		drawerController.closeDrawer();
	}


	/**
	 * The Implementation of the Method to perform onMultiWindowModeChanged() operation.
	 * @param isInMultiWindow whether the App is in Multi-Window Mode or not
	 */
	@Override
	public final void onMultiWindowModeChanged(boolean isInMultiWindow)
	{
		super.onMultiWindowModeChanged(isInMultiWindow);

		// Apply the System Bar Mode
		SystemBarsController.applyBarMode(this, barMode, landscapeBarMode);
	}


	/**
	 * The Implementation of the Method to perform onTouch() operation.
	 * @param v the View that was Touched
	 * @param event the MotionEvent describing the motion
	 * @return whether the event has been handled
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Handle Vibration on Action Down on the keys only
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Give Haptic Feedback
			vibrateKey();
		}

		// Pass on the Event
		return false;
	}


	/**
	 * The Implementation of the Method to perform onClick() operation.
	 * @param button the View that was Clicked
	 */
	@Override
	public void onClick(View button)
	{
		// Derive the Key Binding from the Button Object
		KeyBinding binding = (KeyBinding)button.getTag();
		ButtonManager manager = buttonManager;

		// Get the Calculator Command for this Button
		int mode = calculator.getMode();
		// The shifted binding is used only when the key has one. Otherwise the plain command runs
		// even while shifted.
		CalculatorCommand command = (manager.shifted && binding.getShifted() != null)
			? binding.getShifted().getCommand(mode) : binding.getCommand(mode);

		// Execute the Command
		executeCommand(command, button);
	}


	/**
	 * The Implementation of the Method to perform onLongClick() operation.
	 * @param button the View that was long clicked
	 * @return whether the Event has been handled
	 */
	@Override
	public final boolean onLongClick(View button)
	{
		// Select the Shift Key
		ButtonManager manager = buttonManager;
		boolean ok = true;
		// Shift is set first so that both this lookup and onClick below resolve the shifted
		// binding.
		manager.shifted = true;
		View shiftButton = manager.shiftButton;
		if (shiftButton != null)
		{
			shiftButton.setSelected(true);
		}

		// Get the Calculator Command for this Button while shifted
		KeyBinding binding = (KeyBinding)button.getTag();
		ButtonManager shiftedManager = buttonManager;
		int mode = calculator.getMode();
		CalculatorCommand command = (shiftedManager.shifted && binding.getShifted() != null)
			? binding.getShifted().getCommand(mode) : binding.getCommand(mode);

		// For an EMPTY command nothing runs and false leaves the event unconsumed. The shift is
		// still reset.
		if (command != CalculatorCommand.EMPTY)
		{
			// Execute the command for this Button
			onClick(button);

			// Vibrate the Button
			vibrateKey();

			// Briefly highlight the shifted Button
			View shiftedButton;
			if (binding.isPressable() && binding.getShifted() != null)
			{
				shiftedButton = buttonManager.buttons.get(binding.getShifted());
			}
			else
			{
				shiftedButton = null;
			}
			if (shiftedButton != null)
			{
				shiftedButton.setSelected(true);
				final View compositeButton = shiftedButton;
				// The shifted key stays selected for 300 ms as a visual hint.
				compositeButton.postDelayed(() -> compositeButton.setSelected(false), 300L);
			}
		}
		else
		{
			ok = false;
		}

		// Reset the Shift Button
		clearButtonSelection();

		// Return whether the event has been handled
		return ok;
	}


	/**
	 * The Implementation of the Method to perform onKeyUp() operation.
	 * @param keyCode the Key Code value of the Key that has been pressed
	 * @param event the KeyEvent object that includes details about the Interaction
	 * @return whether the Key Event has been Successfully Handled
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Close the Navigation Drawer on BACK
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			NavDrawerController drawer = drawerController;
			// BACK is consumed only when the drawer is open; otherwise the default handling runs.
			if (drawer.drawerOpen)
			{
				drawer.closeDrawer();
				return true;
			}
		}

		// Toggle the Navigation Drawer on MENU
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			drawerController.toggleDrawer();
			return true;
		}

		// Let the Default OnKeyUp handler execute here
		return super.onKeyUp(keyCode, event);
	}


	/**
	 * The Implementation of the Method to perform onConfigurationChanged() operation.
	 * @param newConfig the new Device Configuration
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Recreate the Activity when the Screen Size changed
		if ((newConfig.screenHeightDp != ScreenMetrics.screenHeightDp)
			|| (newConfig.screenWidthDp != ScreenMetrics.screenWidthDp))
		{
			this.recreate();
		}
	}


	/**
	 * The Implementation of the Method to perform onCreateOptionsMenu() operation.
	 * @param menu the Options Menu
	 * @return whether the Options Menu should be shown (TRUE = YES)
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the action bar menu
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * The Implementation of the Method to perform onPrepareOptionsMenu() operation.
	 * Disables and fades the menu items while the Navigation Drawer is open.
	 * @param menu the Options Menu
	 * @return whether the Options Menu should be shown (TRUE = YES)
	 */
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean open = drawerController.drawerOpen;

		// Shown for RPN input
		MenuItem stackButton = menu.findItem(R.id.menu_stack);
		stackButton.setEnabled(!open);
		stackButton.setVisible(calculator.isRpnInput());
		Drawable stackIcon = stackButton.getIcon();
		if (stackIcon != null)
		{
			// An alpha of 96 out of 255 is about 38% opacity while the drawer is open.
			stackIcon.setAlpha(open ? 96 : 255);
		}

		MenuItem historyButton = menu.findItem(R.id.menu_history);
		historyButton.setEnabled(!open);
		Drawable historyIcon = historyButton.getIcon();
		if (historyIcon != null)
		{
			historyIcon.setAlpha(open ? 96 : 255);
		}

		// Shown for the simple keypad
		MenuItem functionsButton = menu.findItem(R.id.menu_functions);
		functionsButton.setEnabled(!open);
		functionsButton.setVisible(buttonManager.isSimple());
		Drawable functionsIcon = functionsButton.getIcon();
		if (functionsIcon != null)
		{
			functionsIcon.setAlpha(open ? 96 : 255);
		}

		// Shown in programmer mode
		MenuItem bitPanelButton = menu.findItem(R.id.menu_bit_panel);
		bitPanelButton.setEnabled(!open);
		bitPanelButton.setVisible(calculator.isProgrammerMode());
		Drawable bitPanelIcon = bitPanelButton.getIcon();
		if (bitPanelIcon != null)
		{
			bitPanelIcon.setAlpha(open ? 96 : 255);
		}

		// Shown in scientific mode with the full keypad
		MenuItem toolsButton = menu.findItem(R.id.menu_tools);
		toolsButton.setEnabled(!open);
		toolsButton.setVisible(calculator.isScientificMode() && !buttonManager.isSimple());
		Drawable toolsIcon = toolsButton.getIcon();
		if (toolsIcon != null)
		{
			toolsIcon.setAlpha(open ? 96 : 255);
		}

		// Pass on the Event
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * The Implementation of the Method to perform onOptionsItemSelected() operation.
	 * @param item The Menu Item that the User Clicked.
	 * @return whether the Item Selection was Handled.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Toggle the Drawer from the Home button
		if ((item.getItemId() == android.R.id.home)
			|| (item.getItemId() == R.id.home))
		{
			drawerController.toggleDrawer();
			return true;
		}

		// Ignore the menu while the input is blocked
		if (!isInputEnabled())
		{
			return true;
		}

		if (item.getItemId() == R.id.menu_stack)
		{
			openDialog(1, null);
			return true;
		}

		if (item.getItemId() == R.id.menu_history)
		{
			openDialog(5, null);
			return true;
		}

		if (item.getItemId() == R.id.menu_functions)
		{
			if (calculator.isScientificMode())
			{
				executeCommand(CalculatorCommand.SET_PRECISION, null);
			}
			return true;
		}

		if (item.getItemId() == R.id.menu_bit_panel)
		{
			// Routed through executeCommand so the input and isCommandDisabled checks apply.
			executeCommand(CalculatorCommand.TOGGLE_BIT_PANEL, null);
			return true;
		}

		// Display the Dropdown Menu
		if (item.getItemId() == R.id.menu_tools)
		{
			Map<String, MenuAction> elements = new LinkedHashMap<>();
			// The simple keypad offers only the middle entry.
			if (!buttonManager.isSimple())
			{
				elements.put(getString(R.string.menu_constants), new CalcCommandCallback(this, 0));
			}
			elements.put(getString(R.string.menu_conversion), new CalcCommandCallback(this, 1));
			if (!buttonManager.isSimple())
			{
				elements.put(getString(R.string.menu_statistics), new CalcCommandCallback(this, 2));
			}
			showPopupMenu(elements, findViewById(R.id.menu_tools), 0);
			return true;
		}

		// Let the Default OnOptionsItemSelected handler execute here
		return super.onOptionsItemSelected(item);
	}


	/**
	 * The Implementation of the Method to perform onDestroy() operation.
	 */
	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// Release the Output Panels
		pager.release();

		// Detach the Dialog Handler
		dialogs.activity = null;

		// Release the Button Set Resources
		buttonManager.release();

		// Release the Navigation Resources
		drawerController.release();
	}


	/* =================================
	 * ANDROID EVENT LISTENERS / HELPERS
	 * ================================= */


	/**
	 * Method to determine whether the Input GUI Elements of the Screen are Enabled.
	 * @return whether the Input Elements of the Calculator are Enabled.
	 */
	public final boolean isInputEnabled()
	{
		// No Bit Group popup, no Dialog and a closed Navigation Drawer
		if (popupController.popup == null)
		{
			DialogManager manager = dialogs;
			if (manager.activity != null && manager.dialog == null && !drawerController.drawerOpen)
			{
				// Blocked while the History Panel is dragged
				PagerPanel panel = (PagerPanel)pager.items.get(4);
				if (panel == null || panel.scrollState != ViewPager2.SCROLL_STATE_DRAGGING)
				{
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Show a Message Toast on the Screen, which Disappears after a Few Seconds.
	 * @param messageID the Resource ID of the message to be displayed to the User
	 * @param objects Optional values to Pass to a Message displayed to the User
	 */
	public final void showToast(int messageID, Object... objects)
	{
		Toast toast = Toast.makeText(this, this.getString(messageID, objects), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)ScreenMetrics.dpToPx(25.0F));
		toast.show();
	}


	/**
	 * Method to reset the Shift state of the Button Set.
	 */
	public final void clearButtonSelection()
	{
		ButtonManager manager = buttonManager;
		manager.shifted = false;
		View shiftButton = manager.shiftButton;
		if (shiftButton != null)
		{
			shiftButton.setSelected(false);
		}
	}


	/**
	 * Method to perform the Commands requested by the User when a keypad button was clicked.
	 * @param command the Calculator Command to Execute
	 * @param button the button that was clicked
	 */
	public final void executeCommand(CalculatorCommand command, View button)
	{
		// Only handle commands while the input is enabled
		if (!isInputEnabled())
		{
			return;
		}

		// Block commands that are not allowed now
		if (calculator.isCommandDisabled(command))
		{
			showToast(R.string.clear_error);
			return;
		}

		// --- COMMAND-SPECIFIC HANDLING ---

		switch (command)
		{
			case INSERT_CONSTANT:
			{
				openDialog(2, null);
				return;
			}
			case DEFAULT_FOCUS:
			{
				// Toggle the Shift state
				ButtonManager manager = buttonManager;
				// The flag is flipped, and its new value is shown on the shift key.
				boolean shifted = manager.shifted ^= true;
				View shiftButton = manager.shiftButton;
				if (shiftButton != null)
				{
					shiftButton.setSelected(shifted);
				}
				return;
			}
			case EMPTY:
			{
				clearButtonSelection();
				return;
			}
			case MEMORY_STORE:
			{
				try
				{
					String formula = calculator.saveCurrentValue();
					if (calculator.hasMemory())
					{
						openDialog(8, new MemoryRequest(command, formula, null, null));
					}
					else
					{
						calculator.execute(command);
					}
				}
				catch (IllegalStateException err)
				{
					showMessage(err.getMessage());
					return;
				}
				break;
			}
			case MEMORY_RECALL:
			{
				if (!calculator.hasStoredValues())
				{
					showToast(R.string.no_memory_values);
					return;
				}
				// With a single memory and the memory dialog in use, recall runs directly.
				if (!calculator.hasMemory() || calculator.hasMultipleMemories())
				{
					openDialog(8, new MemoryRequest(command, "Recall Memory", null, null));
					return;
				}
				calculator.execute(command);
				break;
			}
			case CYCLE_NOTATION:
			{
				// Switch to the next Decimal Notation
				CalculatorManager manager = calculator;
				manager.setDecimalNotation(DecimalNotation.next(manager.getDecimalNotation()));
				break;
			}
			case SET_PRECISION:
			{
				if (calculator.isScientificMode())
				{
					openDialog(7, null);
				}
				return;
			}
			case STATISTIC_RECALL:
			{
				try
				{
					openDialog(6, calculator.getStatistics());
				}
				catch (IllegalStateException err)
				{
					showMessage(err.getMessage());
				}
				return;
			}
			case UNIT_CONVERSION:
			{
				try
				{
					String formula = calculator.getFormulaText();
					openDialog(3, new ConversionState(formula, ConversionDialog.State.CATEGORY, null, null));
				}
				catch (IllegalStateException err)
				{
					showMessage(err.getMessage());
					return;
				}
				break;
			}
			case TOGGLE_BIT_PANEL:
			{
				// Toggle the Bit Panel in programmer mode
				if (calculator.isProgrammerMode())
				{
					pager.bitMode ^= true;
					refreshButtons();
					clearButtonSelection();
					refreshDisplays();
				}
				return;
			}
			case BIT_GROUP:
			{
				showBitGroupPopup((Button)button);
				break;
			}
			default:
			{
				calculator.execute(command);
				break;
			}
		}

		// --- VIEW REFRESH BEHAVIORS ---

		// Reset the Shift Button
		clearButtonSelection();

		// Refresh the Display results
		refreshDisplays();

		// Update the highlighted keys
		updateSelectionAfter(command);
	}


	/**
	 * Shows a popup with one button per bit of the clicked Bit Group button.
	 * @param button the Bit Group button
	 */
	private void showBitGroupPopup(Button button)
	{
		PopupState state = popupController;
		button.setSelected(true);

		// Place the popup beside the bit panel when both views are visible
		Point point = new Point();
		CalculatorActivity activity = state.activity;
		// positioned stays true only when both views have a visible area on screen. Otherwise the
		// popup drops down from the button.
		boolean positioned = activity.findViewById(R.id.keypad).getGlobalVisibleRect(new Rect(), point);
		if (positioned)
		{
			int y = point.y;
			positioned = activity.findViewById(R.id.bit_group_4).getGlobalVisibleRect(new Rect(), point);
			if (positioned)
			{
				// The popup's left edge goes three button widths plus 5dp left of the reference
				// view. With the popup six buttons wide, it lies roughly centred on that view's
				// left edge.
				point.x = point.x - button.getMeasuredWidth() * 3 - (int)ScreenMetrics.dpToPx(5.0F);
				point.y = y;
			}
		}

		// Create the Popup Window
		View content = state.inflater.inflate(R.layout.bit_popup, null);
		(state.popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setWidth(button.getMeasuredWidth() * 6);
		state.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		state.popup.setTouchable(true);
		// A focusable popup takes key input, so BACK dismisses it.
		state.popup.setFocusable(true);
		state.popup.setAnimationStyle(R.style.BitPopupAnimation);
		state.popup.setOnDismissListener(new PopupDismissListener(state, button));

		// Find the group number of the clicked button
		SparseArray<Button> groupButtons = ((BitPanel)activity.pager.items.get(2)).buttons;
		int index = 0;
		int group;
		while (true)
		{
			if (index >= groupButtons.size())
			{
				group = -1;
				break;
			}
			if (groupButtons.valueAt(index).getId() == button.getId())
			{
				group = groupButtons.keyAt(index);
				break;
			}
			index++;
		}
		// Group keys in the bit panel start at 1, so group 3 covers bits 8 to 11. A button that is
		// not found yields group -1, giving -8, and group 0 gives -4. Both make firstBit negative
		// and throw.
		int firstBit = (group - 1) * 4;
		if (firstBit < 0)
		{
			throw new RuntimeException("Bit Group button could not be separated into logical bits.");
		}

		// Map each popup button to one bit of the group
		String text = button.getText().toString();
		SparseArray bits = new SparseArray<>();
		// The label is read right to left, so its last character belongs to the lowest bit of the
		// group. For group 2 with text "1100", bit 4 shows "0", bit 5 "0", bit 6 "1" and bit 7
		// "1". The text must hold at least four characters.
		bits.put(R.id.bit_popup_0, new PopupState.BitEntry(firstBit, String.valueOf(text.charAt(3))));
		bits.put(R.id.bit_popup_1, new PopupState.BitEntry(firstBit + 1, String.valueOf(text.charAt(2))));
		bits.put(R.id.bit_popup_2, new PopupState.BitEntry(firstBit + 2, String.valueOf(text.charAt(1))));
		bits.put(R.id.bit_popup_3, new PopupState.BitEntry(firstBit + 3, String.valueOf(text.charAt(0))));
		for (int position = 0; position < bits.size(); position++)
		{
			int key = bits.keyAt(position);
			PopupState.BitEntry entry = (PopupState.BitEntry)bits.get(key);
			String label = entry.value + "\n<bit>Bit " + entry.bit + "</bit>";
			Button bitButton = (Button)content.findViewById(key);
			bitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSize.BUTTON_FONTSIZE_MAIN.getValue());
			bitButton.setIncludeFontPadding(false);
			bitButton.setText(HtmlSpanner.parseMarkup(label));
			bitButton.setOnTouchListener(activity);
			bitButton.setSoundEffectsEnabled(false);
			bitButton.setOnClickListener(new BitButtonClickListener(state, bits));
		}

		// Show the Popup
		if (positioned)
		{
			state.popup.showAtLocation(button, Gravity.NO_GRAVITY, point.x, point.y);
			return;
		}
		state.popup.showAsDropDown(button);
	}


	/**
	 * Method to apply a stored Preference.
	 * @param id the resource ID of the Preference key
	 */
	public final void loadPreference(int id)
	{
		if (id == R.string.pref_input_method_key)
		{
			String value = Preferences.getStringRes(id, UiDefaults.defaultInputMethod);
			// valueOf throws IllegalArgumentException for a stored name with no matching constant.
			// The same holds for both BarMode reads below.
			calculator.setInputMethod(InputMethod.valueOf(value));
			return;
		}
		if (id == R.string.pref_input_method_dependent_key)
		{
			String value = Preferences.getStringRes(id, null);
			if (value != null)
			{
				// parseInt throws NumberFormatException on a non-numeric stored value.
				calculator.setStackLimit(Integer.parseInt(value));
			}
			return;
		}
		if (id == R.string.settings_key_number_format)
		{
			// The first character is the decimal point, the second the grouping symbol ("X" for none)
			String value = Preferences.getStringRes(id, null);
			if (value != null)
			{
				CalculatorManager manager = calculator;
				// Example: ".," gives "." as the decimal point and "," for grouping, while ",X"
				// gives a comma decimal point with grouping off. The value needs at least two
				// characters. Nothing is reapplied unless it changed, and then the cache is
				// dropped and the engine notified.
				if (!SymbolSet.symbols.equals(value))
				{
					SymbolSet.symbols = value;
					SymbolSet.decimalSeparator = value.substring(0, 1);
					SymbolSet.digitGrouping = !(SymbolSet.thousandsSeparator = value.substring(1, 2)).equals("X");
					manager.onNumberFormatChanged();
				}
			}
			return;
		}
		if (id == R.string.settings_key_dependent_toggle)
		{
			boolean enabled = Preferences.getBooleanRes(id, true);
			calculator.setRpnOption(enabled);
			return;
		}
		if (id == R.string.settings_key_vibration_test)
		{
			clickFeedbackMs = Preferences.getIntRes(id, 5);
			return;
		}
		if (id == R.string.settings_key_vibration_strength)
		{
			boolean hasVibrator = vibrator.hasVibrator();
			// Without a vibrator the key sound defaults to 25 instead of 0, so some feedback
			// remains. vibrator must already be set, as onCreate does.
			touchFeedbackMs = Preferences.getIntRes(R.string.settings_key_vibration_strength, !hasVibrator ? 25 : 0);
			return;
		}
		if (id == R.string.settings_key_calc_mode)
		{
			barMode = BarMode.valueOf(Preferences.getStringRes(id, UiDefaults.defaultBarMode.toString()));
			return;
		}
		if (id == R.string.settings_key_angle_mode)
		{
			landscapeBarMode = BarMode.valueOf(Preferences.getStringRes(id, UiDefaults.landscapeBarMode.toString()));
			return;
		}
		if (id == R.string.settings_key_keep_screen_on)
		{
			// Keep the Screen On
			if (Preferences.getBooleanRes(id, false))
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				return;
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return;
		}
		if (id == R.string.settings_key_clear_on_start)
		{
			clearOnStart = Preferences.getBooleanRes(id, false);
			return;
		}
		if (id == R.string.settings_key_click_action)
		{
			List<String> clickActions = Arrays.asList(getResources().getStringArray(R.array.click_action_values));
			clickAction = clickActions.indexOf(Preferences.getStringRes(id, clickActions.get(0)));
		}
	}


	/**
	 * Method to refresh the labels of all Buttons.
	 */
	public final void refreshButtons()
	{
		ButtonManager manager = buttonManager;
		for (Button button : manager.buttons.values())
		{
			manager.updateButton((KeyBinding)button.getTag(), button);
		}
	}


	/**
	 * Method to refresh the Displays.
	 */
	public final void refreshDisplays()
	{
		CalcPanel panels = pager;
		// This does nothing until the panel set has its activity and dialogs.
		if (panels != null && panels.activity != null && panels.dialogs != null)
		{
			for (int index = 0; index < panels.items.size(); index++)
			{
				panels.items.valueAt(index).refresh();
			}
		}
	}


	/**
	 * Method to update the highlighted keys after a Calculator Command.
	 * @param command the calculator command that was executed
	 */
	public final void updateSelectionAfter(CalculatorCommand command)
	{
		ButtonManager manager = buttonManager;
		// HYPERBOLIC selects set 2, then its break falls through to selectKeys(3, 0) at the end.
		// ANGLE_UNIT, CYCLE_NOTATION and SET_PRECISION select only set 0. MODE commands select
		// (4, 1), and MEMORY commands select 0 and then (4, 1). TOOL commands select (3, 0), and
		// other categories change nothing.
		if (command != CalculatorCommand.HISTORY_EDIT && command != CalculatorCommand.UNDO)
		{
			switch (command)
			{
				case HYPERBOLIC:
					manager.selectKeys(2);
					break;
				case ANGLE_UNIT:
				case CYCLE_NOTATION:
				case SET_PRECISION:
					manager.selectKeys(0);
					return;
				default:
				{
					CommandCategory category = command.getCategory();
					if (category != CommandCategory.MODE)
					{
						if (category == CommandCategory.TOOL)
						{
							manager.selectKeys(3, 0);
							return;
						}
						if (category != CommandCategory.MEMORY)
						{
							return;
						}
						manager.selectKeys(0);
					}
					manager.selectKeys(4, 1);
					return;
				}
			}
		}
		manager.selectKeys(3, 0);
	}


	/**
	 * Method to check whether the simple keypad is in use.
	 * @return TRUE for the simple keypad
	 */
	@Override
	public final boolean useDefaultSettings()
	{
		return buttonManager.isSimple();
	}


	/**
	 * Refreshes the Displays on the UI thread.
	 */
	@Override
	public final void onCleared()
	{
		// runOnUiThread runs at once when already on the UI thread and posts otherwise. The views
		// are therefore touched only there.
		runOnUiThread(() -> refreshDisplays());
	}


	/**
	 * Method to show a translated message to the End-User.
	 * @param key the Resource Key to determine the text of the message to be displayed to the User
	 * @param arguments the object parameters, if any, to display a formatted message
	 */
	@Override
	public final void showMessage(String key, Object... arguments)
	{
		Integer messageID = (Integer)StringResources.MESSAGE_IDS.get(key);
		// An unknown key throws instead of showing nothing.
		if (messageID != null)
		{
			int id = messageID;

			// Translate any String arguments
			if (arguments.length > 0)
			{
				for (int index = 0; index < arguments.length; index++)
				{
					Object argument = arguments[index];
					if (argument instanceof String)
					{
						// String arguments are replaced in place, so the caller's array is
						// changed.
						arguments[index] = StringResources.getMessage(this, (String)argument);
					}
				}
			}
			showToast(id, arguments);
		}
		else
		{
			// The Key was not found
			throw new IllegalArgumentException("Invalid Translation Key: " + key);
		}
	}


	/**
	 * Method to get a translated string based on the unique key.
	 * @param name the Resource Code for the string
	 * @return the translated string to be displayed
	 */
	@Override
	public final String localize(String name)
	{
		return StringResources.getMessage(this, name);
	}
}
