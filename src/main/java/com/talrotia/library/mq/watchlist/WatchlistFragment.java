/*
 * Runs a watchlist screen made of a header with filter, refresh, sort, search and back icons, an
 * index summary bar, and a content container. The container swaps between a tab fragment
 * (contentFragment) and a result fragment (WatchlistFragment2). onCreateView inflates the layout
 * and calls initViews, which installs both child fragments and wires every icon to one shared
 * click listener. showOrderResult switches the header to the detail panel and shows the result
 * fragment. The back icon, changeMenu and refreshBaseAndScrollTop restore the list header and the
 * tab fragment. State is shared through static fields here and on WatchlistManager, AppHelper,
 * WatchlistFragment2 and BaseWatchlistFragment.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.quote7.DataItem;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.List;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class WatchlistFragment extends BaseFragment{
	private ImageView filterIcon;
	public static ImageView sortIcon;
    RelativeLayout listLayout,detailLayout;
	private FrameLayout contentContainer;
	/**
	 * Set in onCreateView to the most recently created fragment, so other code can reach it
	 * statically; it is not cleared here.
	 */
	public static WatchlistFragment instance;
	/**
	 * One listener serves all five icons and dispatches on the view id. The filter icon only acts
	 * when the tab fragment's current child is a WatchlistSortFragment, in which case it shows
	 * that child's popup.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			final int id = view.getId();
			if (id == ViewIds.FILTER_ICON ) {
				RefreshContentFragment frag = contentFragment.child;
				if (frag instanceof WatchlistSortFragment) {
					((WatchlistSortFragment) frag).popupWindow.show();
				}
			} else if (id == ViewIds.REFRESH_ICON ) {
				refresh();
			} else if (id == ViewIds.SORT_ICON ){
				showOrderResult();
			} else if (id == ViewIds.SEARCH_ICON ) {
				WatchlistManager.hasImportedHk=false;
				showPopupBar(true);
			} else if (id == ViewIds.BACK_ICON ) {
				AppHelper.sendAnalyticsEvent("Back", "Back_button");
				// Reinstalls the existing tab fragment and brings the list header back, which
				// matches setPanelMode(0) except that the container visibility is not touched.
				AppHelper.replaceChildFragment(WatchlistFragment.this, ViewIds.CONTENT_CONTAINER, contentFragment);
				listLayout.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
			}
		}
	};
	private IconTextView backIcon;
	public WatchlistTabFragment contentFragment;
	public WatchlistFragment2 resultFragment;
	/**
	 * Makes a sort child order by "myOrder" descending; any other child type is left unchanged.
	 */
	private void applyOrderSettings(RefreshContentFragment frag) {
		if (frag instanceof WatchlistSortFragment) {
			WatchlistSortFragment sf = (WatchlistSortFragment) frag;
			sf.sortField = "myOrder";
			sf.sortOrder = "D";
		}
	}
	private void initViews() {
		contentContainer=(FrameLayout) view.findViewById(ViewIds.CONTENT_CONTAINER);
        listLayout=(RelativeLayout) view.findViewById(ViewIds.LIST_LAYOUT);
        detailLayout= (RelativeLayout) view.findViewById(ViewIds.DETAIL_LAYOUT);
		filterIcon = (ImageView) view.findViewById(ViewIds.FILTER_ICON);
		refresh = (ImageView) view.findViewById(ViewIds.REFRESH_ICON);
		sortIcon = (ImageView) view.findViewById(ViewIds.SORT_ICON);
		search = (ImageView) view.findViewById(ViewIds.SEARCH_ICON);
		AppHelper.resizeView(refresh,28,28);
		AppHelper.resizeView(sortIcon,28,28);
		AppHelper.resizeView(search,28,28);
		AppHelper.resizeView(filterIcon,28,28);
		backIcon = (IconTextView) view.findViewById(ViewIds.BACK_ICON);
		indexbar = new IndexSummaryFragment();
		AppHelper.replaceChildFragment(this, ViewIds.INDEX_BAR, indexbar);
		// The tab fragment becomes childFM, and the saved watchlist mode is pushed to
		// BaseWatchlistFragment before the fragment is attached.
		contentFragment = new WatchlistTabFragment();
		childFM=contentFragment;
        syncChildIndex();
		AppHelper.replaceChildFragment(this, ViewIds.CONTENT_CONTAINER, contentFragment);
		filterIcon.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		sortIcon.setOnClickListener(clickListener);
		search.setOnClickListener(clickListener);
		backIcon.setOnClickListener(clickListener);
		// Runs on a later pass of the handler's queue rather than inline. If an edit is pending
		// and the tab fragment reports its second tab's first item, the flag is consumed and the
		// result view opens.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AppHelper.isEditPending) {
					if (contentFragment != null && contentFragment.isSecondTabFirstItem()) {
						AppHelper.isEditPending = false;
						showOrderResult();
					}
				}
			}
		});
	}

	/**
	 * Applies the mode to the static request mode and to the tab fragment, then persists it
	 * through WatchlistManager.
	 */
	public void selectPage(int index) {
		BaseWatchlistFragment.setRequestMode(index);
		if(contentFragment!=null){
			contentFragment.propagateMode(index);
		}
		WatchlistManager.saveWatchlistMode();
	}


	/**
	 * A defaultOrder of 0 hides the filter icon. Any other value shows the filter icon and also
	 * makes sure the sort icon is visible.
	 */
	public void setFilterVisible(int defaultOrder) {
		if(defaultOrder==0){
			filterIcon.setVisibility(View.GONE);
		}else{
			filterIcon.setVisibility(View.VISIBLE);

			if(sortIcon.getVisibility() != View.VISIBLE) {
				sortIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Takes the current tab's selection (firstSelected on tab 0, secondSelected otherwise) and
	 * maps it to the static result mode: 2 gives 3, 1 gives 1, anything else gives 0. For example,
	 * tab 1 with secondSelected -1 (as set by changeMenu) gives mode 0.
	 */
	public void showOrderResult(){
		setPanelMode(1);
		int selected = contentFragment.currentTab == 0 ? contentFragment.firstSelected : contentFragment.secondSelected;
		if (selected == 2){
			WatchlistFragment2.mode = 3;
		} else if(selected == 1){
			WatchlistFragment2.mode = 1;
		}else{
			WatchlistFragment2.mode = 0;
		}
		// A fresh result fragment is built on every call, after its static mode has already been
		// set.
		resultFragment = new WatchlistFragment2();
		contentFragment.getResultMap();
		if(contentFragment.currentTab ==0){
			resultFragment.pageType = 1;
			backIcon.setText(AppHelper.getString(StringIds.WATCHLIST_TITLE));
		} else {
			resultFragment.pageType = 2;
			backIcon.setText(AppHelper.getString(StringIds.RESULT_TITLE));
			// On the second tab, ordering is reset to "myOrder" descending on the active sort
			// child and in the WatchlistManager slot for the mode: 0 uses A, 3 uses E, and 1 uses
			// C.
			if (childFM != null && childFM.child != null){
				applyOrderSettings(childFM.child);
			}
			if (WatchlistFragment2.mode == 0){
				WatchlistManager.orderKeyA = "myOrder";
				WatchlistManager.orderDirA = "D";
			} else if( WatchlistFragment2.mode == 3){
				WatchlistManager.orderKeyE = "myOrder";
				WatchlistManager.orderDirE = "D";
			} else {
				WatchlistManager.orderKeyC = "myOrder";
				WatchlistManager.orderDirC = "D";
			}
		}
		AppHelper.replaceChildFragment(this, ViewIds.CONTENT_CONTAINER,resultFragment);
	}
	

	public void syncChildIndex() {
        BaseWatchlistFragment.setRequestMode(WatchlistManager.watchlistMode);
    }

	/**
	 * @param mode 0: list header, 1: detail header, 2: content only, 3: everything hidden
	 */
	public void setPanelMode(int mode) {
		// setPanelMode(1) is used by showOrderResult, and 0 by changeMenu and
		// refreshBaseAndScrollTop. Values outside 0–3 leave all visibilities unchanged.
		switch (mode) {
			case 3:
				listLayout.setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				contentContainer.setVisibility(View.GONE);
				break;
			case 2:
				listLayout.setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				contentContainer.setVisibility(View.VISIBLE);
				break;
			case 1:
				detailLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				contentContainer.setVisibility(View.VISIBLE);
				break;
			case 0:
				listLayout.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
				contentContainer.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void _refresh(List<DataItem> list) {
		// An empty list is ignored. A non-empty list sets AppHelper.isTesting and is passed on to
		// the tab fragment and the index bar.
		if(list.size()!=0) {
			AppHelper.isTesting =true;
			if(contentFragment!=null){
				contentFragment._refresh(list);
			}
			if(indexbar!=null){
				indexbar._refresh(list);
			}
		}
	}


	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public void changeMenu(int childIndex) {
		// The child index is recorded locally and in WatchlistManager before the superclass
		// handles the change.
		currentChildIndex = childIndex;
		WatchlistManager.layoutMode = childIndex;
		super.changeMenu(childIndex);
        syncChildIndex();
        // A hidden list header means the result view is showing, so a new tab fragment is built,
        // installed and made childFM. Otherwise the existing one re-initialises its tabs. Both
        // paths reset to tab 0, secondSelected -1 and sort column 0.
        if(listLayout.getVisibility() == View.GONE){
            setPanelMode(0);
            contentFragment = new WatchlistTabFragment();
            contentFragment.firstSelected = childIndex;
            contentFragment.secondSelected = -1;
			contentFragment.currentTab = 0;
			WatchlistManager.sortColumn = 0;
            AppHelper.replaceChildFragment(this, ViewIds.CONTENT_CONTAINER, contentFragment);
            childFM = contentFragment;
        }else{
			contentFragment.firstSelected = childIndex;
			contentFragment.secondSelected = -1;
			contentFragment.currentTab = 0;
			WatchlistManager.sortColumn = 0;
            contentFragment.initTabs(childIndex);
        }
		// Edit mode is consumed once here, after the tab state has been reset.
		if(AppHelper.isEditMode) {
			refreshBaseAndScrollTop();
			AppHelper.isEditMode = false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AppHelper.isEditPending) {
					if (contentFragment != null && contentFragment.isSecondTabFirstItem()) {
						AppHelper.isEditPending = false;
						showOrderResult();
					}
				}
			}
		});
	}

	@Override
	public void dismissAllLoading() {
		if (contentFragment != null && contentFragment.child != null) {
			contentFragment.child.setLoadingVisibility(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		// The static instance and the layout mode are set before the layout is inflated and
		// initViews runs.
		instance = this;
		WatchlistManager.loadFavourites();
		WatchlistManager.layoutMode = getCurrentChildIndex();
		view = paramLayoutInflater.inflate(LayoutIds.WATCHLIST_LAYOUT, paramViewGroup, false);
        initViews();
		super.addAd(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the tab, the shared sort column and the child index, but only when a tab fragment
		// was created.
		if (contentFragment != null) {
			contentFragment.currentTab = 0;
			WatchlistManager.sortColumn = 0;
			currentChildIndex=0;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the listeners of the refresh, sort and search icons, then removes the tab
		// fragment and the index bar.
		refresh.setOnClickListener(null);
		sortIcon.setOnClickListener(null);
		search.setOnClickListener(null);
		AppHelper.removeChildFragment(this, contentFragment);
		AppHelper.removeChildFragment(this, indexbar);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Nothing happens when there is no current child. On becoming visible, each
		// BaseWatchlistFragment in the tab fragment reloads its data, and the child's user-visible
		// hint follows the hidden state.
		if(contentFragment!=null && contentFragment.child!=null){
			if (!hidden) {
				for (Fragment frag : contentFragment.fragments) {
					if (frag instanceof BaseWatchlistFragment) {
						((BaseWatchlistFragment) frag).loadData();
					}
				}
			}
			contentFragment.child.setUserVisibleHint(!hidden);
		}
	}

	@Override
	public void refresh() {
		// Hides the registered refresh handler, if any, then reissues requests for the index bar
		// and the tab fragment's current child.
		if (AppHelper.getRefreshHandler() != null) {
			AppHelper.getRefreshHandler().onHide();
		}
		if (indexbar!=null)
		indexbar.performRequest();
		if (contentFragment != null && contentFragment.child != null)
			contentFragment.child.performRequest();
	}

	@Override
	public void refreshBaseAndScrollTop() {
		// If the result view is showing, returns to the list header on tab 0 and reinstalls the
		// tab fragment. Otherwise the tab fragment resets and scrolls, and its child requests data
		// only when that call returns true.
		if(listLayout.getVisibility() == View.GONE){
			setPanelMode(0);
			contentFragment.currentTab =0;
			WatchlistManager.sortColumn = 0;
			AppHelper.replaceChildFragment(this, ViewIds.CONTENT_CONTAINER, contentFragment);
		}else{
			if(contentFragment.refreshChildAndScrollTop()) {
				contentFragment.child.performRequest();
			}
		}
	}
}
