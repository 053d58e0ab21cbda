/*
 * Shows one ViewPager page per theme, each with a thumbnail and a tab title, and tracks the theme
 * on the selected page in selectedTheme, which survives recreation through the saved state.
 * onBindDialogView takes the theme id list and the unlocked list from the ThemePreference, starts
 * from the saved or stored theme, and turns to its page. Each page change retitles the dialog by
 * whether that theme is unlocked. On a positive close, a locked theme opens the store listing
 * instead of being saved, and an unlocked one is offered to the preference's change listener and
 * stored if accepted.
 */
package app.preferences;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;

import app.theme.Theme;

import com.valralor.android.ValraLorApplication;
import com.valralor.android.R;
import com.valralor.android.preferences.ThemePreference;

import java.util.Arrays;

import androidx.viewpager.widget.ViewPager;

public class ThemePreferenceDialog extends PreferenceDialogFragmentCompat implements ViewPager.OnPageChangeListener
{
    /**
     * -1 means no choice yet; onBindDialogView then falls back to the preference's stored theme.
     */
    public int selectedTheme = -1;
    public int[] themeIds = null;
    public int[] unlockedThemeIds = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A restored value wins over the stored one, so recreating the dialog keeps the page the
        // user had turned to.
        if(savedInstanceState != null)
            selectedTheme = savedInstanceState.getInt("SAVED_CALC_THEME", -1);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("SAVED_CALC_THEME", selectedTheme);
    }

    @Override
    public final void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        ThemePreference dialogPreference = (ThemePreference)getPreference();
        themeIds = dialogPreference.primaryColors;
        unlockedThemeIds = dialogPreference.accentColors;
        selectedTheme = (selectedTheme == -1) ? dialogPreference.selectedTheme : selectedTheme;
        // The dialog's root view must itself be the ViewPager, with the tab strip inside it.
        ViewPager viewPager = (ViewPager)view;
        viewPager.setAdapter(new ThemePagerAdapter());
        viewPager.addOnPageChangeListener(this);
        PagerTabStrip tabStrip = viewPager.findViewById(R.id.pager_tab_strip);
        tabStrip.setDrawFullUnderline(true);
        tabStrip.setTabIndicatorColor(ContextCompat.getColor(ValraLorApplication.instance.getApplicationContext(), R.color.themeIndicatorColor));
        // Turns to the page whose id matches; with no match, the pager stays on its first page.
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
    public final void onDialogClosed(boolean positiveResult)
    {
        if(positiveResult)
        {
            DialogPreference p = getPreference();
            if(p instanceof ThemePreference)
            {
                ThemePreference themePreference = (ThemePreference)p;
                // A locked theme is never stored; the user is sent to the store listing instead.
                if(!isThemeUnlocked(selectedTheme))
                {
                    // Tries the store app first; if it is missing, the fallback opens the same
                    // link with any handler.
                    try
                    {
                        Intent viewIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"));
                        viewIntent.setPackage("com.android.vending");
                        startActivity(viewIntent);
                    }
                    catch(ActivityNotFoundException snfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator")));
                    }
                }
                else if(themePreference.callChangeListener(selectedTheme))
                {
                    themePreference.setSelectedTheme(selectedTheme);
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(int i, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageSelected(int i)
    {
        int t;
        // Pages follow themeIds order, so the page index maps to a theme id.
        selectedTheme = t = themeIds[i];
        Dialog dialog = getDialog();
        TextView messageView;
        if(dialog instanceof androidx.appcompat.app.AlertDialog)
        {
            // Retitling works only on an AppCompat AlertDialog that has a title view; otherwise
            // the title stays as it was.
            messageView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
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
    public final void onPageScrollStateChanged(int scrollState)
    {
    }

    public final boolean isThemeUnlocked(int theme)
    {
        // Equal lengths count as all unlocked, without comparing contents; otherwise the id is
        // searched for in unlockedThemeIds. With themeIds {0,1,2} and unlockedThemeIds {0,2},
        // theme 1 is locked.
        return (this.themeIds.length == this.unlockedThemeIds.length)
                || Arrays.stream(this.unlockedThemeIds).anyMatch(new ValueMatcher(theme));
    }

    /**
     * Page count and titles come from the outer dialog's themeIds, which onBindDialogView fills
     * before attaching the adapter.
     */
    public final class ThemePagerAdapter extends PagerAdapter
    {

        @Override
        public final int getCount()
        {
            return themeIds.length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater inflater = getLayoutInflater();
            // The view is inflated without attaching so it can be added explicitly. The page view
            // itself is the key object that isViewFromObject compares by identity.
            View view = inflater.inflate(R.layout.theme_preference_page, container, false);
            ((ImageView)view.findViewById(R.id.theme_image)).setImageResource(
                    Theme.fromIndex(themeIds[position]).getThumbnail());
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the page view that instantiateItem returned as its key.
            container.removeView((View)object);
        }

        @Override
        public final CharSequence getPageTitle(int position)
        {
            // Locked themes get a " (PLUS)" suffix on their tab.
            int theme = themeIds[position];
            Theme td = Theme.fromIndex(theme);
            if(isThemeUnlocked(theme))
                return td.getThemeName();
            else
                return td.getThemeName() + " (PLUS)";
        }
    }
}
