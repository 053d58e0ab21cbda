package app.preferences;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.viewpager.widget.PagerTabStrip;

import app.theme.Theme;

import com.valralor.android.ValraLorApplication;
import com.valralor.android.R;
import com.valralor.android.preferences.ThemePreference;

import java.util.ArrayList;
import java.util.Arrays;

import Z.c_2;

/**
 * A pager with one page per theme id. Confirming a locked theme opens a store listing instead of
 * saving it.
 */
public class ThemePreferenceDialog extends androidx.preference.a_2 implements c_2.i_2
{
    /**
     * -1 means nothing is chosen yet, so -1 can never be a theme id. The choice is saved so a
     * swiped page survives recreation.
     */
    public int selectedTheme = -1;
    public int[] themeIds = null;
    public int[] unlockedThemeIds = null;

    @Override
    public final void L(Bundle savedInstanceState)
    {
        super.L(savedInstanceState);
        if(savedInstanceState != null)
            selectedTheme = savedInstanceState.getInt("SAVED_CALC_THEME", -1);
    }

    @Override
    public final void R(Bundle outState)
    {
        super.R(outState);
        outState.putInt("SAVED_CALC_THEME", selectedTheme);
    }

    @Override
    public final void h0(View view)
    {
        super.h0(view);
        ThemePreference dialogPreference = (ThemePreference)g0();
        themeIds = dialogPreference.primaryColors;
        unlockedThemeIds = dialogPreference.accentColors;
        // A restored choice takes priority over the stored theme. Only -1 falls back to the
        // preference.
        selectedTheme = (selectedTheme == -1) ? dialogPreference.selectedTheme : selectedTheme;
        c_2 viewPager = (c_2)view;
        viewPager.setAdapter(new ThemePagerAdapter());
        if(viewPager.W == null)
            viewPager.W = new ArrayList<>();
        viewPager.W.add(this);
        PagerTabStrip tabStrip = viewPager.findViewById(R.id.pager_tab_strip);
        tabStrip.setDrawFullUnderline(true);
        tabStrip.setTabIndicatorColor(r.b_2.a(ValraLorApplication.instance.getApplicationContext(), R.color.themeIndicatorColor));
        // If the selected theme is not in themeIds, the pager keeps its initial page.
        for(int i=0; i < themeIds.length; i++)
        {
            if(themeIds[i] == selectedTheme)
            {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public final void i0(boolean positiveResult)
    {
        if(positiveResult)
        {
            DialogPreference p = g0();
            if(p instanceof ThemePreference)
            {
                ThemePreference themePreference = (ThemePreference)p;
                // A locked theme is never saved, whatever page was showing.
                if(!isThemeUnlocked(selectedTheme))
                {
                    try
                    {
                        Intent viewIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"));
                        // The store app is tried first. If it is missing, the same link is opened
                        // with any app that can view it.
                        viewIntent.setPackage("com.android.vending");
                        d0(viewIntent);
                    }
                    catch(ActivityNotFoundException snfe)
                    {
                        d0(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator")));
                    }
                }
                else if(themePreference.a(selectedTheme))
                {
                    themePreference.u(selectedTheme);
                    themePreference.selectedTheme = selectedTheme;
                    themePreference.i();
                }
            }
        }
    }

    @Override
    public final void b(int i, float positionOffset)
    {
    }

    @Override
    public final void e(int i)
    {
        int t;
        // Every page change updates selectedTheme, even for locked themes. The positive button
        // decides what happens to it.
        selectedTheme = t = themeIds[i];
        Dialog dialog = k0;
        TextView messageView;
        if(dialog instanceof androidx.appcompat.app.d_2)
        {
            messageView = ((androidx.appcompat.app.d_2)dialog).m.i;
            if(messageView != null)
            {
                if(isThemeUnlocked(t))
                    messageView.setText(R.string.hint_theme_preference);
                else
                    messageView.setText(R.string.summary_theme_preference);
            }
        }
    }

    @Override
    public final void q(int scrollState)
    {
    }

    public final boolean isThemeUnlocked(int theme)
    {
        // Equal array lengths count as everything unlocked without looking at the contents. For
        // example, 8 ids and 8 unlocked ids unlocks all 8. Otherwise the id must appear in
        // unlockedThemeIds.
        return (this.themeIds.length == this.unlockedThemeIds.length)
                || Arrays.stream(this.unlockedThemeIds).anyMatch(new ValueMatcher(theme));
    }

    public final class ThemePagerAdapter extends Z.a_2
    {

        @Override
        public final int b()
        {
            return themeIds.length;
        }

        @Override
        public final boolean e(View view, Object object)
        {
            return view == object;
        }

        @Override
        public final Object d(c_2 container, int position)
        {
            // The inflater is created on the first page and reused for later pages.
            LayoutInflater inflater = Q_3;
            if(inflater == null)
            {
                inflater = P(null);
                Q_3 = inflater;
            }
            // The view is inflated without attaching so it can be added explicitly. The page view
            // itself is the key object that e compares by identity.
            View view = inflater.inflate(R.layout.theme_preference_page, container, false);
            ((ImageView)view.findViewById(R.id.theme_image)).setImageResource(
                    Theme.fromIndex(themeIds[position]).getThumbnail());
            container.addView(view);
            return view;
        }

        @Override
        public final void a(c_2 container, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public final CharSequence c(int position)
        {
            // Locked themes get " (PLUS)" appended to their tab title.
            int theme = themeIds[position];
            Theme td = Theme.fromIndex(theme);
            if(isThemeUnlocked(theme))
                return td.getThemeName();
            else
                return td.getThemeName() + " (PLUS)";
        }
    }
}
