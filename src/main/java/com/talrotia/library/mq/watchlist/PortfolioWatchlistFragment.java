/*
 * Shows one portfolio's stock list with a total value and profit summary, choosing field lists,
 * saved-sort keys and struct-filling helpers by portfolioType (6, 7, or any other value).
 * startMyTimer loads the portfolio through WatchlistManager.loadPortfolio. On result 0 it fills
 * codes, firstCodes and adapterData, then either calls sendRequest (type 7) or starts the parent's
 * timer. sendRequest and requestData get a sorted order from quote subscriptions, a server sort
 * request, or a local profit/loss re-sort timer. Results arrive through handleSortStruct or
 * QuoteResultListener, and the _refreshUI messages 100, UIREADY and 100003 update the summary,
 * sort and adapter through mHandler.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import app.callback.OnRequestResultListener;
import app.gesture.GestureUtil;
import app.guide.GuideManager;
import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.network.SearchFilters;
import net.torranor.ResponseCallback;
import app.pinnedheader.WatchlistAdapter;
import app.quote2.QuoteSubscriptionManager;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.event.ResponseWrapper;
import app.model2.SortStruct;
import app.core3.UsCoreHelper;

public class PortfolioWatchlistFragment extends WatchlistSortableFragment {
	
	/**
	 * Looked up in initViews and written only by message 100; both stay null until initViews has
	 * run with a non-null rootView.
	 */
	private TransTextView totalValueText, totalChangeText;

	/**
	 * Set in startMyTimer to "13" for type 6 and "0" for types other than 7, then passed to
	 * fetchStatusSync.
	 */
	private String   requestCommandType;
	/**
	 * Id of the outstanding server sort request, or -1 when there is none. handleSortStruct
	 * accepts only responses carrying this id, and removeRequest releases the request and resets
	 * it to -1.
	 */
	private int      requestId = -1;
	private View     rootView;
	/**
	 * Non-null only while the profit/loss re-sort timer is scheduled; startRefreshTimer and
	 * cancelRefreshTimer rely on this to keep at most one timer.
	 */
	private Timer    refreshTimer2;
	/**
	 * Colour mode handed to AppHelper.buildPriceStyle when colouring the total change text.
	 */
	private int      colorMode = ColorIds.text_color;
	private LayoutInflater inflater;
	
	// quote fields requested for A-share portfolios
	private String[] asFieldList = { "1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "9", "10", "11",
			"12", "327", "315", "286", "422" };
	
	/**
	 * Used for every portfolio type other than 6 and 7.
	 */
	private String[] hkFieldList = { "1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "9", "10", "11",
			"12", "223", "286", "422", "49" };


	/**
	 * Used only for portfolio type 7.
	 */
	private String[] usFieldList = { "1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "55", "43", "9",
			"10", "11", "12", "49" };
	/**
	 * Always holds codes as its single element, so it is cleared and re-filled each time codes is
	 * rebuilt before being handed to the adapter.
	 */
	private List<List<String>> adapterData = new ArrayList<List<String>>();
	/**
	 * Starts at 1 and is overwritten from the "type" argument in setUserVisibleHint; 6 and 7 get
	 * their own branches throughout, and any other value takes the shared branch.
	 */
	public int portfolioType = 1;
	// snapshot of the codes taken before a delete, restored if the delete fails
	private List<String> previousCodes = new ArrayList<String>();
	/**
	 * Needs rootView and inflater from onCreateView. It builds the header with the sort saved
	 * under this market's keys, then creates the adapter over adapterData and resultMap and wires
	 * the sort and delete listeners, pull-to-refresh and the summary views.
	 */
	private void initViews() {
		if (rootView != null) {
			View headerView = inflater.inflate(LayoutIds.portfolio_header, null);
			applyColumnTextSizes(headerView);
			if (portfolioType == 6) {
				initColumns(headerView,WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_AS", "myOrder"), WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_AS", "A"));
			} else if (portfolioType == 7) {
				initColumns(headerView,WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_US", "myOrder"), WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_US", "A"));
			} else {
				initColumns(headerView,WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_HK", "myOrder"), WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_HK", "A"));
			}

			recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.recycler_view);
			contentFragment = new WatchlistAdapter(this, adapterData, resultMap, drawableCache, inflater, WatchlistManager.watchlistMode);
			contentFragment.setShowHeader(true);
			contentFragment.setShowIcons(false);
			contentFragment.setFilterEnabled(true);
			contentFragment.setTitles(requestFields);
			// Order matters: in-flight content requests are cancelled first, then the new sort is
			// persisted and mirrored into WatchlistManager, and only then is a fresh request sent
			// with it.
			contentFragment.setSortOptions( new WatchlistAdapter.OnSortChangedListener() {
				@Override
				public void onSortChanged(String field, String order) {
					cancelContentRequests();
					applySort(field, order);
					PortfolioWatchlistFragment.this.onSortChanged(field, order);
					performRequest();
				}
			},columnFields,columnOrders);

			contentFragment.setupRecyclerView(getContext(),recyclerView);
			recyclerView.setAdapter(contentFragment);
			contentFragment.setDeleteListener(new WatchlistManager.OnDeleteListener(){
				@Override
				public void delete(final String s){
					// The snapshot is taken only when the code is in the local list; previousIndex
					// stays -1 otherwise.
					final int previousIndex = codes.indexOf(s);
					if(previousIndex != -1){
						previousCodes.clear();
						previousCodes.addAll(codes);
						codes.remove(s);
					}
					// Held so the stored entry can be put back if the server check reports
					// failure.
					final Object removedData = WatchlistManager.getPortfolioDataMap().get(s);
					WatchlistManager.getPortfolioCodes(portfolioType).remove(s);
					WatchlistManager.getPortfolioData(portfolioType).remove(s);
					String params = "&uid="+ AppHelper.altUserId+"&token="+ AppHelper.getAltToken();
					// A result of -1 undoes the delete: codes come back from the snapshot, and the
					// code is re-inserted in the store at its old index. A result of 0 caches the
					// code's names and drops it from firstPendingCodes.
					WatchlistManager.verifyCode(portfolioType, params, s, new OnRequestResultListener() {
						@Override
						public void onResult(int result) {
							if(result==-1){
								codes.clear();
								codes.addAll(previousCodes);
								WatchlistManager.getPortfolioData(portfolioType).put(s, removedData);
								WatchlistManager.getPortfolioCodes(portfolioType).add(previousIndex, s);
							}else if(result == 0){
								RequestCommand.cacheCodeNames(s, fieldList);
								firstPendingCodes.remove(s);
							}
							// Runs for every result, so the adapter always shows the current codes
							// after the server answers.
							adapterData.clear();
							adapterData.add(codes);
							contentFragment.setData(adapterData);
						}
					});
					// Recomputes the summary right away from the shortened list, without waiting
					// for verifyCode.
					mHandler.sendEmptyMessage(100);
				}
			});
			initPullToRefresh(rootView);
			// Type 6 uses display mode 1 and type 7 mode 2; other types keep the adapter's
			// default.
			if (portfolioType == 6) {
				contentFragment.setDisplayMode(1);
			}
			else if (portfolioType == 7) {
				contentFragment.setDisplayMode(2);
			}
			onUpdateTypeChanged(WatchlistManager.watchlistMode);
			LinearLayout totalSummary = (LinearLayout) rootView.findViewById(ViewIds.total_summary);
			totalSummary.setVisibility(View.VISIBLE);
			totalValueText = (TransTextView) rootView.findViewById(ViewIds.total_value);
			totalChangeText = (TransTextView) rootView.findViewById(ViewIds.total_change);
		}
	}

	/**
	 * Safe to call repeatedly; it does nothing once the timer is already null.
	 */
	private void cancelRefreshTimer() {
		if (refreshTimer2 != null) {
			refreshTimer2.cancel();
			refreshTimer2 = null;
		}
	}

	/**
	 * The type is stored under "type", which setUserVisibleHint reads back into portfolioType.
	 */
	public static PortfolioWatchlistFragment newInstance(int portfolioType) {
		PortfolioWatchlistFragment fragment = new PortfolioWatchlistFragment();
		Bundle args = new Bundle();
		args.putInt("type", portfolioType);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Releases whatever the previous sort started. "PL" meant the local timer, so that is
	 * cancelled. "-1" means nothing was started. Any other field means a server request, which is
	 * released by requestId together with the old field.
	 */
	private void requestOrStopTimer() {
		if (previousSortField.equals("PL")) {
			cancelRefreshTimer();
		}
		else if (previousSortField.equals("-1")) {
			return;
		}
		else
		{
			RequestCommand.updateCodeStatus("6", requestId, previousSortField);
		}
	}
	
	/**
	 * Rebuilds the lists in stored order, reversed when WatchlistManager.sortOrder is "A": stored
	 * [X, Y, Z] becomes [Z, Y, X]. loadContent must run before the putAll, because it clears
	 * resultMap and fills it with empty placeholders that the stored data then overwrites.
	 */
	private void loadCodesFromStore() {
		codes.clear();
		adapterData.clear();
		firstCodes.clear();
		codes.addAll(WatchlistManager.getPortfolioCodes(portfolioType));
		if ("A".equals(WatchlistManager.sortOrder)) {
			Collections.reverse(codes);
		}
		firstCodes.addAll(codes);
		adapterData.add(codes);
		if (codes.size() == 0) {
			setLoadingVisibility(false);
		} else {
			loadContent();
			resultMap.putAll(WatchlistManager.getPortfolioData(portfolioType));
		}
		refreshAdapter();
	}
	
	/**
	 * Walks resultMap rather than codes, so the new list holds resultMap's keys. Codes whose
	 * calcProfitLoss value is "" go to the end in map iteration order. With A = 5.0, B = -2.0, C =
	 * "" and sortOrder "D", the TreeMap yields [A, B] and the result is [A, B, C].
	 */
	private void sortCodesByValue() {
        List<String> sortedCodes = new ArrayList<String>();
        List<String> others = new ArrayList<String>();

        Map<String, Double> unsortedMap = new HashMap<>();
        //Selecting Sort Type based on upDown parameter
        Map<String, Double> sortedMap = new TreeMap<>(new ValueComparator(unsortedMap, sortOrder));
        String value = "";

        PorDataStruct struct;
        for (String code : resultMap.keySet()) {
            struct = (PorDataStruct) resultMap.get(code);

            value = WatchlistManager.calcProfitLoss(struct);
            if (value.equals("")) {
            	others.add(struct.getCode());
            } else {
				unsortedMap.put(struct.getCode(), Double.valueOf(value));
			}
        }
        sortedMap.putAll(unsortedMap);
        sortedCodes.addAll(sortedMap.keySet());
        codes.clear();
        adapterData.clear();
        codes.addAll(sortedCodes);
        codes.addAll(others);
        adapterData.add(codes);
        // Message 100003 pushes the new order to the adapter and then triggers the summary.
        mHandler.sendEmptyMessage(100003);
    }

	/**
	 * Never returns 0, so codes with equal values stay separate keys in the TreeMap. Ties go ahead
	 * of the other key. Only "D" sorts descending; any other upDown sorts ascending. Only keySet()
	 * order is used, since lookups by key could not match through this comparator. base must hold
	 * both keys, or unboxing the null fails.
	 */
	class ValueComparator implements Comparator<String> {

		Map<String, Double> base;
		String upDown;
		ValueComparator(Map<String, Double> base, String upDown) {
			this.base = base;
			this.upDown = upDown;
		}

		// Note: this comparator imposes orderings that are inconsistent with
		// equals.
		@Override
		public int compare(String a, String b) {
			if (upDown.equals("D")) {
				if (base.get(a) >= base.get(b)) {
					return -1;
				} else {
					return 1;
				} // returning 0 would merge keys
			} else {
				if (base.get(a) <= base.get(b)) {
					return -1;
				} else {
					return 1;
				} // returning 0 would merge keys
			}

		}
	}

	/**
	 * Re-sorts by profit/loss every 15000 ms (15 s), starting immediately. The Timer thread posts
	 * the sort to mHandler, so the lists are changed on the UI thread. Only one timer is created
	 * while refreshTimer2 is non-null.
	 */
	private void startRefreshTimer() {
		if(refreshTimer2 == null){
			refreshTimer2 = new Timer();
			refreshTimer2.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							sortCodesByValue();
						}
					});
				}
			}, 0, 15000);
		}
	}
	
	@Override
	public void loadContent() {
		if(codes == null||codes.size() == 0 )
			return;
		if (resultMap != null) {
			resultMap.clear();
		}
		if( codeFields != null) {
			codeFields.clear();
		}
		for(int index=0; index < codes.size(); index++){
			String code = codes.get(index);
			PorDataStruct struct = new PorDataStruct(code);
			struct.setDataState(0);
			codeFields.put(code, fieldList);
			resultMap.put(code, struct);
		}
	}

	@Override
	public void updateQuoteData(String code, PorDataStruct struct, Map<String, Object> result) {
		if (portfolioType == 6) {
			WatchlistManager.populateStruct(code, struct,result);
		} else if (portfolioType == 7) {
			WatchlistManager.updateStructFromMap(code, struct ,result);
		} else {
			WatchlistManager.populateStructAlt(code, struct,result);
		}	
	}

	@Override
	public void applySort(String type, String option) {
		if (portfolioType == 6) {
			WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_portfolio_AS", type).apply();
			WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_portfolio_AS", option).apply();
		} else if (portfolioType == 7) {
			WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_portfolio_US", type).apply();
			WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_portfolio_US", option).apply();
		} else {
			WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_portfolio_HK", type).apply();
			WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_portfolio_HK", option).apply();
		}	
		super.applySort(type, option);
		if (contentFragment != null) {
			contentFragment.updateSortOption(type, option);
		}
	}
	
	@Override
	public void onSortChanged(String type, String option) {
		super.onSortChanged(type, option);
		if (portfolioType == 6) {
			WatchlistManager.orderKeyD = type;
			WatchlistManager.orderDirD = option;
		} else if (portfolioType == 7) {
			WatchlistManager.orderKeyF = type;
			WatchlistManager.orderDirF = option;
		} else {
			WatchlistManager.orderKeyB = type;
			WatchlistManager.orderDirB = option;
		}
	}
	
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
			// Recomputes totals over codes with an empty exclusion list, using the structs in
			// resultMap.
			case 100:
				// show portfolio summary
				WatchlistManager.PortfolioSummary summary = WatchlistManager.computePortfolioSummary(codes,
						new ArrayList<String>(), resultMap);
				String totalVal = StringUtil.formatVolumeLocalized(summary.totalPresentValue,
						2);
				String totalPl = StringUtil.formatVolumeLocalized(summary.totalPl, 2);
				String totalPer = StringUtil.formatDecimalWithSign(summary.totalPlPercent,
						2, true);
				// Adds a plus sign to any profit that is not exactly "0" and has no minus sign, so
				// "1,234.50" becomes "+1,234.50" and "-20.00" is left alone.
				if (!totalPl.equals("0") && !totalPl.contains("-")) {
					totalPl = "+" + totalPl;
				}
				// An empty or "0" total value blanks both texts instead of showing zeros.
				if (!TextUtils.isEmpty(totalVal) && !"0".equals(totalVal)) {
					totalValueText.setText(totalVal);
					if (!totalPl.equals("") && !totalPer.equals("")) {
						totalChangeText.setText(totalPl + "("
								+ totalPer + "%)");
					}else{
						totalChangeText.setText("");
					}
					// The colour comes from the sign of the percentage; element 0 of the returned
					// array is the colour int.
					Object[] arrObjects = AppHelper.buildPriceStyle(AppHelper.appContext , "" + summary.totalPlPercent , colorMode);
					if (arrObjects != null) {
						totalChangeText.setTextColor((Integer) arrObjects[0]);
					}
					// An exactly "0" profit overrides that colour with -1, which as an ARGB int is
					// opaque white.
					if(totalPl.equals("0")){
						totalChangeText.setTextColor(-1);
					}
				} else {
					totalValueText.setText("");
					totalChangeText.setText("");
				}
				break;
			// Reloads the saved sort for this market. When the field is "myOrder", the direction
			// comes from WatchlistManager.sortOrder rather than the saved direction.
			case UIREADY:
				if (portfolioType == 6) {
					sortField = WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_AS", "myOrder");
					sortOrder = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_AS", "A");
				} else if (portfolioType == 7) {
					sortField = WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_US", "myOrder");
					sortOrder = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_US", "A");
				} else {
					sortField = WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_HK", "myOrder");
					sortOrder = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_HK", "A");
				}
				String field = sortField;
				String option = "myOrder".equals(sortField) ? WatchlistManager.sortOrder : sortOrder;
				applySort(field, option);
				// Any updateType other than 0 hides the refresh control on the parent
				// WatchlistFragment3 instance.
				if (SettingHelper.updateType != 0) {
					WatchlistFragment3.instance.refresh.setVisibility(View.GONE);
				}
				GuideManager.showGuideIfNeeded(3);
				break;
			// Ends a running pull-to-refresh, pushes adapterData, hides the loading view and then
			// queues the summary update.
			case 100003:
				if (isRefreshing && swipe != null) {
					compeleteRefresh();
				}
				refreshAdapter();
				setLoadingVisibility(false);
				mHandler.sendEmptyMessage(100);
				break;
		}
	}
	
	@Override
	public void handleSortStruct(SortStruct sortStruct, HashMap<String, Object> mainResults) {
		if (sortStruct.getRequestId() == requestId) {
			codes.clear();
			firstCodes.clear();
			adapterData.clear();
			
			codes.addAll(sortStruct.getCodes());
			List<String> remainingCodes = new ArrayList<String>(WatchlistManager.getPortfolioCodes(portfolioType));
			remainingCodes.removeAll(codes);
			codes.addAll(remainingCodes);
			firstCodes.addAll(codes);
			adapterData.add(codes);
			loadQuotes(codes);
		}
	}
	
	/**
	 * Works on a copy, so the caller's list keeps every code. For type 6, SH codes are skipped
	 * unless isPanelModeTwo is true, and SZ codes unless isSessionModeTwo is true. The filtered
	 * list is handed to CodeListUpdater on the worker pool.
	 */
	public void loadQuotes(List<String> codes) {
		List<String> list = new ArrayList<>(codes);
		if (portfolioType == 6) {
			for (String code : codes) {
				if (code.startsWith("SH")&&!AppStateFlags.isPanelModeTwo()) {
					list.remove(code);
				} else if (code.startsWith("SZ")&&!AppStateFlags.isSessionModeTwo()) {
					list.remove(code);
				}
			}
		}
		AppHelper.workerPool.execute(new CodeListUpdater(list));
	}

	/**
	 * Posting keeps setData on mHandler's thread. The null check covers calls made before
	 * initViews has created the adapter.
	 */
	protected void refreshAdapter() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (contentFragment != null) {
					contentFragment.setData(adapterData);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_portfolio, null);
		this.inflater = inflater;
		sortFieldLabels = new String[] { "myOrder", "1", "2", "34", "40", "36", "37", "38", "PL" };
		fieldList.clear();
		if (portfolioType == 6) {
			Collections.addAll(fieldList, asFieldList);
		} else if (portfolioType == 7) {
			Collections.addAll(fieldList, usFieldList);
			attachDataListener();
		} else {
			Collections.addAll(fieldList, hkFieldList);
		}

		initViews();
		return createView(rootView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				AppHelper.listScrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				AppHelper.listScrolling = false;
				GestureUtil.onScrollIdle();
				break;
			default:
				break;
		}
	}

	/**
	 * Reorders the given group list in place: server keywords first, then the original codes the
	 * server did not return, with non-US codes removed. The list [A, B, C] with keywords [C, A]
	 * becomes [C, A, B]. It is then put at the front of codes, and a ListUpdateThread with mode 0
	 * is started.
	 */
	class QuoteResultListener implements ResponseCallback {
		private List<String> codeList;
		private boolean emptyCheck;
		public QuoteResultListener(List<String> codeList, boolean emptyCheck) {
			this.codeList = codeList;
			this.emptyCheck = emptyCheck;
		}
		@Override
		public void onResponse(ResponseWrapper result) {
			Object wrapper = result.getData();
			if (wrapper instanceof SearchFilters) {
				SearchFilters quoteData = (SearchFilters) wrapper;
				if (emptyCheck && quoteData.rules != null && quoteData.rules.isEmpty()) {
					// an empty result needs no extra handling
				}
				List<String> tempList = new ArrayList<String>(codeList);
				codeList.clear();
				codeList.addAll(quoteData.keywords);
				tempList.removeAll(codeList);
				codeList.addAll(tempList);
				for(int index=codeList.size()-1; index>=0; index--){
					if(!DataLoadScreen.isUsCode(codeList.get(index)))
						codeList.remove(index);
				}
				codes.addAll(0, codeList);
				new ListUpdateThread(codes,0).start();
			}
		}
	}

	/**
	 * For type 7, codes is cleared because each group's response adds its codes back at the front.
	 * One subscription is made per non-empty group string.
	 */
	public void requestData() {
		if (portfolioType == 7) {
			codes.clear();
			QuoteSubscriptionManager quoteCore = CoreManager.getInstance().getCore();
			if(!TextUtils.isEmpty(firstCodeString)) {
				if (UsCoreHelper.isUpdateTypeOne()) {
					quoteCore.subscribeSortSnapshot(UsFieldKeys.usWatchlistUpSort, new QuoteResultListener(firstCodes, false), MarketType.US_CORE,
							"16", 6, Arrays.asList(sortField), sortOrder, 0, firstCodes.size(),
							Arrays.asList(UsCoreHelper.buildExchangeFilter()), firstCodes);
				}else{
					// The API is commonSort when the group's command type equals
					// RequestCommand.contentType, and commonSortDl otherwise.
					Map<String, Object> paras = SnapshotApiRegistry.buildSnapshotParams(6, "16", Arrays.asList(sortField), sortOrder,0,firstCodes.size(),UsCoreHelper.buildExchangeFilter(),(firstCodeString));
					quoteCore.subscribeSnapshotWithFlag(
							UsFieldKeys.usWatchlistUpSort,
							new QuoteResultListener(firstCodes, false),
							MarketType.US_CORE,
							SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(firstCommandType) ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl),
							paras, UsCoreHelper.getUpdateTypeCode(),
							false
					);
				}
			}
			// The second group always subscribes with flag 0, whatever the update type.
			if(!TextUtils.isEmpty(secondCodeString)) {
				Map<String, Object> paras = SnapshotApiRegistry.buildSnapshotParams(6, "16", Arrays.asList(sortField), sortOrder,0,secondCodes.size(),UsCoreHelper.buildExchangeFilter(),(secondCodeString));
				quoteCore.subscribeSnapshotWithFlag(
						UsFieldKeys.usWatchlistDownSort,
						new QuoteResultListener(secondCodes, false),
						MarketType.US_CORE,
						SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(secondCommandType) ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl),
						paras,
						0,
						false
				);
			}

			// With neither group present no response will come, so the loading view is hidden
			// here.
			if (TextUtils.isEmpty(firstCodeString) && TextUtils.isEmpty(secondCodeString)) {
				setLoadingVisibility(false);
			}

		} else{
			// Other types send codes joined by pipes and release the previous sort's request
			// first.
			primaryFieldSet = StockDisplayUtil.joinWithPipe(codes);
			requestOrStopTimer();
			if(!sortField.equals("PL")) {
				if (codes.size() > 0) {
					// The new id replaces the old one, so handleSortStruct ignores any late answer
					// to the earlier request.
					requestId = RequestCommand.fetchStatusSync("6", requestId, commandType, requestCommandType, sortField, sortOrder, 0, codes.size(), "", "" ,primaryFieldSet);
				} else {
					setLoadingVisibility(false);
				}
			} else {
				// "PL" is sorted locally by the 15-second timer; quotes are still fetched unless
				// updateType is 1.
				startRefreshTimer();
				if (SettingHelper.updateType != 1) {
					loadQuotes(codes);
				}
			}
		}
	}

	@Override
	public void removeRequest() {
		super.removeRequest();
		cancelRefreshTimer();
		if (requestId != -1) {
			RequestCommand.updateCodeStatus("6", requestId, sortField);
			requestId = -1;
		}
		if (firstPendingCodes.size() > 0) {
			RequestCommand.cacheCodeNameLists(firstPendingCodes, fieldList);
		}
		firstPendingCodes.clear();
		currentFirstCodes.clear();
		visibleCodes.clear();
	}

	@Override
	public void sendRequest() {
		if (portfolioType == 6) {
			sortField = WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_AS", "myOrder");
			sortOrder = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_AS", "A");
		} else if (portfolioType == 7) {
			sortField = WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_US", "myOrder");
			sortOrder = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_US", "A");
		} else {
			sortField = WatchlistManager.getTitleSortPrefs().getString("lastSortField_portfolio_HK", "myOrder");
			sortOrder = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_portfolio_HK", "A");
		}
		if (codes.size() > 0) {
			if (portfolioType == 7) {
				if (currentColumn < 0) {
					new ListUpdateThread(codes, UsCoreHelper.getUpdateTypeCode()).start();
				} else {
					requestData();
				}
			} else {
				if("myOrder".equals(sortField)) {
					requestOrStopTimer();
					loadCodesFromStore();
					loadQuotes(codes);
				} else {
					requestData();
				}
			}
		} else {
			hasSend = false;
			mHandler.sendEmptyMessage(100003);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(getArguments()!=null){
			portfolioType = getArguments().getInt("type");
		}
		if (isVisibleToUser) {
			isVisible = true;
			AppHelper.setRefreshFragment(this);
			if(portfolioType==6){
				sortField = WatchlistManager.orderKeyD;
				sortOrder = WatchlistManager.orderDirD;
			} else {
				sortField = WatchlistManager.orderKeyB;
				sortOrder = WatchlistManager.orderDirB;
			}
			new Thread(){
				@Override
				public void run() {
					// Polls every 100 ms until layout is ready or the fragment pauses, so the
					// request is never sent before the views exist. Message UIREADY is always sent
					// afterwards to restore the saved sort.
					while(!iSOnPause&&!hadInitializeLayout){
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(!iSOnPause&&isVisible){
						if(!hasSend){
							performRequest();
						}

					}
					mHandler.sendEmptyMessage(UIREADY);
				}

			}.start();
			// Watchlist modes 0, 1 and 2 map to grid, list and chart; any other mode leaves the
			// suffix empty.
			String currWatchlistMode = "";
			switch (WatchlistManager.watchlistMode) {
				case 0:
					currWatchlistMode = "grid";
					break;

				case 1:
					currWatchlistMode = "list";
					break;

				case 2:
					currWatchlistMode = "chart";
					break;

				default:
					break;
			}
			// Sends one screen-view name per portfolio type 1 to 7; other types send nothing.
			switch (portfolioType) {
			case 1:
				AppHelper.sendScreenView("Portfolio_HKPortfolio1_" + currWatchlistMode);
				break;
			case 2:
				AppHelper.sendScreenView("Portfolio_HKPortfolio2_" + currWatchlistMode);
				break;
			case 3:
				AppHelper.sendScreenView("Portfolio_HKPortfolio3_" + currWatchlistMode);
				break;
			case 4:
				AppHelper.sendScreenView("Portfolio_HKPortfolio4_" + currWatchlistMode);
				break;
			case 5:
				AppHelper.sendScreenView("Portfolio_HKPortfolio5_" + currWatchlistMode);
				break;
			case 6:
				AppHelper.sendScreenView("Portfolio_APortfolio6_" + currWatchlistMode);
				break;
			case 7:
				AppHelper.sendScreenView("Portfolio_USPortfolio7_" + currWatchlistMode);
				break;
			default:
				break;
			}
		} else {
			cancelTimerTask();
			cancelContentRequests();
			if (isVisible) {
				removeRequestsAndTimer();
				isVisible = false;
			}
		}
	}

	@Override
	public void startMyTimer() {
		if (portfolioType == 6) {
			requestCommandType="13";
			groupReady[0] = true;
		} else if(portfolioType!=7) {
			requestCommandType="0";
			groupReady[0] = true;
		}
		smallBatchSize = 50;
		firstRequestUrl = RequestCommand.groupIdParam + "=rt";
		secondRequestUrl = RequestCommand.groupIdParam + "=rt";
		String params = "&uid="+AppHelper.altUserId+"&token="+AppHelper.getAltToken();
		OnRequestResultListener resultListener = new OnRequestResultListener() {
			@Override
			public void onResult(int result) {
				if(result==0){
					codes.clear();
					adapterData.clear();
					firstCodes.clear();
					codes.addAll(WatchlistManager.getPortfolioCodes(portfolioType));
					if ("A".equals(WatchlistManager.sortOrder)) {
						Collections.reverse(codes);
					}
					firstCodes.addAll(codes);
					adapterData.add(codes);
					if(codes.size() ==0){
						setLoadingVisibility(false);
					}else{
						loadContent();
						resultMap.putAll(WatchlistManager.getPortfolioData(portfolioType));
						if (portfolioType == 7) {
							sendRequest();
						} else {
							PortfolioWatchlistFragment.super.startMyTimer();
						}
					}
				}
			}
		};
		WatchlistManager.loadPortfolio(params,portfolioType,resultListener);
	}
}
