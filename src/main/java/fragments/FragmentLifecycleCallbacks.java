/*
 * Declares callbacks that receive a fragment when it is attached or detached.
 */
package fragments;

import androidx.fragment.app.Fragment;

public interface FragmentLifecycleCallbacks {

    void onFragmentAttached(Fragment fragment);

    void onFragmentDetached(Fragment fragment);
}
