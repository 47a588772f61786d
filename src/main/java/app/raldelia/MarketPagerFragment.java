/*
 * Hosts the market section: a menu spinner picks one of several page sets, and addFragments fills
 * pageFragments, tab titles and tab flags for that choice. A display style kept in the static
 * QuoteMapper.styleIndex is flipped between 0 and 1 by the sort icon or by reselecting a tab. The
 * new style is then pushed to CodeListFragment, the icons, the current child's request and the
 * saved settings. onCreateView inflates the layout, applies the saved style and calls initViews,
 * which looks up the shared header views and ends in setupSpinner and changeMenu.
 * MarketListFragment reaches the public spinner to bind its own filter and sort menu.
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
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.market2.IndexFragment2;
import app.market2.SectorPremiumFragment;
import app.resources.ArrayIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

/**
 * MarketPagerFragment.java - Market Tab Fragments
 *
 */
public class MarketPagerFragment extends TabPagerFragment {
	/**
	 * Public so that MarketListFragment can bind its adapter and listener to it. addFragments
	 * hides it for every menu except 1 and 2.
	 */
	public CustomSpinner spinner;

	/**
	 * Flips styleIndex from 0 to 1 or from 1 to 0 and leaves any other value unchanged.
	 * tabTitleIds must have an entry at that index. The current child then requests again so its
	 * command matches the new style, and saveAshareViewMode stores the choice.
	 */
	private void toggleMarket() {
		if (QuoteMapper.styleIndex == 0)
			QuoteMapper.styleIndex = 1;
		else if (QuoteMapper.styleIndex == 1)
			QuoteMapper.styleIndex = 0;
		CodeListFragment.setSortFlag(QuoteMapper.styleIndex);
		sortIcon.setSpinnerIcon(tabTitleIds[QuoteMapper.styleIndex]);
		if (childFM != null) {
			childFM.performRequest();
		}
		SettingHelper.saveAshareViewMode();
	}

	/**
	 * The eight labels map to positions 0 to 7 of addFragments. The sort icon shows only an icon;
	 * a click toggles the style and restyles the current tab. The final changeMenu call loads the
	 * pages for currentChildIndex.
	 */
	private void setupSpinner() {
		String[] menuLabels = new String[] {  AppHelper.getString2(StringIds.menu_stock_connect),AppHelper.getString2(StringIds.menu_sh_connect),AppHelper.getString2(StringIds.menu_sz_connect), AppHelper.getString2(StringIds.menu_ranking),AppHelper.getString2(StringIds.menu_indexes),AppHelper.getString2(StringIds.menu_industry),AppHelper.getString2(StringIds.menu_ah_premium),AppHelper.getString2(StringIds.menu_risk_alert)};
		CustomSpinnerTwoAdapter adapter = new CustomSpinnerTwoAdapter(AppHelper.currentActivity, menuLabels);
		filterSpinner.setAdapter(adapter);
		filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				changeMenu(position);
			}
		});
		sortIcon.setSpinnerIcon(tabTitleIds[QuoteMapper.styleIndex]);
		sortIcon.setTextViewVisibility(false);
		sortIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleMarket();
						tabStrip.setTabIconRes(currentPage, tabTitleIds[QuoteMapper.styleIndex]);
					}
				});
		changeMenu(currentChildIndex);
	}

	/**
	 * Every optional header view is hidden first, so each page set starts from the same state and
	 * turns on only what it uses. When tabEnabled is not null it has one flag per added fragment,
	 * for example seven flags for the seven index pages. Single-page sets and the education set
	 * use null.
	 */
	@Override
	protected void addFragments(int position) {
		refresh.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.GONE);
		searchIcon.setVisibility(View.GONE);
		tabLayoutOne.setVisibility(View.GONE);
		tabLabelTwo.setVisibility(View.GONE);		
		sortIcon.setVisibility(View.GONE);
		tabLabelOne.setText("");

		switch (position) {
		case 0: {
			tabTitles = new String[] {};
			tabEnabled = null;
			pageFragments.add(new StockConnectFragment());
			break;
		}
		// Menu 1 pairs list types 1 and 3, and menu 2 pairs types 2 and 4. These are the only sets
		// that show the spinner MarketListFragment binds to.
		case 1: {
			spinner.setVisibility(View.VISIBLE);
			sortIcon.setVisibility(View.VISIBLE);
			tabEnabled = new boolean[] { true, true };
			tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_market_top_tabs);
			pageFragments.add(MarketListFragment.newInstance(1));
			pageFragments.add(MarketListFragment.newInstance(3));
			break;
		}
			case 2: {
				spinner.setVisibility(View.VISIBLE);
				sortIcon.setVisibility(View.VISIBLE);
				tabEnabled = new boolean[] { true, true };
				tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_market_bottom_tabs);
				pageFragments.add(MarketListFragment.newInstance(2));
				pageFragments.add(MarketListFragment.newInstance(4));
				break;
			}
		case 3: {
			sortIcon.setVisibility(View.VISIBLE);
			tabEnabled = new boolean[] { true, true };
			tabTitles = new String[] {  AppHelper.getString2(StringIds.ranking_tab_left), AppHelper.getString2(StringIds.ranking_tab_right) };
			pageFragments.add(RankingFragment.newInstance(0));
			pageFragments.add(RankingFragment.newInstance(1));
			break;
		}
			case 4:{
				tabEnabled = new boolean[] { false, true, true,true,true,true,true  };
				tabTitles = AppHelper.appResources
						.getStringArray(ArrayIds.indexes_tabs);
				pageFragments.add(IndexFragment2.newInstance("ChinaIndex"));
				pageFragments.add(IndexConstituentFragment.newInstance("CSI.000010"));
				pageFragments.add(IndexConstituentFragment.newInstance("CSI.000009"));
				pageFragments.add(IndexConstituentFragment.newInstance("CSI.000002"));
				pageFragments.add(IndexConstituentFragment.newInstance("SZSE.399001"));
				pageFragments.add(IndexConstituentFragment.newInstance("SZSE.399004"));
				pageFragments.add(IndexConstituentFragment.newInstance("SZSE.399015"));
				break;
			}
			case 5:{
				tabEnabled = new boolean[] { false, true, true };
				tabTitles = AppHelper.appResources.getStringArray(ArrayIds.etf_inline_tabs);
				pageFragments.add(new AdvanceDeclineFragment());
				pageFragments.add(IndustryListFragment.newInstance(0));
				pageFragments.add(IndustryListFragment.newInstance(1));
				break;
			}
			case 6:{
				searchIcon.setVisibility(View.VISIBLE);
				tabEnabled = null;
				tabTitles = new String[] {};
				pageFragments.add(SectorPremiumFragment.newInstance("AH"));
				break;
			}
		case 7: {
			sortIcon.setVisibility(View.VISIBLE);
			tabEnabled = new boolean[] { true, true };
			tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_risk_alert_sub_tabs);
			pageFragments.add(RiskAlertFragment.newInstance(0));
			pageFragments.add(RiskAlertFragment.newInstance(1));
			break;
		}
		case 8: {
			refresh.setVisibility(View.GONE);
			tabEnabled = null;
			tabTitles = AppHelper.appResources.getStringArray(ArrayIds.raldelia_allocation_sub_tabs);
			pageFragments.add(EducationFragment.newInstance("SH-HK"));
			pageFragments.add(EducationFragment.newInstance("A-Share"));
			break;
		}
		}
	}

	/**
	 * Picking the menu already shown, once lastChildIndex is no longer -1, only refreshes the
	 * current child and scrolls it to the top. Any other choice rebuilds the pages and syncs the
	 * spinner selection. Example: while at index 1, picking 1 again refreshes, and picking 4
	 * reloads.
	 */
	@Override
	public void changeMenu(int index) {
		if (lastChildIndex != -1 && currentChildIndex == index) {
			if (childFM != null) {
				childFM.refreshChildAndScrollTop();
			}
		} else {
			super.changeMenu(index);
			this.reloadPages(index);
			filterSpinner.setSelection(index);
		}
	}

	@Override
	public void dismissAllLoading() {
		if (childFM != null) {
			childFM.setLoadingVisibility(false);
		}
	}

	/**
	 * super.initViews runs first, then the header views are looked up from the inflated view. The
	 * static tab labels and layouts assigned here are the ones MarketListFragment writes to.
	 * setupSpinner runs last because its changeMenu call goes through addFragments, which uses all
	 * of these views.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		sortIcon = (CustomSpinner) view.findViewById(ViewIds.sort_icon);
		searchIcon = (ImageView) view.findViewById(ViewIds.search);
		tabLayoutOne = (LinearLayout) view.findViewById(ViewIds.tab_label_layout_1);
		tabLabelOne = (TransTextView) view.findViewById(ViewIds.tab_label_1);
		tabLabelTwo = (TransTextView) view.findViewById(ViewIds.tab_label_2);
		tabLayoutTwo = (LinearLayout) view.findViewById(ViewIds.tab_label_layout_2);
		tabLabelThree = (TransTextView) view.findViewById(ViewIds.tab_label_3);
		tabLayoutThree = (LinearLayout) view.findViewById(ViewIds.tab_label_layout_3);
		spinner = (CustomSpinner) view.findViewById(ViewIds.filter_spinner);

		searchIcon.setOnClickListener(toolbarClickListener);
		indexbar = new IndexSummaryFragment();
		AppHelper.replaceChildFragment(this, ViewIds.marketindex, indexbar);

		AppHelper.resizeView(searchIcon, 28, 28);
		AppHelper.resizeView(spinner, 28, ViewGroup.LayoutParams.MATCH_PARENT);
		spinner.setSpinnerIcon(DrawableRes.ic_more);
		spinner.setTextViewVisibility(false);

		tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				// On a tab change, the icon on the current page is refreshed to the active style.
				// Page sets without tab flags (the quota and AH premium pages) have no tab to restyle.
				if (tabEnabled != null) tabStrip.setTabIconRes(currentPage, tabTitleIds[QuoteMapper.styleIndex]);
			}

			// Reselecting the current tab toggles the style the same way as the sort icon, then
			// restyles that tab.
			@Override
			public void onTabReselected(int position) {
				toggleMarket();
				tabStrip.setTabIconRes(position, tabTitleIds[QuoteMapper.styleIndex]);
			}
		});
		setupSpinner();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(ResourceIds.layout_market_pager, null);
		CodeListFragment.setSortFlag(QuoteMapper.styleIndex);
		initViews();
		if (!AppHelper.useNewLayout) {
			super.addAd(view);
		}
		return view;
	}
}
