/*
 * Fragment base that stores its host activity, cast to CalculatorActivity, in a public field when
 * the fragment is attached.
 */
package app.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.calculator.nav.CalculatorActivity;

public class ListenerFragment extends Fragment {

    public CalculatorActivity listener = null;

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // Only the first attach assigns the field, so a later attach keeps the earlier activity.
        if (listener == null) {
            listener = (CalculatorActivity) activity;
        }
    }
}
