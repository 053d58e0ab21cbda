/*
 * Window-insets listener that keeps an action mode view below the system bars and maintains a
 * status-bar guard view behind it. It reads the state object passed at construction as a
 * DecorState. While that view is shown, it copies the top, left and right system insets into the
 * view's margins, creates or resizes the guard to match the top margin, and shows the guard only
 * in that case. When the action mode does not overlay content and a guard exists, the top inset is
 * replaced with 0 before the default handling runs.
 */
package app.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ViewUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;


/**
 *  Applies window insets to the action mode view and the status bar guard view
 *  of the wrapped DecorState.
 */
public final class SnackbarInsetsListener implements OnApplyWindowInsetsListener {

    /**
     * Must be a DecorState: onApplyWindowInsets casts it, and any other type throws
     * ClassCastException.
     */
    public final Object snackbar;


    public SnackbarInsetsListener(Object snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * The window decor views and flags this listener updates.
     */
    public static final class DecorState {
        /** The action mode view. */
        public View actionModeView;
        /** Reused rects for the system and local insets. */
        public Rect tempRect1;
        public Rect tempRect2;
        /** The sub-decor that holds the action mode view and the guard. */
        public ViewGroup subDecor;
        /** The context for the guard view and its colours. */
        public Context context;
        /** The status bar guard view, created on first need. */
        public View statusGuard;
        /** Whether the action mode overlays the content. */
        public boolean overlayActionMode;
    }


    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Original top inset, kept so the end of the method can tell whether a replaced insets
        // object is needed.
        final int insetTop = insets.getSystemWindowInsetTop();

        DecorState snack = (DecorState) snackbar;

        // Top inset to pass on; stays equal to insetTop unless the guard case below sets it to 0.
        int newTop = insets.getSystemWindowInsetTop();
        View actionModeView = snack.actionModeView;
        boolean showGuard;
        // Without an action mode view that has margin params, no margins change and any existing
        // guard is hidden.
        if (actionModeView != null && actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams modeParams = (ViewGroup.MarginLayoutParams) snack.actionModeView.getLayoutParams();
            boolean paramsChanged;
            if (snack.actionModeView.isShown()) {
                // Both Rects are created together on first use and reused afterwards, so a
                // non-null tempRect1 means tempRect2 is non-null too.
                if (snack.tempRect1 == null) {
                    snack.tempRect1 = new Rect();
                    snack.tempRect2 = new Rect();
                }
                Rect systemInsets = snack.tempRect1;
                Rect localInsets = snack.tempRect2;
                // Rect order is left, top, right, bottom, taken from the system window insets.
                systemInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                ViewGroup subDecor = snack.subDecor;
                // The sub-decor resolves which insets it fits; the values left in systemInsets
                // then supply the margins below.
                ViewUtils.computeFitSystemWindows(subDecor, systemInsets, localInsets);
                int top = systemInsets.top;
                int left = systemInsets.left;
                int right = systemInsets.right;
                WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(snack.subDecor);
                // Root insets give the guard's side margins; both are 0 when no root insets are
                // available.
                int rootLeft = rootInsets == null ? 0 : rootInsets.getSystemWindowInsetLeft();
                int rootRight = rootInsets == null ? 0 : rootInsets.getSystemWindowInsetRight();
                // Margins are written, and later re-applied, only when one of them differs, so
                // repeated identical insets do not trigger another layout request.
                if (modeParams.topMargin == top && modeParams.leftMargin == left
                        && modeParams.rightMargin == right) {
                    paramsChanged = false;
                } else {
                    modeParams.topMargin = top;
                    modeParams.leftMargin = left;
                    modeParams.rightMargin = right;
                    paramsChanged = true;
                }
                Context context = snack.context;
                // The guard is created on the first positive top inset. It starts hidden, is sized
                // to the new top margin, and is added as the last child of the sub-decor.
                if (top > 0 && snack.statusGuard == null) {
                    snack.statusGuard = new View(context);
                    snack.statusGuard.setVisibility(View.GONE);
                    FrameLayout.LayoutParams guardLayout = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, modeParams.topMargin, Gravity.TOP | Gravity.LEFT);
                    guardLayout.leftMargin = rootLeft;
                    guardLayout.rightMargin = rootRight;
                    snack.subDecor.addView(snack.statusGuard, -1, guardLayout);
                } else {
                    // Otherwise an existing guard is resized to the current top margin and root
                    // side insets, again only when a value changed; e.g. a top inset going from 63
                    // to 0 shrinks it to height 0.
                    View guard = snack.statusGuard;
                    if (guard != null) {
                        ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) guard.getLayoutParams();
                        int height = guardParams.height;
                        int topMargin = modeParams.topMargin;
                        if (height != topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                            guardParams.height = topMargin;
                            guardParams.leftMargin = rootLeft;
                            guardParams.rightMargin = rootRight;
                            snack.statusGuard.setLayoutParams(guardParams);
                        }
                    }
                }
                // The guard counts as shown whenever it exists while the action mode view is
                // visible, even at height 0.
                showGuard = snack.statusGuard != null;
                // The colour is set only when the guard is about to become visible: one colour
                // resource when the light status bar flag is set, another otherwise.
                if (showGuard && snack.statusGuard.getVisibility() != View.VISIBLE) {
                    View guard = snack.statusGuard;
                    guard.setBackgroundColor((guard.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0
                            ? ContextCompat.getColor(context, 2131099654) : ContextCompat.getColor(context, 2131099653));
                }
                // When overlayActionMode is false and a guard exists, the top passed on becomes 0.
                if (!snack.overlayActionMode && showGuard) {
                    newTop = 0;
                }
            } else if (modeParams.topMargin != 0) {
                modeParams.topMargin = 0;
                showGuard = false;
                paramsChanged = true;
            } else {
                showGuard = false;
                paramsChanged = false;
            }
            if (paramsChanged) {
                snack.actionModeView.setLayoutParams(modeParams);
            }
        } else {
            showGuard = false;
        }
        // Visibility is applied here for every branch, so the guard is visible only alongside a
        // visible action mode view.
        View guard = snack.statusGuard;
        if (guard != null) {
            guard.setVisibility(showGuard ? View.VISIBLE : View.GONE);
        }

        // A new insets object is built only when the top changed; e.g. a top inset of 63 with a
        // guard and no overlay passes on 0, while left, right and bottom are kept.
        WindowInsetsCompat result = insetTop != newTop ? insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), newTop, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()) : insets;

        // The adjusted insets then go through the view's default handling, and its result is
        // returned.
        return ViewCompat.onApplyWindowInsets(view, result);
    }

}
