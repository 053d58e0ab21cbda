/*
 * Static layout helpers: a shared full-size params object with all margins zero, and a recursive
 * check for running layout transitions.
 */
package app.layout;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutUtils {

    public static final ViewGroup.MarginLayoutParams ZERO_MARGIN_PARAMS = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // note - everything will be zero
    static {
        ZERO_MARGIN_PARAMS.setMargins(0, 0, 0, 0);
    }

    /**
     * Walks the view tree depth-first and returns true as soon as any ViewGroup, including v
     * itself, has a LayoutTransition that is changing layout; plain views and empty groups give
     * false.
     */
    public static boolean hasAnimatingChildren(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            LayoutTransition lt = vg.getLayoutTransition();

            if (lt != null && lt.isChangingLayout()) {
                return true;
            }
            for (int i = 0, l = vg.getChildCount(); i < l; i++) {
                if (hasAnimatingChildren(vg.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

}
