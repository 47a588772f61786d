/*
 * Shows a two-page pager whose first page is a recent-search list and whose second is a watchlist,
 * each picked from a row of type tags above it. onCreateView calls bindViews, which picks both
 * types from the saved WatchlistManager values or from the trade status and then calls initTabs to
 * build the two pages, the adapter and the tab listeners. Tag clicks, trade-status messages in
 * _refreshUI and favourite-list changes each replace one page in place and point child at the page
 * now showing. Tab, mode and type choices live in static WatchlistManager fields, and each change
 * reaches WatchlistFragment3.instance through applyTabState.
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

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import app.core3.UsCoreHelper;
import app.quote7.DataItem;
import app.gesture.GestureUtil;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.ui2.ItemListAdapter;
import app.ui2.NamePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchlistTabFragment2 extends RefreshContentFragment {
    /**
     * Type code of the second-tab page, matched against the codes in secondList; it stays -1 until
     * bindViews sets it from the trade status or from WatchlistManager.viewMode.
     */
    public int selectedSecondType = -1;
    private ViewPager viewPager;
    private MyHScrollView scrollView;
    public TabPagerStrip tabStrip;
    /**
     * After initTabs, index 0 holds the first-tab page and index 1 the second-tab page. Every
     * rebuild removes and re-adds at the same index, so this order holds. The list is null after
     * onDestroyView.
     */
    public List<Fragment> fragments;
    private MyFragmentPageAdapter pageAdapter;
    protected boolean[] tabEnabled;

    /**
     * Type code of the first-tab page: initTabs turns 0, 1 or 2 into one of the recent-search
     * pages.
     */
    public int selectedFirstType=-1;
    private LinearLayout firstContainer;
    private LinearLayout secondContainer;

    /**
     * Showing pager page, 0 or 1. Every switch copies it into WatchlistManager.layoutMode and
     * sortColumn.
     */
    public int selectedTab = 0;
    private WatchlistFlowLayout firstFlowLayout;
    private WatchlistFlowLayout secondFlowLayout;
    private ArrayList<NamePair> firstList;
    private ArrayList<NamePair> secondList;
    private ItemListAdapter firstAdapter;
    private ItemListAdapter secondAdapter;

    /**
     * For a page that is an AbstractWatchlistFragment the first branch wins, so f is taken as an
     * update type. Otherwise a BaseWatchlistFragment gets f as a scroll index, and any other page
     * is skipped.
     */
    private void notifyChildTab(Fragment fragment,int f) {
        if (fragment instanceof AbstractWatchlistFragment) {
            ((AbstractWatchlistFragment) fragment).onUpdateTypeChanged(f);
        }else if (fragment instanceof BaseWatchlistFragment){
            ((BaseWatchlistFragment)fragment).scrollToIndex(f);
        }
    }

    /**
     * Passes f to both pages, then asks the showing page to perform its request.
     */
    public void refreshChildren(int f) {
        for (Fragment fragment : fragments) {
            notifyChildTab(fragment, f);
        }
        if(child!=null){
            child.performRequest();
        }
        // For any f other than 2, the showing page's loading indicator is hidden when
        // SettingHelper.updateType is 1.
        if(f!=2&&SettingHelper.updateType==1){
            child.setLoadingVisibility(false);
        }
    }

    public void initTabs(int firstType) {
        // When the panel is ready, the passed firstType is ignored and the current
        // selectedFirstType is kept. Both branches switch edit mode off, but only the second also
        // resets sortColumn.
        if(AppStateFlags.isPanelReady()) {
            if (AppHelper.isEditMode) {
                AppHelper.isEditMode = false;
            }
        }else {
            selectedFirstType = firstType;
            if (AppHelper.isEditMode) {
                WatchlistManager.sortColumn = 0;
                AppHelper.isEditMode = false;
            }
        }
        // Restores the last tab, then reloads both tag lists. That reload may replace an unknown
        // type with the first code in its list before the pages are picked below.
        selectedTab = WatchlistManager.layoutMode;
        refreshFirstListAndSecond();
        tabEnabled = new boolean[]{true, true};
        String[] tabNames = new String[]{AppHelper.appResources.getString(StringIds.watchlist_first_tab
        ), AppHelper.appResources.getString(StringIds.watchlist_second_tab
        )};
        // The first-tab page depends on selectedFirstType and, for type 1, on whether either
        // mode-two flag is set.
        fragments = new ArrayList<>();
        int fir = selectedFirstType;
        if(fir == 0) {
            fragments.add(new HKRecentSearchFragment());
        } else if(fir == 1) {
            if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                fragments.add(new ARecentSearchMixedFragment());
            } else {
                fragments.add(new ARecentSearchFragment());
            }
        } else if(fir == 2){
            fragments.add(new USRecentSearchFragment());
        }
        // Codes above 2 are portfolio pages; for example, code 3 passes 1 to newInstance, since it
        // receives sec - 2.
        int sec = selectedSecondType;
        if (sec == 0){
            fragments.add(new HkWatchlistFragment2());
        }else if (sec == 1){
            if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                fragments.add(new GroupedWatchlistFragment());
            } else {
                fragments.add(new PortfolioWatchlistFragment2());
            }
        }else if (sec == 2){
            fragments.add(new USWatchlistFragment());
        }else {
            fragments.add(PortfolioWatchlistFragment.newInstance(sec - 2));
        }
        // Guards against a stored layoutMode that no longer fits, such as 2 when there are two
        // pages, by falling back to tab 0 and resetting the sort column.
        if (selectedTab >= fragments.size()) {
            selectedTab = 0;
            WatchlistManager.sortColumn = 0;
        }
        // child is the page that receives data and refresh calls, so it must be reassigned
        // whenever fragments or selectedTab change.
        child = (RefreshContentFragment) fragments.get(selectedTab);
        pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        tabStrip.setTitles(viewPager, tabNames, tabEnabled);
        (WatchlistFragment3.instance).updateButtons(selectedTab);
        // Tapping another tab switches page with the same steps as
        // PageChangeListener.onPageSelected, and also tells the parent WatchlistFragment3 the new
        // child index.
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            public void onTabSelected(int position) {
                if (position != selectedTab) {
                    // When either flag is on, a new trade-status request goes out through this
                    // fragment's handler.
                    if (UsCoreHelper.streamingEnabled || UsCoreHelper.dataEnabled) {
                        UsCoreHelper.requestTradeStatus(mHandler, 0);
                    }
                    selectedTab = position;
                    WatchlistManager.layoutMode = selectedTab;
                    // sortColumn is set to the tab index, so switching tabs also changes the
                    // stored sort column.
                    WatchlistManager.sortColumn = selectedTab;
                    if (getParentFragment() != null &&  getParentFragment() instanceof WatchlistFragment3) {
                        ((WatchlistFragment3) getParentFragment()).setCurrentChildIndex(selectedTab);
                    }
                    updateContainerVisibility();
                    applyTabState(false);
                    child = (RefreshContentFragment) fragments.get(selectedTab);
                    if (child instanceof AbstractWatchlistFragment) {
                        ((AbstractWatchlistFragment) child).onUpdateTypeChanged(WatchlistManager.watchlistMode);
                    }
                    if (selectedTab == 1) {
                        scrollToSelectedSecond();
                    }
                }
            }

            // Example: mode 1 on a type-2 page is advanced to 2 and then wrapped to 0, so a type-2
            // page only alternates between modes 0 and 1.
            public void onTabReselected(int position) {
                // cycle through the three watchlist modes, skipping mode 2 for type 2
                if ((++WatchlistManager.watchlistMode) > 2) {
                    WatchlistManager.watchlistMode = 0;
                }
                int current = (selectedTab == 0 ? selectedFirstType : selectedSecondType);
                if (current == 2 && WatchlistManager.watchlistMode == 2) {
                    WatchlistManager.watchlistMode = 0;
                }
                // Passing true makes the parent run onChildChanged with the new mode instead of
                // initChild.
                applyTabState(true);
                child = (RefreshContentFragment) fragments.get(selectedTab);
                child.setUserVisibleHint(true);
            }

        });
        // Posted so it runs after the current message, once the adapter and titles are set. The
        // null checks cover a view that was torn down before the Runnable runs.
        mHandler.post(new Runnable() {
            public void run() {
                if (tabStrip != null) {
                    tabStrip.setCurrentItem(selectedTab);
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(selectedTab);
                }
                applyTabState(false);
            }
        });
    }

    /**
     * Only the tag row for the showing tab is visible; the other is GONE, so it takes no space.
     */
    private void updateContainerVisibility() {
        firstContainer.setVisibility(selectedTab == 0 ? View.VISIBLE : View.GONE);
        secondContainer.setVisibility(selectedTab == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps watchlistMode in range for the showing page and tells the parent WatchlistFragment3.
     * It then sets the tab icon from tabIds, which is indexed by the mode and so needs entries for
     * 0 to 2.
     */
    private void applyTabState(boolean clickButton) {
        int current = (selectedTab == 0 ? selectedFirstType : selectedSecondType);
        // Type 2 has no mode 2: here it is clamped to 1, while onTabReselected wraps it to 0.
        if (current == 2 && WatchlistManager.watchlistMode == 2) {
            WatchlistManager.watchlistMode = 1;
        }
        if(clickButton) {
            (WatchlistFragment3.instance).onChildChanged(WatchlistManager.watchlistMode);
        } else {
            (WatchlistFragment3.instance).initChild();
        }

        tabStrip.setTabIconRes(selectedTab, WatchlistManager.tabIds[WatchlistManager.watchlistMode]);
        (WatchlistFragment3.instance).updateButtons(selectedTab);
    }

    /**
     * Returns the position in firstList whose code equals selectedFirstType as text, or 0. If no
     * code matches and the list is not empty, selectedFirstType becomes the first code, so the
     * returned 0 points at it. An empty list leaves the type unchanged, and a non-numeric code
     * makes parseInt throw.
     */
    private int findFirstTypeIndex() {
        boolean found = false;
        int selecPos = 0;
        for (int i = 0; i < firstList.size(); i++) {
            NamePair item = firstList.get(i);
            if (("" + selectedFirstType).equals(item.getCode())) {
                selecPos = i;
                found = true;
                break;
            }
        }
        if (!found && firstList.size() > 0) {
            selectedFirstType = Integer.parseInt(firstList.get(0).getCode());
        }
        return selecPos;
    }
    /**
     * Does the same lookup as findFirstTypeIndex, on secondList and selectedSecondType. For
     * example, type 5 with codes 0, 1 and 2 yields position 0 and sets the type to 0.
     */
    private int findSecondTypeIndex() {
        boolean found = false;
        int selecPos = 0;
        for (int i = 0; i < secondList.size(); i++) {
            NamePair item = secondList.get(i);
            if (("" + selectedSecondType).equals(item.getCode())) {
                selecPos = i;
                found = true;
                break;
            }
        }
        if (!found && secondList.size() > 0) {
            selectedSecondType = Integer.parseInt(secondList.get(0).getCode());
        }
        return selecPos;
    }

    /**
     * Binds the views and installs the tag listeners, then picks both types and builds the tabs.
     * initTabs is called last because it uses these views.
     */
    private void bindViews(View view) {
        scrollView = view.findViewById(ViewIds.type_scroll_view);
        tabStrip = view.findViewById(ViewIds.tab_pager_strip);
        viewPager = view.findViewById(ViewIds.view_pager);
        firstContainer = view.findViewById(ViewIds.first_type_container);
        secondContainer = view.findViewById(ViewIds.second_type_container);
        firstFlowLayout = view.findViewById(ViewIds.first_type_flow);
        secondFlowLayout = view.findViewById(ViewIds.second_type_flow);

        firstFlowLayout.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int pos, int tag) {
                // pos -1 means no tag was hit, and tapping the tag already chosen does nothing.
                if (pos == -1) return;
                if (selectedFirstType == Integer.parseInt(firstList.get(pos).getCode())) return;
                int newType = Integer.parseInt(firstList.get(pos).getCode());
                selectedFirstType = newType;
                // sortDirection stores the chosen first type. Clearing streamingEnabled stops
                // later trade-status messages from overriding that choice in _refreshUI.
                WatchlistManager.sortDirection = selectedFirstType;
                UsCoreHelper.streamingEnabled = false;
                // The old page is taken out first and the new one is inserted back at index 0, so
                // the second-tab page stays at index 1.
                fragments.remove(0);
                if (selectedFirstType == 2 && WatchlistManager.watchlistMode == 2) {
                    WatchlistManager.watchlistMode = 1;
                }
                applyTabState(false);

                // Any code other than 0 or 1 gets the USRecentSearchFragment page.
                if (newType == 0) {
                    fragments.add(0, new HKRecentSearchFragment());
                } else if (newType == 1) {
                    if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                        fragments.add(0, new ARecentSearchMixedFragment());
                    } else {
                        fragments.add(0, new ARecentSearchFragment());
                    }
                }else{
                    fragments.add(0,new USRecentSearchFragment());
                }

                child = (RefreshContentFragment) fragments.get(0);
                // The adapter is told after the list changes so the pager drops the old page.
                pageAdapter.notifyDataSetChanged();
            }
        });

        secondFlowLayout.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int pos, int tag) {
                if (pos == -1) return;
                if (selectedSecondType == Integer.parseInt(secondList.get(pos).getCode())) return;
                int newType = Integer.parseInt(secondList.get(pos).getCode());
                selectedSecondType = newType;
                // viewMode stores the chosen second type, and clearing dataEnabled keeps
                // _refreshUI from overriding it.
                WatchlistManager.viewMode = selectedSecondType;
                UsCoreHelper.dataEnabled = false;

                // Removing index 1 and then appending puts the new page back at index 1.
                fragments.remove(1);
                if (selectedSecondType == 2 && WatchlistManager.watchlistMode == 2) {
                    WatchlistManager.watchlistMode = 1;
                }
                applyTabState(false);

                if (newType == 0) {
                    fragments.add(new HkWatchlistFragment2());
                } else if (newType == 1) {
                    if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                        fragments.add(new GroupedWatchlistFragment());
                    } else {
                        fragments.add(new PortfolioWatchlistFragment2());
                    }
                } else if (newType == 2) {
                    fragments.add(new USWatchlistFragment());
                } else {
                    fragments.add(PortfolioWatchlistFragment.newInstance(selectedSecondType - 2));
                }

                child = (RefreshContentFragment) fragments.get(1);
                pageAdapter.notifyDataSetChanged();
                // Centers the row on the newly chosen tag once it is laid out.
                scrollToSelectedSecond();
            }
        });

        // This only posts a Runnable, which reads selectedSecondType when it runs, after the
        // assignments below.
        scrollToSelectedSecond();
        // Recording the status now makes _refreshUI ignore a later message that carries the same
        // status.
        lastKey = UsCoreHelper.tradeStatus;

        // With trade status O and streaming on, the first type is forced to 2; otherwise the saved
        // choice is used. The second type follows the same rule, with dataEnabled and viewMode.
        if (UsCoreHelper.isTradeStatusO() && UsCoreHelper.streamingEnabled) {
            selectedFirstType = 2;
        } else {
            selectedFirstType = WatchlistManager.sortDirection;
        }
        if (UsCoreHelper.isTradeStatusO() && UsCoreHelper.dataEnabled) {
            selectedSecondType = 2;
        } else {
            selectedSecondType = WatchlistManager.viewMode;
        }


        initTabs(selectedFirstType);
    }

    private void refreshFirstListAndSecond(){
        refreshFirstList();
        refreshSecondList();
        updateContainerVisibility();
    }
    private void refreshFirstList() {
        if (firstList == null) {
            firstList = new ArrayList<>();
        } else {
            firstList.clear();
        }
        // firstList is replaced by the list from WatchlistManager, so the clear above affects only
        // the old list object, and setItems receives the new reference.
        firstList = WatchlistManager.getWatchlistTypes();
        // The selected position is set before the adapter, and the lookup may also reset
        // selectedFirstType.
        firstFlowLayout.setSelecPos(findFirstTypeIndex());

        if (firstAdapter == null) {
            firstAdapter = new ItemListAdapter(AppHelper.currentActivity, firstList);
        } else {
            firstAdapter.setItems(firstList);
        }
        firstFlowLayout.setAdapter(firstAdapter);
    }
    private void refreshSecondList() {
        if (secondList == null) {
            secondList = new ArrayList<>();
        } else {
            secondList.clear();
        }
        // Unlike the first list, secondList keeps its instance and is refilled, so the adapter
        // built from it keeps seeing the same object.
        secondList.addAll(WatchlistManager.getFavouriteEntries());
        secondFlowLayout.setSelecPos(findSecondTypeIndex());

        if (secondAdapter == null) {
            secondAdapter = new ItemListAdapter(AppHelper.currentActivity, secondList);
        } else {
            secondAdapter.setItems(secondList);
        }
        secondFlowLayout.setAdapter(secondAdapter);
    }

    /**
     * Scrolls the horizontal row so the tag at index selectedSecondType is centered. Posting waits
     * for layout, so the widths are known.
     */
    private void scrollToSelectedSecond() {
        if (secondFlowLayout != null) {
            secondFlowLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The type code is used directly as the index into tagViews, and a code at or
                    // past its size stops here.
                    if (secondFlowLayout.tagViews == null || selectedSecondType >= secondFlowLayout.tagViews.size()) return;
                    View v = secondFlowLayout.tagViews.get(selectedSecondType);
                    if (v != null && scrollView != null) {
                        int width = v.getWidth();
                        int baseWidth = scrollView.getWidth();
                        // Example: a tag at left 300 with width 100 in a 400-wide view gives 300 -
                        // (200 - 50) = 150. The tag's center, 350, then sits in the middle of the
                        // visible span 150 to 550.
                        scrollView.smoothScrollTo(v.getLeft() - (baseWidth / 2 - width / 2), 0);
                    }
                }
            });
        }
    }

    /**
     * Only the page for the current tab is rebuilt. On the second tab, code 2 gives the US page and
     * codes above 2 give portfolio pages, as in initTabs.
     */
    private void rebuildFragments() {
        // Both branches return early when fragments is null, which is its state after
        // onDestroyView.
        if (selectedTab == 0) {
            if(fragments==null){
                return;
            }
            // Reloading the list first lets findFirstTypeIndex correct an unknown type before the
            // page is picked.
            refreshFirstList();
            fragments.remove(0);
            if (selectedFirstType == 2 && WatchlistManager.watchlistMode == 2) {
                WatchlistManager.watchlistMode = 1;
            }
            applyTabState(false);

            if (selectedFirstType == 0) {
                fragments.add(0, new HKRecentSearchFragment());
            } else if (selectedFirstType == 1) {
                if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                    fragments.add(0, new ARecentSearchMixedFragment());
                } else {
                    fragments.add(0, new ARecentSearchFragment());
                }
            }else{
                fragments.add(0,new USRecentSearchFragment());
            }

            // selectedTab is 0 in this branch, so child becomes the new first-tab page.
            child = (RefreshContentFragment) fragments.get(selectedTab);
            pageAdapter.notifyDataSetChanged();
        }else {
            if(fragments==null){
                return;
            }
            refreshSecondList();
            fragments.remove(1);
            if (selectedSecondType == 2 && WatchlistManager.watchlistMode == 2) {
                WatchlistManager.watchlistMode = 1;
            }
            applyTabState(false);

            if (selectedSecondType == 0) {
                fragments.add(new HkWatchlistFragment2());
            } else if (selectedSecondType == 1) {
                if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                    fragments.add(new GroupedWatchlistFragment());
                } else {
                    fragments.add(new PortfolioWatchlistFragment2());
                }
            } else if (selectedSecondType == 2) {
                fragments.add(new USWatchlistFragment());
            } else {
                fragments.add(PortfolioWatchlistFragment.newInstance(selectedSecondType - 2));
            }

            child = (RefreshContentFragment) fragments.get(selectedTab);
            pageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * True only when the second tab is showing the type-0 page.
     */
    public boolean isFavouriteSelected() {
        return selectedTab == 1 && selectedSecondType == 0;
    }

    /**
     * Switches tabs on swipe and keeps AppHelper.listScrolling in step with the drag state.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
            // listScrolling stays true while the pager is dragged or settling. It turns false
            // again when the pager is idle, and the gesture state is reset then too.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                AppHelper.listScrolling = false;
                GestureUtil.reset();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                AppHelper.listScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                AppHelper.listScrolling = true;
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Follows the same steps as onTabSelected, plus moving the tab strip to the page. Unlike
         * onTabSelected, it does not update the parent's child index.
         */
        public void onPageSelected(int position) {

            if (selectedTab != position) {
                if (UsCoreHelper.streamingEnabled || UsCoreHelper.dataEnabled) {
                    UsCoreHelper.requestTradeStatus(mHandler, 0);
                }
                selectedTab = position;
                WatchlistManager.layoutMode = selectedTab;
                WatchlistManager.sortColumn = selectedTab;

                tabStrip.setCurrentItem(selectedTab);
                updateContainerVisibility();
                applyTabState(false);

                child = (RefreshContentFragment) fragments.get(selectedTab);
                if (child instanceof AbstractWatchlistFragment) {
                    ((AbstractWatchlistFragment) child).onUpdateTypeChanged(WatchlistManager.watchlistMode);
                }

                if (selectedTab == 1) {
                    scrollToSelectedSecond();
                }
            }
        }
    }

    /**
     * Hands a data list to the showing page by posting a REFRESH_DATA message to its handler. Any
     * exception, such as from a missing handler, is printed and dropped.
     */
    public void _refresh(List<DataItem> list) {
        try {
            if (child != null) {
                Handler subHandler = child.mHandler;
                subHandler.sendMessage(Message.obtain(subHandler, REFRESH_DATA, list));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trade status seen last, so repeated messages with the same status do nothing.
     */
    private String lastKey="";
    public void _refreshUI(Message message) {
        // Only message 11113 is handled; it picks both types again from the trade status.
        if (message.what == 11113) {
            if (lastKey.equals(UsCoreHelper.tradeStatus)){
                return;
            }
            lastKey = UsCoreHelper.tradeStatus;
            // With status O, a rebuild happens only if a flag is on: the flagged side gets type 2
            // and the other its saved value. Example: streaming on and data off give first type 2
            // and second type viewMode.
            if (UsCoreHelper.isTradeStatusO()) {
                if (UsCoreHelper.streamingEnabled || UsCoreHelper.dataEnabled) {
                    if (UsCoreHelper.streamingEnabled) {
                        selectedFirstType = 2;
                    } else {
                        selectedFirstType = WatchlistManager.sortDirection;
                    }
                    if (UsCoreHelper.dataEnabled) {
                        selectedSecondType = 2;
                    } else {
                        selectedSecondType = WatchlistManager.viewMode;
                    }
                    rebuildFragments();
                }
            }else{
                // For any other status, the flagged side falls back to type 0 and the rebuild
                // always runs.
                if (UsCoreHelper.streamingEnabled) {
                    selectedFirstType = 0;
                } else {
                    selectedFirstType = WatchlistManager.sortDirection;
                }
                if (UsCoreHelper.dataEnabled) {
                    selectedSecondType = 0;
                } else {
                    selectedSecondType = WatchlistManager.viewMode;
                }
                rebuildFragments();
            }
        }
    }

    /**
     * Clears the sort column of a sortable showing page, and always returns null.
     */
    public Map<String, Object> getResultMap() {
        if (child instanceof WatchlistSortableFragment) {
            ((WatchlistSortableFragment) child).currentColumn=-1;
        }
        return null;
    }

    /**
     * Inflates without a parent; bindViews then builds the tabs before the favourites observer is
     * added.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.watchlist_tab_fragment, null);
        selectedTab = WatchlistManager.layoutMode;
        bindViews(view);
        // A change to the favourites list reloads the second list and rebuilds page 1, whichever
        // tab is showing. The observer is tied to this fragment's view lifecycle.
        LiveDataRegistry.getInstance().with("watchlist_favourite_change",Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The reload may move selectedSecondType to the first code if the chosen entry is
                // gone, and this happens before the page is picked.
                refreshSecondList();
                fragments.remove(1);
                if (selectedSecondType == 0) {
                    fragments.add(new HkWatchlistFragment2());
                } else if (selectedSecondType == 1) {
                    if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                        fragments.add(new GroupedWatchlistFragment());
                    } else {
                        fragments.add(new PortfolioWatchlistFragment2());
                    }
                } else if (selectedSecondType == 2){
                    fragments.add(new USWatchlistFragment());
                }else{
                    fragments.add(PortfolioWatchlistFragment.newInstance(selectedSecondType - 2));
                }
                applyTabState(false);

                // child follows the showing tab, which may be the first page, and is then marked
                // visible to the user.
                child = (RefreshContentFragment) fragments.get(selectedTab);
                pageAdapter.notifyDataSetChanged();
                child.setUserVisibleHint(true);
            }
        });
        return view;
    }

    /**
     * Empties the page list and tells the adapter before dropping references, so the pager keeps
     * no old pages. Afterwards fragments and child are null, which rebuildFragments checks.
     */
    public void onDestroyView() {
        super.onDestroyView();
        fragments.clear();
        pageAdapter.notifyDataSetChanged();
        pageAdapter = null;
        viewPager.setOnPageChangeListener(null);
        viewPager = null;
        child = null;
        fragments = null;
    }

    /**
     * Runs the base refresh, then the showing page's, and returns the page's result, or false when
     * there is no page.
     */
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        if (child != null) {
            return child.refreshChildAndScrollTop();
        }
        return false;
    }

    /**
     * Requests the trade status through this fragment's handler, using the current update-type
     * code.
     */
    @Override
    public void sendRequest() {
        UsCoreHelper.requestTradeStatus(mHandler, UsCoreHelper.getUpdateTypeCode());
    }
}
