package fragments;

import android.content.res.Configuration;

import androidx.fragment.app.u_2;
import util.ValueCallback;

public interface FragmentHost {

    /**
     * Takes a listener for Configuration values rather than a Configuration itself.
     */
    void onConfigurationChanged(ValueCallback<Configuration> listener);

    void onAttachFragment(u_2 fragment);
}
