/*
 * Hosts the US market screen. A spinner picks one of several page sets, and a tab strip pages
 * through that set's list fragments. changeMenu reloads the pages for a menu index, and
 * addFragments sets the toolbar for that index and adds its page fragments in tab order. Picking
 * the menu already open refreshes the current child instead. A view mode held in the static
 * StructUpdater.counter toggles between 0 and 1, either from the sort icon or by reselecting a
 * tab. It picks the icon from tabTitleIds and is pushed to SimpleQuoteFragment before any page is
 * built.
 */
package app.core3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.market2.SectorListFragment2;
import app.market2.SectorPremiumFragment;
import app.market2.StructUpdater;
import app.market2.WebViewFragment;
import app.resources.ArrayIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class MarketTabFragment extends TabPagerFragment {
	/**
	 * Maps spinner positions to menu indexes. Positions 0 to 4 map to themselves, so menu 5 (index
	 * constituents) is never chosen from the spinner.
	 */
	private int[] menuIndexes;
	/**
	 * Static reference to the most recently created fragment, set in onCreateView.
	 */
	public static MarketTabFragment instance;
	private TransTextView statusText;

	/**
	 * Flips StructUpdater.counter from 0 to 1 or from 1 to 0; any other value is left as it is.
	 * The value indexes tabTitleIds, so that array needs at least two entries. A
	 * SimpleQuoteFragment child is given the mode and re-requested. Its refresh timer is stopped
	 * when the mode becomes 0, message 2 goes to its handler, and loading is hidden. The mode is
	 * then saved through SettingHelper.
	 */
	private void toggleSortOrder() {
		if (StructUpdater.counter == 0){
			StructUpdater.counter =1;
		}else if (StructUpdater.counter == 1){
			StructUpdater.counter = 0 ;
		}
		sortIcon.setSpinnerIcon(tabTitleIds[StructUpdater.counter]);
		if (childFM instanceof SimpleQuoteFragment) {
			SimpleQuoteFragment.setRefreshEnabled(StructUpdater.counter);
			childFM.performRequest();
			if (StructUpdater.counter == 0){
				((SimpleQuoteFragment) childFM).stopRefreshTimer();
			}
			childFM.mHandler.sendEmptyMessage(2);
			childFM.setLoadingVisibility(false);
		}
		SettingHelper.saveMarketViewMode();
	}
	/**
	 * Fills the spinner with five menu titles in the same order as menuIndexes, then wires the
	 * sort icon with its text hidden, so only the mode image shows.
	 */
	private void setupSpinner() {
		menuIndexes = new int[] { 0, 1, 2, 3 ,4 };
		String[] menuTitles = new String[] { AppHelper.getString2(StringIds.menuExchange), AppHelper.getString2(StringIds.menuIndustry), AppHelper.getString2(StringIds.menuSector), AppHelper.getString2(StringIds.menuAdr),AppHelper.getString2(StringIds.menuWebPage) };
		filterSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppHelper.currentActivity, menuTitles));
		filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				changeMenu(menuIndexes[position]);
			}
		});
		sortIcon.setSpinnerIcon(tabTitleIds[StructUpdater.counter]);
		sortIcon.setTextViewVisibility(false);
		sortIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					toggleSortOrder();
					// After the toggle, the current tab's icon is redrawn for the new mode.
					tabStrip.setTabIconRes(currentPage,tabTitleIds[StructUpdater.counter]);
			}
		});
		// Opening currentChildIndex here builds the first page set only once the spinner exists,
		// because changeMenu sets the spinner's selection.
		changeMenu(currentChildIndex);
	}

	@Override
	protected void addFragments(int index) {
		if (adContainer != null) adContainer.setVisibility(View.GONE);
		tabLayoutOne.setVisibility(View.GONE);
		tabLabelTwo.setVisibility(View.GONE);
		if (!AppHelper.isFeatureDisabled()){
			statusText.setVisibility(View.VISIBLE);
		}
		refresh.setVisibility(AppStateFlags.isModeTwo() && SettingHelper.updateType != 0 ? View.GONE: View.VISIBLE);
		switch (index) {
			case 0:
				searchIcon.setVisibility(View.GONE);
				sortIcon.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				// Exchange set: search, sort and status are hidden, and five UsStockListFragment
				// pages are added, one per category code, in tab order.
				tabEnabled = new boolean[]{false, false, false};
				tabTitles = AppHelper.appResources.getStringArray(ArrayIds.exchangeTabs);
				pageFragments.add(UsStockListFragment.newInstance("16"));
				pageFragments.add(UsStockListFragment.newInstance("US.NASDAQ"));
				pageFragments.add(UsStockListFragment.newInstance("US.NYSE"));
				pageFragments.add(UsStockListFragment.newInstance("US.NYSE-M"));
				pageFragments.add(UsStockListFragment.newInstance("US.ARCA"));
				break;
			case 1:
				searchIcon.setVisibility(View.VISIBLE);
				searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.searchIcon));
				sortIcon.setVisibility(View.GONE);
				tabEnabled = null;
				tabTitles = AppHelper.appResources.getStringArray(ArrayIds.industryTabs);
				pageFragments.add(new USIndustryFragment());
				pageFragments.add(new IndustryFragment());
				break;
			case 2:
				searchIcon.setVisibility(View.VISIBLE);
				sortIcon.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				tabEnabled = new boolean[]{false, false, false};
				tabTitles = AppHelper.appResources.getStringArray(ArrayIds.sectorTabs);
				pageFragments.add(CategoryListFragment.newInstance("SEC.3"));
				pageFragments.add(CategoryListFragment.newInstance("SEC.4"));
				pageFragments.add(CategoryListFragment.newInstance("SEC.5"));
				pageFragments.add(CategoryListFragment.newInstance("SEC.6"));
				pageFragments.add(CategoryListFragment.newInstance("SEC.7"));
				pageFragments.add(CategoryListFragment.newInstance("SEC.8"));
				break;
			case 3:
				searchIcon.setVisibility(View.VISIBLE);
				sortIcon.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				tabEnabled = null;
				tabTitles = null;
				// The ADR page type depends on AppStateFlags.isStatusThree. In both cases it is a
				// single page without tab titles.
				if (AppStateFlags.isStatusThree()){
					pageFragments.add(SectorListFragment2.newInstance("ADR"));
				}else{
					pageFragments.add(SectorPremiumFragment.newInstance("ADR"));
				}

				break;
			case 4:
				// The web page is the only set that shows the ad container and loads the "Market"
				// ad slot, and it also hides refresh.
				if (adContainer != null) {
					adContainer.setVisibility(View.VISIBLE);
					loadAdSlot("Market");
				}
				searchIcon.setVisibility(View.GONE);
				sortIcon.setVisibility(View.GONE);
				refresh.setVisibility(View.GONE);
				tabEnabled = null;
				tabTitles = null;
				pageFragments.add(WebViewFragment.newInstance(5));
				break;
			case 5:
				searchIcon.setVisibility(View.VISIBLE);
				searchIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.searchIcon));
				sortIcon.setVisibility(View.GONE);
				tabEnabled = new boolean[]{false, false, false};
				// Three constituent lists, one per index, in the order of the constituentTabs
				// titles.
				tabTitles = AppHelper.appResources.getStringArray(ArrayIds.constituentTabs);
				pageFragments.add(ConstituentListFragment.newInstance("US.NDI3K"));
				pageFragments.add(ConstituentListFragment.newInstance("US.DJI30"));
				pageFragments.add(ConstituentListFragment.newInstance("US.SPI500"));
				break;
		}
	}
	/**
	 * Waits for the spinner's first layout before measuring it in the window. The listener removes
	 * itself, so it runs only once.
	 */
	public void adjustSpinnerPosition() {
		if (filterSpinner != null){
			filterSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int[] location = new int[2];
					filterSpinner.getLocationInWindow(location);
					int spinnerRightEdge = (int) (location[0]+ 0.2* filterSpinner.getWidth());
					location[0] = spinnerRightEdge;
					filterSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
	}

	@Override
	public void selectPage(int index) {
		super.selectPage(index);
	}

	@Override
	public void changeMenu(int index) {
		// Choosing the menu already open, once a menu has loaded and with no pending menu in
		// AppHelper, refreshes the current child and scrolls it to the top instead of rebuilding
		// the pages.
		if (lastChildIndex != -1 && AppHelper.pendingMenuIndex == -1 && currentChildIndex == index) {
			if (childFM != null) {
				childFM.refreshChildAndScrollTop();
			}
			return;
		}
		super.changeMenu(index);
		reloadPages(index);
		// The spinner selection follows the menu, so a change made in code also shows in the
		// spinner.
		filterSpinner.setSelection(index);
		if(IndexSummaryFragment.fromPortfolio){
			IndexSummaryFragment.fromPortfolio = false;
		}
	}

	@Override
	public void dismissAllLoading() {
		// Only the current child's loading view is hidden.
		if (childFM != null) {
			childFM.setLoadingVisibility(false);
		}
	}

	@Override
	protected void initViews() {
		// super.initViews runs first, and the lookups below search the view that onCreateView set;
		// tabStrip is used further down.
		super.initViews();
		sortIcon = (CustomSpinner) view.findViewById(ViewIds.sortSpinner);
		searchIcon = (ImageView) view.findViewById(ViewIds.searchIcon);
		AppHelper.resizeView(searchIcon,28, 28);
		searchIcon.setOnClickListener(toolbarClickListener);
		tabLayoutOne = (LinearLayout) view.findViewById(ViewIds.tabLayoutOne);
		tabLabelOne = (TransTextView) view.findViewById(ViewIds.tabLabelOne);
		tabLabelTwo = (TransTextView) view.findViewById(ViewIds.tabLabelTwo);
		statusText = (TransTextView) view.findViewById(ViewIds.statusText);
		// The index bar type follows isStatusThree, like the ADR page.
		indexbar = AppStateFlags.isStatusThree() ? new HsiIndexFragment() : new IndexSummaryFragment();
		AppHelper.replaceChildFragment(this,ViewIds.indexBarContainer,indexbar);
		tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				// Page sets without tab flags (industries, ADR, web page) have no tab icon to restyle.
				if (tabEnabled != null) tabStrip.setTabIconRes(currentPage,tabTitleIds[StructUpdater.counter]);
			}
			@Override
			public void onTabReselected(int position) {
				// Reselecting the current tab toggles the view mode and redraws that tab's icon.
				toggleSortOrder();
				tabStrip.setTabIconRes(position,tabTitleIds[StructUpdater.counter]);
			}
		});
		// A title wider than its share of the strip (NYSE American) takes its own width, on one line, with room on each side
		// apart from its neighbour's; the strip scrolls to it.
		tabStrip.setmTabItemWidthShouldWrap(true);
		tabStrip.setTabPadding(4);
		// setupSpinner needs sortIcon and tabStrip bound above, and it ends by opening the current
		// menu.
		setupSpinner();
		adjustSpinnerPosition();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		// view must be set before initViews, which looks up its children in it.
		view = inflater.inflate(ResourceIds.marketTabLayout, null);
		// Pushes the current mode to SimpleQuoteFragment before initViews builds the first pages.
		SimpleQuoteFragment.setRefreshEnabled(StructUpdater.counter);
		addAd(view);
		initViews();
		return view;
	}
}
