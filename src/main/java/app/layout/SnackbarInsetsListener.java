package app.layout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.D_2;
import androidx.core.view.Q_2;
import androidx.core.view.p_2;

import e.i_2;

import java.lang.reflect.Method;

import k.d0_2;

/**
 *  Applies window insets to the action mode view and the status bar guard view
 *  of the wrapped e.i_2.
 */
public final class SnackbarInsetsListener implements p_2 {

    public final Object snackbar;


    public SnackbarInsetsListener(Object snackbar) {
        this.snackbar = snackbar;
    }


    /**
     * Sets the action mode view's margins and the guard view from the insets. It then passes the
     * insets on, with the top set to 0 when the guard takes it.
     */
    @Override
    public Q_2 a(View view, Q_2 insets) {
        // The original top is kept so that a changed copy of the insets is made only when the top
        // really changes.
        final int insetTop = insets.d();

        i_2 snack = (i_2) snackbar;

        int newTop = insets.d();
        View actionModeView = snack.C;
        boolean showGuard;
        if (actionModeView != null && actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams modeParams = (ViewGroup.MarginLayoutParams) snack.C.getLayoutParams();
            boolean paramsChanged;
            if (snack.C.isShown()) {
                // Both Rects are created together on first use and reused afterwards, so a
                // non-null k0 means l0 is non-null too.
                if (snack.k0 == null) {
                    snack.k0 = new Rect();
                    snack.l0 = new Rect();
                }
                Rect systemInsets = snack.k0;
                Rect localInsets = snack.l0;
                // Rect order is left, top, right, bottom, taken from b(), d(), c() and a().
                systemInsets.set(insets.b(), insets.d(), insets.c(), insets.a());
                ViewGroup subDecor = snack.I;
                // From API 29 the d0_2.a_2 path is used. Below that, View.computeFitSystemWindows
                // is called by reflection.
                if (Build.VERSION.SDK_INT >= 29) {
                    d0_2.a_2.a(subDecor, systemInsets, localInsets);
                } else {
                    // View.computeFitSystemWindows is looked up once by reflection
                    if (!d0_2.a) {
                        // The flag is set before the lookup, so a failed lookup is never retried.
                        // b then stays null and the call is skipped.
                        d0_2.a = true;
                        try {
                            d0_2.b = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
                            if (!d0_2.b.isAccessible()) {
                                d0_2.b.setAccessible(true);
                            }
                        } catch (NoSuchMethodException ex) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                        }
                    }
                    Method computeFitSystemWindows = d0_2.b;
                    if (computeFitSystemWindows != null) {
                        try {
                            computeFitSystemWindows.invoke(subDecor, systemInsets, localInsets);
                        } catch (Exception ex) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", ex);
                        }
                    }
                }
                int top = systemInsets.top;
                int left = systemInsets.left;
                int right = systemInsets.right;
                Q_2 rootInsets = D_2.e_2.a(snack.I);
                int rootLeft = rootInsets == null ? 0 : rootInsets.b();
                int rootRight = rootInsets == null ? 0 : rootInsets.c();
                // Margins are written only when they differ, so setLayoutParams runs only on a
                // real change.
                if (modeParams.topMargin == top && modeParams.leftMargin == left
                        && modeParams.rightMargin == right) {
                    paramsChanged = false;
                } else {
                    modeParams.topMargin = top;
                    modeParams.leftMargin = left;
                    modeParams.rightMargin = right;
                    paramsChanged = true;
                }
                Context context = snack.r;
                // The guard is created lazily, the first time the top is positive. It starts GONE,
                // is as tall as the top margin, and spans the root's side insets (0 when the root
                // has none).
                if (top > 0 && snack.K == null) {
                    snack.K = new View(context);
                    snack.K.setVisibility(View.GONE);
                    FrameLayout.LayoutParams guardLayout = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, modeParams.topMargin, Gravity.TOP | Gravity.LEFT);
                    guardLayout.leftMargin = rootLeft;
                    guardLayout.rightMargin = rootRight;
                    snack.I.addView(snack.K, -1, guardLayout);
                } else {
                    View guard = snack.K;
                    if (guard != null) {
                        ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) guard.getLayoutParams();
                        int height = guardParams.height;
                        int topMargin = modeParams.topMargin;
                        // Params are reset only when the height or side margins differ, which
                        // avoids a relayout on every pass.
                        if (height != topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                            guardParams.height = topMargin;
                            guardParams.leftMargin = rootLeft;
                            guardParams.rightMargin = rootRight;
                            snack.K.setLayoutParams(guardParams);
                        }
                    }
                }
                showGuard = snack.K != null;
                // The colour is picked only while the guard is not yet visible, from the window's
                // light-status-bar flag.
                if (showGuard && snack.K.getVisibility() != View.VISIBLE) {
                    View guard = snack.K;
                    guard.setBackgroundColor((guard.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0
                            ? r.b_2.a(context, 2131099654) : r.b_2.a(context, 2131099653));
                }
                // When P is false and a guard exists, the top passed on becomes 0.
                if (!snack.P && showGuard) {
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
                snack.C.setLayoutParams(modeParams);
            }
        } else {
            showGuard = false;
        }
        View guard = snack.K;
        // Guard visibility is synced on every pass. This includes hiding it when the action mode
        // view is missing.
        if (guard != null) {
            guard.setVisibility(showGuard ? View.VISIBLE : View.GONE);
        }

        // Without a top change, the same insets object is passed on.
        Q_2 result = insetTop != newTop ? insets.f(insets.b(), newTop, insets.c(), insets.a()) : insets;

        return D_2.f(view, result);
    }

}
