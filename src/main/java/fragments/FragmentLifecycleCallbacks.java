package fragments;

import androidx.fragment.app.u_2;

/**
 * Paired callbacks for a fragment being attached and detached.
 */
public interface FragmentLifecycleCallbacks {

    void onFragmentAttached(u_2 fragment);

    void onFragmentDetached(u_2 fragment);
}
