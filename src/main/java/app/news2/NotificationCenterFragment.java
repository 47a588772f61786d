/*
 * Hosts the notification screen as two panes: a list pane whose ViewPager holds one or two tab
 * fragments, and a detail pane that receives a NewsArticleFragment. initViews looks up the views,
 * wires the toolbar buttons and calls setupPages to build the tabs. showDetail and showList swap
 * the panes, with switchPane toggling the two toolbars and animating the containers.
 * currentFragment follows the selected tab and receives forwarded data updates, while childFM
 * follows the pane on show. filterIcon and sortIcon are static, so they hold the views of the
 * instance whose initViews ran last.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.alarm.SectionListFragment;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsContentManager;
import app.resources.AnimRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.quote7.DataItem;

public class NotificationCenterFragment extends BaseFragment{
	private View newsContainer;
	private FrameLayout detailContainer;
	private IconTextView backButton;
	private ImageView menuIcon;
	private ViewPager viewPager;
	private MyFragmentPageAdapter pageAdapter;
	private TabPagerStrip tabStrip;
	/**
	 * Set by setupPages, changeMenu and page selection; this is the tab that receives forwarded
	 * data updates.
	 */
	public RefreshContentFragment currentFragment;
	public static ImageView filterIcon, sortIcon;
	public NewsArticleFragment detailFragment;
	private List<Fragment> fragments;
	private FontSizePopup filterPopup;
	private RelativeLayout defaultBar, altBar;

	@Override
	public void _refresh(List<DataItem> udpMsgs) {
		// The active tab gets the update first, then the quote store receives it whether or not a
		// tab is set.
		if(currentFragment!=null)
			currentFragment._refresh(udpMsgs);
		AppHelper.getQuoteStore().onDataLoaded((udpMsgs));
	}

	@Override
	public void _refreshUI(Message msg) {}

	@Override
	public boolean onBackPressed() {
		// Back leaves this screen for the last main menu and reports the press as handled, even
		// while the detail pane is showing.
		ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
		return true;
	}

	@Override
	public void changeMenu(int index) {
		super.changeMenu(index);
		// index must name an existing tab; in the single-tab layout only 0 does.
		currentFragment = (RefreshContentFragment) fragments.get(index);
		tabStrip.setCurrentItem(index);
		updateMenuIcon(index);
	}

	/**
	 * Index 0 hides the menu icon, 1 shows it, and any other index leaves it as it is.
	 */
	private void updateMenuIcon(int index){
		if(index == 0)
			menuIcon.setVisibility(View.GONE);
		else if(index == 1)
			menuIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		view = inflater.inflate(ResourceIds.notificationCenterLayout,null, false);
		// The ad is added only when the new layout is off.
		if(!AppHelper.useNewLayout)
			addAd(view);

		initViews();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared along with the view; initViews creates a fresh detail fragment for the next
		// view.
		detailFragment = null;
		if(filterPopup!=null && filterPopup.isShowing())
			filterPopup.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppHelper.sendScreenView("Notification Centre");
	}
	
	private void initViews(){
		if(view!=null){
			// One detail fragment per view, reused for every article opened until the view is
			// destroyed.
			detailFragment = new NewsArticleFragment();
			newsContainer = view.findViewById(ViewIds.newsContainer);
			detailContainer = (FrameLayout)view.findViewById(ViewIds.detailContainer);
			tabStrip = (TabPagerStrip)view.findViewById(ViewIds.tabStrip);
			viewPager = (ViewPager) view.findViewById(ViewIds.viewPager);
			menuIcon = (ImageView) view.findViewById(ViewIds.menuIcon);
			AppHelper.resizeView(menuIcon,28,28);
			backButton = (IconTextView)view.findViewById(ViewIds.backButton);
			bannerImage = (ImageView)view.findViewById(ViewIds.bannerImage);
			filterIcon = (ImageView)view.findViewById(ViewIds.filterIcon);
			sortIcon = (ImageView)view.findViewById(ViewIds.sortIcon);
			AppHelper.resizeView(bannerImage,28,28);
			AppHelper.resizeView(filterIcon,28,28);
			AppHelper.resizeView(sortIcon,28,28);
			defaultBar = (RelativeLayout)view.findViewById(ViewIds.defaultBar);
			altBar = (RelativeLayout)view.findViewById(ViewIds.altBar);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.sendAnalyticsEvent("Back", "Back_button");
					showList();
				}
			});
			bannerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guards against a missing list or a selected index past its end. The bookmark
					// key is refid, an underscore, language and a trailing pipe; for example,
					// refid 123 with language en gives 123_en|.
					if(detailFragment.newsList!=null&&detailFragment.newsList.size()>detailFragment.selectedIndex){
						String refId = detailFragment.newsList.get(detailFragment.selectedIndex).get("refid") + "_"+detailFragment.newsList.get(detailFragment.selectedIndex).get("language")+"|";
						NewsContentManager.toggleBookmark(bannerImage, refId);
					}
				}
			});
			filterIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFilterPopup();
				}
			});
			sortIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					detailFragment.share(sortIcon,1);
				}
			});
			menuIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModuleManager.changeMainMenuByChild(95, 1);
				}
			});
			setupPages();
		}
	}
	
	/**
	 * The pane switch runs first, then the detail fragment is removed and childFM points back at
	 * the current tab.
	 */
	public void showList() {
		switchPane(0);
		AppHelper.removeChildFragment(this, detailFragment);
		childFM = currentFragment;
	}
	
	public void setupPages() {
		String[] titles = null;
		fragments = new ArrayList<Fragment>();
		// Builds two titled tabs only when the new layout is on, a registration id exists and the
		// state check passes; otherwise it builds a single list tab with null titles.
		if (AppHelper.useNewLayout && !StringUtil.isBlankOrNull(NotificationUtils.regId) && AppStateFlags.isStatusThree()) {
			titles = new String[]{AppHelper.appResources.getString(StringIds.firstTabTitle), 
					AppHelper.appResources.getString(StringIds.secondTabTitle)};
			
			fragments.add(new NewsListFragment());
			fragments.add(new SectionListFragment());
		} else {
			fragments.add(new NewsListFragment());
		}

		String[] finalTitles = titles;
		pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new PageSelectionListener());
		// currentChildIndex must index into fragments, so it has to be 0 when only one tab is
		// built.
		currentFragment = (RefreshContentFragment) fragments.get(currentChildIndex);
		tabStrip.setTitles(viewPager, finalTitles);
		tabStrip.setCurrentItem(currentChildIndex);
		updateMenuIcon(currentChildIndex);
	}
	
	private class PageSelectionListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int index) {
			// The index is stored on AppHelper.primaryFragment, while the strip and icon below
			// read this fragment's own currentChildIndex; the two agree when this fragment is the
			// primary one.
			AppHelper.primaryFragment.currentChildIndex = index;
			currentFragment = (RefreshContentFragment) fragments.get(index);
			tabStrip.setCurrentItem(currentChildIndex);
			updateMenuIcon(currentChildIndex);
		}
		
	}
	
	public void showFilterPopup() {
		// Created lazily and then reused; the listener is set on every show so that size changes
		// reach the current detailFragment.
		if(filterPopup==null)
			filterPopup = new FontSizePopup(AppHelper.appContext);
		filterPopup.setChangeListener(new FontSizePopup.OnFontSizeChangedListener() {
			@Override
			public void onFontSizeChanged(int textSizeType, int newSize) {
				detailFragment.refreshTextSettings(textSizeType, newSize);
			}
		});
		filterPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	public void showDetail(){
		// childFM is switched to the detail fragment together with the pane.
		AppHelper.replaceChildFragment(this, ViewIds.detailContainer, detailFragment);
		childFM = detailFragment;
		switchPane(1);
	}

	public void switchPane(int index) {
		// 0 shows the list pane and 1 shows the detail pane; other values change nothing. Each
		// case swaps the toolbars, then animates out the pane it hides before animating in the one
		// it shows.
		switch(index) {
		case 0:
			altBar.setVisibility(View.GONE);
			defaultBar.setVisibility(View.VISIBLE);
			detailContainer.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detailHide));
			detailContainer.setVisibility(View.GONE);
			newsContainer.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.listShow));
			newsContainer.setVisibility(View.VISIBLE);
			break;
		case 1:
			defaultBar.setVisibility(View.GONE);
			altBar.setVisibility(View.VISIBLE);
			newsContainer.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.listHide));
			newsContainer.setVisibility(View.GONE);
			detailContainer.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.detailShow));
			detailContainer.setVisibility(View.VISIBLE);
			break;
		}
	}
}
