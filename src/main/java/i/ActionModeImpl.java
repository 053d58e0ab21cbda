package i;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.ref.WeakReference;

/**
 * Action mode displayed in an {@link ActionBarContextView}.
 */
public final class ActionModeImpl extends ActionMode implements MenuBuilder.Callback
{
    public Context context;

    public ActionBarContextView contextView;

    public MenuBuilder menu;

    public ActionMode.Callback callback;

    public boolean finished;

    public WeakReference<View> customView;

    @Override
    public final void setTitle(final int resId)
    {
        // Resource ids are resolved with the stored context and passed on through setTitle(CharSequence).
        setTitle(context.getString(resId));
    }

    @Override
    public final void setTitle(final CharSequence title)
    {
        contextView.setTitle(title);
    }

    @Override
    public final void setSubtitle(final int resId)
    {
        setSubtitle(context.getString(resId));
    }

    @Override
    public final void setSubtitle(final CharSequence subtitle)
    {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public final void invalidate()
    {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public final void finish()
    {
        // One-shot: onDestroyActionMode runs at most once however often finish() is called.
        if (finished)
            return;
        finished = true;
        callback.onDestroyActionMode(this);
    }

    @Override
    public final void setCustomView(final View v)
    {
        contextView.setCustomView(v);
        // Held weakly so the mode does not keep the view alive; getCustomView() returns null once it has been
        // collected.
        customView = (v != null) ? new WeakReference<>(v) : null;
    }

    @Override
    public final MenuBuilder getMenu()
    {
        return menu;
    }

    @Override
    public final MenuInflater getMenuInflater()
    {
        // A new inflater on every call, bound to the context view's context.
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public final CharSequence getTitle()
    {
        return contextView.getTitle();
    }

    @Override
    public final CharSequence getSubtitle()
    {
        return contextView.getSubtitle();
    }

    @Override
    public final boolean isTitleOptional()
    {
        return contextView.isTitleOptional();
    }

    @Override
    public final void setTitleOptionalHint(final boolean titleOptional)
    {
        // Stored by the superclass as well as passed to the view.
        super.setTitleOptionalHint(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final View getCustomView()
    {
        return (customView != null) ? customView.get() : null;
    }

    @Override
    public final boolean onMenuItemSelected(final MenuBuilder menu, final MenuItem item)
    {
        // Menu item clicks go straight to the callback together with this mode.
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public final void onMenuModeChange(final MenuBuilder menu)
    {
        // On a menu mode change the menu is refreshed through invalidate(), then the view shows its
        // overflow menu if it has an action menu.
        invalidate();
        contextView.showOverflowMenu();
    }
}
