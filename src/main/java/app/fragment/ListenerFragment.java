package app.fragment;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.k_2;

import app.calculator.nav.CalculatorActivity;

public class ListenerFragment extends k_2 {

    public CalculatorActivity listener = null;

    @Override
    public final void K(FragmentActivity activity) {
        super.K(activity);
        // Only an unset listener is filled in; a host that is not a CalculatorActivity makes the
        // cast throw.
        if (listener == null) {
            listener = (CalculatorActivity) activity;
        }
    }
}
