/*
 * Shows hot-sector quotes as a list grouped into sections with pinned headers. structList builds
 * each section from a calendar entry: its title becomes the header and its tags become the
 * section's codes. Quotes land in resultMap through updateItem2. refreshSectorData sorts each
 * section by the current sort field and order, then flattens the sections into flatCodes, which
 * icon requests use to find the codes of visible rows. A daemon timer reruns that rebuild every 15
 * seconds once the UI is ready or on resume, and handleUI rebuilds at once whenever the sort key
 * changes.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.gesture.GestureUtil;
import app.portfolio.PinnedStockAdapter;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import model.CalendarEntry;
import app.sort.QuoteSorter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HotSectorFragment extends SortableTitleFragment {
	private View rootView;
	private LayoutInflater layoutInflater;
	/**
	 * Daemon timer for the 15-second section rebuild; initViews creates it once and every
	 * startRefreshTask call reuses it.
	 */
	private Timer refreshTimer3;
	/**
	 * The scheduled rebuild task, or null; every path that schedules a new task cancels this one
	 * first, so at most one is pending.
	 */
	private TimerTask refreshTask2;
	private String[] fieldCodes;
	/**
	 * Set after each submission in sendRequest and cleared in removeRequest; it decides whether
	 * sendRequest calls cacheCodeNameLists before submitting again.
	 */
	private boolean isSubscribed;
	private PinnedHeaderListView pinnedListView;
	private PinnedStockAdapter adapter;
	/**
	 * One code list per section, in the order structList read them; refreshSectorData hands each
	 * to the sorter before copying it into flatCodes.
	 */
	private List<List<String>> sectorCodeLists = new ArrayList<List<String>>();
	private List<String> flatCodes;
	/**
	 * Sort field plus order seen by the previous handleUI; it starts null, so the first handleUI
	 * always rebuilds.
	 */
	private String lastKey;

	public HotSectorFragment() {
		super();
		flatCodes = new ArrayList<String>();
		// Quote field codes for this list; initFieldList turns them into fieldList, which
		// sendRequest and removeRequest pass to RequestCommand.
		fieldCodes = new String[]
			{"49",
						"1",
						"2",
						"3",
						"4",
						"9",
						"10",
						"11",
						"12",
						"34",
						"41",
						"42",
						"40",
						"36",
						"37",
						"38",
						"43",
						"55",
						"223",
						"286",
						"422"};
	}

	@Override
	public void updateItem2(String code, PorDataStruct porDataStruct, Map<String, Object> map) {
		// Both the basic quote fields and the turnover fields for the code are filled from the
		// incoming map into its struct.
		StructUpdater.fillBasicQuote(code, porDataStruct, map);
		StructUpdater.fillTurnoverFields(code, porDataStruct, map);
	}

	/**
	 * Handle UI updates on the main thread.
	 */
	@Override
	public void _refreshUI(Message message) {
		super._refreshUI(message);
		// Message 2 is sent by refreshSectorData after the rows are rebuilt; UIREADY shows the
		// sort icon, redraws the sort arrows and starts the periodic rebuild.
		switch (message.what) {
			case 2: {
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			}
			case UIREADY: {
				TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
				resetArrows();
				updateArrows(currentIndex, previousIndex);
				startRefreshTask();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a visible fragment restarts the rebuild; since startRefreshTask cancels the earlier
		// task, a resume after UIREADY does not double the schedule.
		if (isVisible) {
			startRefreshTask();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		rootView = inflater.inflate(ResourceIds.fragmentHotSector, null);
		// initViews creates the adapter that structList later fills, and fieldList is set here
		// before any request reads it.
		initFieldList();
		initViews();
		prepareForReWait108();
		if (AppHelper.selectedCodes.contains("81")) {
			com.talrotia.library.android.util.AppHelper.selectedCodes.remove("81");
		}
		return createView(rootView);
	}

	private void initFieldList() {
		fieldList = StockDisplayUtil.arrayToList(fieldCodes);
	}

	private void initViews() {
		previousIndex = -2;
		code108 = new String[]{"81"};
		viewIds = new int[]{ViewIds.sortHeaderName, ViewIds.sortHeaderNominal, ViewIds.sortHeaderChange, ViewIds.sortHeaderChangePercent, ViewIds.sortHeaderTurnover};
		sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
		bindViews2(rootView);
		iconRequestParams = RequestCommand.groupIdParam + "=dl";
		initPullToRefresh(rootView);
		pinnedListView = (PinnedHeaderListView) rootView.findViewById(ViewIds.listView);
		// The list only gets the pull-to-refresh layout when that layout is pullable.
		if (swipe.getPullable())
			pinnedListView.setSwipe(swipe);
		pinnedListView.setOnScrollListener(this);
		// The adapter reads resultMap and iconDrawables directly, so quote and icon changes show
		// after notifyDataSetChanged.
		adapter = new PinnedStockAdapter(resultMap, iconDrawables, layoutInflater);
		pinnedListView.setAdapter(adapter);
		// The daemon timer is created here once; startRefreshTask reuses it, so the timer must
		// exist before the first message UIREADY.
		resetRefreshTimer();
	}

	@Override
	public void handleUI(HashMap<String, Object> dataMap) {
		// A changed sort field or order needs a full re-sort; otherwise only a redraw with the
		// updated quotes is needed.
		if (hasKeyChanged()) {
			refreshSectorData();
		} else
			adapter.notifyDataSetChanged();
		if (SimpleQuoteFragment.refreshEnabled) {
			// Update type 0 requests icons for visible rows on every handleUI; any other type
			// schedules one repeating request every 120000 ms (two minutes), and timerScheduled
			// stops later calls from scheduling another.
			if (SettingHelper.updateType == 0) {
				requestSectorQuotes(StockDisplayUtil.getVisibleItems(pinnedListView, flatCodes), false);
			} else {
				if (!timerScheduled) {
					refreshTask = new TimerTask() {
						@Override
						public void run() {
							requestSectorQuotes(StockDisplayUtil.getVisibleItems(pinnedListView, flatCodes), false);
						}
					};
					refreshTimer.schedule(refreshTask, 0, 120000L);
					timerScheduled = true;
				}
			}
		}
	}

	private boolean hasKeyChanged() {
		// Example: field "36" with the current order forms one key; switching to "37" with the
		// same order forms a new key, so this returns true once and then false until the next
		// change.
		String key = currentSortField + currentOrder;
		if (key.equals(lastKey))
			return false;
		lastKey = key;
		return true;
	}

	private void cancelRefreshTask() {
		if (refreshTask2 != null) {
			refreshTask2.cancel();
			refreshTask2 = null;
		}
	}

	private void resetRefreshTimer() {
		cancelRefreshTask();
		// new Timer(true) runs on a daemon thread, so it does not keep the process alive.
		refreshTimer3 = new Timer(true);
	}

	private void startRefreshTask() {
		cancelRefreshTask();
		refreshTask2 = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(() -> refreshSectorData());
			}
		};
		// First run after 1 s, then every 15 s; the rebuild itself is handed to the main thread,
		// where the adapter reads the lists it rebuilds.
		refreshTimer3.schedule(refreshTask2, 1000L, 15000);
	}

	public void refreshSectorData() {
		// The sort field picks the getter name given to QuoteSorter: for example "36" gives
		// getChgPercent and "37" gives getTurnover. An unmatched field leaves the name empty.
		String methodname = "";
		if ("1".equals(currentSortField)) {
			methodname = "getCode";
		} else if ("4".equals(currentSortField)) {
			methodname = "getName";
		} else if ("2".equals(currentSortField) || "3".equals(currentSortField)) {
			methodname = "getName";
		} else if ("34".equals(currentSortField)) {
			methodname = "getNominal";
		} else if ("40".equals(currentSortField)) {
			methodname = "getChg";
		} else if ("36".equals(currentSortField)) {
			methodname = "getChgPercent";
		} else if ("37".equals(currentSortField)) {
			methodname = "getTurnover";
		} else if ("38".equals(currentSortField)) {
			methodname = "getVolume";
		} else if ("43".equals(currentSortField)) {
			methodname = "getPeRatio";
		} else if ("55".equals(currentSortField)) {
			methodname = "getYield";
		}
		// Example: sections [A, B] and [C] produce the rows "-1", A, B, "-1", C.
		flatCodes.clear();
		for (List<String> list : sectorCodeLists) {
			// "-1" marks a section header row
			flatCodes.add("-1");
			QuoteSorter.getInstance().sortCodes(resultMap, list, methodname, currentOrder);
			flatCodes.addAll(list);
		}
		mHandler.sendEmptyMessage(2);
	}

	private void requestSectorQuotes(List<String> codeList, boolean pullToRefresh) {
		if (codeList.size() > 0) {
			int size = codeList.size();
			for (int x = 0; x < size; x++) {
				String code = codeList.get(x);
				// Header markers are skipped. With pullToRefresh true, only codes with no cached
				// icon are requested; with false, every code is requested again.
				if (!"-1".equals(code) && (!pullToRefresh || (pullToRefresh && !iconDrawables.containsKey(code))))
					RequestCommand.requestBitmap(new SimpleQuoteFragment.BitmapSuccessListener(code), new SimpleQuoteFragment.BitmapFailureListener(code), requestKey, code, iconRequestParams, columnWidth, iconSize);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				AppHelper.listScrolling = false;
				GestureUtil.onScrollIdle();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				AppHelper.listScrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				AppHelper.listScrolling = true;
				break;
		}
		// When scrolling stops, icons are fetched only for visible codes that still lack one.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (SimpleQuoteFragment.refreshEnabled)
				requestSectorQuotes(StockDisplayUtil.getVisibleItems(view, flatCodes), true);
		}
	}

	/**
	 * deal with click events to refresh the child view and scroll to top
	 */
	@Override
	public boolean refreshChildAndScrollTop() {
		// Returns true only after jumping back to the first row; a missing or unscrolled list
		// returns false so the caller handles the click.
		if (pinnedListView != null && pinnedListView.getScroll() != 0) {
			pinnedListView.setSelection(0);
			return true;
		}
		return false;
	}

	@Override
	public void removeRequest() {
		// Stops the inherited quote timer and the rebuild task, passes the current codes and
		// fields to cacheCodeNameLists, and marks the list unsubscribed.
		stopRefreshTimer();
		cancelRefreshTask();
		RequestCommand.cacheCodeNameLists(codes, fieldList);
		isSubscribed = false;
	}

	@Override
	public void sendRequest() {
		if (codes.size() == 0) {
			setLoadingVisibility(false);
		} else {
			// A repeat submission first calls cacheCodeNameLists with the current codes, the same
			// call removeRequest makes.
			if (isSubscribed) {
				RequestCommand.cacheCodeNameLists(codes, fieldList);
			}
			RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
			isSubscribed = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AppHelper.sendScreenView("HKStock_Sector_HotSector");
		}
	}

	/**
	 * Build the model from the static data.
	 */
	@Override
	public void structList() {
		// All three collections are rebuilt from scratch, so codes from an earlier load do not
		// linger.
		codes.clear();
		resultMap.clear();
		sectorCodeLists.clear();
		List<CalendarEntry> indexList = DataLoadScreen.getCalendarEntries();
		// A null entry list yields zero sections and an empty header array.
		int count = indexList == null ? 0 : indexList.size();
		String[] headers = new String[count];
		for (int i = 0; i < count; i++) {
			CalendarEntry indexParse = indexList.get(i);
			headers[i] = indexParse.getTitle();
			// Every tag code is subscribed and gets a fresh, empty struct in resultMap.
			List<String> tempCodes = Arrays.asList(indexParse.getTags());
			sectorCodeLists.add(tempCodes);
			for (String code : tempCodes) {
				codes.add(code);
				resultMap.put(code, new PorDataStruct(code));
			}
		}
		adapter.setSections(sectorCodeLists);
		adapter.setHeaderTitles(headers);
	}
}
