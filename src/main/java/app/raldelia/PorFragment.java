/*
 * Shows four short ranked stock lists on one scrolling page and keeps them filled from quote
 * requests. Two sections take codes from requests with argument "10" and two from requests with
 * "12". In each pair, the amount list holds codes with field 153 above zero, sorted descending,
 * and the percent list holds codes below zero, sorted ascending. sendRequest picks, per pair,
 * either a ranking subscription whose SortStruct replies pass through handleSortStruct and
 * rotateTopCodes, or a one-shot sorted-data call whose callback runs applyQuoteData. Both paths
 * fill the shared resultMap that all four adapters read, and message 2 or handleUI redraws the
 * lists.
 */
package app.raldelia;

import com.talrotia.library.components.PullToRefreshLayout;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.quote7.DataItem;
import app.portfolio.StockListAdapter3;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.model2.QuoteStruct;
import app.model2.SortStruct;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PorFragment extends SimpleQuoteFragment{
	/**
	 * Codes shown in each list, at most rowCount of them; these instances are handed to the
	 * adapters in initViews and this code only clears and refills them, never reassigns them.
	 */
	private List<String> upAmountCodes = new ArrayList<>();
	private List<String> upPercentCodes = new ArrayList<>();
	private List<String> downAmountCodes = new ArrayList<>();
	private List<String> downPercentCodes = new ArrayList<>();
	/**
	 * Contents of each list before its last rotateTopCodes call, passed with the new codes to
	 * checkCodes in requestQuotes.
	 */
	private List<String> prevUpAmountCodes = new ArrayList<>();
	private List<String> prevUpPercentCodes = new ArrayList<>();
	private List<String> prevDownAmountCodes = new ArrayList<>();
	private List<String> prevDownPercentCodes = new ArrayList<>();
	/**
	 * Maximum rows per list, and also the row count sent with every ranking request.
	 */
	private int rowCount = 5;
	private MyScrollView scrollView;
	private View rootView,upAmountSection,upPercentSection,downAmountSection,downPercentSection;
	private TransTextView upAmountHeader,upPercentHeader,downAmountHeader,downPercentHeader,upAmountEmptyView,downAmountEmptyView,upPercentEmptyView,downPercentEmptyView;
	private MyListViewAlmost upAmountList,upPercentList,downAmountList,downPercentList;
	private StockListAdapter3 upAmountAdapter,upPercentAdapter,downAmountAdapter,downPercentAdapter;
	private String upLabel,downLabel,amountLabel,percentLabel;
	/**
	 * Ids of the ranking subscriptions returned by fetchStatusSync; -1 means none was made, so
	 * cancelPendingRequests skips it, and handleSortStruct routes replies by comparing against
	 * these.
	 */
	private int upAmountRequestId = -1, downAmountRequestId = -1,upPercentRequestId = -1, downPercentRequestId = -1;
	private View upTimeBar,downTimeBar;
	private TransTextView upTimeText,downTimeText;
	/**
	 * Fields requested per code; onCreateView copies them into fieldList. Fields 2, 3 and 4 feed
	 * the item name and 153 feeds the signed percent change.
	 */
	private String[] quoteFields = new String[] { "1", "4", "3", "2", "153" };

	/**
	 * The amount sections share child ids, as do the percent sections, and all four share the
	 * empty-view id, so each child is found on its own section view; a lookup on rootView would
	 * return the first match for both sections.
	 */
	private void initViews(){
		upLabel = AppHelper.getString2(StringIds.P9);
		downLabel = AppHelper.getString2(StringIds.ta);
		amountLabel = AppHelper.getString2(StringIds.E5);
		percentLabel = AppHelper.getString2(StringIds.D5);

		scrollView = (MyScrollView) rootView.findViewById(ViewIds.Yf);

		upAmountSection = rootView.findViewById(ViewIds.pg);
		upAmountHeader = (TransTextView) upAmountSection.findViewById(ViewIds.v8);
		upAmountHeader.setText(upLabel + amountLabel);
		upAmountList = (MyListViewAlmost) upAmountSection.findViewById(ViewIds.t8);
		upAmountEmptyView = (TransTextView) upAmountSection.findViewById(ViewIds.m4);
		// All four adapters read the same resultMap; each gets its own code list plus a flag pair
		// matching the isUp and amount arguments used for that list elsewhere.
		upAmountAdapter = new StockListAdapter3(upAmountCodes, resultMap, true, true);
		upAmountList.setEmptyView(upAmountEmptyView);
		upAmountList.setAdapter(upAmountAdapter);
		upAmountList.setFocusable(false);

		upPercentSection = rootView.findViewById(ViewIds.og);
		upPercentHeader = (TransTextView) upPercentSection.findViewById(ViewIds.p8);
		upPercentHeader.setText(upLabel + percentLabel);
		upPercentList = (MyListViewAlmost) upPercentSection.findViewById(ViewIds.n8);
		upPercentEmptyView = (TransTextView) upPercentSection.findViewById(ViewIds.m4);
		upPercentAdapter = new StockListAdapter3(upPercentCodes, resultMap, true, false);
		upPercentList.setEmptyView(upPercentEmptyView);
		upPercentList.setAdapter(upPercentAdapter);
		upPercentList.setFocusable(false);

		downAmountSection = rootView.findViewById(ViewIds.jh);
		downAmountHeader = (TransTextView) downAmountSection.findViewById(ViewIds.v8);
		downAmountHeader.setText(downLabel + amountLabel);
		downAmountList = (MyListViewAlmost) downAmountSection.findViewById(ViewIds.t8);
		downAmountEmptyView = (TransTextView) downAmountSection.findViewById(ViewIds.m4);
		downAmountAdapter = new StockListAdapter3(downAmountCodes, resultMap, false, true);
		downAmountList.setEmptyView(downAmountEmptyView);
		downAmountList.setAdapter(downAmountAdapter);
		downAmountList.setFocusable(false);

		downPercentSection = rootView.findViewById(ViewIds.ih);
		downPercentHeader = (TransTextView) downPercentSection.findViewById(ViewIds.p8);
		downPercentHeader.setText(downLabel + percentLabel);
		downPercentList = (MyListViewAlmost) downPercentSection.findViewById(ViewIds.n8);
		downPercentEmptyView = (TransTextView) downPercentSection.findViewById(ViewIds.m4);
		downPercentAdapter = new StockListAdapter3(downPercentCodes, resultMap, false, false);
		downPercentList.setEmptyView(downPercentEmptyView);
		downPercentList.setAdapter(downPercentAdapter);
		downPercentList.setFocusable(false);

		// initPullToRefresh sets up swipe; the scroll view is handed it only when pulling is
		// enabled.
		initPullToRefresh(rootView);
		if(swipe.getPullable()){
			scrollView.setSwipe(swipe);
		}

		upTimeBar = rootView.findViewById(ViewIds.c0);
		downTimeBar = rootView.findViewById(ViewIds.lh);
		upTimeText = (TransTextView) upTimeBar.findViewById(ViewIds.Fh);
		downTimeText = (TransTextView) downTimeBar.findViewById(ViewIds.Fh);
		// Each time bar stays hidden until applyQuoteData first fills a list on its side.
		upTimeBar.setVisibility(View.GONE);
		downTimeBar.setVisibility(View.GONE);
	}

	/**
	 * Applies a pushed update to one item: the name comes from fields 2, 3 and 4 chosen by
	 * language when any is present, and the change from field 153 formatted to two decimals with
	 * sign plus "%", or empty when 153 is null.
	 */
	@Override
	public void updateItem2(String code, PorDataStruct item, Map<String, Object> map) {
		if (map.containsKey("2")
				|| map.containsKey("3")
				|| map.containsKey("4")) {
			item.setName(AppHelper.selectByLanguage(
					map.get("2"),
					map.get("3"),
					map.get("4")));
		}
		if(map.containsKey("153")) {
			String percent = map.get("153") == null ? "" : StringUtil.formatDecimalWithSign(map.get("153"), 2, true)+"%";
			if (upAmountCodes.contains(code) || downAmountCodes.contains(code)) {
				// A change that rounds to 0.00% (formatted without a sign) is shown as "+0.01%" for
				// codes in an amount list.
				if(percent.equals("0.00%"))percent = "+0.01%";
			}else if (upPercentCodes.contains(code) || downPercentCodes.contains(code)) {
				// A code in a percent list shows 0.00% as -0.01%; a code in no list keeps 0.00%.
				// Amount lists are checked first, so a code held by both kinds gets +0.01%.
				if(percent.equals("0.00%"))percent = "-0.01%";
			}
			item.setChange(percent);
		}
	}
	/**
	 * Adds each code to codes without duplicates and creates a PorDataStruct in resultMap only
	 * where none exists, so existing items keep their data and nothing is ever removed. Null or
	 * empty input does nothing. Example: [A,B] then [B,C] leaves codes as [A,B,C].
	 */
	@Override
	public void resetResultMap(List<String> codes) {
		if (codes != null && codes.size() != 0) {
				for (String code : codes) {
					if (!this.codes.contains(code)) {
						this.codes.add(code);
					}
				}
			for (int i = 0; i < codes.size(); i++) {
				String code = codes.get(i);
				if(!resultMap.containsKey(code)){
					PorDataStruct item = new PorDataStruct(code);
					resultMap.put(code, item);
				}
			}
		}
	}
	@Override
	public void _refresh(List<DataItem> list) {
		super._refresh(list);
	}

	@Override
	public void _refreshUI(Message msg) {
		// Message 201 starts a new round of requests, 2 ends a pending pull-to-refresh and
		// redraws, and UIREADY hides shared toolbar items.
		switch (msg.what) {
		case 201:
			sendRequest();
			break;
		case 2: // quote data
			if (isRefreshing) {
				isRefreshing = false;
				swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
			}

			// Only sections fed by sorted-data callbacks are redrawn here; sections fed by
			// subscriptions are redrawn from handleUI.
			if(!AppStateFlags.isPanelModeTwo()) {
				upAmountAdapter.notifyDataSetChanged();
				upPercentAdapter.notifyDataSetChanged();
			}
			if(!AppStateFlags.isSessionModeTwo()) {
				downAmountAdapter.notifyDataSetChanged();
				downPercentAdapter.notifyDataSetChanged();
			}
			break;

		case UIREADY:
			View view = TabPagerFragment.tabLayoutOne;
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			TabPagerFragment.searchIcon.setVisibility(View.GONE);
			TabPagerFragment.sortIcon.setVisibility(View.GONE);
			if (SettingHelper.updateType != 0) {
				BaseFragment parentFragment = (BaseFragment) getParentFragment();
				if(parentFragment != null)
					parentFragment.refresh.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Replaces one list with the first rowCount codes of a ranking reply, saving the old contents
	 * in the matching prev list, then requests quotes for the new set. Example: rowCount 5 with 8
	 * codes keeps the first 5; with 3 codes it keeps all 3. An empty reply leaves both the list
	 * and its prev copy unchanged.
	 */
	private void rotateTopCodes(List<String> codes, boolean isUp, boolean amount){
		List<String> list = new ArrayList<>(codes);
		int total = list.size();
		if(total > 0){
			if(isUp){
				if(amount){
					prevUpAmountCodes.clear();
					prevUpAmountCodes.addAll(upAmountCodes);
					upAmountCodes.clear();
					for (int i = 0; i < rowCount && i < total; i++) {
						upAmountCodes.add(list.get(i));
					}
					requestQuotes(upAmountCodes,prevUpAmountCodes);
				}else{
					prevUpPercentCodes.clear();
					prevUpPercentCodes.addAll(upPercentCodes);
					upPercentCodes.clear();
					for (int i = 0; i < rowCount && i < total; i++) {
						upPercentCodes.add(list.get(i));
					}
					requestQuotes(upPercentCodes,prevUpPercentCodes);
				}
			}else{
				if(amount){
					prevDownAmountCodes.clear();
					prevDownAmountCodes.addAll(downAmountCodes);
					downAmountCodes.clear();
					for (int i = 0; i < rowCount && i < total; i++) {
						downAmountCodes.add(list.get(i));
					}
					requestQuotes(downAmountCodes,prevDownAmountCodes);
				}else{
					prevDownPercentCodes.clear();
					prevDownPercentCodes.addAll(downPercentCodes);
					downPercentCodes.clear();
					for (int i = 0; i < rowCount && i < total; i++) {
						downPercentCodes.add(list.get(i));
					}
					requestQuotes(downPercentCodes,prevDownPercentCodes);
				}
			}
		}
	}
	/**
	 * For commandType "2", checkCodes compares new and previous codes and returns two lists: the
	 * first is submitted for quotes and the second goes to cacheCodeNameLists. Any other type
	 * submits every new code. resetResultMap runs first so each new code has an item before the
	 * request is made.
	 */
	private void requestQuotes(List<String> newCodes, List<String> prevCodes){
		if (commandType.equals("2")) {
			List<String>[] lists = checkCodes(newCodes, prevCodes);
			resetResultMap(newCodes);
			RequestCommand.cacheCodeNameLists(lists[1], fieldList);
			RequestCommand.submitCodeListRequest(lists[0], fieldList, commandType);
		} else {
			resetResultMap(newCodes);
			RequestCommand.submitCodeListRequest(newCodes, fieldList, commandType);
		}
	}
	/**
	 * Sets one list to exactly the reply's codes and fills each item's name and change from that
	 * code's map in data. It then redraws the adapter and shows the side's time bar with its label
	 * plus data's "time" value. Last it sends message 2, which finishes any pull-to-refresh and
	 * redraws the callback-fed lists.
	 */
	private void applyQuoteData(List<String> codes, HashMap<String, Object> data, List<String> targetCodes, StockListAdapter3 adapter, boolean isUp, boolean amount){
		targetCodes.clear();
		targetCodes.addAll(codes);
		resetResultMap(targetCodes);
		for (String code : targetCodes) {
			PorDataStruct item = (PorDataStruct) resultMap.get(code);
			HashMap<String, Object> map = (HashMap<String, Object>) data.get(code);
			if (map.containsKey("2")
					|| map.containsKey("3")
					|| map.containsKey("4")) {
				item.setName(AppHelper.selectByLanguage(
						map.get("2"),
						map.get("3"),
						map.get("4")));
			}
			if(map.containsKey("153")) {
				String percent = map.get("153") == null ? "" : StringUtil.formatDecimalWithSign(map.get("153"), 2, true)+"%";
				// a zero change is shown with the sign of the list it is ranked in
				if ("0.00%".equals(percent)) {
					// Unlike updateItem2, the sign comes from the amount flag alone: amount lists,
					// requested with 153>0, show +0.01%, and percent lists, requested with 153<0,
					// show -0.01%.
					if (amount) {
						percent = "+0.01%";
					} else {
						percent = "-0.01%";
					}
				}
				item.setChange(percent);
			}
		}
		adapter.notifyDataSetChanged();
		String time = (String)data.get("time");
		// isUp picks which time bar and label receive the reply's time.
		if (isUp) {
			String upTime = AppHelper.getString2(StringIds.a0);
			upTimeText.setText(upTime + time);
			upTimeBar.setVisibility(View.VISIBLE);
		} else {
			String downTime = AppHelper.getString2(StringIds.e0);
			downTimeText.setText(downTime + time);
			downTimeBar.setVisibility(View.VISIBLE);
		}
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * After base handling, the code is stored in data as a key mapped to itself, so handleUI finds
	 * every code from this reply among data's keys.
	 */
	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> data) {
		super.handleQuoteStruct(quoteStruct, data);
		data.put(quoteStruct.getCode(), quoteStruct.getCode());
	}

	/**
	 * Each id is checked on its own, so a reply goes to every list whose subscription id matches
	 * it; a reply matching none is ignored.
	 */
	@Override
	public void handleSortStruct(SortStruct sortStruct, HashMap<String, Object> data) {
		if (sortStruct.getRequestId() == upAmountRequestId)
			rotateTopCodes(sortStruct.getCodes(), true, true);

		if (sortStruct.getRequestId() == downAmountRequestId)
			rotateTopCodes(sortStruct.getCodes(), false, true);

		if (sortStruct.getRequestId() == upPercentRequestId)
			rotateTopCodes(sortStruct.getCodes(), true, false);

		if (sortStruct.getRequestId() == downPercentRequestId)
			rotateTopCodes(sortStruct.getCodes(), false, false);
	}

	/**
	 * Redraws only the lists that hold some code among data's keys. Codes are matched in the order
	 * up amount, down amount, up percent, down percent, so a code held by two lists marks only the
	 * first.
	 */
	@Override
	public void handleUI(HashMap<String, Object> data) {
		boolean updateUpAmount = false;
		boolean updateUpPercent = false;
		boolean updateDownAmount = false;
		boolean updateDownPercent = false;
		for (String code : data.keySet()) {
			if (upAmountCodes.contains(code)) {
				updateUpAmount = true;
			} else if (downAmountCodes.contains(code)) {
				updateDownAmount = true;
			} else if (upPercentCodes.contains(code)) {
				updateUpPercent = true;
			} else if (downPercentCodes.contains(code)) {
				updateDownPercent = true;
			}
		}
		if (updateUpAmount) {
			upAmountAdapter.notifyDataSetChanged();
		}
		if (updateUpPercent) {
			upPercentAdapter.notifyDataSetChanged();
		}
		if (updateDownAmount) {
			downAmountAdapter.notifyDataSetChanged();
		}
		if (updateDownPercent) {
			downPercentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceIds.h, null);
		initViews();
		fieldList.addAll(Arrays.asList(quoteFields));
		return createView(rootView);
	}
	/**
	 * Returns false when already at the top; otherwise scrolls smoothly to the top, drops
	 * subscriptions when updateType is 1, and returns true.
	 */
	@Override
	public boolean refreshChildAndScrollTop() {
		if (scrollView.getScrollY() == 0)
			return false;
		scrollView.smoothScrollTo(0, 0);
		if (SettingHelper.updateType == 1)
			removeRequest();
		return true;
	}
	/**
	 * Sends status "6" with field "153" for each subscription id that has been set. Ids are not
	 * reset to -1 afterwards, and sendRequest passes them back into fetchStatusSync.
	 */
	private void cancelPendingRequests() {
		if (upAmountRequestId != -1) {
			RequestCommand.updateCodeStatus("6", upAmountRequestId, "153");
		}

		if (downAmountRequestId != -1) {
			RequestCommand.updateCodeStatus("6", downAmountRequestId, "153");
		}
		if (upPercentRequestId != -1) {
			RequestCommand.updateCodeStatus("6", upPercentRequestId, "153");
		}

		if (downPercentRequestId != -1) {
			RequestCommand.updateCodeStatus("6", downPercentRequestId, "153");
		}
	}
	/**
	 * After base cleanup and cancelling subscriptions, each non-empty list is passed to
	 * cacheCodeNameLists with fieldList and then emptied.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		cancelPendingRequests();
		if (upAmountCodes.size() > 0) {
			RequestCommand.cacheCodeNameLists(upAmountCodes, fieldList);
			upAmountCodes.clear();
		}
		if (upPercentCodes.size() > 0) {
			RequestCommand.cacheCodeNameLists(upPercentCodes, fieldList);
			upPercentCodes.clear();
		}
		if (downAmountCodes.size() > 0) {
			RequestCommand.cacheCodeNameLists(downAmountCodes, fieldList);
			downAmountCodes.clear();
		}
		if (downPercentCodes.size() > 0) {
			RequestCommand.cacheCodeNameLists(downPercentCodes, fieldList);
			downPercentCodes.clear();
		}
	}
	/**
	 * Cancels earlier subscriptions, then requests both "10" sections and both "12" sections. For
	 * each pair, isPanelModeTwo or isSessionModeTwo chooses a subscription, whose replies reach
	 * handleSortStruct, or a one-shot sorted-data request, whose callbacks call applyQuoteData.
	 */
	@Override
	public void sendRequest() {
		cancelPendingRequests();

		if (AppStateFlags.isPanelModeTwo()) {
			// Amount list: field 153 sorted descending ("D"), rows 0 to rowCount, only codes with
			// 153>0. The percent request below sorts ascending with 153<0. Each returned id
			// replaces the stored one.
			upAmountRequestId = RequestCommand.fetchStatusSync("6", upAmountRequestId, commandType,
					"10", "153", "D",
					0, rowCount, "", "153>0", "");

			upPercentRequestId = RequestCommand.fetchStatusSync("6", upPercentRequestId, commandType,
					"10", "153", "A",
					0, rowCount, "", "153<0", "");
		} else {
			RequestCommand.SortedDataCallback sortedCallbackUA = new RequestCommand.SortedDataCallback() {
				@Override
				public void onSuccess(List<String> sortCodes, HashMap<String, Object> quoteData) {
					applyQuoteData(sortCodes, quoteData, upAmountCodes, upAmountAdapter, true, true);
				}

				// A failed request leaves the list and its time bar as they were and sends message 2.
				@Override
				public void onFailure() {
					mHandler.sendEmptyMessage(2);
				}
			};
			RequestCommand.SortedDataCallback sortedCallbackUP = new RequestCommand.SortedDataCallback() {
				@Override
				public void onSuccess(List<String> sortCodes, HashMap<String, Object> quoteData) {
					applyQuoteData(sortCodes, quoteData, upPercentCodes, upPercentAdapter, true, false);
				}

				@Override
				public void onFailure() {
					mHandler.sendEmptyMessage(2);
				}
			};

			// Sorted-data requests ask for fields 2, 3, 4 and 153, with the same sort and filter
			// pairs as the subscriptions.
			RequestCommand.requestSortedData(sortedCallbackUA, AppHelper.getString2(StringIds.Z9,RequestCommand.contentType),
					"6","10", "153", "D",
					0, this.rowCount,	"2,3,4,153", "153>0",
					true);
			RequestCommand.requestSortedData(sortedCallbackUP, AppHelper.getString2(StringIds.Z9,RequestCommand.contentType),
					"6","10", "153", "A",
					0, rowCount,	"2,3,4,153", "153<0",
					true);
		}
		if (AppStateFlags.isSessionModeTwo()) {
			downAmountRequestId = RequestCommand.fetchStatusSync("6", downAmountRequestId, commandType,
					"12", "153", "D", 0, rowCount, "",
					"153>0", "");
			downPercentRequestId = RequestCommand.fetchStatusSync("6", downPercentRequestId,
					commandType, "12", "153", "A", 0, rowCount, "",
					"153<0", "");
		} else {
			RequestCommand.SortedDataCallback sortedCallbackDA = new RequestCommand.SortedDataCallback() {
				@Override
				public void onSuccess(List<String> sortCodes, HashMap<String, Object> quoteData) {
					applyQuoteData(sortCodes, quoteData, downAmountCodes, downAmountAdapter, false, true);
				}

				@Override
				public void onFailure() {
					mHandler.sendEmptyMessage(2);
				}
			};
			RequestCommand.SortedDataCallback sortedCallbackDP = new RequestCommand.SortedDataCallback() {
				@Override
				public void onSuccess(List<String> sortCodes, HashMap<String, Object> quoteData) {
					applyQuoteData(sortCodes, quoteData, downPercentCodes, downPercentAdapter, false, false);
				}

				@Override
				public void onFailure() {
					mHandler.sendEmptyMessage(2);
				}
			};

			// Same as the "10" side, but built with contentDlType and passing "12" as the list
			// argument.
			RequestCommand.requestSortedData(sortedCallbackDA, AppHelper.getString2(StringIds.Z9,RequestCommand.contentDlType),
					"6","12", "153", "D",
					0, this.rowCount,	"2,3,4,153", "153>0",
					true);
			RequestCommand.requestSortedData(sortedCallbackDP, AppHelper.getString2(StringIds.Z9,RequestCommand.contentDlType), 
					"6","12", "153", "A",
					0, rowCount,	"2,3,4,153", "153<0",
					true);
		}
	}
	/**
	 * Logs a screen view each time the page becomes visible to the user.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AppHelper.sendScreenView("AShare_Industry_ADU");
		}
	}
}
