/*
 * Runs a market screen where a top spinner picks one of several menus, and each menu fills the
 * inherited pager with its own tab titles, tab-enabled flags and child page fragments.
 * onCreateView inflates the layout and pushes the shared QuoteMapper.styleIndex into
 * SimpleQuoteFragment and CodeListFragment. It then calls initViews, which binds the toolbar views
 * and finishes with initSpinner; that loads the current menu through changeMenu. changeMenu either
 * refreshes the visible child or hands the new index to the base class and reloadPages, while
 * addFragments supplies the per-menu pages. toggleMarket flips styleIndex between 0 and 1, updates
 * icons, static flags and the active child, and saves the mode.
 */
package app.raldelia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.market2.IndexFragment3;
import app.market2.SectorListFragment2;
import app.resources.ArrayIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class MarketTabFragment extends TabPagerFragment {
    /**
     * Second spinner that addFragments hides first and shows again only for menus 1 and 2;
     * initViews resizes it and gives it an icon with no label.
     */
    public CustomSpinner filterSpinner2;

    /**
     * Flips styleIndex 0 to 1 or 1 to 0; any other value is left unchanged but is still used to
     * index tabTitleIds. Both the sort icon and a tab reselect call this.
     */
    private void toggleMarket(){
        if(QuoteMapper.styleIndex == 0){
            QuoteMapper.styleIndex = 1;
        }else if(QuoteMapper.styleIndex == 1){
            QuoteMapper.styleIndex = 0;
        }
        // styleIndex selects the icon from tabTitleIds, so that array needs at least two entries
        // for both modes.
        sortIcon.setSpinnerIcon(tabTitleIds[QuoteMapper.styleIndex]);
        if (childFM != null) {
            // The static flags are set before performRequest below, so the child's new request
            // already sees the new mode.
            SimpleQuoteFragment.setRefreshEnabled(QuoteMapper.styleIndex);
            CodeListFragment.setSortFlag(QuoteMapper.styleIndex);
            if(childFM instanceof SimpleQuoteFragment){
                // In mode 0 the refresh timer is stopped; message 2 is then posted to the child's
                // handler in either mode.
                if(QuoteMapper.styleIndex == 0){
                    ((SimpleQuoteFragment)childFM).stopRefreshTimer();
                }
                childFM.mHandler.sendEmptyMessage(2);
            }
            // Re-requests data for the new mode and hides the loading indicator without waiting
            // for the result.
            childFM.performRequest();
            childFM.setLoadingVisibility(false);
        }
        // The mode is saved even when no child is attached.
        SettingHelper.saveAshareViewMode();
    }

    private void initSpinner(){
        // The eight titles map by spinner position to addFragments cases 0 to 7; case 8 has no
        // entry here.
        String [] titles = {
                AppHelper.getString2(StringIds.menu_stock_connect),
                AppHelper.getString2(StringIds.menu_sh_connect),
                AppHelper.getString2(StringIds.menu_sz_connect),
                AppHelper.getString2(StringIds.menu_ranking),
                AppHelper.getString2(StringIds.menu_indexes),
                AppHelper.getString2(StringIds.menu_industry) ,
                AppHelper.getString2(StringIds.menu_ah_premium),
                AppHelper.getString2(StringIds.menu_risk_alert)
        };

        filterSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppHelper.appContext,titles));
        // Every spinner pick goes through changeMenu, so picking the menu already shown only
        // refreshes it.
        filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
            }
        });
        sortIcon.setSpinnerIcon(tabTitleIds[QuoteMapper.styleIndex]);
        // The sort control shows only its icon, with no text label.
        sortIcon.setTextViewVisibility(false);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMarket();
                // After toggling, the current tab's icon is redrawn to match the new styleIndex.
                tabStrip.setTabIconRes(currentPage, tabTitleIds[QuoteMapper.styleIndex]);
            }
        });
       // Loads the initial menu last, once the adapter and listeners exist, because changeMenu
       // calls filterSpinner.setSelection.
       changeMenu(currentChildIndex);
    }


        /**
         * Hides the three toolbar controls and clears the first tab label, so each case re-shows
         * only what it needs. In each case the tabEnabled length matches the number of pages
         * added, e.g. case 4 adds 1 + 3 + 3 = 7 pages against 7 flags. Where two classes are
         * possible, isPanelModeTwo picks the class for the index-0 pages and isSessionModeTwo for
         * the index-1 pages. An index with no case adds no pages.
         */
        @Override
        protected void addFragments(int index) {

            filterSpinner2.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            sortIcon.setVisibility(View.GONE);
            tabLabelOne.setText("");
            switch (index) {
                case 0:
                    tabTitles = new String[]{};
                    // Single-page menus use an empty title array and no enabled flags.
                    tabEnabled = null;

                    pageFragments.add(new StockConnectFragment2());
                    break;

                case 1:
                    filterSpinner2.setVisibility(View.VISIBLE);
                    sortIcon.setVisibility(View.VISIBLE);
                    tabEnabled = new boolean[]{true, true};
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_market_top_tabs);
                    if (AppStateFlags.isPanelModeTwo()) {
                        pageFragments.add(StockConnectListFragment.newInstance(1));
                    } else {
                        pageFragments.add(MarketListFragment.newInstance(1));
                    }
                    pageFragments.add(StockConnectListFragment.newInstance(3));
                    break;
                case 2:
                    filterSpinner2.setVisibility(View.VISIBLE);
                    sortIcon.setVisibility(View.VISIBLE);
                    tabEnabled = new boolean[]{true, true};
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_market_bottom_tabs);
                    if(AppStateFlags.isSessionModeTwo()){
                        pageFragments.add(StockConnectListFragment.newInstance(2));
                    }else{
                        pageFragments.add(MarketListFragment.newInstance(2));
                    }
                    pageFragments.add(StockConnectListFragment.newInstance(4));
                    break;
                case 3:
                    sortIcon.setVisibility(View.VISIBLE);
                    tabEnabled = new boolean[]{true, true};
                    tabTitles = new String[]{AppHelper.getString2(StringIds.ranking_tab_left), AppHelper.getString2(StringIds.ranking_tab_right)};
                    if (AppStateFlags.isPanelModeTwo()) {
                        pageFragments.add(RankingListFragment.newInstance(0));
                    } else {
                        pageFragments.add(RankingFragment.newInstance(0));
                    }
                    if (AppStateFlags.isSessionModeTwo()) {
                        pageFragments.add(RankingListFragment.newInstance(1));
                    } else {
                        pageFragments.add(RankingFragment.newInstance(1));
                    }
                    break;
                case 4:
                    // Only the first flag is false, so the leading tab of this menu is the one
                    // marked disabled; case 5 does the same.
                    tabEnabled = new boolean[]{false, true, true,true,true,true,true};
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.indexes_tabs);
                    pageFragments.add(IndexFragment3.newInstance("ChinaIndex"));
                    if (AppStateFlags.isPanelModeTwo()) {
                        pageFragments.add(IndexConstituentFragment2.newInstance("CSI.000010"));
                        pageFragments.add(IndexConstituentFragment2.newInstance("CSI.000009"));
                        pageFragments.add(IndexConstituentFragment2.newInstance("CSI.000002"));
                    }
                    else {
                        pageFragments.add(IndexConstituentFragment.newInstance("CSI.000010"));
                        pageFragments.add(IndexConstituentFragment.newInstance("CSI.000009"));
                        pageFragments.add(IndexConstituentFragment.newInstance("CSI.000002"));
                    }
                    if (AppStateFlags.isSessionModeTwo()) {
                        pageFragments.add(IndexConstituentFragment2.newInstance("SZSE.399001"));
                        pageFragments.add(IndexConstituentFragment2.newInstance("SZSE.399004"));
                        pageFragments.add(IndexConstituentFragment2.newInstance("SZSE.399015"));
                    }else {
                        pageFragments.add(IndexConstituentFragment.newInstance("SZSE.399001"));
                        pageFragments.add(IndexConstituentFragment.newInstance("SZSE.399004"));
                        pageFragments.add(IndexConstituentFragment.newInstance("SZSE.399015"));

                    }
                    break;
                case 5:
                    tabEnabled = new boolean[]{false, true, true};
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.etf_inline_tabs);
                    // The first page of this menu switches to PorFragment when either flag is set.
                    if (AppStateFlags.isPanelModeTwo() || AppStateFlags.isSessionModeTwo()) {
                        pageFragments.add(new PorFragment());
                    } else {
                        pageFragments.add(new AdvanceDeclineFragment());
                    }
                    if (AppStateFlags.isPanelModeTwo()){
                        pageFragments.add(IndustryFragment.newInstance(0));
                    } else {
                        pageFragments.add(IndustryListFragment.newInstance(0));
                    }
                    if (AppStateFlags.isSessionModeTwo()){
                        pageFragments.add(IndustryFragment.newInstance(1));
                    } else {
                        pageFragments.add(IndustryListFragment.newInstance(1));
                    }
                    break;
                case 6:
                    searchIcon.setVisibility(View.VISIBLE);
                    tabEnabled = null;
                    tabTitles = new String[]{};
                    pageFragments.add(SectorListFragment2.newInstance("AH"));
                    break;

                case 7:
                    sortIcon.setVisibility(View.VISIBLE);
                    tabEnabled = new boolean[]{true, true};
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_risk_alert_sub_tabs);
                    if(AppStateFlags.isPanelModeTwo()){
                        pageFragments.add(RiskAlertFragment2.newInstance(0));
                    }else{
                        pageFragments.add(RiskAlertFragment.newInstance(0));
                    }
                    if (AppStateFlags.isSessionModeTwo()){
                        pageFragments.add(RiskAlertFragment2.newInstance(1));
                    }else{
                        pageFragments.add(RiskAlertFragment.newInstance(1));
                    }
                    break;

                case 8:
                    // Only this case also hides the refresh view and the first tab label layout,
                    // and it shows two EducationFragment pages with no enabled flags.
                    refresh.setVisibility(View.GONE);
                    tabLayoutOne.setVisibility(View.GONE);
                    tabEnabled = null;
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_allocation_sub_tabs);
                    pageFragments.add(EducationFragment.newInstance("SH-HK"));
                    pageFragments.add(EducationFragment.newInstance("A-Share"));
                    break;
            }
        }

    /**
     * Reselecting the shown menu refreshes the child and scrolls it to the top. Any other index
     * does the full base switch, rebuilds the pages and syncs the spinner. For example, while menu
     * 3 is shown, picking 3 only refreshes, but picking 4 reloads. lastChildIndex of -1 forces a
     * full load even when index equals currentChildIndex, as in the first call from initSpinner.
     */
    @Override
    public void changeMenu(int index) {
        if (lastChildIndex != -1 && currentChildIndex == index) {
            if(childFM != null){
                childFM.refreshChildAndScrollTop();
            }
        } else {
            super.changeMenu(index);
            reloadPages(index);
            filterSpinner.setSelection(index);
        }
    }

    @Override
    public void dismissAllLoading() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        RefreshContentFragment childFM = this.childFM;
        if(childFM != null){
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        sortIcon = (CustomSpinner) view.findViewById(ViewIds.sort_icon);
        searchIcon = (ImageView) view.findViewById(ViewIds.search);

        tabLayoutOne = (LinearLayout) view.findViewById(ViewIds.tab_label_layout_1);
        // The first tab label layout starts hidden; none of the shown code makes it visible again.
        tabLayoutOne.setVisibility(View.GONE);
        tabLabelOne = (TransTextView) view.findViewById(ViewIds.tab_label_1);

        tabLayoutTwo = (LinearLayout) view.findViewById(ViewIds.tab_label_layout_2);
        tabLabelThree = (TransTextView) view.findViewById(ViewIds.tab_label_3);

        tabLayoutThree = (LinearLayout) view.findViewById(ViewIds.tab_label_layout_3);
        filterSpinner2 = (CustomSpinner) view.findViewById(ViewIds.filter_spinner);

        searchIcon.setOnClickListener(toolbarClickListener);
        indexbar = new HsiIndexFragment();
        // Puts an HsiIndexFragment into the marketindex container as the index bar.
        AppHelper.replaceChildFragment(this, ViewIds.marketindex, (HsiIndexFragment) indexbar);
        AppHelper.resizeView(filterSpinner2,28,-1);
        filterSpinner2.setSpinnerIcon(DrawableRes.ic_more);
        filterSpinner2.setTextViewVisibility(false);

        // Any non-zero updateType hides the manual refresh control.
        if (SettingHelper.updateType != 0) {
            refresh.setVisibility(View.GONE);
        }
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                // Selecting a tab re-applies the current mode's icon; reselecting the same tab
                // toggles the mode, the same as tapping the sort icon.
                tabStrip.setTabIconRes(currentPage, tabTitleIds[QuoteMapper.styleIndex]);
            }

            @Override
            public void onTabReselected(int position) {
                toggleMarket();
                tabStrip.setTabIconRes(position, tabTitleIds[QuoteMapper.styleIndex]);
            }
        });
        // Runs last because it uses sortIcon, filterSpinner and tabStrip, which must already be
        // bound.
        initSpinner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResourceIds.layout_market_pager, null);
        // The static mode flags are set before initViews, so pages created by the first changeMenu
        // already use the saved styleIndex.
        SimpleQuoteFragment.setRefreshEnabled(QuoteMapper.styleIndex);
        CodeListFragment.setSortFlag(QuoteMapper.styleIndex);
        initViews();
        return view;
    }



}
