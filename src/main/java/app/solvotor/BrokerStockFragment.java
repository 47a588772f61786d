/*
 * Shows three ranked lists for the current stock code, in adapter sections 0, 1 and 2, each backed
 * by its own list field. sendRequest posts the header-update and reset messages to the handler,
 * fetches the stock name, and fires three string requests with broker types "2", "3" and "4". Each
 * response parses newline-separated, comma-separated rows into maps, keeps at most five, and
 * pushes them to the adapter. State is shared through BrokerRequestHelper's static fields: the
 * search popup writes currentStockCode, and tapping a row writes selectedCode before switching the
 * pager menu.
 */
package app.solvotor;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StockSearchPopup;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerStockFragment extends RefreshContentFragment{
	
	private View rootView;
	private PinnedHeaderListView listView;
	private BrokerStockAdapter adapter;
	
	private String requestUrl;
	public static BrokerStockFragment instance;
	/**
	 * Handler message codes that _refreshUI dispatches on.
	 */
	private final int msgReset = 10000;
	private final int msgHeaderUpdate = 10001;

	private TransTextView stockCodeView;
	private TransTextView nameView;
	private TransTextView footerView;
	
	private ArrayList<Map<String, String>> turnoverRanks = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> inflowRanks = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> outflowRanks = new ArrayList<Map<String, String>>();

	
	/**
	 * Runs the handler messages posted by sendRequest. Reset passes an empty label to every group,
	 * so no "no data" text shows until a response calls updateGroup with the real label.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what) {
		case msgHeaderUpdate:
			footerView.setText(AppHelper.getString2(StringIds.footerLabel) + BrokerRequestHelper.getSessionId());
			break;
		case msgReset:
			turnoverRanks.clear();
			inflowRanks.clear();
			outflowRanks.clear();
			stockCodeView.setText(StringUtil.padLeadingZeros(BrokerRequestHelper.currentStockCode, 5));
			nameView.setText("");
			adapter.setGroupData(turnoverRanks, 0, "");
			adapter.setGroupData(inflowRanks, 1, "");
			adapter.setGroupData(outflowRanks, 2, "");
			break;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		instance = this;
		// Inherited field; showPopupBar passes it to isContainCode to decide whether a picked code
		// triggers a new request.
		code108 = new String[]{"5"};
		
		rootView = inflater.inflate(ResourceIds.brokerStockLayout, null);
		initViews();
		return createView(rootView);
	}
	
	private void initViews() {
		
		ImageView logoImage = (ImageView) rootView.findViewById(ViewIds.logoImage);
		AppHelper.resizeView(logoImage,ViewGroup.LayoutParams.WRAP_CONTENT,18);
		logoImage.setVisibility(View.VISIBLE);
		
		stockCodeView = (TransTextView) rootView.findViewById(ViewIds.stockCodeText);
		nameView = (TransTextView)rootView.findViewById(ViewIds.nameText);
		listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.rankList);
		
		swipe =(PullToRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stockCodeView.getLayoutParams();
		// Sizes scale with both font scale and screen density, e.g. scale 1.0 at density 2.0 gives
		// 160 by 50 pixels.
		params.width = (int)(AppHelper.getFontScale() * 80.0F * AppHelper.density);
		params.height = (int)(AppHelper.getFontScale() * 25.0F * AppHelper.density);
		stockCodeView.setLayoutParams(params);
		stockCodeView.setText(StringUtil.padLeadingZeros(BrokerRequestHelper.currentStockCode, 5));
		
		rootView.findViewById(ViewIds.quoteButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppHelper.getNavigator() != null) {
					AppHelper.getNavigator().setLoading(BrokerRequestHelper.currentStockCode, true);
				}
			}
		});	

		// Index 0 reads textColor and index 1 reads backgroundColor, matching the order of the
		// attribute array; both fall back to white, and the array is recycled once both are read.
		TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[] {AttrIds.textColor, AttrIds.backgroundColor});
		footerView = new TransTextView(AppHelper.appContext, null);
		footerView.setBackgroundColor(a.getColor(1, Color.WHITE));
		footerView.setTextColor(a.getColor(0, Color.WHITE));
		footerView.setTextSize(14);
		a.recycle();
		
		// Setting isRefreshing lets whichever of the three responses finishes first close the
		// pull-to-refresh indicator and clear the flag.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing=true;
				performRequest();
			}
		});
		
		listView.addFooterView(footerView);
		adapter = new BrokerStockAdapter();
		listView.setAdapter(adapter);
		listView.setSwipe(swipe);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			
			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
				
			}
			
			// The position is counted within the tapped section. The menu switch runs even when no
			// code was stored, leaving the previous selectedCode in place.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
				switch (section) {
				case 0:
					if (turnoverRanks.size() > 0 && turnoverRanks.get(position) != null){
						BrokerRequestHelper.selectedCode = turnoverRanks.get(position).get("code");
					}
					break;
				case 1:
					if (inflowRanks.size() > 0 && inflowRanks.get(position) != null){
						BrokerRequestHelper.selectedCode = inflowRanks.get(position).get("code");
					}
					break;
				case 2:
					if (outflowRanks.size() > 0 && outflowRanks.get(position) != null){
						BrokerRequestHelper.selectedCode = outflowRanks.get(position).get("code");
					}
					break;
				}
				BrokerPagerFragment.instance.changeMenu(1);
				
			}
		});

		stockCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupBar(true);
			}
		});
		
		AppHelper.applyTextSize(rootView.findViewById(ViewIds.firstLabel), 12);
		AppHelper.applyTextSize(rootView.findViewById(ViewIds.secondLabel), 12);
		AppHelper.applyTextSize(rootView.findViewById(ViewIds.thirdLabel), 12);
		AppHelper.applyTextSize(rootView.findViewById(ViewIds.fourthLabel), 12);
		AppHelper.applyTextSize(rootView.findViewById(ViewIds.fifthLabel), 12);
		AppHelper.applyTextSize(rootView.findViewById(ViewIds.sixthLabel), 12);
	}
	
	/**
	 * Dismisses the search popup so it is not left on screen after the fragment's view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		showPopupBar(false);
	}
	
	/**
	 * Acts only when the list is scrolled: it jumps to the top, re-requests and returns true. It
	 * returns false when the list is null or already at the top.
	 */
	@Override
	public boolean refreshChildAndScrollTop() {
		if (listView!=null&&listView.getScroll() != 0) {
			listView.setSelection(0);
			performRequest();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void sendRequest() {
		
		// Both messages go through the handler, so the footer and the list reset are updated by
		// _refreshUI rather than directly in this method.
		mHandler.sendEmptyMessage(msgHeaderUpdate);
		mHandler.sendEmptyMessage(msgReset);
		RequestCommand.getNameData(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> names) {
				String name = RequestCommand.retrieveName(names);
				// Keeps only the text after the first "|", e.g. "A|B" shows "B"; with no "|",
				// indexOf gives -1 and the whole name is shown.
				nameView.setText(name.substring(name.indexOf("|")+1));
			}
		}, BrokerRequestHelper.currentStockCode);
		
		// requestUrl is overwritten before each send, and each call receives the value the field
		// holds at that moment.
		requestUrl = BrokerRequestHelper.buildRequestUrl(false, "2");
		RequestCommand.send4StringData(new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
			
				try{
					turnoverRanks.clear();
					if(TextUtils.isEmpty(result)){
						updateGroup(turnoverRanks,0);
					}
				
					String[] results = result.split("\\n");
					Map<String, String> entry ;
					int count = 0;
					// Turnover rows are not filtered and need at least eleven fields. A shorter
					// row throws, so the catch skips updateGroup and only hides the loading
					// indicator.
					for (String item : results) {
						
						// keep at most five entries
						if (count > 4) {
							break;
						}
						
						String[] splitItem = item.split(",");
						
						entry = new HashMap<String, String>();
						entry.put("code", splitItem[0]);
						entry.put("turnover", splitItem[1]);
						entry.put("trandedShares", splitItem[2]);
						entry.put("sellShares", splitItem[3]);
						entry.put("buyShares", splitItem[4]);
						entry.put("sellTurnover",splitItem[5]);
						entry.put("buyTurnover",splitItem[6]);
						entry.put("differTurnover", splitItem[7]);
						entry.put("differShare", splitItem[8]);
						entry.put("average",splitItem[9]);
						entry.put("cdate", splitItem[10]);
						turnoverRanks.add(entry);
						
						count++;
					}
					
					updateGroup(turnoverRanks,0);
					
					if (isRefreshing) {
						isRefreshing=false;
						swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
					}
					setLoadingVisibility(false);
				}catch(Exception e){
					e.printStackTrace();
					setLoadingVisibility(false);
				}
			}
		}, new AppHelper.RefreshErrorListener(), requestUrl,"");
		
		requestUrl = BrokerRequestHelper.buildRequestUrl(false, "3");
		RequestCommand.send4StringData(new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {

				try{
					inflowRanks.clear();
					if(TextUtils.isEmpty(result)){
						updateGroup(inflowRanks,1);
					}
				
					String[] results = result.split("\\n");
					Map<String, String> entry ;
					int count = 0;
					// Same format and handling as the outflow request below, except the rows fill
					// section 1.
					for (String item : results) {
						
						if (count > 4) {
							break;
						}
						
						String[] splitItem = item.split(",");
						
						// Rows whose second field contains "-" are skipped without counting toward
						// the five. If rows 1 and 3 are skipped, rows 2, 4, 5, 6 and 7 are kept.
						if (splitItem[1].contains("-")) {
							continue;
						}
	
						entry = new HashMap<String, String>();
						entry.put("code",splitItem[0]);
						entry.put("flow", splitItem[1]);
						entry.put("turnover",splitItem[2]);
						entry.put("tradedShares",splitItem[3]);
						entry.put("average", splitItem[4]);
						entry.put("shareRate",splitItem[5]);
						entry.put("turnRate",splitItem[6]);
						entry.put("cdate",splitItem[7]);
						entry.put("differShare",splitItem[8]);
						inflowRanks.add(entry);
						
						count++;
					}
					
					updateGroup(inflowRanks,1);
	
					if (isRefreshing) {
						isRefreshing=false;
						swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
					}
					setLoadingVisibility(false);
				}catch(Exception e){
					e.printStackTrace();
					setLoadingVisibility(false);
				}
			}
		}, new AppHelper.RefreshErrorListener(), requestUrl,"");
		
		requestUrl = BrokerRequestHelper.buildRequestUrl(false, "4");
		RequestCommand.send4StringData(new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {

				try{
					outflowRanks.clear();
					
					if(TextUtils.isEmpty(result)){
						updateGroup(outflowRanks,2);
					}
					
				
					String[] results = result.split("\\n");
					Map<String, String> entry ;
					int count = 0;
					for (String item : results) {
						
						if (count > 4) {
							break;
						}
						
						String[] splitItem = item.split(",");
						
						// Same filter as the inflow list; each kept row needs at least nine
						// fields.
						if (splitItem[1].contains("-")) {
							continue;
						}
	
						entry = new HashMap<String, String>();
						entry.put("code",splitItem[0]);
						entry.put("flow", splitItem[1]);
						entry.put("turnover",splitItem[2]);
						entry.put("tradedShares",splitItem[3]);
						entry.put("average", splitItem[4]);
						entry.put("shareRate",splitItem[5]);
						entry.put("turnRate",splitItem[6]);
						entry.put("cdate",splitItem[7]);
						entry.put("differShare",splitItem[8]);
						outflowRanks.add(entry);
						
						count++;
					}
					
					updateGroup(outflowRanks,2);
					if (isRefreshing) {
						isRefreshing=false;
						swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
					}
					setLoadingVisibility(false);
				}catch(Exception e){
					e.printStackTrace();
					setLoadingVisibility(false);
				}
			}
		}, new AppHelper.RefreshErrorListener(), requestUrl,"");
		
	}

	/**
	 * Unlike the reset in _refreshUI, this passes the "no data" label, which the adapter can use
	 * when the list is empty.
	 */
	private void updateGroup(ArrayList<Map<String,String>> list, int index) {
		adapter.setGroupData(list, index, AppHelper.getString2(StringIds.noDataText));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reports the screen view only when the fragment becomes visible, not when it is hidden.
		if(isVisibleToUser)
			AppHelper.sendScreenView("Broker_Stock");
	}
	/**
	 * The popup is built once and reused; later openings only reset it before showing it at the
	 * bottom of this view.
	 */
	protected void showPopupBar(boolean show) {
		
		if (show) {
			if (keyboard == null) {
				StockSearchPopup.Builder builder = new StockSearchPopup.Builder();

				keyboard = builder.setListener(new StockSearchPopup.SearchListener() {
					
					@Override
					public void onCodeSelected(String code) {
						
						// A blank selection keeps the previous stock code, yet the request below
						// can still run with it.
						if (!StringUtil.isBlankOrNull(code)) {
							BrokerRequestHelper.currentStockCode = code;
						}

						if(isContainCode(code108))
							performRequest();
					}
					
					@Override
					public void onDismiss() {
						showPopupBar(false);
					}
				}).setSimplified(true).build();
				keyboard.setHintText(AppHelper.getString2(StringIds.searchHint));
				
			} else {
				keyboard.reset();
			}
			
			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		} else {
			if (keyboard != null) {
				keyboard.dismiss();
			}
		}
	}

}
