/*
 * Shows a Hong Kong watchlist whose saved codes from WatchlistManager are split into two groups,
 * pinnedCodesTop and pinnedCodesBottom, which the adapter displays through pageLists. onCreateView
 * calls initViews, which sets group sizes and titles from a status flag, calls loadData to build
 * the groups and wires the adapter. sendRequest either refreshes quotes in saved order or, through
 * fetchCodeNames, has each group reordered by a sort request first. _refreshUI handles the handler
 * messages for group subtitles, adapter refresh and portfolio import. Portfolio import runs from
 * showAddStockDialog to requestQuotes, then message 666666, then resolveCodes and applyCodes.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.FragmentNavigator;
import app.guide.GuideManager;
import app.pinnedheader.WatchlistAdapter;
import app.portfolio.PortfolioItem;
import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HkWatchlistFragment extends WatchlistSortFragment {

	// The inflated XML layout for this fragment - used to access child views
	private View rootView;
	/**
	 * Stored by onCreateView before initViews runs, because initViews inflates the column header
	 * with it.
	 */
	private LayoutInflater inflater;
	// Field codes requested for each HK stock
	private String fieldCodes[]={"1","4","3","2","34","40","36","41","42","37","38","55","43","9","10","11","12","422","49"};
	// Comma-joined codes of the first group
	private String stockCode1="";
	// Comma-joined codes of the second group
	private String stockCode2="";
	// The two code groups shown by the adapter; index 0 = first group, index 1 = second group
	private List<List<String>> pageLists =new ArrayList<>();

	/**
	 * Compares the saved watchlist with the incoming code list. When they share codes,
	 * the user chooses between appending the new codes and replacing the saved list.
	 * @param codes the stock codes fetched from the portfolio
	 */
	private void resolveCodes(ArrayList<String> codes) {
		// savedCodes is a copy, so adding to it does not change the stored history until
		// applyCodes saves it.
		ArrayList<String> savedCodes = new ArrayList<>(WatchlistManager.getWatchHistory());
		ArrayList<String> notInPortfolio = new ArrayList<>(savedCodes);
		ArrayList<String> newCodes = new ArrayList<>(codes);
		notInPortfolio.removeAll(codes);
		newCodes.removeAll(savedCodes);
		// The sizes differ only when some saved code is also in the incoming list. For example,
		// saved [a,b] and incoming [b,c] give notInPortfolio [a] and newCodes [c], so the dialog
		// is shown. With no overlap, or with nothing saved, the incoming codes are simply
		// appended.
		if(savedCodes.size()>0 && savedCodes.size()!=notInPortfolio.size()) {
			TripleButtonDialog dialog = new TripleButtonDialog(getActivity());
			dialog.setActionListener(new TripleButtonDialog.DialogActionListener() {
				@Override
				public void onFirstAction() {
					// Appends only the incoming codes that were not already saved, so [a,b] plus
					// [c] becomes [a,b,c] with no duplicates.
					savedCodes.addAll(newCodes);
					applyCodes(savedCodes);
				}

				@Override
				public void onSecondAction() {
					// Replaces the saved list with the portfolio codes as fetched, for example
					// [b,c].
					applyCodes(codes);
				}
			});
			dialog.show();
		}else{
			savedCodes.addAll(codes);
			applyCodes(savedCodes);
		}
	}

	private void applyCodes(ArrayList<String> codes) {
		// Caps the watchlist at 50 codes. For example, 53 codes keep the first 50 and the
		// full-list toast is shown.
		if(codes.size()>50){
			WatchlistManager.setWatchHistory(codes.subList(0,50), 0);
			new ToastPopup(AppHelper.getString(StringIds.watchlistFullPrefix)+AppHelper.getString(StringIds.watchlistFullMessage), AppHelper.getDrawableRes(DrawableRes.watchlistFullIcon)).show();
		}else{
			WatchlistManager.setWatchHistory(codes, 0);
		}
		// Resets the sort to the custom order so that newly added codes appear where they sit in
		// the saved list.
		sortField = "myOrder";
		sortOrder = "D";
		applySort("myOrder", WatchlistManager.sortOrder);
		// resultMap is copied before loadData and the copy is put back afterwards, so entries held
		// before the reload are restored over any same-keyed entries made during it.
		HashMap<String, Object> tempMap = new HashMap<>(resultMap);
		loadData();
		resultMap.putAll(tempMap);
		performRequest();
	}

	/** Shows the loading indicator and asks the navigator for the HKG portfolio codes. */
	private void requestQuotes(){
		setLoadingVisibility(true);
		FragmentNavigator navigator = AppHelper.fragmentNavigator;
		// If no navigator is set, nothing is requested and the loading indicator stays visible.
		if(null!= navigator)navigator.queryPortfolio(mHandler, "", "HKG");
	}

	/**
	 * Shows the portfolio import dialog; confirming requests the portfolio codes.
	 */
	private void showAddStockDialog() {
		if(getActivity()==null)return;
		DoubleButtonDialog dialog = new DoubleButtonDialog(getActivity());
		dialog.setConfirmListener(new DoubleButtonDialog.DialogConfirmListener() {
			@Override
			public void onConfirm() {
				requestQuotes();
			}

		});
		dialog.show();
		// These two calls run when the dialog is shown, not on confirm, so they take effect
		// whether or not the user confirms.
		WatchlistManager.setImportPortfolio();
		WatchlistManager.disableImportTip();
	}

	/**
	 * Configures and initialises all view components for the fragment.
	 * Sets up the RecyclerView, column headers, pull-to-refresh, and delete listener.
	 */
	private void initViews(){
		// Does nothing until onCreateView has inflated rootView.
		if(rootView!=null) {
			String portFolioStr;
			if (!AppHelper.isFeatureDisabled()) {
				portFolioStr = AppHelper.getString(StringIds.portfolioTitle);
			} else {
				portFolioStr = AppHelper.getString(StringIds.portfolioTitleFirstLine) +"\n"+ AppHelper.getString(StringIds.portfolioTitleSecondLine);
			}
			// In status two, the first 20 codes form a real-time group and the rest a delayed
			// group. Otherwise up to 50 codes go into the first group, and both groups use the
			// delayed key, request and title.
			if(AppStateFlags.isStatusTwo()){
				initialCount=20;
				loadCount=30;
				firstSortKey = RequestCommand.contentType;
				secondSortKey = RequestCommand.contentDlType;
				firstRequestKey=RequestCommand.groupIdParam+"=rt";
				secondRequestKey=RequestCommand.groupIdParam+"=dl";
				sortKeys = new String[]{AppHelper.getString(StringIds.realtimeTitle),AppHelper.getString(StringIds.delayedTitle),portFolioStr};
			}else{
				initialCount=50;
				loadCount=0;
				firstSortKey=secondSortKey = RequestCommand.contentDlType;
				firstRequestKey=RequestCommand.groupIdParam+"=dl";
				secondRequestKey=RequestCommand.groupIdParam+"=dl";
				sortKeys = new String[]{AppHelper.getString(StringIds.delayedTitle),AppHelper.getString(StringIds.delayedTitle),portFolioStr};
			}
			loadData();
			swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.swipeRefresh);
			swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					isRefreshing=true;
					// With no codes, the pull-to-refresh is ended at once and no request is made.
					if(codes.size()==0 ){
						compeleteRefresh();
					}else {
						performRequest();
					}
				}
			});
			final View headerView = inflater.inflate(LayoutIds.watchlistHeader, null);
			applyHeaderTextSize(headerView);
			// Restores the last sort saved by applySort. When none is saved, it falls back to
			// orderKeyA and orderDirA, which onDestroyView writes.
			String field = WatchlistManager.getTitleSortPrefs().getString("lastSortField_HK", WatchlistManager.orderKeyA);
			String order = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_HK", WatchlistManager.orderDirA);
			initColumns(headerView, field, order);
			final View emptyInfoLayout = rootView.findViewById(ViewIds.emptyInfoLayout);
			TextView txtEmptyInfo = (TextView) rootView.findViewById(ViewIds.emptyInfoText);
			Button btnGoToQuote = (Button) rootView.findViewById(ViewIds.goToQuoteButton);
			btnGoToQuote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppHelper.getMenuController().init(AppHelper.currentActivity);
				}
			});
			AppHelper.applyTextSize(txtEmptyInfo, 15.0f);
			AppHelper.applyTextSize(btnGoToQuote, 15.0f);
			// The empty hint is shown only with the old layout, an empty history and the import
			// tip switched on.
			if (!AppHelper.useNewLayout && WatchlistManager.getWatchHistory().size() == 0 && WatchlistManager.showImportTip) {
				emptyInfoLayout.setVisibility(View.VISIBLE);
			}
			recyclerView = (PinnedHeaderRecyclerView)rootView.findViewById(ViewIds.watchlistRecycler);

			// The adapter receives pageLists and resultMap themselves, so later changes to those
			// collections reach it when setData is called.
			adapter = new WatchlistAdapter(this,this.pageLists,resultMap,drawableCache,inflater,WatchlistManager.watchlistMode);
			adapter.setShowHeader(true);
			adapter.setTitles(sortKeys);

			// A header sort change stops auto-scroll, saves and applies the new sort, then
			// requests data again.
			adapter.setSortOptions(new WatchlistAdapter.OnSortChangedListener() {
				@Override
				public void onSortChanged(String sortCode, String order) {
					stopAutoScroll();
					applySort(sortCode, order);
					performRequest();
				}
			}, columnFields, columnOrders);

			adapter.setupRecyclerView(getContext(), recyclerView);
			recyclerView.setAdapter(adapter);
			adapter.setDeleteListener(new WatchlistManager.OnDeleteListener() {
				@Override
				public void delete(String code) {
					// Re-splits the remaining codes by the same rule loadData uses. For example,
					// with initialCount 20 and 25 codes left, the top group gets 20 and the bottom
					// group 5.
					codes.remove(code);
					pinnedCodesTop.clear();
					pinnedCodesBottom.clear();
					int count = codes.size();
					if (count <= initialCount) {
						pinnedCodesTop.addAll(codes);
					} else {
						pinnedCodesTop.addAll(codes.subList(0, initialCount));
						pinnedCodesBottom.addAll(codes.subList(initialCount, count));
					}
					// Marks every code now in the top group as group 0 in its PorDataStruct.
					for (int i = 0; i < pinnedCodesTop.size(); i++) {
						((PorDataStruct) resultMap.get(pinnedCodesTop.get(i))).setGroupIndex(0);
					}
					// The stored history is edited separately from codes, because codes may be
					// held in reversed order.
					ArrayList<String> history = new ArrayList<>(WatchlistManager.getWatchHistory());
					history.remove(code);
					WatchlistManager.setWatchHistory(history, 0);
					pageLists.clear();
					pageLists.add(pinnedCodesTop);
					pageLists.add(pinnedCodesBottom);
					stockCode1 = StockDisplayUtil.joinWithComma(pinnedCodesTop);
					stockCode2 = StockDisplayUtil.joinWithComma(pinnedCodesBottom);
					adapter.setData(pageLists);
				}
			});

			scrollToIndex(WatchlistManager.watchlistMode);
		}
	}

	/**
	 * Load HK stock codes from the saved watchlist and split them into the two groups.
	 */
	@Override
	public void loadData(){
		pinnedCodesTop.clear();
		pinnedCodesBottom.clear();
		fieldList.clear();
		codes.clear();
		pageLists.clear();
		codes.addAll(WatchlistManager.getWatchHistory());
		// When the stored order is "A", the displayed order is reversed, so history [x,y,z]
		// becomes codes [z,y,x].
		if("A".equals(WatchlistManager.sortOrder)){
			Collections.reverse(codes);
		}
		int size = codes.size();
		// The first initialCount codes fill the top group and any remaining codes fill the bottom
		// group.
		if(size<=initialCount){
			pinnedCodesTop.addAll(codes);
		}else{
			pinnedCodesTop.addAll(codes.subList(0,initialCount));
			pinnedCodesBottom.addAll(codes.subList(initialCount, size));
		}
		pageLists.add(pinnedCodesTop);
		pageLists.add(pinnedCodesBottom);
		stockCode1=StockDisplayUtil.joinWithComma(pinnedCodesTop);
		stockCode2=StockDisplayUtil.joinWithComma(pinnedCodesBottom);
		Collections.addAll(fieldList, fieldCodes);
		initCodeStructs(codes, initialCount);
	}

	/**
	 * Delegates quote mapping to WatchlistManager.populateStructAlt.
	 * @param fullCode  the stock code
	 * @param struct    target PorDataStruct to populate
	 * @param quoteData field values for this code
	 */
	@Override
	public void onQuoteUpdate(String fullCode, PorDataStruct struct, Map<String, Object> quoteData) {
		WatchlistManager.populateStructAlt(fullCode, struct, quoteData);
	}

	@Override
	protected void applySort(String field, String orderDirection) {
		// The sort is saved on every call so that initViews can restore it the next time the view
		// is built.
		WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_HK", field).apply();
		WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_HK", orderDirection).apply();
		super.applySort(field, orderDirection);
		// adapter is still null when this runs before initViews has created it.
		if(adapter!=null){
			adapter.updateSortOption(field,orderDirection);
		}
	}

	/**
	 * After the parent's handling, restores the sort, updates the group labels,
	 * shows an empty list or imports the fetched portfolio codes.
	 * @param msg the message carrying update data
	 */
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
			case UIREADY:
				// For the custom order, the direction comes from WatchlistManager.sortOrder rather
				// than the fragment's own sortOrder.
				String myOrder = "myOrder".equals(sortField) ? WatchlistManager.sortOrder : sortOrder;
				applySort(sortField, myOrder);
				break;
			// Messages 100001 and 100002 carry the field arrays of the first and second group. The
			// HK part of each array fills subtitle slot 0 or 1, which refreshAdapter passes on to
			// the adapter.
			case 100001:
				if(isRefreshing){
					compeleteRefresh();
				}
				String[] fData = (String[]) msg.obj;
				this.secondaryFields = fData;
				primaryFields[0] = StockDisplayUtil.pickMarketPart(fData, "HK");
				break;
			case 100002:
				if(isRefreshing){
					compeleteRefresh();
				}
				String[] sData = (String[]) msg.obj;
				this.tertiaryFields = sData;
				primaryFields[1] = StockDisplayUtil.pickMarketPart(sData, "HK");
				break;
			// Sent by sendRequest when there are no codes. It also hides loading and redraws the
			// adapter.
			case 100003:
				setLoadingVisibility(false);
				refreshAdapter();
				break;
			case 666666:
				try {
					setLoadingVisibility(false);
					ArrayList<PortfolioItem> data = (ArrayList<PortfolioItem>) msg.obj;
					// This local list shadows the codes field and only collects the imported
					// portfolio codes for resolveCodes.
					ArrayList<String> codes = new ArrayList<>();
					for (PortfolioItem item : data) {
						codes.add(String.valueOf(StringUtil.parseIntSafe(item.getSecId())));
					}
					resolveCodes(codes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	protected void refreshAdapter() {
		// Does nothing until initViews has created the adapter.
		if(adapter!=null) {
			adapter.setSubtitles(primaryFields);
			adapter.setData(pageLists);
		}
	}

	/**
	 * On a background thread, requests the sorted order of each code group and
	 * restarts the code refresh with the reordered codes.
	 */
	public void fetchCodeNames() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// The list is cleared on the main thread, where the sorted replies below and the
				// delete code change it, and ahead of those replies.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						codes.clear();
					}
				});
				// Each group is sent as its own sort request, and its reply rebuilds that group
				// and codes.
				if(!TextUtils.isEmpty(stockCode1)){
					RefreshContentFragment.ContentProvider handler1 = new RefreshContentFragment.ContentProvider() {
						@Override
						public String getFieldValue(String response) {
							// The server's order comes first, and any codes the reply leaves out
							// follow in their old order. For example, before [a,b,c] and reply
							// "c,a" give [c,a,b].
							List<String> before = new ArrayList<>(pinnedCodesTop);
							pinnedCodesTop.clear();
							pinnedCodesTop.addAll(StockDisplayUtil.splitToList(response, ","));
							before.removeAll(pinnedCodesTop);
							pinnedCodesTop.addAll(before);
							// The top group is inserted at the front of codes, while the bottom
							// group is appended to the end.
							codes.addAll(0,pinnedCodesTop);
							// Each group's reply starts its own CodeRefreshThread over codes as it
							// stands at that moment.
							new CodeRefreshThread(codes).start();
							return null;
						}
						@Override
						public void onContentReady() {
						}
					};
					String url1 = AppHelper.getString(StringIds.sortCodesUrl, RequestCommand.contentType);
					RequestCommand.requestSortedCodes(handler1,url1,"6","0",sortField,sortOrder,
							0,pinnedCodesTop.size(),stockCode1,"",true);

				}
				if(!TextUtils.isEmpty(stockCode2)){
					RefreshContentFragment.ContentProvider handler2 = new RefreshContentFragment.ContentProvider() {
						@Override
						public String getFieldValue(String response) {
							List<String> before = new ArrayList<>(pinnedCodesBottom);
							pinnedCodesBottom.clear();
							pinnedCodesBottom.addAll(StockDisplayUtil.splitToList(response,","));
							before.removeAll(pinnedCodesBottom);
							pinnedCodesBottom.addAll(before);
							codes.addAll(pinnedCodesBottom);
							new CodeRefreshThread(codes).start();
							return null;
						}
						@Override
						public void onContentReady() {
						}
					};
					String url2 = AppHelper.getString(StringIds.sortCodesUrl, RequestCommand.contentDlType);
					RequestCommand.requestSortedCodes(handler2, url2,"6","0",sortField,sortOrder,
							0,pinnedCodesBottom.size(),stockCode2,"",true);
				}
				// With both groups empty, no reply will come, so loading is hidden here.
				if(TextUtils.isEmpty(stockCode1) && TextUtils.isEmpty(stockCode2)){
					setLoadingVisibility(false);
				}
			}
		};
		thread.start();
	}

	/**
	 * Inflates the HK watchlist layout, initialises views, then wraps the layout
	 * with the parent's createView.
	 * @return the fully configured root view delivered to the framework
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.watchlistFragment, container, false);
		this.inflater = inflater;
		initViews();
		return createView(rootView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		codes.clear();
		pageLists.clear();
		pinnedCodesTop.clear();
		pinnedCodesBottom.clear();
		resultMap.clear();
		// The refresh listener is removed because it refers back to this fragment.
		swipe.setOnRefreshListener(null);
		swipe=null;
		// The current sort is kept as the fallback that initViews reads when no saved preference
		// exists.
		WatchlistManager.orderKeyA=sortField;
		WatchlistManager.orderDirA=sortOrder;
	}

	/** Picks the request URL for the current watchlist mode, then refreshes the codes or reports an empty list. */
	@Override
	public void sendRequest() {
		try {
			// Mode 2 uses the chart quote URL, and every other mode uses the plain quote URL.
			if(WatchlistManager.watchlistMode==2){
				urlTemplate= AppHelper.getString(StringIds.chartQuoteUrl, RequestCommand.undefinedType);
			}else{
				urlTemplate= AppHelper.getString(StringIds.quoteUrl, RequestCommand.undefinedType);
			}
			// An empty codes list is refilled from the stored history before the branch below is
			// chosen.
			if(codes != null && codes.size() == 0 ){
				codes.addAll(WatchlistManager.getWatchHistory());
			}
			// With still no codes, message 100003 hides loading and redraws the empty list.
			if(codes.size() <= 0){
				mHandler.sendEmptyMessage(100003);
			}else if(currentColumn<0){
				loadData();
				new BaseWatchlistFragment.CodeRefreshThread(codes).start();
			}else{
				fetchCodeNames();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(!AppHelper.isEditPending) {
				GuideManager.showGuideIfNeeded(3);
			}
			// A screen view is sent only for modes 0, 1 and 2.
			switch (WatchlistManager.watchlistMode){
				case 1:
					AppHelper.sendScreenView("Portfolio_HKWatchlist_list");
					break;
				case 0:
					AppHelper.sendScreenView("Portfolio_HKWatchlist_grid");
					break;
				case 2:
					AppHelper.sendScreenView("Portfolio_HKWatchlist_chart");
					break;
			}


			// The import dialog is offered only with the new layout and while importPortfolio is
			// unset.
			if(AppHelper.useNewLayout && !WatchlistManager.importPortfolio) {
				showAddStockDialog();
			}
		}
	}
}
