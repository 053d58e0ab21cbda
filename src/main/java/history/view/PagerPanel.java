package history.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.calculator.nav.CalculatorActivity;
import app.menu.HistoryPanel;

/**
 * The display's pager: the history page, and in RPN input the stack page beside it.
 */
public final class PagerPanel extends DisplayItem {

    public int pageIndex = 0;
    public boolean firstSelection = true;
    public FragmentManager fragmentManager = null;
    public Integer startPage = null;
    public ViewPager2 pager = null;
    /** The pager's scroll state; input waits while a page is dragged. */
    public int scrollState = ViewPager2.SCROLL_STATE_IDLE;
    /** 0 for algebraic input, 1 for RPN, which adds the stack page. */
    public Integer inputMode = CalculatorActivity.calculator.isRpnInput() ? 1 : 0;

    public PagerPanel(CalcPanel panel) {
        super(panel);
    }

    public void setMode(Integer inputMode) {
        if (!inputMode.equals(this.inputMode)) {
            this.inputMode = inputMode;
            updatePages();
            showPage(inputMode);
        }
    }

    /** Tells the pager that the number of pages may have changed. */
    public void updatePages() {
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    public boolean hasPages() {
        return pager != null && pager.getAdapter() != null && pager.getAdapter().getItemCount() > 0;
    }

    public void showPage(int page) {
        if (hasPages() && page < pager.getAdapter().getItemCount()) {
            pager.setCurrentItem(page, false);
        }
    }

    /** Shows the page saved when the screen was left, if it still exists. */
    public void restorePage(int page) {
        showPage(page);
    }

    /** The page fragment at a position; FragmentStateAdapter tags them "f" and the item id. */
    public Fragment getPage(int position) {
        return fragmentManager == null ? null : fragmentManager.findFragmentByTag("f" + position);
    }

    @Override
    public void refresh() {
        if (!isActive() || pager == null) {
            return;
        }
        for (int position = 0; position < pager.getAdapter().getItemCount(); position++) {
            Fragment page = getPage(position);
            if (page instanceof HistoryPanel) {
                ((HistoryPanel) page).refresh();
            }
        }
    }

    @Override
    public void release() {
        panel = null;
        activity = null;
        pager = null;
        fragmentManager = null;
    }

    /** Remembers the page shown and lets the page know. */
    public static final class PageCallback extends ViewPager2.OnPageChangeCallback {
        public final PagerPanel owner;

        public PageCallback(PagerPanel owner) {
            this.owner = owner;
        }

        @Override
        public void onPageSelected(int position) {
            if (owner.firstSelection) {
                owner.firstSelection = false;
                return;
            }
            Fragment page = owner.getPage(position);
            if (page instanceof HistoryPanel) {
                ((HistoryPanel) page).activate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            owner.scrollState = state;
        }
    }

    /** Page 0 is the history; page 1, in RPN input only, is the stack. */
    public static final class PageAdapter extends FragmentStateAdapter {

        public PageAdapter(FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return position == 0 ? new HistoryFragment() : new StackFragment();
        }

        @Override
        public int getItemCount() {
            return CalculatorActivity.calculator.isRpnInput() ? 2 : 1;
        }
    }
}
