/*
 * Shows hot sectors as a list with pinned section headers: each stored calendar entry from
 * DataLoadScreen becomes one section, its title the header and its tags the codes under it.
 * structList flattens all codes into codes and resultMap and keeps each section's codes in
 * sectorCodes, and sendRequest fetches quotes for all codes in chunks of 50. When a message with
 * what 2 arrives, rebuildSortedList sorts each section by the chosen sort field and joins them
 * into sortedCodes with a "-1" marker before each section. Row images are fetched per code into
 * imageCache after sorting and after long scrolls, and each arrival redraws the adapter.
 */
package app.market2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import model.CalendarEntry;
import app.portfolio.PinnedStockAdapter;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.sort.QuoteSorter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SortHeaderFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A hot sector list fragment containing a simple view.
 *
 */
public class SectorHotFragment extends SortHeaderFragment {
	/**
	 * The fragment's list view.
	 */
	private PinnedHeaderListView listView3;
	/**
	 * Receives resultMap, imageCache and the stored inflater in initViews, then the sections and
	 * header titles in structList.
	 */
	private PinnedStockAdapter adapter;
	/**
	 * One list per section in calendar order; each is the fixed-size list that Arrays.asList
	 * builds over an entry's tag array.
	 */
	private List<List<String>> sectorCodes = new ArrayList<>();
	/**
	 * Flattened row order used for display and image requests: "-1" before each section, then its
	 * codes, so sections [A, B] and [C] give ["-1", A, B, "-1", C].
	 */
	private List<String> sortedCodes = new ArrayList<>();

	private View rootView;
	/**
	 * Kept from onCreateView for the adapter that initViews creates.
	 */
	private LayoutInflater inflater;


	public SectorHotFragment(){}

	/**
	 * this is to make sure the list view is scroll to top before making refresh
	 */
	@Override
	public boolean refreshChildAndScrollTop(){
		// Returns true only when the list was scrolled and a refresh was started; at the top, or
		// before the views exist, nothing is refreshed and false is returned.
		if(listView3 != null) {
			if (listView3.getScroll() != 0) {
				listView3.setSelection(0);
				performRequest();
				return true;
			}
			else {
				return false;
			}
		}else{
			return false;
		}
	}


	/**
	 * Stores each arriving bitmap as a drawable under its code in imageCache and redraws the list;
	 * an empty code is ignored.
	 */
	private class BitmapRequestCallback extends CodeListFragment.BitmapResponseListener{
		public BitmapRequestCallback(String code) {
			super(code);
		}
		@Override
		public void onResponse(Bitmap response) {
			if(!TextUtils.isEmpty(code)) {
				imageCache.put(code, new BitmapDrawable(AppHelper.appResources,response));
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Requests a bitmap for each code except "-1" header markers. With refreshData false every
	 * code is requested, even one already in imageCache; with true only codes missing from
	 * imageCache are requested.
	 */
	private void requestQuotes(List<String> codes,boolean refreshData){
		if(codes.size() <= 0){
			return;
		}
		for(int i = 0, size = codes.size(); i < size; i++){
			String code = codes.get(i);
			// "-1" marks a sector header row
			if(!"-1".equals(code)){
				if(!refreshData || (refreshData && !imageCache.containsKey(code))){
					RequestCommand.requestBitmap(new BitmapRequestCallback(code), new CodeListFragment.ImageErrorListener(code), codeType, code, requestType, imageWidth, imageHeight);
				}
			}
		}
	}
	private void initViews(){

	    // requestEnabled, code108, titleViewIds and sortFieldLabels are all set before
	    // initSortViews(rootView) is called.
	    requestEnabled =false;
		code108 = new String[]{"81"};
		titleViewIds =new int[]{ViewIds.codeHeader,ViewIds.nameText,ViewIds.nominalHeader,ViewIds.changeHeader,ViewIds.changePercentHeader};
	    sortFieldLabels = new String[]{"1","2", "34", "40","36","37","38", "43","55"};
		initSortViews(rootView);
		requestType =RequestCommand.groupIdParam + "=dl";
	    swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pullToRefresh);
	    swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing =true;
				performRequest();

			}
	    });

		listView3 = (PinnedHeaderListView)rootView.findViewById(ViewIds.listView);
		listView3.setSwipe(swipe);
		listView3.setOnScrollListener(SectorHotFragment.this);
		// Needs inflater, which onCreateView stores before calling initViews.
		adapter = new PinnedStockAdapter(resultMap,imageCache,inflater);
		listView3.setAdapter(adapter);
	}

	/**
	 * Fills each struct through StructUpdater, basic quote fields first and turnover fields
	 * second.
	 */
	@Override
	public void updateItem(String code,PorDataStruct obj, Map<String, Object> map) {
		StructUpdater.fillBasicQuote(code, obj, map);
		StructUpdater.fillTurnoverFields(code, obj, map);
	}

	/**
	 * Turns sortField into the name of a getter handed to QuoteSorter: "1" sorts by getCode, "2",
	 * "3" and "4" by getName, "34" by getNominal and so on; a field not listed leaves the name as
	 * "".
	 */
	public void rebuildSortedList(){
		String sortMethod = "";
		if("1".equals(sortField)){
			sortMethod = "getCode";
		}else if( "4".equals(sortField) || "2".equals(sortField) || "3".equals(sortField)){
			sortMethod = "getName";
		}else if( "34".equals(sortField)){
			sortMethod = "getNominal";
		}else if( "40".equals(sortField)){
			sortMethod = "getChg";
		}else if( "36".equals(sortField)){
			sortMethod = "getChgPercent";
		}else if( "37".equals(sortField)){
			sortMethod = "getTurnover";
		}else if( "38".equals(sortField)){
			sortMethod = "getVolume";
		}else if( "43".equals(sortField)){
			sortMethod = "getPeRatio";
		}else if( "55".equals(sortField)){
			sortMethod="getYield";
		}

		// Sections are sorted separately, so rows never move across headers; each section gets one
		// "-1" marker in front, which requestQuotes skips.
		sortedCodes.clear();
		for(List<String> list : sectorCodes){
			sortedCodes.add("-1");
			QuoteSorter.getInstance().sortCodes(resultMap, list,sortMethod, sortOrder);
			sortedCodes.addAll(list);
		}
		// When sortFlag is set, images are requested for the visible window of the new order,
		// including codes already cached.
		if(CodeListFragment.sortFlag) {
			List<String> reqCodes = StockDisplayUtil.getVisibleItemsWindow(listView3, sortedCodes);
			requestQuotes(reqCodes,false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// Message 2 ends a load: the pull indicator is closed only if a pull started it, then the
		// sections are re-sorted and redrawn.
		case 2:
			setLoadingVisibility(false);
			if(isRefreshing) {
				isRefreshing =false;
				swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
			}
			rebuildSortedList();

			break;
		// Shows the shared tab row and sort icon and restores the sort arrows from sortIndex and
		// previousSortIndex.
		case UIREADY:
			TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
			TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
			resetArrows();
			updateArrows(sortIndex,previousSortIndex);
			break;
		// Unlike ForexCommodityFragment, which hides the tab row on this message, this list shows
		// it, with the sector prefix before the part pickMarketPart picks for "HK" from the
		// String[] in obj.
		case 7859631:
			TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
			String string =AppHelper.getString2(StringIds.sectorMarketPrefix) ;
			String[] param = (String[]) msg.obj;
			TabPagerFragment.tabLabelOne.setText(string + StockDisplayUtil.pickMarketPart(param, "HK"));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored first because initViews passes it to the adapter.
		this.inflater = inflater;
		rootView = inflater.inflate(ResourceIds.sectorHotList,null);
		initViews();
		prepareForReWait108();
		if(AppHelper.selectedCodes.contains("81")) {
			AppHelper.selectedCodes.remove("81");
		}
		return createView(rootView);
	}
	/**
	 * When scrolling stops far enough from the last position, request the
	 * images of the visible rows.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, with lastFirstVisible 0, stopping at position 12 requests images and stores
		// 12; stopping at 8 does nothing and keeps 0, so the distance is measured from the last
		// position that triggered a request.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10){
				lastFirstVisible = view.getFirstVisiblePosition();
				if(CodeListFragment.sortFlag ){
					List<String> reqCodes = StockDisplayUtil.getVisibleItemsWindow(view,sortedCodes);
					requestQuotes(reqCodes,true);
				}
			}
		}
	}


	@Override
	public void sendRequest() {
		// The request command is rebuilt on every call from the sector request string and the
		// content type.
		requestCommand = AppHelper.getString2(StringIds.sectorRequest, RequestCommand.contentDlType);

		if(codes.size() == 0) {
			setLoadingVisibility(false);
		}else {
			// request the codes in chunks of at most 50
			int group = (codes.size() + 49)/50;
			// Example: 120 codes give group = (120 + 49) / 50 = 3 and chunks [0, 50), [50, 100)
			// and [100, 120); only the last chunk ends at codes.size(). Every chunk reports to
			// mHandler.
			for(int i = 0; i < group;i++){
				int end = i == group -1 ? codes.size():(i + 1) * 50;
				RequestCommand.requestRefreshDataForCodes(requestCommand,codes.subList(i * 50, end) ,mHandler,"",true);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			AppHelper.sendScreenView( "HKStock_Sector_HotSector");
		}
	}

	/**
	 * Rebuilds everything from DataLoadScreen.getCalendarEntries(); a null list gives no sections
	 * and no codes. A code tagged in two sections appears twice in codes and in both sections but
	 * shares one struct in resultMap. The adapter must already exist from initViews, since the
	 * sections and titles are handed to it here.
	 */
	@Override
	public void structList() {
		codes.clear();
		resultMap.clear();
		sectorCodes.clear();
		List<CalendarEntry> list =DataLoadScreen.getCalendarEntries();
		int listSize = list == null ? 0 :list.size();
		String[] titles = new String[listSize];
		for(int i = 0; i < listSize; i++) {
			titles[i] =list.get(i).getTitle();
			String[] secCodes = list.get(i).getTags();
			sectorCodes.add(Arrays.asList(secCodes));
			for(String code : secCodes){
				codes.add(code);
				PorDataStruct pdStruct = new PorDataStruct(code);
				resultMap.put(code, pdStruct);
			}
		}
		adapter.setSections(sectorCodes);
		adapter.setHeaderTitles(titles);
	}

}
