/*
 * Tracks the current menu dialog and action popup for the calculator activity. showDialog closes
 * whatever is open, builds the dialog for the given id, and registers this manager for dismiss and
 * cancel. The listener callbacks clear the references when windows close, and cancel also
 * refreshes the activity's displays. Once release drops the activity, showDialog does nothing.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.PopupWindow;

import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.interfaces.IMemoryRequest;

import control.Releasable;

import app.calculator.nav.CalculatorActivity;

import java.util.List;

public final class DialogManager implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener,
		PopupWindow.OnDismissListener, Releasable {
	public CalculatorActivity activity;
	public MenuDialog dialog;
	public ActionPopup popup;

	public void showDialog(final int id, Object data) {
		// Dialogs are built from the activity, so a released manager ignores all requests.
		if (activity == null) return;

		// close any open dialogs or popups

		if (popup != null) {
			popup.dismiss();
		}
		popup = null;

		if (dialog != null) {
			dialog.dismiss();
		}
		this.dialog = null;

		// create the main dialog window

		CalculatorActivity activity = this.activity;
		CalculatorManager calculator = CalculatorActivity.calculator;

		switch (id) {
		case 1:
			dialog = new StackDialog(this);
			break;

		case 2:
			dialog = new ConstantsDialog(this);
			break;

		case 3:
			dialog = new ConversionDialog(this, (ConversionState) data);
			break;

		case 4:
			dialog = new AboutDialog(this);
			break;

		// Id 5 opens only when stored values, a current entry or history exist. Otherwise a toast
		// is shown, and no dialog remains open because the old ones were already closed.
		case 5:
			final boolean available = calculator.hasStoredValues() || calculator.hasCurrentEntry()
					|| calculator.getHistoryIndex() > 0;

			if (!available) {
				activity.showToast(R.string.nothingtoclear);
				return;
			}
			dialog = new HistoryDialog(this);
			break;

		case 6:
			dialog = new StatisticsListDialog(this, (List) data);
			break;

		case 7:
			dialog = new StringListDialog(this);
			break;

		case 8:
			dialog = new MemoryMenuDialog(this, (IMemoryRequest) data);
			break;

		// An unknown id leaves nothing open, since the previous dialog and popup were already
		// closed.
		default:
			dialog = null;
			return;
		}
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		dialog.show();
	}


	@Override
	public void onDismiss(DialogInterface d) {
		// The dismissal of a replaced dialog can arrive after a new dialog has been assigned. The
		// identity check keeps that late callback from clearing the new dialog.
		if (d == dialog) {
			dialog = null;
		}
	}

	@Override
	public void onDismiss() {
		popup = null;
	}

	@Override
	public void onCancel(DialogInterface d) {
		CalculatorActivity activity = this.activity;
		if (activity != null) {
			activity.refreshDisplays();
		}
		onDismiss(d);
	}

	@Override
	public void release() {
		activity = null;
	}
}
