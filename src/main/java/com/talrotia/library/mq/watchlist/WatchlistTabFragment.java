/*
 * Runs a two-page watchlist pager whose pages are chosen by integer selections: the first page
 * from choices returned by WatchlistManager.getWatchlistTypes, the second from favourite entries.
 * onCreateView calls bindViews, which wires both flow layouts, resolves the starting selections
 * and calls initTabs to build the page list, adapter and tab listeners. Tag clicks,
 * favourite-change events and trade-status messages in _refreshUI each replace the page at index 0
 * or 1, call updateTabState and notify the adapter. The active tab, the selections and a cycling
 * watchlist mode are mirrored into static fields of WatchlistManager. child tracks the page at
 * currentTab and receives the data forwarded by _refresh.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.core3.UsCoreHelper;
import app.ui2.ItemListAdapter;
import app.ui2.NamePair;
import app.quote7.DataItem;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two-tab watchlist container. Each tab has a flow layout of choices and
 * a child fragment picked by the current choice of that tab.
 */
public class WatchlistTabFragment extends RefreshContentFragment {

    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Once initTabs has run, this holds two pages: index 0 for the first tab and index 1 for the
     * second. Replacements remove and re-add at the same index so that order is kept.
     */
    public List<Fragment> fragments;
    private MyFragmentPageAdapter pagerAdapter;

    /** enabled flags passed to the tab strip */
    protected boolean[] tabEnabled;

    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private WatchlistFlowLayout firstFlowLayout;
    private WatchlistFlowLayout secondFlowLayout;

    /**
     * Each item's code is an integer string parsed with Integer.parseInt. A code that is not
     * numeric throws NumberFormatException in the tag listeners and the index lookups.
     */
    private ArrayList<NamePair> firstItems;
    private ArrayList<NamePair> secondItems;
    private ItemListAdapter firstAdapter;
    private ItemListAdapter secondAdapter;

    /** selected values mirroring WatchlistManager state */
    public int secondSelected = -1;
    /**
     * Stays -1 until bindViews sets it. Values 0 and 1 pick specific pages and any other value
     * takes the last branch.
     */
    public int firstSelected = -1;
    /**
     * Index of the visible page, kept equal to WatchlistManager.layoutMode whenever the tab
     * changes.
     */
    public int currentTab = 0;

    /** last observed trade status for change detection */
    private String lastStateKey = "";

    /**
     * When the active child is the sort fragment, its currentColumn is reset to -1. The method
     * then returns null, so it never supplies a result map.
     */
    @Override
    public Map<String, Object> getResultMap() {
        if (child instanceof WatchlistSortFragment) {
            ((WatchlistSortFragment) child).currentColumn = -1;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.watchlist_tab_container, null);
        // initTabs reads layoutMode again and clamps it. This early value only matters to code
        // that runs before then.
        currentTab = WatchlistManager.layoutMode;
        bindViews(view);

        // listen for favourite change
        LiveDataRegistry.getInstance()
                .with("watchlist_favourite_change", Boolean.class)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean changed) {
                        // The favourite list is rebuilt first because findSecondSelectedIndex can
                        // reset secondSelected to the first entry's code when the old selection is
                        // gone, and the new page must match that value.
                        refreshSecondList();
                        // remove(1) followed by add appends the new page, so it lands back at
                        // index 1.
                        fragments.remove(1);
                        if (secondSelected == 0) {
                            fragments.add(new HkWatchlistFragment());
                        } else if (secondSelected == 1) {
                            fragments.add(new PortfolioWatchlistFragment2());
                        } else {
                            fragments.add(new USWatchlistFragment());
                        }
                        updateTabState(false);
                        // Re-read so child never points to the removed page while tab 1 is active.
                        child = (RefreshContentFragment) fragments.get(currentTab);
                        pagerAdapter.notifyDataSetChanged();
                        child.setUserVisibleHint(true);
                    }
                });
        return view;
    }

    /** look up views, wire the flow layouts and set the initial selections */
    private void bindViews(View v) {
        tabStrip = (TabPagerStrip) v.findViewById(ViewIds.tab_strip);
        viewPager = (ViewPager) v.findViewById(ViewIds.view_pager);
        firstPanel = (LinearLayout) v.findViewById(ViewIds.first_panel);
        secondPanel = (LinearLayout) v.findViewById(ViewIds.second_panel);
        firstFlowLayout = (WatchlistFlowLayout) v.findViewById(ViewIds.first_flow_layout);
        secondFlowLayout = (WatchlistFlowLayout) v.findViewById(ViewIds.second_flow_layout);

        firstFlowLayout.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int position, int tagPosition) {
                // -1 is rejected before firstItems.get, which would throw on a negative index.
                if (position == -1) return;
                // Tapping the code that is already selected does nothing, so the page is not
                // rebuilt.
                if (firstSelected == Integer.parseInt(firstItems.get(position).getCode())) return;
                int selected = Integer.parseInt(firstItems.get(position).getCode());
                firstSelected = selected;
                WatchlistManager.sortDirection = selected;
                // Clearing the flag stops later trade-status handling from forcing firstSelected
                // back to 2 or 0.
                UsCoreHelper.streamingEnabled = false;
                fragments.remove(0);
                // Mode 2 is not allowed together with selection 2 and drops to 1. This runs
                // whichever tab is active, while updateTabState checks only the active tab.
                if (firstSelected == 2 && WatchlistManager.watchlistMode == 2) {
                    WatchlistManager.watchlistMode = 1;
                }
                updateTabState(false);
                // Inserting at index 0 after removing index 0 keeps the second page at index 1.
                if (selected == 0) {
                    fragments.add(0, new HKRecentSearchFragment());
                } else if (selected == 1) {
                    fragments.add(0, new ARecentSearchFragment());
                } else {
                    fragments.add(0, new USRecentSearchFragment());
                }
                child = (RefreshContentFragment) fragments.get(currentTab);
                pagerAdapter.notifyDataSetChanged();
            }
        });

        // Mirrors the first listener for page index 1. It stores the choice in viewMode and clears
        // dataEnabled instead.
        secondFlowLayout.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int position, int tagPosition) {
                if (position == -1) return;
                if (secondSelected == Integer.parseInt(secondItems.get(position).getCode())) return;
                int selected = Integer.parseInt(secondItems.get(position).getCode());
                secondSelected = selected;
                WatchlistManager.viewMode = selected;
                UsCoreHelper.dataEnabled = false;
                fragments.remove(1);
                if (secondSelected == 2 && WatchlistManager.watchlistMode == 2) {
                    WatchlistManager.watchlistMode = 1;
                }
                updateTabState(false);
                if (selected == 0) {
                    fragments.add(new HkWatchlistFragment());
                } else if (selected == 1) {
                    fragments.add(new PortfolioWatchlistFragment2());
                } else {
                    fragments.add(new USWatchlistFragment());
                }
                child = (RefreshContentFragment) fragments.get(currentTab);
                pagerAdapter.notifyDataSetChanged();
            }
        });

        // Seeded with the current status so that _refreshUI reacts only to later changes.
        lastStateKey = UsCoreHelper.tradeStatus;
        // With trade status O and the flag set, the selection is forced to 2; otherwise the stored
        // value is used. Example: streamingEnabled false and sortDirection 1 give firstSelected 1.
        if (UsCoreHelper.isTradeStatusO() && UsCoreHelper.streamingEnabled) {
            firstSelected = 2;
        } else {
            firstSelected = WatchlistManager.sortDirection;
        }
        if (UsCoreHelper.isTradeStatusO() && UsCoreHelper.dataEnabled) {
            secondSelected = 2;
        } else {
            secondSelected = WatchlistManager.viewMode;
        }
        // initTabs copies the argument back only in its not-ready branch, where it is the same
        // value.
        initTabs(firstSelected);
    }

    /**
     * Populate tab panels and wire up fragment list.
     *
     * @param firstSelection initial selection of the first tab
     */
    public void initTabs(int firstSelection) {
        // When the panel is ready, only the edit flag is cleared. Otherwise the first selection is
        // taken from the argument, and leaving edit mode also resets sortColumn to 0.
        if (AppStateFlags.isPanelReady()) {
            if (AppHelper.isEditMode) {
                AppHelper.isEditMode = false;
            }
        } else {
            this.firstSelected = firstSelection;
            if (AppHelper.isEditMode) {
                WatchlistManager.sortColumn = 0;
                AppHelper.isEditMode = false;
            }
        }
        currentTab = WatchlistManager.layoutMode;
        // Runs before the pages are built because the index lookups can replace a selection
        // missing from its list. That way the pages created below match the highlighted tags.
        refreshAllLists();

        fragments = new ArrayList<Fragment>();
        tabEnabled = new boolean[]{true, true};
        String[] names = new String[]{
                AppHelper.appResources.getString(StringIds.first_tab_title),
                AppHelper.appResources.getString(StringIds.second_tab_title)
        };

        // first tab
        if (firstSelected == 0) {
            fragments.add(new HKRecentSearchFragment());
        } else if (firstSelected == 1) {
            fragments.add(new ARecentSearchFragment());
        } else {
            fragments.add(new USRecentSearchFragment());
        }
        // second tab
        if (secondSelected == 0) {
            fragments.add(new HkWatchlistFragment());
        } else if (secondSelected == 1) {
            fragments.add(new PortfolioWatchlistFragment2());
        } else {
            fragments.add(new USWatchlistFragment());
        }

        // A stored layout mode of 2 or more falls back to tab 0 and resets sortColumn, so
        // fragments.get cannot go past the two pages.
        if (currentTab >= fragments.size()) {
            currentTab = 0;
            WatchlistManager.sortColumn = 0;
        }
        child = (RefreshContentFragment) fragments.get(currentTab);

        // Every later edit to fragments is followed by notifyDataSetChanged on this adapter.
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabStrip.setTitles(viewPager, names, tabEnabled);
        WatchlistFragment.instance.setFilterVisible(currentTab);

        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                // A tab that is already current is skipped, so repeating a selection triggers no
                // request and no state changes.
                if (tabIndex != currentTab) {
                    // Trade status is requested with type 0 only while mode is set and either
                    // override flag is on.
                    if (AppStateFlags.isModeSet() && (UsCoreHelper.streamingEnabled || UsCoreHelper.dataEnabled)) {
                        UsCoreHelper.requestTradeStatus(mHandler, 0);
                    }
                    currentTab = tabIndex;
                    WatchlistManager.layoutMode = tabIndex;
                    // sortColumn follows the tab index as well as layoutMode.
                    WatchlistManager.sortColumn = tabIndex;
                    if (getParentFragment() != null && getParentFragment() instanceof WatchlistFragment) {
                        ((WatchlistFragment) getParentFragment()).setCurrentChildIndex(tabIndex);
                    }
                    updatePanelVisibility();
                    updateTabState(false);
                    child = (RefreshContentFragment) fragments.get(currentTab);
                    if (child instanceof BaseWatchlistFragment) {
                        ((BaseWatchlistFragment) child).scrollToIndex(WatchlistManager.watchlistMode);
                    }
                }
            }

            @Override
            public void onTabReselected(int tabIndex) {
                // Reselecting cycles the mode 0, 1, 2, 0. Example: with the active selection 2 and
                // mode 1, the mode becomes 2 and is then reset to 0, so that tab only alternates
                // between 0 and 1.
                WatchlistManager.watchlistMode++;
                if (WatchlistManager.watchlistMode > 2) {
                    WatchlistManager.watchlistMode = 0;
                }
                // mode 2 is skipped when the active tab's selection is 2
                int activeSelected = (currentTab == 0) ? firstSelected : secondSelected;
                boolean needsConst = (activeSelected == 2);
                if (needsConst && WatchlistManager.watchlistMode == 2) {
                    WatchlistManager.watchlistMode = 0;
                }
                // true makes the parent select the page for the new mode instead of only syncing
                // its index.
                updateTabState(true);
                child = (RefreshContentFragment) fragments.get(currentTab);
                child.setUserVisibleHint(true);
            }
        });

        // Posted so the stored tab is selected after this call returns and the adapter and strip
        // are in place. The null checks cover onDestroyView running first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tabStrip != null) {
                    tabStrip.setCurrentItem(currentTab);
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(currentTab);
                }
                updateTabState(false);
            }
        });
    }

    /** returns true when the second tab is active and its selection is 0 */
    public boolean isSecondTabFirstItem() {
        return currentTab == 1 && secondSelected == 0;
    }

    @Override
    public void _refresh(List<DataItem> lv) {
        // The list goes to the child's own handler as a REFRESH_DATA message. Any exception, such
        // as a null handler, is printed and not rethrown.
        try {
            if (child != null) {
                Handler h = child.mHandler;
                h.sendMessage(Message.obtain(h, REFRESH_DATA, lv));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message 11113 is handled, and only when the trade status differs from the last one
        // seen. Repeats of the same status are ignored.
        if (msg.what == 11113) {
            if (!lastStateKey.equals(UsCoreHelper.tradeStatus)) {
                lastStateKey = UsCoreHelper.tradeStatus;
                // Example: the status turns O with streamingEnabled true and dataEnabled false,
                // giving firstSelected 2 and secondSelected viewMode. With neither flag set,
                // nothing is rebuilt.
                if (UsCoreHelper.isTradeStatusO()) {
                    if (UsCoreHelper.streamingEnabled || UsCoreHelper.dataEnabled) {
                        if (UsCoreHelper.streamingEnabled) {
                            firstSelected = 2;
                        } else {
                            firstSelected = WatchlistManager.sortDirection;
                        }
                        if (UsCoreHelper.dataEnabled) {
                            secondSelected = 2;
                        } else {
                            secondSelected = WatchlistManager.viewMode;
                        }
                        // Only the active tab's page is replaced. The other selection is stored
                        // but its page stays as it was.
                        rebuildFragments();
                    }
                } else {
                    // For any status other than O, the flags force selection 0 instead of 2, and
                    // the rebuild always runs.
                    if (UsCoreHelper.streamingEnabled) {
                        firstSelected = 0;
                    } else {
                        firstSelected = WatchlistManager.sortDirection;
                    }
                    if (UsCoreHelper.dataEnabled) {
                        secondSelected = 0;
                    } else {
                        secondSelected = WatchlistManager.viewMode;
                    }
                    rebuildFragments();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is emptied and the adapter notified before the references are dropped. Once
        // fragments is null, rebuildFragments returns early.
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager = null;
        child = null;
        fragments = null;
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        // Returns false when there is no child. Otherwise the result comes from the child's own
        // refresh.
        return child != null && child.refreshChildAndScrollTop();
    }

    @Override
    public void sendRequest() {
        // Nothing is requested unless mode is set. The update type comes from
        // UsCoreHelper.getUpdateTypeCode.
        if (AppStateFlags.isModeSet()) {
            UsCoreHelper.requestTradeStatus(mHandler, UsCoreHelper.getUpdateTypeCode());
        }
    }

    // ── private helpers ──

    /** show/hide panels based on which tab is active */
    private void updatePanelVisibility() {
        firstPanel.setVisibility(currentTab == 0 ? View.VISIBLE : View.GONE);
        secondPanel.setVisibility(currentTab == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Clamp the watchlist mode for the active tab's selection and sync the
     * parent fragment and the tab strip with it.
     *
     * @param animate true when the mode was cycled by reselecting a tab
     */
    private void updateTabState(boolean animate) {
        // Example: an active selection of 2 with mode 2 drops the mode to 1. The mode then indexes
        // WatchlistManager.tabIds to pick the active tab's icon.
        int activeSelected = (currentTab == 0) ? firstSelected : secondSelected;
        if (activeSelected == 2 && WatchlistManager.watchlistMode == 2) {
            WatchlistManager.watchlistMode = 1;
        }
        if (animate) {
            WatchlistFragment.instance.selectPage(WatchlistManager.watchlistMode);
        } else {
            WatchlistFragment.instance.syncChildIndex();
        }
        tabStrip.setTabIconRes(currentTab, WatchlistManager.tabIds[WatchlistManager.watchlistMode]);
        WatchlistFragment.instance.setFilterVisible(currentTab);
    }

    /** find the selected index in firstItems and resolve if not found */
    private int findFirstSelectedIndex() {
        // Compares firstSelected as a string, so 2 matches code "2". When nothing matches, index 0
        // is returned and firstSelected becomes the first item's code. An empty list returns 0 and
        // leaves firstSelected unchanged.
        int idx = 0;
        boolean found = false;
        for (int i = 0; i < firstItems.size(); i++) {
            if (("" + firstSelected).equals(firstItems.get(i).getCode())) {
                idx = i;
                found = true;
                break;
            }
        }
        if (!found && firstItems.size() > 0) {
            firstSelected = Integer.parseInt(firstItems.get(0).getCode());
        }
        return idx;
    }

    /** find the selected index in secondItems and resolve if not found */
    private int findSecondSelectedIndex() {
        // Same lookup as findFirstSelectedIndex, applied to secondItems and secondSelected.
        int idx = 0;
        boolean found = false;
        for (int i = 0; i < secondItems.size(); i++) {
            if (("" + secondSelected).equals(secondItems.get(i).getCode())) {
                idx = i;
                found = true;
                break;
            }
        }
        if (!found && secondItems.size() > 0) {
            secondSelected = Integer.parseInt(secondItems.get(0).getCode());
        }
        return idx;
    }

    /** refresh both flow layouts and panels */
    private void refreshAllLists() {
        refreshFirstList();
        refreshSecondList();
        updatePanelVisibility();
    }

    /** refresh the first flow layout */
    private void refreshFirstList() {
        if (firstItems == null) {
            firstItems = new ArrayList<NamePair>();
        } else {
            firstItems.clear();
        }
        // From here on firstItems is the list returned by getWatchlistTypes, and that list is what
        // the adapter receives.
        firstItems = WatchlistManager.getWatchlistTypes();
        // The position is computed before the adapter is set, and this call may change
        // firstSelected.
        firstFlowLayout.setSelecPos(findFirstSelectedIndex());
        if (firstAdapter == null) {
            firstAdapter = new ItemListAdapter(AppHelper.currentActivity, firstItems);
        } else {
            firstAdapter.setItems(firstItems);
        }
        firstFlowLayout.setAdapter(firstAdapter);
    }

    /** refresh the second flow layout */
    private void refreshSecondList() {
        if (secondItems == null) {
            secondItems = new ArrayList<NamePair>();
        } else {
            secondItems.clear();
        }
        // Copied into the existing list with addAll, so secondItems keeps the same object across
        // refreshes.
        secondItems.addAll(WatchlistManager.getFavouriteEntries());
        secondFlowLayout.setSelecPos(findSecondSelectedIndex());
        if (secondAdapter == null) {
            secondAdapter = new ItemListAdapter(AppHelper.currentActivity, secondItems);
        } else {
            secondAdapter.setItems(secondItems);
        }
        secondFlowLayout.setAdapter(secondAdapter);
    }

    /** rebuild fragment list for the current active tab after selection change */
    private void rebuildFragments() {
        // Only the active tab's page is swapped. The page at the other index stays in place.
        if (currentTab == 0) {
            if (fragments == null) return;
            refreshFirstList();
            fragments.remove(0);
            if (firstSelected == 2 && WatchlistManager.watchlistMode == 2) {
                WatchlistManager.watchlistMode = 1;
            }
            updateTabState(false);
            if (firstSelected == 0) {
                fragments.add(0, new HKRecentSearchFragment());
            } else if (firstSelected == 1) {
                fragments.add(0, new ARecentSearchFragment());
            } else {
                fragments.add(0, new USRecentSearchFragment());
            }
            child = (RefreshContentFragment) fragments.get(currentTab);
            pagerAdapter.notifyDataSetChanged();
        } else {
            if (fragments == null) return;
            refreshSecondList();
            fragments.remove(1);
            if (secondSelected == 2 && WatchlistManager.watchlistMode == 2) {
                WatchlistManager.watchlistMode = 1;
            }
            updateTabState(false);
            if (secondSelected == 0) {
                fragments.add(new HkWatchlistFragment());
            } else if (secondSelected == 1) {
                fragments.add(new PortfolioWatchlistFragment2());
            } else {
                fragments.add(new USWatchlistFragment());
            }
            child = (RefreshContentFragment) fragments.get(currentTab);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /** propagate watchlist mode change to all child fragments */
    public void propagateMode(int mode) {
        // Every page that is a BaseWatchlistFragment scrolls to the mode, then the current child
        // performs its request.
        for (Fragment f : fragments) {
            if (f instanceof BaseWatchlistFragment) {
                ((BaseWatchlistFragment) f).scrollToIndex(mode);
            }
        }
        if (child != null) {
            child.performRequest();
        }
    }

    /** inner page change listener for TabPagerStrip sync */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipe counterpart of onTabSelected. It also moves the tab strip but does not update
            // the parent's child index.
            if (currentTab != position) {
                if (AppStateFlags.isModeSet() && (UsCoreHelper.streamingEnabled || UsCoreHelper.dataEnabled)) {
                    UsCoreHelper.requestTradeStatus(mHandler, 0);
                }
                currentTab = position;
                WatchlistManager.layoutMode = position;
                WatchlistManager.sortColumn = position;
                tabStrip.setCurrentItem(position);
                updatePanelVisibility();
                updateTabState(false);
                child = (RefreshContentFragment) fragments.get(currentTab);
                if (child instanceof BaseWatchlistFragment) {
                    ((BaseWatchlistFragment) child).scrollToIndex(WatchlistManager.watchlistMode);
                }
            }
        }
    }
}
