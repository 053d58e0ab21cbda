/*
 * Plain holder for five text views, each null until other code assigns it; the class has no
 * behaviour of its own.
 */
package app.ui;

import android.widget.EditText;
import android.widget.TextView;

public final class CalculatorViews {

    public TextView expressionView = null;
    public TextView resultView = null;
    public TextView historyView = null;
    public TextView statusView = null;
    public EditText inputView = null;

    public CalculatorViews() {
    }
}
