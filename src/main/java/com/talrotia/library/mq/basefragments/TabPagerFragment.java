/*
 * Hosts a ViewPager of child fragments under a tab strip, and tracks the current page's fragment
 * in childFM. Data refreshes are forwarded to that child and to indexbar. Page changes go through
 * selectPage. A pending menu index in AppHelper overrides the page the pager reports, and
 * reloadPages consumes it. initViews has to run before reloadPages, because reloadPages uses the
 * viewPager, pagerAdapter and tabStrip that initViews finds or builds. The tab and toolbar view
 * fields are static, so they are shared across all instances.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import app.resources.DrawableRes;
import app.resources.StockSearchPopup;
import app.resources.ViewIds;

import app.quote7.DataItem;
import app.gesture.GestureUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class TabPagerFragment extends BaseFragment {

    /**
     * Static, so every instance of any subclass shares these views and the last one assigned wins.
     */
    public static TransTextView tabLabelOne;
    public static TransTextView tabLabelTwo;
    public static LinearLayout tabLayoutOne;
    public static LinearLayout tabLayoutTwo;
    public static LinearLayout tabLayoutThree;
    public static TransTextView tabLabelThree;
    public static ImageView searchIcon;
    public static CustomSpinner sortIcon;
    protected String[] tabTitles = new String[]{};
    protected final int[] tabTitleIds = new int[]{DrawableRes.tabOne, DrawableRes.tabTwo};
    public List<Fragment> pageFragments = new ArrayList<Fragment>();
    public ViewPager viewPager;
    protected int currentPage;
    protected CustomSpinner filterSpinner;
    protected TabPagerStrip tabStrip;
    protected MyFragmentPageAdapter pagerAdapter;
    protected boolean[] tabEnabled;
    /**
     * The search button opens the popup bar, and the refresh button refreshes. The sort button
     * opens the sort popup of the current child only when the child is one of the three sortable
     * header types and its popup exists; initViews attaches this listener to the search and
     * refresh buttons only.
     */
    protected View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v.getId() == ViewIds.searchButton) {
                showPopupBar(true);
            } else if (v.getId() == ViewIds.refreshButton) {
                refresh();
            } else if (v.getId() == ViewIds.sortButton) {
                if (childFM != null) {
                    if (childFM instanceof SortHeaderFragment) {
                        if (((SortHeaderFragment) childFM).sortPopup != null) ((SortHeaderFragment) childFM).sortPopup.show();
                    } else if (childFM instanceof SortableTitleFragment) {
                        if (((SortableTitleFragment) childFM).sortPopup != null) ((SortableTitleFragment) childFM).sortPopup.show();
                    } else if (childFM instanceof MultiSortHeaderFragment) {
                        if (((MultiSortHeaderFragment) childFM).sortPopup != null)
                            ((MultiSortHeaderFragment) childFM).sortPopup.show();
                    }
                }
            }
        }
    };
    /**
     * Together with lastScrollTime, this guards the first page-selected event fired within 50 ms
     * after initViews.
     */
    private boolean skipPageSelect = true;
    private long lastScrollTime;
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // listScrolling stays true while the user drags or the pager settles, and GestureUtil
            // is told once the pager is idle again.
            if (arg0 == 0) { // idle
                AppHelper.listScrolling = false;
                GestureUtil.onScrollFinished();
            } else if (arg0 == 1) { // dragging
                AppHelper.listScrolling = true;
            } else if (arg0 == 2) { // settling
                AppHelper.listScrolling = true;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Example: initViews runs at time t, and the pager reports page 0 at t+20 while
            // currentPage is 2; the page becomes 2 and the guard is cleared, so this correction
            // happens at most once.
            if (skipPageSelect && (System.currentTimeMillis() - lastScrollTime) < 50) // ignore a page change fired right after the views were set up
                if (arg0 != currentPage) {
                    skipPageSelect = false;
                    arg0 = currentPage;
                }

            // The pending index is not cleared here, so it keeps overriding every selection until
            // reloadPages consumes it.
            if (AppHelper.pendingMenuIndex != -1) {
                selectPage(AppHelper.pendingMenuIndex);
            } else
                selectPage(arg0);
        }

    };

    @Override
    public void setRefreshEnabled(boolean enable) {
        super.setRefreshEnabled(enable);
        // The static sort spinner follows the refresh enabled state, when it exists.
        if (sortIcon != null) sortIcon.setEnabled(enable);
    }

    public void selectPage(int newPage) {
        // An index past the last page is ignored; every page fragment must be a
        // RefreshContentFragment for the cast to succeed.
        if (newPage >= pageFragments.size())
            return;
        currentPage = newPage;
        childFM = (RefreshContentFragment) pageFragments.get(currentPage);
        tabStrip.setCurrentItem(currentPage);

    }

    protected abstract void addFragments(int page);

    /**
     * Rebuilds the page list through addFragments and reattaches the adapter; if the chosen index
     * is out of range, childFM and the tab strip keep their old state.
     */
    protected void reloadPages(int page) {
        pageFragments.clear();
        addFragments(page);
        viewPager.setAdapter(pagerAdapter);
        currentPage = 0;
        // a pending page index takes precedence over the first page and is consumed here
        if (AppHelper.pendingMenuIndex != -1) {
            currentPage = AppHelper.pendingMenuIndex;
            AppHelper.pendingMenuIndex = -1;
        }
        if (currentPage < pageFragments.size()) {
            childFM = (RefreshContentFragment) pageFragments.get(currentPage);
            tabStrip.setTitles(viewPager, tabTitles, tabEnabled);
            // The strip is hidden when there are no titles and shown otherwise.
            if (tabTitles == null)
                tabStrip.setVisibility(View.GONE);
            else
                tabStrip.setVisibility(View.VISIBLE);
            tabStrip.setCurrentItem(currentPage);
        }
    }

    @Override
    public void _refresh(List<DataItem> list) {
        // An empty list is ignored; otherwise the same list reaches the current child first, then
        // the index bar.
        if (list.size() == 0)
            return;
        if (childFM != null) {
            childFM._refresh(list);
        }
        if (indexbar != null) {
            indexbar._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message msg) {}

    /**
     * The fragment's view must already be inflated, since every widget is looked up through it.
     */
    protected void initViews() {
        filterSpinner = (CustomSpinner) view.findViewById(ViewIds.filterSpinner);
        refresh = (ImageView) view.findViewById(ViewIds.refreshButton);
        search = (ImageView) view.findViewById(ViewIds.searchButton);
        AppHelper.resizeView(search, 28, 28);
        AppHelper.resizeView(refresh, 28, 28);
        search.setOnClickListener(toolbarClickListener);
        refresh.setOnClickListener(toolbarClickListener);
        tabStrip = (TabPagerStrip) view.findViewById(ViewIds.tabStrip);
        viewPager = (ViewPager) view.findViewById(ViewIds.viewPagerView);
        pagerAdapter = new MyFragmentPageAdapter(TabPagerFragment.this, getChildFragmentManager(), pageFragments);
        if (viewPager != null) viewPager.addOnPageChangeListener(pageChangeListener);
        // Re-arming the guard here starts the 50 ms window for the first page event after setup.
        skipPageSelect = true;
        lastScrollTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen switches off voice search in the shared search popup state.
        StockSearchPopup.voiceSearchEnabled = false;
    }

}
