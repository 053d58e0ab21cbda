/*
 * Hosts the settings screen. It inflates the preferences layout, hands window insets for the
 * container to an InsetsApplier, and installs the toolbar as the action bar with an up arrow. On
 * first creation it adds the settings fragment. Pressing the up arrow finishes the activity.
 */
package com.valralor.android.preferences;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.preferences.SettingsFragment;
import app.ui.InsetsApplier;

import com.valralor.android.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class PreferencesActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_activity);

        View view = findViewById(R.id.container);

        // insets
        InsetsApplier listener = new InsetsApplier(view, null);
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);

        Toolbar toolbar = findViewById(R.id.preferences_toolbar);

        // use the toolbar as the action bar
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SettingsFragment fragment = new SettingsFragment();
            // replace removes any fragment already in the frame before adding this one under its
            // tag.
            transaction.replace(R.id.settings_frame, fragment, "PREFERENCES_FRAGMENT");
            transaction.commit();
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item, including home, is also passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

}
