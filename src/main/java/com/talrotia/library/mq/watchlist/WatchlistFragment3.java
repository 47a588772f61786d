/*
 * Watchlist screen that keeps a tabbed pager child and an index bar child, and swaps its content
 * frame between the pager and a newly built edit fragment, toggling the list and edit header
 * layouts to match. Selection lives on the pager as selectedTab, selectedFirstType and
 * selectedSecondType; each type switch here reads the first type on tab 0 and the second type
 * otherwise, then picks request mode, refresh-button visibility or edit mode from it. Much of the
 * shared state is static on WatchlistManager, AppHelper and WatchlistFragment2, so these calls
 * change settings other screens see. onCreateView has to run first, since initViews assigns the
 * views and the pager that every later method dereferences.
 */
package com.talrotia.library.mq.watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.talrotia.library.mq.watchlist.GlobalFlags;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.quote7.DataItem;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.List;

public class WatchlistFragment3 extends BaseFragment{
    /**
     * Assigned at the start of onCreateView, so it refers to the most recently created instance of
     * this screen.
     */
    public static WatchlistFragment3 instance;
    private FrameLayout contentFrame;
    /**
     * Holds the current tab selection that all type switches in this class read; changeMenu may
     * replace it with a new instance while the edit view is showing.
     */
    public WatchlistTabFragment2 pagerFragment;
    /**
     * A new instance is built on each showEditView call and put into the content frame in place of
     * the pager.
     */
    public WatchlistFragment2 filterFragment;
    /**
     * The list and edit headers are shown one at a time; refreshBaseAndScrollTop and changeMenu
     * treat a GONE list header as meaning the edit view is up.
     */
    RelativeLayout listLayout;
    RelativeLayout editLayout;

    private ImageView settingsButton;
    /**
     * Static, so every instance shares the button last assigned by initViews.
     */
    public static ImageView filterButton;
    private IconTextView backButton;

    /**
     * Needs the inflated view from onCreateView; builds both children, routes all five header
     * buttons through clickListener and applies the starting request mode.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        contentFrame = (FrameLayout) view.findViewById(ViewIds.CONTENT_FRAME);
        listLayout  = (RelativeLayout) view.findViewById(ViewIds.LIST_LAYOUT);
        editLayout  = (RelativeLayout) view.findViewById(ViewIds.EDIT_LAYOUT);
        settingsButton = (ImageView) view.findViewById(ViewIds.SETTINGS_BUTTON);
        refresh = (ImageView) view.findViewById(ViewIds.REFRESH_BUTTON);
        filterButton = (ImageView) view.findViewById(ViewIds.FILTER_BUTTON);
        search = (ImageView) view.findViewById(ViewIds.SEARCH_BUTTON);

        AppHelper.resizeView(refresh,28,28);
        AppHelper.resizeView(filterButton,28,28);
        AppHelper.resizeView(search,28,28);
        AppHelper.resizeView(settingsButton,28,28);

        backButton = (IconTextView) view.findViewById(ViewIds.BACK_BUTTON);
        indexbar = new HsiIndexFragment();
        AppHelper.replaceChildFragment(this, ViewIds.INDEX_CONTAINER,indexbar);


        pagerFragment = new WatchlistTabFragment2();
        // initChild reads the pager's selection, so the first type is copied from
        // currentChildIndex before it runs.
        pagerFragment.selectedFirstType = currentChildIndex;
        // showEditView later reads the current page through this alias to set its sort order.
        childFM = pagerFragment;

        initChild();

        AppHelper.replaceChildFragment(this, ViewIds.CONTENT_FRAME,pagerFragment);
        settingsButton.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Only updateType 0 shows the button here; any other value hides it until
        // updateRefreshVisibility applies the per-type rules.
        refresh.setVisibility(SettingHelper.updateType == 0 ? View.VISIBLE : View.GONE);

        // Posted so the check runs on a later pass of the handler queue after setup; the
        // pending-edit flag is consumed once and opens the edit view only when the pager reports
        // the favourite tab selected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(AppHelper.isEditPending && pagerFragment != null && pagerFragment.isFavouriteSelected()){
                    AppHelper.isEditPending = false;
                    showEditView();
                }
            }
        });
    }

    /**
     * With updateType 0 the button is always shown; otherwise the choice depends on the current
     * type, and each branch changes visibility only when it differs from the wanted state.
     */
    private void updateRefreshVisibility(){
        if(SettingHelper.updateType == 0){
            if(refresh.getVisibility()!= View.VISIBLE){
                refresh.setVisibility(View.VISIBLE);
            }
        }else{
            int tempSelectType;
            if (pagerFragment.selectedTab == 0) {
                tempSelectType = pagerFragment.selectedFirstType;
            } else {
                tempSelectType = pagerFragment.selectedSecondType;
            }
            switch (tempSelectType) {
                case 1:
                case 8:
                    // For types 1 and 8 the button stays visible unless a mode-two flag is set;
                    // then it is shown only if a market not in mode two has a non-empty history
                    // list.
                    if(AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                        if (pagerFragment.selectedTab == 0) {
                            // && binds tighter than ||, so each market's mode check pairs with its
                            // own list; tab 0 checks the search histories. Example: panel mode two
                            // set, session mode two clear, Sz search history of size 3, so the
                            // second clause is true and the button shows.
                            if(!AppStateFlags.isPanelModeTwo() && WatchlistManager.getAShareSearchHistory().size() != 0 ||
                                    !AppStateFlags.isSessionModeTwo() && WatchlistManager.getSzSearchHistory().size() != 0){
                                if(refresh.getVisibility()!= View.VISIBLE){
                                    refresh.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if(refresh.getVisibility()!= View.GONE){
                                    refresh.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            // Tabs other than 0 apply the same test to the watch histories instead
                            // of the search histories.
                            if(!AppStateFlags.isPanelModeTwo() && WatchlistManager.getAShareWatchHistory().size() != 0 ||
                                    !AppStateFlags.isSessionModeTwo() && WatchlistManager.getSzWatchHistory().size() != 0){
                                if(refresh.getVisibility()!= View.VISIBLE){
                                    refresh.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if(refresh.getVisibility()!= View.GONE){
                                    refresh.setVisibility(View.GONE);
                                }
                            }
                        }
                    }else{
                        if(refresh.getVisibility()!= View.VISIBLE){
                            refresh.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case 2:
                    // Type 2 hides the button in mode two and shows it in mode one or zero; if
                    // none of the three holds, visibility is left as it was.
                    if(AppStateFlags.isModeTwo()) {
                        if(refresh.getVisibility()!= View.GONE){
                            refresh.setVisibility(View.GONE);
                        }
                    }else if(AppStateFlags.isModeOne() || AppStateFlags.isModeZero()){
                        if(refresh.getVisibility()!= View.VISIBLE){
                            refresh.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Every other type hides the button.
                default:
                    if(refresh.getVisibility()!= View.GONE){
                        refresh.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * In edit view this returns to the list: tab 0, sort column 0 and the pager back in the
     * content frame. In list view it asks the pager to refresh and scroll, and requests fresh data
     * from the current page only when that returns true and updateType is 0.
     */
    @Override
    public void refreshBaseAndScrollTop() {
        if (listLayout.getVisibility() == View.GONE) {
            setPageMode(0);
            pagerFragment.selectedTab = 0;
            WatchlistManager.sortColumn = 0;
            AppHelper.replaceChildFragment(this, ViewIds.CONTENT_FRAME, pagerFragment);
        } else {
            if (pagerFragment.refreshChildAndScrollTop()){
                if (SettingHelper.updateType == 0) {
                    pagerFragment.child.performRequest();
                }


            }
        }
    }

    /**
     * Chooses which static mode setter receives pos: type 2 uses setRequestMode(pos), other types
     * except 1 and 8 use applyUpdateType(pos). Types 1 and 8 ignore pos and reapply
     * WatchlistManager.watchlistMode, via setRequestMode when neither mode-two flag is set. The
     * pager children refresh before the mode is saved.
     */
    public void onChildChanged(int pos) {
        int tempSelectType;
        if(pagerFragment.selectedTab == 0){
            tempSelectType = pagerFragment.selectedFirstType;
        }else {
            tempSelectType = pagerFragment.selectedSecondType;
        }
        switch (tempSelectType) {
            case 2:
                BaseWatchlistFragment.setRequestMode(pos);
                break;
            case 1:
            case 8:
                if(!AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo()){
                    BaseWatchlistFragment.setRequestMode(WatchlistManager.watchlistMode);
                }else{
                    AbstractWatchlistFragment.applyUpdateType(WatchlistManager.watchlistMode);
                }
                break;
            default:
                AbstractWatchlistFragment.applyUpdateType(pos);
                break;
        }
        pagerFragment.refreshChildren(pos);
        WatchlistManager.saveWatchlistMode();
    }


    /**
     * Position 0 hides the settings button; any other position shows it and the filter button,
     * which this method never hides.
     */
    public void updateButtons(int pos) {
        updateRefreshVisibility();
        if (pos == 0) {
            settingsButton.setVisibility(View.GONE);
        } else {
            settingsButton.setVisibility(View.VISIBLE);
            if(filterButton.getVisibility() != View.VISIBLE){
                filterButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches to the edit view; the static edit mode is set before the edit fragment is built,
     * then the page type, back-button title and stored sort order follow from the tab and the
     * current type.
     */
    public void showEditView() {
        listLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        int tempSelectType;
        if(pagerFragment.selectedTab == 0){
            tempSelectType = pagerFragment.selectedFirstType;
        }else {
            tempSelectType = pagerFragment.selectedSecondType;
        }
        // map the selected type to the edit page mode
        if(tempSelectType == 2){
            WatchlistFragment2.mode = 3;
        }else if(tempSelectType != 0 && (tempSelectType <= 2 || tempSelectType >= 8)){
            WatchlistFragment2.mode = tempSelectType;
        }else{
            WatchlistFragment2.mode = 0;
        }
        filterFragment = new WatchlistFragment2();
        pagerFragment.getResultMap();
        // Tab 0 opens page type 1 titled as the full list; tab 1 opens a portfolio page for types
        // above 2 and page type 2 for types 2 and below.
        if (pagerFragment.selectedTab == 0) {
            filterFragment.pageType = 1;
            backButton.setText(AppHelper.getString(StringIds.TITLE_ALL));
        } else if (pagerFragment.selectedTab == 1){
            if(tempSelectType > 2) {
                if(pagerFragment.child instanceof  PortfolioWatchlistFragment) {
                    PortfolioWatchlistFragment portfolioFragment = (PortfolioWatchlistFragment) pagerFragment.child;
                    filterFragment.pageType  = 3;
                    filterFragment.portfolioId  = portfolioFragment.portfolioType;

                    if(childFM != null && childFM.child != null) {
                        ((WatchlistSortableFragment) childFM.child).sortField = "myOrder";
                        ((WatchlistSortableFragment) childFM.child).sortOrder = "D";
                    }
                    // Portfolio ids below 6 are titled as a group with the id and store order key
                    // B; id 6 uses key D and higher ids use key F, each set to "myOrder" with
                    // direction "D".
                    if (portfolioFragment.portfolioType < 6) {
                        backButton.setText(AppHelper.getString(StringIds.TITLE_GROUP) + " " + filterFragment.portfolioId);
                        WatchlistManager.orderKeyB = "myOrder";
                        WatchlistManager.orderDirB = "D";
                    } else if (portfolioFragment.portfolioType == 6) {
                        backButton.setText(AppHelper.getString(StringIds.TITLE_SECOND));
                        WatchlistManager.orderKeyD = "myOrder";
                        WatchlistManager.orderDirD = "D";
                    } else {
                        backButton.setText(AppHelper.getString(StringIds.TITLE_THIRD));
                        WatchlistManager.orderKeyF = "myOrder";
                        WatchlistManager.orderDirF = "D";
                    }
                }
            }else{
                filterFragment.pageType = 2;
                backButton.setText(AppHelper.getString(StringIds.TITLE_EDIT));

                if(childFM != null && childFM.child != null){
                    applyOrderSort(childFM.child);
                }
                // Mode 0 stores into key A, mode 1 into key C and any other mode into key E; on
                // this branch the types 0, 1 and 2 give modes 0, 1 and 3, so A, C and E.
                if(WatchlistFragment2.mode == 0){
                    WatchlistManager.orderKeyA = "myOrder";
                    WatchlistManager.orderDirA = "D";
                }else if(WatchlistFragment2.mode == 1){
                    WatchlistManager.orderKeyC = "myOrder";
                    WatchlistManager.orderDirC = "D";
                }else {
                    WatchlistManager.orderKeyE = "myOrder";
                    WatchlistManager.orderDirE = "D";
                }
            }
        }
        AppHelper.replaceChildFragment(this, ViewIds.CONTENT_FRAME,filterFragment);
    }

    /**
     * Sets "myOrder" with direction "D" on either sortable page type; a page of any other type is
     * left unchanged.
     */
    private void applyOrderSort(RefreshContentFragment fragment) {
        if(fragment instanceof WatchlistSortableFragment){
            ((WatchlistSortableFragment)fragment).sortField = "myOrder";
            ((WatchlistSortableFragment)fragment).sortOrder = "D";
        } else if(fragment instanceof WatchlistSortFragment){
            ((WatchlistSortFragment)fragment).sortField = "myOrder";
            ((WatchlistSortFragment)fragment).sortOrder = "D";
        }
    }

    /**
     * Same type switch as onChildChanged but always passes the stored watchlistMode: type 2, and
     * types 1 and 8 with both mode-two flags clear, go through setRequestMode, and the rest
     * through applyUpdateType.
     */
    public void initChild() {
        int tempSelectType;
        if(pagerFragment.selectedTab == 0){
            tempSelectType = pagerFragment.selectedFirstType;
        }else{
            tempSelectType = pagerFragment.selectedSecondType;
        }
        switch (tempSelectType) {
            case 1:
            case 8:
                if(!AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo()){
                    BaseWatchlistFragment.setRequestMode(WatchlistManager.watchlistMode);
                }else {
                    AbstractWatchlistFragment.applyUpdateType(WatchlistManager.watchlistMode);
                }
                break;
            case 2:
                BaseWatchlistFragment.setRequestMode(WatchlistManager.watchlistMode);
                break;
            default:
                AbstractWatchlistFragment.applyUpdateType(WatchlistManager.watchlistMode);
                break;
        }
    }

    /**
     * Dispatches on view id. Settings opens the current page's popup for either sortable page
     * type, and back restores the pager and the list header like setPageMode(0) without touching
     * the content frame.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == ViewIds.SETTINGS_BUTTON) {
                if(pagerFragment.child instanceof WatchlistSortableFragment) {
                    ((WatchlistSortableFragment) pagerFragment.child).popupWindow.show();
                } else if(pagerFragment.child instanceof WatchlistSortFragment){
                    ((WatchlistSortFragment) pagerFragment.child).popupWindow.show();
                }
            } else if (i == ViewIds.REFRESH_BUTTON) {
                refresh();
            } else if (i == ViewIds.FILTER_BUTTON){
                    showEditView();
            } else if (i == ViewIds.SEARCH_BUTTON){
                showPopupBar(true);
            } else if (i == ViewIds.BACK_BUTTON){
                AppHelper.sendAnalyticsEvent("Back", "Back_button");
                AppHelper.replaceChildFragment(WatchlistFragment3.this, ViewIds.CONTENT_FRAME, pagerFragment);
                listLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * An empty list is ignored; otherwise the testing flag is set and the same list goes to the
     * pager and then the index bar, each only if present.
     */
    @Override
    public void _refresh(List<DataItem> items) {
        if (items.size() != 0) {
            AppHelper.isTesting = true;
            if (pagerFragment != null) {
                pagerFragment._refresh(items);
            }

            if (indexbar != null) {
                indexbar._refresh(items);
            }
        }
    }
    @Override
    public void _refreshUI(Message msg) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Favourites load and the layout mode is stored before initViews builds the children that
        // may read them; this.view is set first because initViews looks views up through it.
        instance = this;

        WatchlistManager.loadFavourites();
        WatchlistManager.layoutMode = getCurrentChildIndex();

        this.view = inflater.inflate(LayoutIds.WATCHLIST_LAYOUT, container, false);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches both children so the next onCreateView can replace them with fresh instances.
        super.onDestroyView();
        refresh.setOnClickListener(null);
        filterButton.setOnClickListener(null);
        search.setOnClickListener(null);
        AppHelper.removeChildFragment(this,pagerFragment);
        AppHelper.removeChildFragment(this,indexbar);
    }

    @Override
    public void changeMenu(int pos) {
        super.changeMenu(pos);
        // Maps the menu position to a child index: 0 to 2 keep their value, 3 to 7 give 0, 8 and
        // above give 1. Example: 5 gives 0 and 9 gives 1; a negative position is kept as is.
        if (pos < 3) {
            currentChildIndex = pos;
        } else if (pos < 8) {
            currentChildIndex = 0;
        } else {
            currentChildIndex = 1;
        }
        WatchlistManager.layoutMode = currentChildIndex;

        // The selection becomes first type pos, no second type (-1), tab 0 and sort column 0.
        if (AppStateFlags.isModeSet()) {
            pagerFragment.selectedFirstType = pos;
            pagerFragment.selectedSecondType = -1;
            pagerFragment.selectedTab = 0;
            WatchlistManager.sortColumn = 0;
        } else {
            pagerFragment.selectedFirstType = pos;
            pagerFragment.selectedSecondType = -1;
            pagerFragment.selectedTab = 0;
            WatchlistManager.sortColumn = 0;
        }
        // Runs after the pager's selection is reset, so it reads the new tab and type.
        initChild();

        // If the edit view is up, a new pager with the same selection replaces it and the list
        // header returns; otherwise the existing pager rebuilds its tabs for pos.
        if (listLayout.getVisibility() == View.GONE) {
            setPageMode(0);
            WatchlistTabFragment2 fragment = new WatchlistTabFragment2();
            pagerFragment = fragment;

            pagerFragment.selectedFirstType = pos;
            pagerFragment.selectedSecondType = -1;
            pagerFragment.selectedTab = 0;
            WatchlistManager.sortColumn = 0;
            AppHelper.replaceChildFragment(this, ViewIds.CONTENT_FRAME, pagerFragment);
        } else {
            pagerFragment.selectedFirstType = pos;
            pagerFragment.selectedSecondType = -1;
            pagerFragment.selectedTab = 0;
            WatchlistManager.sortColumn = 0;
            pagerFragment.initTabs(pos);
        }

        // The edit-mode flag is consumed here; by this point the list header is visible on both
        // paths, so refreshBaseAndScrollTop takes its refresh branch.
        if(AppHelper.isEditMode){
            refreshBaseAndScrollTop();
            AppHelper.isEditMode = false;
        }

        // Same deferred pending-edit check as in initViews, run against the pager chosen above.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(AppHelper.isEditPending && pagerFragment != null && pagerFragment.isFavouriteSelected()){
                    AppHelper.isEditPending = false;
                    showEditView();
                }
            }
        });
    }

    /**
     * Mode 0 shows the list header, 1 the edit header, 2 only the content frame, and 3 hides all
     * three; any other value changes nothing.
     */
    public void setPageMode(int mode) {
        switch (mode) {
            case 0:
                listLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                contentFrame.setVisibility(View.VISIBLE);
                break;
            case 1:
                editLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                contentFrame.setVisibility(View.VISIBLE);
                break;
            case 2:
                listLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                contentFrame.setVisibility(View.VISIBLE);
                break;
            case 3:
                listLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the shared search flag whenever this screen stops.
        GlobalFlags.searchActive = false;
    }

    @Override
    public void dismissAllLoading(){
        // Only the current pager page has its loading indicator hidden.
        if(pagerFragment != null && pagerFragment.child != null){
            pagerFragment.child.setLoadingVisibility(false);
        }
    }

    @Override
    public void refresh(){
        if (AppHelper.getRefreshHandler() != null) {
            AppHelper.getRefreshHandler().onHide();
        }
        if (indexbar != null) {
            indexbar.performRequest();
        }
        if (pagerFragment.child != null) {
            pagerFragment.child.performRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the tab, sort column and child index only when a pager exists.
        if(pagerFragment != null) {
            pagerFragment.selectedTab = 0;
            WatchlistManager.sortColumn = 0;
            currentChildIndex = 0;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(pagerFragment != null && pagerFragment.child != null){
            if(!hidden){
                for (Fragment fragment: pagerFragment.fragments) {
                    if(fragment instanceof PortfolioWatchlistFragment){
                        // portfolio pages are skipped
                    }else if(fragment instanceof AbstractWatchlistFragment){
                        AbstractWatchlistFragment abstractWatchlistFragment = (AbstractWatchlistFragment)fragment;
                        abstractWatchlistFragment.loadContent();
                    }else if(fragment instanceof BaseWatchlistFragment){
                        BaseWatchlistFragment baseWatchlistFragment = (BaseWatchlistFragment)fragment;
                        baseWatchlistFragment.loadData();
                    }
                }
            }
            pagerFragment.child.setUserVisibleHint(!hidden);
        }
    }

}
