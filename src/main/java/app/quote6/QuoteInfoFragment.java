/*
 * Hosts the quote screen: an index summary bar, a two-entry menu spinner that either shows a
 * QuotePageFragment or opens the chart, and a detail container. A dividend report or a news
 * article slides into that container while the list layout slides out. childFM marks the child
 * that receives refresh data, handler messages and new requests, and each panel change resets it.
 * Selecting a code closes any open detail panel and stores the code as primary or secondary,
 * depending on whether fragments are swapped; it then clears cached data and makes the current
 * child request again.
 */
package app.quote6;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.calendar.DividendFragment;
import app.quote7.DataItem;
import app.guide.GuideManager;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsContentManager;
import app.resources.AnimRes;
import app.resources.ResourceIds;
import app.resources.StockSearchPopup;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.store.DataStoreHolder;
import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.CustomSpinner.OnItemClickedListener;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import java.util.List;

public class QuoteInfoFragment extends BaseFragment {
	protected CustomSpinner menuSpinner;
	public ImageView menuIcon, keyboardIcon, shareIcon, sortIcon;
	/**
	 * The quote page child; changeMenu(0) replaces it with a new instance each time, and
	 * onDestroyView sets it to null.
	 */
	public QuotePageFragment detailFragment;
	public NewsArticleFragment newsFragment;
	public DividendFragment reportFragment;

	private LinearLayout listLayout;
	private FrameLayout detailLayout;
	private RelativeLayout menuPanel;
	private RelativeLayout newsPanel;
	/**
	 * Created on first use and reused after that; onDestroyView dismisses it if it is still
	 * showing.
	 */
	private FontSizePopup sortPopup;

	public void showListPanel() {
		// The report is detached and the quote page becomes the child again before the animations,
		// so refreshes reach the quote page while the list slides back in.
		AppHelper.removeChildFragment(this, reportFragment);
		childFM = detailFragment;
		detailLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detail_out));
		detailLayout.setVisibility(View.GONE);
		listLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.list_in));
		listLayout.setVisibility(View.VISIBLE);
	}

	public void showMainPanel() {
		// The menu header and list are restored before the news child is removed, and childFM then
		// points back to the quote page.
		switchPanel(0);
		AppHelper.removeChildFragment(this, newsFragment);
		childFM = detailFragment;
	}

	public void showSortPopup() {
		if (sortPopup == null)
			sortPopup = new FontSizePopup(AppHelper.appContext);
		// The listener is set again on every call; font changes are forwarded to the news article
		// so its text is redrawn at the new size.
		sortPopup.setChangeListener(new FontSizePopup.OnFontSizeChangedListener() {

			@Override
			public void onFontSizeChanged(int actual, int size) {
				newsFragment.refreshTextSettings(actual, size);
			}
		});
		sortPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void showDetailPanel() {
		// The report is attached to the detail container and becomes childFM, so refresh data
		// flows to it while it is shown.
		AppHelper.replaceChildFragment(this, ViewIds.detail_container, reportFragment);
		childFM = reportFragment;
		listLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.list_out));
		listLayout.setVisibility(View.GONE);
		detailLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detail_in));
		detailLayout.setVisibility(View.VISIBLE);
	}

	public void showNewsContent() {
		AppHelper.sendScreenView("Quote_RelNews_NewsContent");
		AppHelper.replaceChildFragment(this, ViewIds.detail_container, newsFragment);
		childFM = newsFragment;
		switchPanel(1);
	}

	/**
	 * Flag 1 shows the news header and slides the detail container in; flag 0 shows the menu
	 * header and slides the list back; any other value changes nothing.
	 */
	public void switchPanel(int flag) {
		if (flag == 1) {
			menuPanel.setVisibility(View.GONE);
			newsPanel.setVisibility(View.VISIBLE);
			listLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.list_out));
			listLayout.setVisibility(View.GONE);
			detailLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detail_in));
			detailLayout.setVisibility(View.VISIBLE);
		} else if (flag == 0) {
			newsPanel.setVisibility(View.GONE);
			menuPanel.setVisibility(View.VISIBLE);
			detailLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detail_out));
			detailLayout.setVisibility(View.GONE);
			listLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.list_in));
			listLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void _refresh(List<DataItem> list) {
		// An empty list is ignored entirely; otherwise the same list goes to the current child,
		// then the index bar, then the quote store.
		if (list.size() == 0) {
			return;
		}
		if (childFM != null)
			childFM._refresh(list);
		if (indexbar != null)
			indexbar._refresh(list);
		AppHelper.getQuoteStore().onDataLoaded(list);
	}

	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public void onCodeSelected(String code) {
		AppHelper.sendAnalyticsEvent("Quote", "FN_Quote_ChgCode");
		// A code change while the report or news is open closes that panel first. Both paths set
		// childFM back to detailFragment, so the steps below reach the quote page.
		if (detailLayout.getVisibility() == View.VISIBLE) {
			if (childFM == newsFragment) {
				showMainPanel();
			} else {
				showListPanel();
			}
		}
		// When fragments are swapped, the code becomes the secondary one and is not saved as a
		// search; otherwise it becomes the primary one and is saved.
		if (AppHelper.isFragmentSwapped()) {
			AppHelper.setSecondaryQuoteCode(code);
		} else {
			AppHelper.setPrimaryQuoteCode(code);
			WatchlistManager.saveSearchCode();
		}
		// stockCode comes from getActiveQuoteCode rather than from the argument, so it matches
		// whichever code is active after the swap check.
		String activeCode = QuotePageFragment.stockCode = AppHelper.getActiveQuoteCode();
		if (adContainer != null) {
			loadAdSlotWithType(activeCode, "Quote");
		}
		// Order matters here: cached data is cleared and the real-time setting is updated before
		// the child is told (101). The old quote page request is dropped before the child is asked
		// to request again (the US request goes by one name), and 106 is sent last.
		if (childFM != null) {
			DataStoreHolder.clearAll();
			StockDisplayUtil.configNeedRt(AppStateFlags.isStatusOne());
			childFM.mHandler.sendEmptyMessage(101);
			detailFragment.removeRequest();
			childFM.performRequest();
			childFM.mHandler.sendEmptyMessage(106);
		}
	}

	@Override
	public void changeMenu(int index) {
		if (childFM != null && childFM instanceof NewsArticleFragment) {
			showMainPanel();
		}
		// After the first selection, a tap on the entry that is already current replaces nothing,
		// and on the quote page it only refreshes and scrolls to the top. Example: once the chart
		// has opened, currentChildIndex is 0 and lastChildIndex is 1, so picking the quote entry
		// takes this path.
		if (lastChildIndex != -1 && currentChildIndex == index) {
			if (childFM == detailFragment) {
				detailFragment.refreshChildAndScrollTop();
			}
			return;
		}
		super.changeMenu(index);
		if (index == 1) {
			// The chart opens outside this view, so the spinner is pointed back at the previous
			// entry (0 when there was none); lastChildIndex is read here before it is set to 1.
			currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
			lastChildIndex = 1;
			AppHelper.isChartBackNav = true;
			AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), null);
		} else if (index == 0) {
			// Each switch to the quote entry builds a new quote page, hands it menuIcon as its add
			// button and makes it childFM before it is attached to the quote container.
			detailFragment = new QuotePageFragment();
			detailFragment.addButton = menuIcon;
			childFM = detailFragment;
			AppHelper.replaceChildFragment(this, ViewIds.quote_container, detailFragment);
		}
		// Keeps the spinner's shown entry in step with currentChildIndex after either branch.
		menuSpinner.setSelection(currentChildIndex);
		
		
	}

	@Override
	public void dismissAllLoading() {
		// Hides loading on the quote page and, if it has a child of its own, on that child too.
		detailFragment.setLoadingVisibility(false);
		if (detailFragment.child != null) {
			detailFragment.child.setLoadingVisibility(false);
		}
	}

	protected void initViews() {
		indexbar = new IndexSummaryFragment();
		AppHelper.replaceChildFragment(this, ViewIds.index_bar_container, indexbar);
		menuSpinner = (CustomSpinner) view.findViewById(ViewIds.menu_spinner);
		menuIcon = (ImageView) view.findViewById(ViewIds.menu_icon);
		refresh = (ImageView) view.findViewById(ViewIds.btn_refresh);
		refresh.setVisibility(View.VISIBLE);
		search = (ImageView) view.findViewById(ViewIds.btn_search);
		keyboardIcon = (ImageView) view.findViewById(ViewIds.btn_keyboard);
		AppHelper.resizeView(menuIcon, 28, 28);
		AppHelper.resizeView(refresh, 28, 28);
		AppHelper.resizeView(search, 28, 28);

		search.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		keyboardIcon.setOnClickListener(clickListener);
		// The keyboard icon opens the same search popup as the search button, and it shows only
		// when the floating icon setting is on.
		if (SettingHelper.floatingIcon) {
			keyboardIcon.setVisibility(View.VISIBLE);
		} else {
			keyboardIcon.setVisibility(View.GONE);
		}

		String[] titles = new String[] { AppHelper.getString2(StringIds.menu_quote), AppHelper.getString2(StringIds.menu_chart) };
		CustomSpinnerTwoAdapter spinnerAdapter = new CustomSpinnerTwoAdapter(AppHelper.currentActivity, titles);
		spinnerAdapter.setItemSelectable(true);
		menuSpinner.setAdapter(spinnerAdapter);
		// Spinner positions map straight to changeMenu indexes: 0 is the quote page and 1 the
		// chart.
		menuSpinner.setOnItemClickListener(new OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				changeMenu(position);
			}
		});
		// New news and report children are made each time the views are set up; they are attached
		// only when their panels open.
		newsFragment = new NewsArticleFragment();
		reportFragment = new DividendFragment();
		listLayout = (LinearLayout) view.findViewById(ViewIds.list_layout);
		detailLayout = (FrameLayout) view.findViewById(ViewIds.detail_container);
		menuPanel = (RelativeLayout) view.findViewById(ViewIds.menu_panel);
		newsPanel = (RelativeLayout) view.findViewById(ViewIds.news_panel);
		IconTextView backIcon = (IconTextView) view.findViewById(ViewIds.btn_back);
		bannerImage = (ImageView) view.findViewById(ViewIds.btn_bookmark);
		// shareIcon is bound to the font size button and opens the font popup, while sortIcon is
		// bound to the share button and shares the news item.
		shareIcon = (ImageView) view.findViewById(ViewIds.btn_font_size);
		sortIcon = (ImageView) view.findViewById(ViewIds.btn_share);
		AppHelper.resizeView(bannerImage, 28, 28);
		AppHelper.resizeView(shareIcon, 28, 28);
		AppHelper.resizeView(sortIcon, 28, 28);
		backIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHelper.sendAnalyticsEvent("Back", "Back_button");
				showMainPanel();
			}
		});
		bannerImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the news list holds the selected index. The key is refid, an
				// underscore, language and a trailing bar; refid 123 with language en gives
				// "123_en|".
				if (newsFragment.newsList != null && newsFragment.newsList.size() > newsFragment.selectedIndex) {
					String refId = String.valueOf(newsFragment.newsList.get(newsFragment.selectedIndex).get("refid")) + "_"
							+ newsFragment.newsList.get(newsFragment.selectedIndex).get("language") + "|";
					NewsContentManager.toggleBookmark(bannerImage, refId);
				}
			}
		});
		shareIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSortPopup();
			}
		});
		sortIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newsFragment.share(sortIcon, 1);
			}
		});
	}

	protected OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The search and keyboard buttons both open the search popup; the refresh button
			// reloads through refresh().
			if (id == ViewIds.btn_search || id == ViewIds.btn_keyboard) {
				showPopupBar(true);
			} else if (id == ViewIds.btn_refresh) {
				refresh();
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		// While fragments are swapped, back re-enables refresh on the navigator and is consumed
		// here, so it never reaches the base class.
		if (AppHelper.isFragmentSwapped()) {
			AppHelper.getNavigator().setRefreshEnabled(true);
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the chart was the last entry, the chart opens again and currentChildIndex falls back
		// to the previous entry (or 0), so changeMenu below is called with that entry.
		if (currentChildIndex == 1) {
			currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
			AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), null);
		}
		// The stored primary or secondary code is applied again through its setter before the view
		// is built.
		if (AppHelper.isFragmentSwapped()) {
			AppHelper.setSecondaryQuoteCode(AppHelper.secondaryQuoteCode);
		} else {
			AppHelper.setPrimaryQuoteCode(AppHelper.primaryQuoteCode);
		}
		view = inflater.inflate(ResourceIds.fragment_quote_info, null);

		super.addAd(view);
		// initViews must run before changeMenu, since changeMenu uses menuSpinner and menuIcon.
		initViews();
		changeMenu(currentChildIndex);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the index bar is detached here; the other child references are dropped.
		AppHelper.removeChildFragment(this, indexbar);
		detailFragment = null;
		indexbar = null;
		newsFragment = null;
		if (sortPopup != null && sortPopup.isShowing())
			sortPopup.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guide check runs on every resume, not only on the first one.
		GuideManager.showGuideIfNeeded(1);
	}

	@Override
	public void refresh() {
		boolean isSuccess = false;
		// isSuccess holds only when the valid flag is set and the display holder has a code, and
		// only then is the real-time setting updated.
		if (StockDisplayUtil.isValidFlag && StockDisplayUtil.getDataHolder().getCode() != null) {
			isSuccess = true;
		}
		if (isSuccess) {
			StockDisplayUtil.configNeedRt(AppStateFlags.isStatusOne());
		}
		super.refresh();
		int marketType = QuotePageFragment.marketType;
		// For market types 104 and 15, message 106 goes to the quote page only if it is the
		// current child, and the checks below are skipped.
		if (marketType == 104 || marketType == 15) {
			if (childFM != null && childFM == detailFragment) {
				childFM.mHandler.sendEmptyMessage(106);
			}
			return;
		}
		// Otherwise 106 goes only to the quote page, and it is withheld when the valid flag is set
		// but no code was found. Example: with the valid flag false and the quote page shown, 106
		// is sent even with no code.
		if (childFM == null || childFM != detailFragment || (StockDisplayUtil.isValidFlag && isSuccess == false)) {
			return;
		}
		childFM.mHandler.sendEmptyMessage(106);
	}

	@Override
	public void refreshBaseAndScrollTop() {
		// News or report is closed first so that the base refresh and scroll act on the quote
		// page.
		if (childFM == newsFragment) {
			showMainPanel();
		}
		if (childFM == reportFragment) {
			showListPanel();
		}
		super.refreshBaseAndScrollTop();
	}

	@Override
	public void showPopupBar(boolean show) {
		if (show) {
			int tabIndex = 0;
			int marketType = QuotePageFragment.marketType;
			// pick the search tab that matches the current market type
			if (marketType == 104)
				tabIndex = 1;
			else if ((marketType == 102 || marketType == 103))
				tabIndex = 2;
			// The popup is built once, with this fragment as its listener and the toggle shown;
			// later calls only switch its tab. Either way it is shown at the bottom of this
			// fragment's view.
			if (keyboard == null) {
				keyboard = new StockSearchPopup.Builder().setListener(this).setShowToggle(true).setSearchType(tabIndex).build();
			} else {
				keyboard.showWithTab(tabIndex);
			}
			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		} else if (keyboard != null) {
			// Hiding only dismisses a popup that already exists; none is built here.
			keyboard.dismiss();
		}
	}
}
