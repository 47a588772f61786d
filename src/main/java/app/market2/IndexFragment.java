/*
 * Drives a tabbed market screen where a six-row spinner picks a group of pages and a sort icon
 * flips a two-state view mode. A spinner row goes through menuOrder into changeMenu, which either
 * refreshes the current child when the same group is picked again or rebuilds through the
 * superclass and reloadPages. addFragments supplies, for each group position, the tab titles, the
 * enabled flags and the page fragments. The view mode lives in the static StructUpdater.counter,
 * and both the sort icon and reselecting a tab change it through toggleSortOrder. onCreateView
 * must run first, because it inflates the layout that initViews and setupSpinner look views up in.
 */
package app.market2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.resources.ResIds.ArrayIds;
import app.resources.ResIds.DrawableIds;
import app.resources.ResIds.ResourceIds;
import app.resources.ResIds.StringIds;
import app.resources.ResIds.ViewIds;

public class IndexFragment extends TabPagerFragment{
 /**
  * These must stay final with constant initializers, because addFragments uses them as switch case
  * labels and Java only accepts constant expressions there.
  */
 private final int firstTabIndex = 0;
 private final int secondTabIndex = 1;
 private final int thirdTabIndex = 2;
 private final int fourthTabIndex = 3;
 private final int fifthTabIndex = 4;
 private final int sixthTabIndex = 5;

    /**
     * Maps a spinner row to the group index passed to changeMenu. With this identity order, row 3
     * opens fourthTabIndex. It needs one entry per spinner row (six), or a click on a row past its
     * end would throw ArrayIndexOutOfBoundsException.
     */
    private int[] menuOrder = new int[] {
            firstTabIndex,
            secondTabIndex,
            thirdTabIndex,
            fourthTabIndex,
            fifthTabIndex,
            sixthTabIndex
    };
    
    private TransTextView menuTextView;

    /**
     * Static handle to the most recently created fragment, assigned in onCreateView.
     */
    public static IndexFragment instance;

    /**
     * Only the values 0 and 1 are flipped; any other counter value is left as it is, but it is
     * still pushed to CodeListFragment and used to index tabTitleIds.
     */
    private void toggleSortOrder() {

        // switches between the two view modes
        if (StructUpdater.counter == 0) {
            StructUpdater.counter = 1;
        } else if (StructUpdater.counter == 1) {
            StructUpdater.counter = 0;
        }

        // The new flag is set before the child's request is repeated, so the reload runs with the
        // mode already switched.
        CodeListFragment.setSortFlag(StructUpdater.counter);
        sortIcon.setSpinnerIcon(tabTitleIds[StructUpdater.counter]);
        // Only a list child of type CodeListFragment is asked to reload; other page types keep
        // their data.
        if (childFM != null && childFM instanceof CodeListFragment) {
            childFM.performRequest();
        }
        // Persists the mode so that a later onCreateView starts from the same counter.
        SettingHelper.saveMarketViewMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        view = inflater.inflate(ResourceIds.main_west_tab_main_fragment, null);
        addAd(view);

        // The stored mode is pushed to CodeListFragment before initViews, because initViews ends
        // up in changeMenu, which builds the pages that read this flag.
        CodeListFragment.setSortFlag(StructUpdater.counter);

        initViews();

        return view;
    }

    @Override
    protected void initViews() {
        // The superclass runs first; the lookups below and setupSpinner use the inherited view,
        // tabStrip and filterSpinner.
        super.initViews();

        sortIcon = (CustomSpinner) view.findViewById(ViewIds.custom_icon);
        searchIcon = (ImageView) view.findViewById(ViewIds.searchButton);
        AppHelper.resizeView(searchIcon, 28, 28);
        searchIcon.setOnClickListener(toolbarClickListener);

        tabLayoutOne = (LinearLayout) view.findViewById(ViewIds.tab_layout_one);
        tabLabelOne = (TransTextView) view.findViewById(ViewIds.tabLabelOne);
        tabLabelTwo = (TransTextView) view.findViewById(ViewIds.tabLabelTwo);
        menuTextView = (TransTextView) view.findViewById(ViewIds.llTitle);

        indexbar = new IndexSummaryFragment();
        // Places the summary bar as a child fragment inside indexbarLayout, separate from the
        // paged content.
        AppHelper.replaceChildFragment(this, ViewIds.indexbarLayout, indexbar);

        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // A plain selection keeps the mode and only repaints the current page's tab icon
                // with the icon for the current counter.
                tabStrip.setTabIconRes(currentPage, tabTitleIds[StructUpdater.counter]);
            }

            @Override
            public void onTabReselected(int index) {
                // Tapping the tab that is already selected flips the mode; for example, counter 0
                // becomes 1, and tabTitleIds[1] becomes the icon of that tab.
                toggleSortOrder();
                tabStrip.setTabIconRes(index, tabTitleIds[StructUpdater.counter]);
            }
        });
        setupSpinner();
    }

    private void setupSpinner() {
        String[] viewModeMenu = new String[]{
                AppHelper.getString2(StringIds.index_global),
                AppHelper.getString2(StringIds.index_scci),
                AppHelper.getString2(StringIds.index_hi),
                AppHelper.getString2(StringIds.index_local),
                AppHelper.getString2(StringIds.index_china),
                AppHelper.getString2(StringIds.index_premium)
        };
        CustomSpinnerTwoAdapter adapter = new CustomSpinnerTwoAdapter(AppHelper.currentActivity, viewModeMenu);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // The spinner row is translated through menuOrder, so reordering that array
                // changes which group a row opens without touching the labels.
                changeMenu(menuOrder[position]);
            }
        });

        sortIcon.setSpinnerIcon(tabTitleIds[StructUpdater.counter]);
        sortIcon.setTextViewVisibility(false);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortOrder();
                tabStrip.setTabIconRes(currentPage, tabTitleIds[StructUpdater.counter]);
            }
        });

        // Runs last, after the adapter and listeners are installed, because changeMenu calls
        // filterSpinner.setSelection and may rebuild pages.
        changeMenu(currentChildIndex);


    }

    @Override
    protected void addFragments(int position) {
        // Shared header views are reset before each case because every case only sets some of
        // them. The sixth group, for example, never touches menuTextView, so it keeps the
        // visibility set here.
        tabLayoutOne.setVisibility(View.GONE);
        tabLabelTwo.setVisibility(View.GONE);
        if(!AppHelper.isFeatureDisabled()){
            menuTextView.setVisibility(View.VISIBLE);
        }

        switch (position) {
	        // region Local, China and Global Index
	        case firstTabIndex: {
	            searchIcon.setVisibility(View.GONE);
	            sortIcon.setVisibility(AppHelper.isFeatureDisabled() ? View.GONE : View.VISIBLE);
	            // Each tabEnabled array has one entry per page added in its case (3, 3, 3, 2, 5,
	            // 2). Here the first tab is enabled only when the feature is not disabled.
	            tabEnabled = new boolean[] { !AppHelper.isFeatureDisabled(), false, false };
	            tabTitles = AppHelper.appResources.getStringArray(ArrayIds.tab_index_local);
	            pageFragments.add(IndexFragment2.newInstance("LocalIndex"));
	            pageFragments.add(IndexFragment2.newInstance("ChinaIndex"));
	            pageFragments.add(IndexFragment2.newInstance("GlobalIndex"));
	            break;
	        }
	        // endregion
	
	        // region Ranking
	        case secondTabIndex: {
	            searchIcon.setVisibility(View.GONE);
	            sortIcon.setVisibility(View.VISIBLE);
	
	            // Only the ranking group hides the title text, overriding the reset above.
	            menuTextView.setVisibility(View.GONE);
	            tabEnabled = new boolean[] { true, true, true };
	            tabTitles = AppHelper.appResources.getStringArray(ArrayIds.tab_index_hk);
	            pageFragments.add(RankingFragment.newInstance(0));
	            pageFragments.add(RankingFragment.newInstance(1));
	            pageFragments.add(RankingFragment.newInstance(2));
	            break;
	        }
	        // endregion
	
	        // region HSIS Index
	        case thirdTabIndex: {
	            searchIcon.setVisibility(View.VISIBLE);
	            sortIcon.setVisibility(View.VISIBLE);
	
	            tabEnabled = new boolean[] { true, true, true };
	            searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableIds.ic_search));
	            tabTitles = AppHelper.appResources.getStringArray(ArrayIds.tab_index_sh);
	            pageFragments.add(IndexListFragment.newInstance("HSIS.HSI"));
	            pageFragments.add(IndexListFragment.newInstance("HSIS.CEI"));
	            pageFragments.add(IndexListFragment.newInstance("HSIS.CCI"));
	            break;
	        }
	        // endregion
	
	        // region Industry
	        case fourthTabIndex: {
	        	searchIcon.setVisibility(View.VISIBLE);
	            searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableIds.ic_search));
	            sortIcon.setVisibility(View.VISIBLE);
	
	            tabEnabled = new boolean[] { false, true };
	            tabTitles = AppHelper.appResources.getStringArray(ArrayIds.tab_index_ind);
	            pageFragments.add(new IndustryRankingFragment());
	            pageFragments.add(new IndustryListFragment());
	            break;
	        }
	        // endregion
	
	        // region Sector
	        case fifthTabIndex: {
	            searchIcon.setVisibility(View.VISIBLE);
	            searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableIds.ic_search));
	            tabEnabled = new boolean[] { false, false, true, true, true };
	            tabTitles = AppHelper.appResources.getStringArray(ArrayIds.tab_index_ft);
	            pageFragments.add(SectorPremiumFragment.newInstance("DTDC"));
	            pageFragments.add(SectorPremiumFragment.newInstance("ADR"));
	            pageFragments.add(SectorListFragment.newInstance("ETF"));
	            pageFragments.add(SectorListFragment.newInstance("REIT"));
	            pageFragments.add(new SectorHotFragment());
	            break;
	        }
	        // endregion
	
	        // region FX
	        case sixthTabIndex: {
	            searchIcon.setVisibility(View.GONE);
	            sortIcon.setVisibility(View.GONE);
	            tabEnabled = new boolean[] {false, false };
	            tabTitles = AppHelper.appResources.getStringArray(ArrayIds.tab_index_fx);
	            pageFragments.add(ForexCommodityFragment.newInstance(0));
	            pageFragments.add(ForexCommodityFragment.newInstance(1));
	            break;
	        }
	        // endregion
	        default:
	            // An unknown position adds no pages and leaves tabTitles and tabEnabled as they
	            // were.
	            break;
        }
    }

    @Override
    public void changeMenu(int position) {
        // Picking the group that is already shown, once a previous child exists, only refreshes
        // that child and scrolls it to the top. For example, with currentChildIndex 2 and
        // lastChildIndex 0, choosing row 2 refreshes the current list instead of rebuilding the
        // three pages.
        if (lastChildIndex != -1 && currentChildIndex == position) {
            if (childFM != null)
                childFM.refreshChildAndScrollTop();
        } else {
            super.changeMenu(position);

            reloadPages(position);

            // Keeps the spinner showing the chosen group when the change came from code, as with
            // the initial call from setupSpinner.
            filterSpinner.setSelection(position);

            // The portfolio entry flag is cleared only after a real group change, not on a
            // same-group refresh.
            if (IndexSummaryFragment.fromPortfolio)
                IndexSummaryFragment.fromPortfolio = false;

        }

    }
    
    @Override
    public void dismissAllLoading(){
		 // Only the current child's loading indicator is hidden; with no child, nothing happens.
		 if(childFM != null){
			 childFM.setLoadingVisibility(false);
		 }
	 }
}
