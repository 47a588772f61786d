/*
 * Runs the quote screen. A menu spinner either swaps the child container between a single-quote
 * page and a dual-quote view, or launches the chart. A shared detail container slides in over the
 * header to show dividend details or a news article. childFM points at whichever child should
 * receive data: _refresh hands loaded items to it and to the index bar, and refresh asks them to
 * reload. onCreateView has to call initViews before changeMenu, because changeMenu uses the
 * spinner, search and floating-icon views that initViews looks up.
 */
package app.quote6;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import app.calendar.DividendFragment;
import app.resources.AnimRes;
import app.resources.LayoutRes;
import app.resources.StockSearchPopup;
import app.resources.StringRes;
import app.resources.ViewIds;
import app.quote7.DataItem;
import app.guide.GuideManager;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsContentManager;
import app.store.DataStoreHolder;

import java.util.List;

public class QuoteFragment2 extends BaseFragment{
	/**
	 * Set only when menu position 1 is chosen; refresh and dismissAllLoading compare childFM
	 * against it to pick the dual-quote branch.
	 */
	private DualQuoteFragment tabChild;
	public NewsArticleFragment newsChild;
	public QuotePageFragment quoteChild;
	public DividendFragment detailChild;
	private LinearLayout headerLayout;
	private FrameLayout chartLayout;
	private RelativeLayout quoteLayout;
	private RelativeLayout newsLayout;
	
	protected ImageView optionIcon,badgeIcon;
	protected CustomSpinner menuSpinner;
	/**
	 * One listener serves the search, refresh and floating icons and branches on the view id. Both
	 * search and the floating icon open the stock search popup.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			if (id == ViewIds.search || id == ViewIds.floatingIcon) {
				showPopupBar(true);
			}  else if (id ==  ViewIds.refresh) {
				refresh();
			} 
		}
	};
	private View rootView;
	private String[] menuTitles;
	private IconTextView backButton;
	private FontSizePopup sortPopup;
	/**
	 * These are static, so they belong to the class rather than one instance, and each initViews
	 * call points them at the newest inflated views.
	 */
	public static ImageView popupButton, toggleButton,floatingIcon;
	
	/**
	 * Drops the dividend child and points childFM back at the quote page so incoming data reaches
	 * it again. It then animates the detail container out and the header back in, reversing
	 * showDetailPanel.
	 */
	public void showQuotePanel() {
		AppHelper.removeChildFragment(this, detailChild);
		childFM = quoteChild;
		
		chartLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detailOut));
		chartLayout.setVisibility(View.GONE);
		headerLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.headerIn));
		headerLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores the quote layout and header before removing the news child. childFM then goes back
	 * to quoteChild, so later _refresh calls no longer reach the removed article.
	 */
	public void showNewsPanel()
	{
		switchPanel(0);
		AppHelper.removeChildFragment(this, newsChild);
		childFM = quoteChild;
	}

	/**
	 * The popup is built on first use and reused after that. The listener is attached again on
	 * every show, and it reads the newsChild field at the moment the size changes.
	 */
	public void showSortPopup(){
		if (sortPopup == null) {
			sortPopup = new FontSizePopup(AppHelper.appContext);
		}
		sortPopup.setChangeListener(new FontSizePopup.OnFontSizeChangedListener() {
			
			@Override
			public void onFontSizeChanged(int fromS, int toS) {
				newsChild.refreshTextSettings(fromS, toS);
				
			}
		});
		sortPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
	/**
	 * Puts the dividend child into the detail container and makes it the data target. The header
	 * animates out while the container animates in.
	 */
	public void showDetailPanel() {
		AppHelper.replaceChildFragment(this, ViewIds.detailContainer, detailChild);
		childFM = detailChild;
		
		headerLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.headerOut));
		headerLayout.setVisibility(View.GONE);
		chartLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detailIn));
		chartLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The news article uses the same detail container as the dividend child. Because replace is
	 * used, only one of them occupies it at a time.
	 */
	public void showNewsContent()
	{
		AppHelper.sendScreenView("Quote_RelNews_NewsContent");
		AppHelper.replaceChildFragment(this, ViewIds.detailContainer, newsChild);
		childFM = newsChild;
		switchPanel(1);
	}
	
	/**
	 * A value of 0 shows the quote layout with the header, and 1 shows the news layout with the
	 * detail container. Any other value leaves every view unchanged.
	 */
	public void switchPanel(int viewInc)
	{
		if(viewInc == 0 ){
			newsLayout.setVisibility(View.GONE);
			quoteLayout.setVisibility(View.VISIBLE);
			chartLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detailOut));
			chartLayout.setVisibility(View.GONE);
			headerLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.headerIn));
			headerLayout.setVisibility(View.VISIBLE);
		}else if(viewInc == 1){
			quoteLayout.setVisibility(View.GONE);
			newsLayout.setVisibility(View.VISIBLE);
			headerLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.headerOut));
			headerLayout.setVisibility(View.GONE);
			chartLayout.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detailIn));
			chartLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * An empty list is ignored completely, so neither the children nor the quote store ever see
	 * it. A non-empty list goes to the active child, then the index bar (when present), then the
	 * quote store.
	 */
	@Override
	public void _refresh(List<DataItem> l) {
		if (l.size() != 0) {
			if (childFM != null)
				childFM._refresh(l);
			if (indexbar != null)
				indexbar._refresh(l);
			AppHelper.getQuoteStore().onDataLoaded(l);
		}
	}

	@Override
	public void _refreshUI(Message message) {
		
	}

	/**
	 * When the detail container is open, the quote panel is restored first. In the swapped state
	 * the code is stored as secondary and the search code is not saved; otherwise it becomes
	 * primary and is saved. When the quote page is active, it clears stored data, cancels its
	 * pending request, takes the new active code and requests again. When another child is active,
	 * changeMenu(0) rebuilds the quote page instead.
	 */
	@Override
	public void onCodeSelected(String code) {
		AppHelper.sendAnalyticsEvent("Quote", "FN_Quote_ChgCode");
		if (chartLayout.getVisibility() == View.VISIBLE)
			showQuotePanel();
		
		if (AppHelper.isFragmentSwapped()) {
			AppHelper.setSecondaryQuoteCode(code);
		} else {
			AppHelper.setPrimaryQuoteCode(code);
			WatchlistManager.saveSearchCode();
		}
		
		if (childFM != null) {
			if (childFM == quoteChild) {
				DataStoreHolder.clearAll();
				childFM.mHandler.sendEmptyMessage(101);
				quoteChild.removeRequest();
				QuotePageFragment.stockCode = AppHelper.getActiveQuoteCode();
				childFM.performRequest();
				childFM.mHandler.sendEmptyMessage(106);
			} else {
				changeMenu(0);
			}
		}
	}
	
	
	/**
	 * Choosing the index that is already current, after some earlier selection has happened
	 * (lastChildIndex not -1), does not rebuild anything. The quote page just refreshes and
	 * scrolls to the top.
	 */
	@Override
	public void changeMenu(int position) {
		if (lastChildIndex!=-1 && currentChildIndex==position) {
			if(childFM == quoteChild)
				quoteChild.refreshChildAndScrollTop();
			return;
		}
		super.changeMenu(position);
		if (position == 0) {
			search.setVisibility(View.VISIBLE);
			if(!StringUtil.isBlankOrNull(NotificationUtils.regId)) {
				badgeIcon.setVisibility(View.VISIBLE);
			}
			
			// A new QuotePageFragment is created on every switch to position 0. It receives the
			// option icon as its add button.
			quoteChild = new QuotePageFragment();
			quoteChild.addButton=optionIcon;
			childFM = quoteChild;
			AppHelper.replaceChildFragment(this, ViewIds.childContainer, quoteChild);
			if(SettingHelper.floatingIcon)
				floatingIcon.setVisibility(View.VISIBLE);
			else
				floatingIcon.setVisibility(View.GONE);
		} else if (position == 1) {
			if (chartLayout.getVisibility() == View.VISIBLE)
				showQuotePanel();
			
			tabChild = new DualQuoteFragment();
			childFM = tabChild;
			AppHelper.replaceChildFragment(this, ViewIds.childContainer, tabChild);
			floatingIcon.setVisibility(View.GONE);
		} else if (position == 2) {
			// The chart option opens outside this fragment, so the current index falls back to the
			// previous tab, or to 0 when there is none. For example, if lastChildIndex is 1 before
			// this line, currentChildIndex becomes 1 and lastChildIndex becomes 2.
			currentChildIndex = (lastChildIndex == -1) ? 0 : lastChildIndex;
			lastChildIndex = 2;
			AppHelper.isChartBackNav = true;
			AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), null);
		}
		// Keeps the spinner in step with currentChildIndex. After choosing the chart, it therefore
		// shows the tab the user returns to.
		menuSpinner.setSelection(currentChildIndex);
	}	
	
	/**
	 * Only the quote and dual children are handled; news and detail children keep their loading
	 * state. On the dual view, each code fragment is checked for null because any of them may be
	 * absent.
	 */
	@Override
	public void dismissAllLoading() {
		if (childFM==quoteChild) {
			quoteChild.setLoadingVisibility(false);
			quoteChild.child.setLoadingVisibility(false);
		}else if(childFM ==tabChild){
			if(tabChild.singleFragmentCode1!=null)tabChild.singleFragmentCode1.setLoadingVisibility(false);
			if(tabChild.fragmentCode2!=null)tabChild.fragmentCode2.setLoadingVisibility(false);
			if(tabChild.fragmentCode3!=null)tabChild.fragmentCode3.setLoadingVisibility(false);
			if(tabChild.fragmentCode4!=null)tabChild.fragmentCode4.setLoadingVisibility(false);
		}
	}
	
	protected void initViews() {
		// Creates a new index bar each time and stores it in the inherited indexbar field, which
		// _refresh and refresh read.
		HsiIndexFragment indexFragment = (HsiIndexFragment) (indexbar = new HsiIndexFragment());
		AppHelper.replaceChildFragment(this, ViewIds.indexBarContainer, indexFragment);
		
		menuSpinner = (CustomSpinner) rootView.findViewById(ViewIds.menuSpinner);
		optionIcon = (ImageView) rootView.findViewById(ViewIds.optionIcon);
		refresh= (ImageView) rootView.findViewById(ViewIds.refresh);
		search= (ImageView) rootView.findViewById(ViewIds.search);
		badgeIcon=(ImageView) rootView.findViewById(ViewIds.badgeIcon);
		floatingIcon=(ImageView) rootView.findViewById(ViewIds.floatingIcon);
		AppHelper.resizeView(optionIcon, 28, 28);
		AppHelper.resizeView(refresh, 28, 28);
		AppHelper.resizeView(search, 28, 28);
		AppHelper.resizeView(badgeIcon, 28, 28);
		// The badge is only ever shown here, when a registration id exists; it is never hidden.
		if(!StringUtil.isBlankOrNull(NotificationUtils.regId)) {
			badgeIcon.setVisibility(View.VISIBLE);
		}
		
		search.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		floatingIcon.setOnClickListener(clickListener);
		
		if(SettingHelper.floatingIcon)
			floatingIcon.setVisibility(View.VISIBLE);
		else
			floatingIcon.setVisibility(View.GONE);
		
		// The title order has to match the positions handled in changeMenu: 0 is quote, 1 is dual,
		// 2 is chart.
		menuTitles = new String[] { AppHelper.getString(StringRes.quoteMenuTitle), AppHelper.getString(StringRes.dualMenuTitle), AppHelper.getString(StringRes.chartMenuTitle)};
		CustomSpinnerTwoAdapter adapter = new CustomSpinnerTwoAdapter(AppHelper.currentActivity, menuTitles);
		adapter.setItemSelectable(true);
		menuSpinner.setAdapter(adapter);
		menuSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				changeMenu(position);
			}
		});
		
		
		// Fresh news and dividend children are created on every view creation. The panel methods
		// depend on these fields being non-null.
		newsChild = new NewsArticleFragment();
		detailChild = new DividendFragment();
		headerLayout = (LinearLayout) rootView.findViewById(ViewIds.headerLayout);
		chartLayout = (FrameLayout) rootView.findViewById(ViewIds.detailContainer);
		quoteLayout = (RelativeLayout) rootView.findViewById(ViewIds.quoteLayout);
		newsLayout = (RelativeLayout) rootView.findViewById(ViewIds.newsLayout);
		backButton = (IconTextView) rootView.findViewById(ViewIds.backButton);
		bannerImage = (ImageView) rootView.findViewById(ViewIds.bookmarkIcon);
		popupButton = (ImageView) rootView.findViewById(ViewIds.fontSizeButton);
		toggleButton = (ImageView) rootView.findViewById(ViewIds.shareButton);
		AppHelper.resizeView(bannerImage, 28, 28);
		AppHelper.resizeView(popupButton, 28, 28);
		AppHelper.resizeView(toggleButton, 28, 28);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.sendAnalyticsEvent("Back", "Back_button");
				showNewsPanel();
			}
		});
		bannerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips the toggle when there is no list or the selected index is past its end.
				if(newsChild.newsList != null && newsChild.newsList.size() > newsChild.selectedIndex)
				{
					// The key joins refid, an underscore, the language and a trailing pipe. For
					// example, refid 123 with language "en" gives "123_en|".
					String newsKey = String.valueOf(newsChild.newsList.get(newsChild.selectedIndex).get("refid"))+"_"+newsChild.newsList.get(newsChild.selectedIndex).get("language")+"|";
					NewsContentManager.toggleBookmark(bannerImage, newsKey);
				}
			}

		});
		popupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSortPopup();
			}
		});
		toggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newsChild.share(toggleButton, 1);
			}
		});
	}
	
	/**
	 * In the swapped state, Back shows the secondary fragment and consumes the event instead of
	 * passing it to the base class.
	 */
	@Override
	public boolean onBackPressed() {
		if (AppHelper.isFragmentSwapped()){
			AppHelper.showSecondaryFragment(true);
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the screen was left on the chart index, the index falls back to the previous tab (or
		// 0) and the chart is opened again. This keeps changeMenu below from receiving position 2.
		if (currentChildIndex == 2) {
			currentChildIndex = (lastChildIndex == -1) ? 0 : lastChildIndex;
			AppHelper.isChartBackNav = true;
			AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), null);
		}
		
		// Sets the primary or secondary code again from its own current value, depending on the
		// swapped state.
		if (AppHelper.isFragmentSwapped()) {
			AppHelper.setSecondaryQuoteCode(AppHelper.secondaryQuoteCode);
		} else {
			AppHelper.setPrimaryQuoteCode(AppHelper.primaryQuoteCode);
		}
		
		rootView = inflater.inflate(LayoutRes.fragmentQuote, container, false);

		initViews();

		changeMenu(currentChildIndex);

		return rootView;
	}
	/**
	 * Removes the index bar and clears the quote, index and news references. If the sort popup is
	 * still showing, it is dismissed so it does not outlive the destroyed view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppHelper.removeChildFragment(this, indexbar);
		quoteChild = null;
		indexbar = null;
		newsChild = null;
		if(sortPopup!=null && sortPopup.isShowing())
			sortPopup.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GuideManager.showGuideIfNeeded(1);
	}
	
	/**
	 * Reloads the index bar unless the update type setting is 1, then reloads the active child.
	 * The quote page also gets message 106, and the dual view refreshes all of its parts.
	 */
	@Override
	public void refresh() {
		if(AppHelper.getRefreshHandler() != null){
			AppHelper.getRefreshHandler().onHide();
		}
		if(indexbar != null && SettingHelper.updateType != 1){
			indexbar.performRequest();
		}
		if(childFM != null){
			childFM.performRequest();
		}
		if (childFM==quoteChild) {
			childFM.mHandler.sendEmptyMessage(106);
		} else if(childFM ==tabChild){
			tabChild.refreshAll();
		}
	}

	/**
	 * Closes any open news or detail panel first, which puts childFM back on the quote page before
	 * the base refresh runs.
	 */
	@Override
	public void refreshBaseAndScrollTop() {
		if(childFM == newsChild)
			showNewsPanel();
		if(childFM == detailChild)
			showQuotePanel();
		super.refreshBaseAndScrollTop();
	}
	
	@Override
	public void showPopupBar(boolean show) {
		if (show) {
			// search tab chosen from the current market type: 104 -> 1, 102/103 -> 2, others -> 0
			int type = (QuotePageFragment.marketType == 104) ? 1
					: ((QuotePageFragment.marketType == 102) || (QuotePageFragment.marketType == 103)) ? 2 : 0;
			if (keyboard == null) {
				keyboard = new StockSearchPopup.Builder().setListener(this)
						.setShowToggle(true).setSearchType(type).build();
			} else {
				keyboard.showWithTab(type);
			}
			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		} else {
			if (keyboard != null) {
				keyboard.dismiss();
			}
		}
	}
}
