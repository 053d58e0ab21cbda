/*
 * Base for the calculator's dialogs. It applies the shared dialog style, records the calculator
 * activity as owner, and lets a touch outside the window cancel the dialog, which fires cancel
 * listeners as well as dismiss listeners.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.valralor.android.R;

import app.calculator.nav.CalculatorActivity;

public abstract class BaseDialog extends Dialog {
	public final CalculatorActivity activity;

	public BaseDialog(CalculatorActivity activity) {
		super(activity, R.style.dialog);
		this.activity = activity;
		
		setOwnerActivity(activity);
	}
	
	public void cancelDialog() {
		cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(true);
	}
}
