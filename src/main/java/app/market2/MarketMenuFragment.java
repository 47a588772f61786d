/*
 * Builds the market screen as a tab pager whose top spinner picks one of six page groups, and
 * addFragments fills tabTitles, tabEnabled and pageFragments for the chosen group. A shared
 * two-state view mode in StructUpdater.counter can be flipped by the sort icon or by reselecting
 * the active tab. Each flip redraws the icon, updates the visible quote page's refresh state and
 * saves the setting. onCreateView must inflate the layout before initViews binds the shared
 * toolbar views into static TabPagerFragment fields, and initViews ends by setting up the spinner,
 * which loads the current group through changeMenu.
 */
package app.market2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.ArrayIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

/**
 * Market page whose spinner switches between groups of tabbed child pages.
 */
public class MarketMenuFragment extends TabPagerFragment {
    /**
     * Group indices are spinner positions and also the case labels in addFragments, so they must
     * stay constants in the same order as the six labels built in initSpinner.
     */
    private final int tabLocalIndex = 0;
    private final int tabChinaIndex = 1;
    private final int tabGlobalIndex = 2;
    private final int tabIndexK = 3;
    private final int tabIndexL = 4;
    private final int tabIndexM = 5;
    /**
     * Maps a spinner position to a group index as an identity, so position 3 gives tabIndexK;
     * reordering the labels needs a matching change here.
     */
    private int[] menuIndexMap = {tabLocalIndex, tabChinaIndex, tabGlobalIndex, tabIndexK, tabIndexL, tabIndexM};
    /**
     * Hint view under the tabs; it is shown unless the feature flag disables it, and the ranking
     * group hides it again.
     */
    private TransTextView tabHintText;

    /**
     * Set in onCreateView to the latest created fragment, so static callers reach the most recent
     * view.
     */
    public static MarketMenuFragment instance;

    // flips between the two view modes and refreshes the current child page
    private void toggleSortOrder() {
        // Only 0 and 1 flip; any other counter value is left as it is and is still used below as
        // the index into tabTitleIds.
        if (StructUpdater.counter == 0) {
            StructUpdater.counter = 1;
        } else if (StructUpdater.counter == 1) {
            StructUpdater.counter = 0;
        }
        sortIcon.setSpinnerIcon(tabTitleIds[StructUpdater.counter]);
        // Only a SimpleQuoteFragment child gets its refresh state changed; for other children the
        // toggle only changes the icon and the saved setting.
        if(childFM != null && childFM instanceof SimpleQuoteFragment){
            // The child is told the new mode before the new request, and in mode 0 its refresh
            // timer is stopped after that request starts; message 2 is then posted to the child's
            // handler and its loading view is hidden.
            SimpleQuoteFragment.setRefreshEnabled(StructUpdater.counter);
            childFM.performRequest();
            if(StructUpdater.counter == 0) ((SimpleQuoteFragment)childFM).stopRefreshTimer();
            childFM.mHandler.sendEmptyMessage(2);
            childFM.setLoadingVisibility(false);
        }
        // Saved last, after the icon and the child already reflect the new mode.
        SettingHelper.saveMarketViewMode();
    }

    private void initSpinner() {
        // Labels must follow the group index order, because a click at position p opens group
        // menuIndexMap[p].
        String[] menuItems = new String[]{
                AppHelper.getString2(StringIds.menuIndexTitle),
                AppHelper.getString2(StringIds.menuRankingTitle),
                AppHelper.getString2(StringIds.menuConstituentsTitle),
                AppHelper.getString2(StringIds.menuIndustryTitle),
                AppHelper.getString2(StringIds.menuSectorTitle),
                AppHelper.getString2(StringIds.menuExtraTitle),
        };
        CustomSpinnerTwoAdapter spinnerAdapter = new CustomSpinnerTwoAdapter(AppHelper.currentActivity, menuItems);
        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(menuIndexMap[position]);
            }
        });
        // The icon is indexed by the view mode, so tabTitleIds needs an entry for both mode 0 and
        // mode 1.
        sortIcon.setSpinnerIcon(tabTitleIds[StructUpdater.counter]);
        sortIcon.setTextViewVisibility(false);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortOrder();
                // After a toggle, the current tab's icon is redrawn to match the new mode.
                tabStrip.setTabIconRes(currentPage, tabTitleIds[StructUpdater.counter]);
            }
        });
        // Runs after both listeners are attached, so the first group loads with the spinner and
        // sort icon already wired.
        changeMenu(currentChildIndex);
    }

    @Override
    protected void addFragments(int childIndex) {
        TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
        // The refresh button shows only when SettingHelper.updateType is 0.
        refresh.setVisibility(SettingHelper.updateType == 0 ? View.VISIBLE : View.GONE);
        if (!AppHelper.isFeatureDisabled()) {
            tabHintText.setVisibility(View.VISIBLE);
        }
        switch (childIndex) {
            case tabLocalIndex:
                TabPagerFragment.searchIcon.setVisibility(View.GONE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                tabEnabled = new boolean[]{true, false, false};
                tabTitles = AppHelper.appResources.getStringArray(ArrayIds.indexTabTitles);
                pageFragments.add(IndexFragment3.newInstance("LocalIndex"));
                // With the feature disabled, the China and Global tabs use IndexFragment3 like the
                // local tab instead of IndexFragment2.
                if (AppHelper.isFeatureDisabled()) {
                    pageFragments.add(IndexFragment3.newInstance("ChinaIndex"));
                    pageFragments.add(IndexFragment3.newInstance("GlobalIndex"));
                } else {
                    pageFragments.add(IndexFragment2.newInstance("ChinaIndex"));
                    pageFragments.add(IndexFragment2.newInstance("GlobalIndex"));
                }
                break;
            case tabChinaIndex:
                TabPagerFragment.searchIcon.setVisibility(View.GONE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                tabHintText.setVisibility(View.GONE);
                tabEnabled = new boolean[]{true, true, true};
                tabTitles = AppHelper.appResources.getStringArray(ArrayIds.rankingTabTitles);
                pageFragments.add(QuoteTabFragment.newInstance(0));
                pageFragments.add(QuoteTabFragment.newInstance(1));
                pageFragments.add(QuoteTabFragment.newInstance(2));
                break;
            case tabGlobalIndex:
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.searchIcon));
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                tabEnabled = new boolean[]{true, true, true};
                tabTitles = AppHelper.appResources.getStringArray(ArrayIds.constituentTabTitles);
                // Each page receives the index code it is built for as its argument.
                pageFragments.add(IndexRealtimeFragment.newInstance("HSIS.HSI"));
                pageFragments.add(IndexRealtimeFragment.newInstance("HSIS.CEI"));
                pageFragments.add(IndexRealtimeFragment.newInstance("HSIS.CCI"));
                break;
            case tabIndexK:
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.searchIcon));
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                tabEnabled = new boolean[]{false, true};
                tabTitles = AppHelper.appResources.getStringArray(ArrayIds.industryTabTitles);
                pageFragments.add(new SortableIndustryFragment());
                pageFragments.add(new IndustryRealtimeFragment());
                break;
            // This case does not touch sortIcon visibility, so it keeps what the previously loaded
            // group set.
            case tabIndexL:
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.searchIcon));
                tabEnabled = new boolean[]{false, false, true, true, true};
                tabTitles = AppHelper.appResources.getStringArray(ArrayIds.sectorTabTitles);
                pageFragments.add(SectorListFragment2.newInstance("DTDC"));
                pageFragments.add(SectorListFragment2.newInstance("ADR"));
                pageFragments.add(SectorRealtimeFragment.newInstance("ETF"));
                pageFragments.add(SectorRealtimeFragment.newInstance("REIT"));
                pageFragments.add(new HotSectorFragment());
                break;
            case tabIndexM:
                TabPagerFragment.searchIcon.setVisibility(View.GONE);
                TabPagerFragment.sortIcon.setVisibility(View.GONE);
                tabEnabled = new boolean[]{false, false};
                tabTitles = AppHelper.appResources.getStringArray(ArrayIds.extraTabTitles);
                pageFragments.add(ForexCommodityQuoteFragment.newInstance2(0));
                pageFragments.add(ForexCommodityQuoteFragment.newInstance2(1));
                break;
        }
    }


    @Override
    public void changeMenu(int imgId) {
        // Picking the group already shown, once a group has been loaded (lastChildIndex not -1),
        // only refreshes the visible child and scrolls it to the top instead of rebuilding the
        // pages.
        if (lastChildIndex != -1 && currentChildIndex == imgId) {
            if (childFM != null) {
                childFM.refreshChildAndScrollTop();
            }
            return;
        }
        super.changeMenu(imgId);
        reloadPages(imgId);
        // Keeps the spinner in step when the switch comes from code rather than from a spinner
        // click.
        filterSpinner.setSelection(imgId);
        // The fromPortfolio flag is cleared after the first real group change, so it affects only
        // one switch.
        if (IndexSummaryFragment.fromPortfolio)
            IndexSummaryFragment.fromPortfolio = false;
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null)
            childFM.setLoadingVisibility(false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TabPagerFragment.sortIcon = (CustomSpinner) view.findViewById(ViewIds.sortIcon);
        TabPagerFragment.searchIcon = (ImageView) view.findViewById(ViewIds.searchButton);
        AppHelper.resizeView(TabPagerFragment.searchIcon, 28, 28);
        searchIcon.setOnClickListener(toolbarClickListener);
        TabPagerFragment.tabLayoutOne = (LinearLayout) view.findViewById(ViewIds.labelLayout);
        TabPagerFragment.tabLabelOne = (TransTextView) view.findViewById(ViewIds.firstLabel);
        TabPagerFragment.tabLabelTwo = (TransTextView) view.findViewById(ViewIds.secondLabel);
        tabHintText = (TransTextView) view.findViewById(ViewIds.hintText);
        // A new HsiIndexFragment replaces whatever is in the index bar container on each view
        // creation.
        indexbar = new HsiIndexFragment();
        AppHelper.replaceChildFragment(this, ViewIds.indexBarContainer, (HsiIndexFragment) indexbar);
        // Selecting another tab only redraws the icon on currentPage with the current mode;
        // reselecting the active tab flips the mode the same way a sort icon click does.
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                tabStrip.setTabIconRes(currentPage, tabTitleIds[StructUpdater.counter]);
            }

            @Override
            public void onTabReselected(int position) {
                toggleSortOrder();
                tabStrip.setTabIconRes(position, tabTitleIds[StructUpdater.counter]);
            }
        });
        // Must come last: initSpinner reads sortIcon set above and loads the first group, whose
        // addFragments uses tabHintText and tabLayoutOne.
        initSpinner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // instance is assigned first, and refresh enabling is taken from the stored view mode
        // before any view or page is built.
        instance = this;
        view = inflater.inflate(ResourceIds.marketMenuLayout, null);
        SimpleQuoteFragment.setRefreshEnabled(StructUpdater.counter);
        initViews();
        return view;
    }
}
