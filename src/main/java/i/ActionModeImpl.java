package i;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import e.i_2;

import java.lang.ref.WeakReference;

/**
 * Action mode displayed in an {@link ActionBarContextView}.
 */
public final class ActionModeImpl extends a_2 implements androidx.appcompat.view.menu.f.a_2
{
    public Context context;

    public ActionBarContextView contextView;

    public androidx.appcompat.view.menu.f menu;

    public i_2.d_2 callback;

    public boolean finished;

    public WeakReference<View> customView;

    @Override
    public final void n(final int resId)
    {
        // Resource ids are resolved with the stored context and passed on through o().
        o(context.getString(resId));
    }

    @Override
    public final void o(final CharSequence title)
    {
        contextView.setTitle(title);
    }

    @Override
    public final void l(final int resId)
    {
        m(context.getString(resId));
    }

    @Override
    public final void m(final CharSequence subtitle)
    {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public final void i()
    {
        callback.b(this, menu);
    }

    @Override
    public final void c()
    {
        // One-shot: the callback's a() runs at most once however often c() is called.
        if (finished)
            return;
        finished = true;
        callback.a(this);
    }

    @Override
    public final void k(final View v)
    {
        contextView.setCustomView(v);
        // Held weakly so the mode does not keep the view alive; d() returns null once it has been
        // collected.
        customView = (v != null) ? new WeakReference<>(v) : null;
    }

    @Override
    public final androidx.appcompat.view.menu.f e()
    {
        return menu;
    }

    @Override
    public final MenuInflater f()
    {
        // A new inflater on every call, bound to the context view's context.
        return new f(contextView.getContext());
    }

    @Override
    public final CharSequence h()
    {
        return contextView.getTitle();
    }

    @Override
    public final CharSequence g()
    {
        return contextView.getSubtitle();
    }

    @Override
    public final boolean j()
    {
        return contextView.z;
    }

    @Override
    public final void p(final boolean titleOptional)
    {
        // Stored in the inherited field as well as passed to the view.
        i = titleOptional;
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final View d()
    {
        return (customView != null) ? customView.get() : null;
    }

    @Override
    public final boolean b(final androidx.appcompat.view.menu.f menu, final MenuItem item)
    {
        // Menu item clicks go straight to the callback together with this mode.
        return callback.a.b(this, item);
    }

    @Override
    public final void a(final androidx.appcompat.view.menu.f menu)
    {
        // On a menu mode change the menu is refreshed through i(), then the action menu's l() runs
        // if the view has one.
        i();
        androidx.appcompat.widget.a_2 actionMenu = contextView.k_3;
        if (actionMenu != null)
            actionMenu.l();
    }
}
