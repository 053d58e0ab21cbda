package com.valralor.android.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.D_2;
import androidx.fragment.app.A_2;

import app.preferences.SettingsFragment;
import app.ui.WindowInsetsListener;

import com.valralor.android.R;

import e.f;
import e.i_2;
import e.q_2;
import e.t_2;

public class PreferencesActivity extends f {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558485);

        View view = findViewById(R.id.container);

        // insets
        WindowInsetsListener listener = new WindowInsetsListener(view, null);
        // The insets listener is attached to the container view, not to the toolbar.
        D_2.d_2.u(view, listener);

        Toolbar toolbar = findViewById(R.id.preferences_toolbar);

        // use the toolbar as the action bar
        i_2 delegate = (i_2) A();
        Object host = delegate.q_3;
        // Only an Activity host gets the toolbar. Otherwise the current action bar is left
        // untouched.
        if (host instanceof Activity) {
            delegate.F();
            e.a_2 current = delegate.v;
            // A t_2 bar already present is rejected. Any other bar has h() called on it and is
            // then dropped.
            if (current instanceof t_2) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.w_3 = null;
            if (current != null) {
                current.h();
            }
            delegate.v = null;
            // With no toolbar, the action bar is cleared rather than replaced.
            if (toolbar != null) {
                q_2 toolbarActionBar = new q_2(toolbar, host != null ? ((Activity) host).getTitle() : delegate.x, delegate.t);
                delegate.v = toolbarActionBar;
                delegate.t.i_4 = toolbarActionBar.c;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                delegate.t.i_4 = null;
            }
            delegate.g();
        }

        e.a_2 actionBar = C();
        if (actionBar != null) {
            actionBar.m(true);
            actionBar.o();
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            A_2 fragmentManager = z.a.k;
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            SettingsFragment fragment = new SettingsFragment();
            transaction.f(2131362045, fragment, "PREFERENCES_FRAGMENT", 2);
            transaction.d(false);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the activity, and the super call still runs afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
