/*
 * Declares two host callbacks: registering a configuration-change listener and receiving an
 * attached fragment.
 */
package fragments;

import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

public interface FragmentHost {

    void onConfigurationChanged(Consumer<Configuration> listener);

    void onAttachFragment(Fragment fragment);
}
