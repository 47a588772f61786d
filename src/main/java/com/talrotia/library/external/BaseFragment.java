/*
 * Base fragment for the app's top-level pages. It installs itself as the root and primary fragment
 * in AppHelper. It routes handler messages to the subclass's _refreshUI or _refresh, and forwards
 * refreshes and visibility to its optional indexbar and childFM child fragments. On resume, a
 * banner ad is picked by the concrete page type, but only when addAd has prepared a container. It
 * also owns the stock search popup, the back-key menu switching and the handling of a chosen stock
 * code.
 */
package com.talrotia.library.external;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.calendar.CalendarMenuFragment;
import app.chart.MarketUtil;
import app.chart.QuoteMenuFragment;
import app.gesture.GestureUtil;
import app.home.MarketFragment;
import app.log.Logger;
import app.market2.IndexFragment;
import app.news.MainTabFragment;
import app.news2.NotificationCenterFragment;
import app.quote6.QuoteFragment2;
import app.quote6.QuoteInfoFragment;
import app.resources.StockSearchPopup;
import app.resources.ViewIds;
import app.quote7.DataItem;
import app.raldelia.MarketPagerFragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdBannerHelper;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.watchlist.WatchlistFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

public abstract class BaseFragment extends Fragment implements StockSearchPopup.SearchListener {
	/**
	 * Replaced on every loadAdSlot or loadAdSlotWithType call, after the previous banner is
	 * destroyed; it is paused, resumed and destroyed along with the fragment.
	 */
	public AdManagerAdView adView;
	public ImageView bannerImage;
	/**
	 * Assigned only by addAd when ads may show; while it is null, onResume loads no ad.
	 */
	public FrameLayout adContainer;
	/**
	 * Messages with what > 0 go to _refreshUI; what <= 0 is treated as a real-time update whose
	 * obj must be a List of DataItem.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				_refreshUI(msg);
			} else {
				_refresh((List<DataItem>) msg.obj);
			}
		}
	};

	@Keep
	public View view;
	/** The page's header (tab strip) if it has one: the error banner is placed below it. */
	public View headerView;
	@Keep
	public StockSearchPopup keyboard;
	@Keep
	public ImageView search;
	@Keep
	public ImageView refresh;

	/**
	 * -1 means no earlier child; changeMenu stores the previous currentChildIndex here.
	 */
	@Keep
	public int lastChildIndex = -1;
	@Keep
	public int currentChildIndex = 0; // 0 is default
	/**
	 * Read by the ad-waiting thread started in onResume, which stops waiting once this becomes
	 * true.
	 */
	private boolean paused = false;

	/** force update fragment UI in MSG_WHAT > 0 */
	@Keep
	public abstract void _refreshUI(Message msg);

	/**
	 * force update method from RT when MSG_WHAT <= 0
	 */
	@Keep
	public abstract void _refresh(List<DataItem> rtList);

	/**
	 * The indexbar skip condition reduces to "new layout with updateType 1". Example: the old
	 * layout always requests, and the new layout with updateType 2 also requests.
	 */
	@Keep
	public void refresh() {
		if (AppHelper.getRefreshHandler() != null)
			AppHelper.getRefreshHandler().onHide();
		if (indexbar != null) {
			if (!AppHelper.useNewLayout
					|| (AppHelper.useNewLayout && SettingHelper.updateType != 1))
				indexbar.performRequest();
		}
		if (childFM != null)
			childFM.performRequest();

	}

	@Keep
	public void refreshBaseAndScrollTop() {
		if (childFM != null)
			childFM.refreshChildAndScrollTop();
	}

	@Keep
	public void dismissAllLoading() {

	}

	@Keep
	protected void addAd(View rootView) {
		if(AppHelper.useNewLayout){
			return;
		}
		// Ads are allowed when the tier code is 2, or when the root view is tagged "Home" and
		// AppHelper.isFeatureDisabled() is true.
		boolean canAdsShow = AppStateFlags.getTierCode() == 2;
		String tag = rootView.getTag() == null ? null: rootView.getTag().toString();
		// The tag is stored before the ads check, so onResume's fallback slot choice sees it even
		// when no container was prepared.
		this.lastTag = tag;
		canAdsShow = (tag != null && tag.equals("Home") && AppHelper.isFeatureDisabled()) || canAdsShow;
		if (!canAdsShow)
			return;
		adContainer = ((FrameLayout) rootView.findViewById(ViewIds.adContainer));
		adContainer.setVisibility(View.VISIBLE);
	}

	private String lastTag = null;
	/**
	 * Requires adContainer to be set by addAd. An Integer tag on the new banner is used as the
	 * container's layout height.
	 */
	protected void loadAdSlot(String slot){
		adContainer.removeAllViews();
		if (adView != null) adView.destroy();
		adView = AdBannerHelper.createBannerAd("finance", "stocks", slot, new AdListener(){
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
			}
		});
		if (adView.getTag() instanceof Integer) {
			int height = (Integer) adView.getTag();
			adContainer.getLayoutParams().height = height;
		}
		adContainer.setVisibility(View.VISIBLE);
		adContainer.addView(adView);


	}

	/**
	 * Same steps as loadAdSlot but builds a quote-specific banner from the code and asset type.
	 */
	protected void loadAdSlotWithType(String code, String assetType){
		adContainer.removeAllViews();
		if (adView != null) adView.destroy();
		adView = AdBannerHelper.createQuoteBannerAd(code, assetType, new AdListener(){
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
			}
		});
		if (adView.getTag() instanceof Integer) {
			int height = (Integer) adView.getTag();
			adContainer.getLayoutParams().height = height;
		}
		adContainer.setVisibility(View.VISIBLE);
		adContainer.addView(adView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastChildIndex = -1;
		// Posted rather than called directly, so AppHelper sees this fragment as root only after
		// onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppHelper.setRootFragment(BaseFragment.this);
			}
		});
		Logger.log("BaseFragment", this+"   onCreate");
	}


	@Override
	public void onDestroyView() {
		if (adView != null) adView.destroy();
		Logger.log("BaseFragment", this+"   onDestroyView");
		super.onDestroyView();
		// The child is removed with commitAllowingStateLoss because teardown may happen after
		// state has been saved, when a normal commit is refused.
		if (childFM != null) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.remove(childFM);
			ft.commitAllowingStateLoss();
			childFM = null;
		}
		// Classes are compared by name, so another instance of the same fragment class that is
		// root is also cleared.
		if ((AppHelper.getRootFragment() == null)
				|| (AppHelper.getRootFragment().getClass().getName()
				.equals(this.getClass().getName())))
			AppHelper.setRootFragment(null);
		// The popup is dismissed and its search thread interrupted before the reference is
		// dropped.
		if (keyboard != null) {
			keyboard.dismiss();
			keyboard.searchThread.interrupt();
			keyboard = null;
		}
	}

	public int getCurrentChildIndex() {
		return currentChildIndex;
	}

	public void prepareForReWaitAndRefresh() {
		if (childFM != null)
			childFM.prepareForReWait108();
		refresh();
	}

	public void setRefreshEnabled(boolean enabled) {
		if (refresh != null)
			refresh.setEnabled(enabled);
	}

	@Override
	public void onDismiss() {
		showPopupBar(false);
	}

	/**
	 * Becoming visible makes this the root fragment; both child fragments get the matching
	 * visibility hint.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			AppHelper.setRootFragment(this);

		}
		if (indexbar != null) indexbar.setUserVisibleHint(!hidden);
		if (childFM != null) childFM.setUserVisibleHint(!hidden);
	}

	@Override
	public void onPause() {
		if (adView != null) adView.pause();
		super.onPause();
		// Setting paused ends the wait loop of any ad thread started in onResume.
		paused = true;
		AppHelper.isTesting = true;
		Logger.log("BaseFragment", this+"   onPause");
		// Assumes AppHelper.currentActivity is set while a fragment is pausing.
		InputMethodManager imm = (InputMethodManager) AppHelper.currentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (keyboard != null)
			imm.hideSoftInputFromWindow(keyboard.getSearchInput()
					.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
		paused = false;
		if(adContainer != null) {
			// The slot is chosen by the first matching type in this chain; pages that match none
			// use "Home" when addAd saw that tag, else a null slot.
			if (this instanceof QuoteInfoFragment) {
				loadAdSlotWithType(AppHelper.getActiveQuoteCode(), "Quote");
			} else if (this instanceof QuoteMenuFragment) {
				// Polls every 100 ms until both MarketUtil flags are true or the fragment pauses.
				// Either way, it then posts loadAdSlot("Futures") to the main handler.
				Thread adthread = new Thread() {
					@Override
					public void run() {
						while ((!MarketUtil.toastShown || !MarketUtil.animationDone) && !paused) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadAdSlot("Futures");
							}
						});
					}
				};
				adthread.start();
			} else if (this instanceof MarketFragment) {
				loadAdSlot("Dashboard");
			} else if (this instanceof WatchlistFragment) {
				loadAdSlot("Portfolio");
			} else if (this instanceof MainTabFragment) {
				loadAdSlot("News");
			} else if (this instanceof IndexFragment) {
				loadAdSlot("Market");
			} else if(this instanceof CalendarMenuFragment) {
				loadAdSlot("MarketCal");
			}else if(this instanceof MarketPagerFragment) {
				loadAdSlot("AShares");
			}else if(this instanceof NotificationCenterFragment) {
				loadAdSlot("Notification");
			}else{
				if("Home".equals(lastTag))
					loadAdSlot("Home");
				else
					loadAdSlot(null);

			}

		}
		// Only a visible fragment becomes primaryFragment, which onCodeSelected later consults.
		if (!isHidden())
			AppHelper.primaryFragment = this;
		Logger.log("BaseFragment", this+"   OnResume");
		GestureUtil.onFragmentResumed();
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.log("BaseFragment", this+"   onStart");
		SettingHelper.changeLanOnly(AppHelper.appContext, SettingHelper.globalLan);
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log("BaseFragment", this+"   onStop");
		StockSearchPopup.voiceSearchEnabled = false;
	}

	@Keep
	public RefreshContentFragment indexbar;

	@Keep
	public RefreshContentFragment childFM;

	/**
	 * show/dismiss the search popup bar & keyboard
	 *
	 * @param display true=show
	 */
	@Keep
	public void showPopupBar(boolean display) {
		if (display) {
			if (keyboard == null)
				keyboard = new StockSearchPopup.Builder().setListener(this).build();
			else
				keyboard.reset();
			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		} else if (keyboard != null) {
			keyboard.dismiss();
		}
	}


	@Keep
	public void changeMenu(int index) {
		lastChildIndex = currentChildIndex;
		setCurrentChildIndex(index);
	}

	/**
	 * Returns true when it switched the main menu and so handled back; false leaves back to the
	 * caller. The new layout goes to menu 20 when the menu map lacks listPageSize, or to
	 * listPageSize when another menu is current. Otherwise it goes to menu 10 once settings are
	 * initialized, or to menu 20 from any page but MarketFragment.
	 */
	@Keep
	public boolean onBackPressed() {
		if (!AppHelper.isFeatureDisabled()) {
			if (AppHelper.useNewLayout) {
				if ((MenuIconManager.getTotalMenuMap() != null)
						&& (!MenuIconManager.getTotalMenuMap()
						.containsKey(AppHelper.listPageSize))) {
					ModuleManager.changeMainMenu(20);
					return true;
				} else if (ModuleManager.curMenuId != AppHelper.listPageSize) {
					ModuleManager.changeMainMenu(AppHelper.listPageSize);
					return true;
				}
			} else if (SettingHelper.isInitialized()) {
				if (!getClass().equals(
						ModuleManager.getFragment(10)
								.getClass())) {
					ModuleManager
							.changeMainMenu(10);
					return true;
				}
			} else {
				if (!(this instanceof MarketFragment)) {
					ModuleManager.changeMainMenu(20);
					return true;
				}
			}
		} else {
			if (!(this instanceof MarketFragment)) {
				ModuleManager.changeMainMenu(20);
				return true;
			}
		}
		return false;
	}

	public void setCurrentChildIndex(int currentChildIndex) {
		this.currentChildIndex = currentChildIndex;
	}

	@Override
	public void onCodeSelected(String code) {
		AppHelper.sendAnalyticsEvent("Quote", "FN_Quote_ChgCode");
		BaseFragment curF = AppHelper.primaryFragment;


		// Quote pages handle the new code themselves; any other page stores it as the primary
		// quote code and switches to menu 40, child 0.
		if (curF instanceof QuoteInfoFragment) {
			curF.onCodeSelected(code);
		}else if(curF instanceof QuoteFragment2) {
			curF.onCodeSelected(code);
		}else {
			AppHelper.setPrimaryQuoteCode(code);
			StockDisplayUtil.configNeedRt(AppStateFlags.isStatusOne());
			ModuleManager.changeMainMenuByChild(40, 0);
		}
	}

}
