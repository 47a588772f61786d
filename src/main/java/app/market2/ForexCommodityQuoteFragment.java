/*
 * Shows the same forex or commodity list as ForexCommodityFragment, built on SimpleQuoteFragment
 * and drawn with that class's ForexCommodityAdapter. onCreate derives list key, title and digit
 * count from the "type" argument, falling back to forex when there are no arguments, and sets
 * fieldList to the four keys that updateItem2 formats. structList fills codes and resultMap from
 * the stored chart list, sendRequest asks only for codes visible in the list, and handleUI copies
 * codes into the adapter. removeRequest hands codes and fields to
 * RequestCommand.cacheCodeNameLists after the base class stops its requests.
 */
package app.market2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import model.QuoteItem;
import app.guide.GuideManager;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.resources.AttrIds;
import app.resources.DrawableRes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Derived from {@link com.talrotia.library.mq.basefragments.SimpleQuoteFragment}; lists forex or
 * commodity quotes, chosen by the "type" argument.
 *
 */
public class ForexCommodityQuoteFragment extends SimpleQuoteFragment {
	private View rootView2;
	/**
	 * 0 selects forex and is also what remains when no arguments exist, because onCreate derives
	 * every type setting outside its null check.
	 */
	private int type2;
	private String title2;

	private TransTextView titleView2;

	private ForexCommodityFragment.ForexCommodityAdapter adapter2;

	private String listKey2;
	private final int defaultType = 0;
	private int precision2 = 4;
	public static final ForexCommodityQuoteFragment newInstance2(int type){
		ForexCommodityQuoteFragment fragment = new ForexCommodityQuoteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		fragment.setArguments(bundle);
		return fragment;
	}





	/**
	 * initPullToRefresh prepares swipe from the root view, so it must run before swipe.getPullable
	 * is read below; the list is tied to swipe only when pulling is enabled.
	 */
	private void initViews(){
	    initPullToRefresh(rootView2);

	    titleView2 = (TransTextView) rootView2.findViewById(ViewIds.titleText);
		titleView2.setText(title2);
		listView2 = (MyListViewItemNoMove) rootView2.findViewById(ViewIds.listView);
		// The adapter reads resultMap by reference, so structs updated through updateItem2 show on
		// the next redraw.
		adapter2 = new ForexCommodityFragment.ForexCommodityAdapter(resultMap);
		listView2.setAdapter(adapter2);
		if(swipe.getPullable()) {
			listView2.setSwipe(swipe);
		}
	}


	/**
	 * The four keys that updateItem2 handles; onCreate turns this array into fieldList.
	 */
	private String[] fieldNames = {"41", "42", "53", "52"};

	/**
	 * Only keys present in the map are touched; a present key with a null value clears its text,
	 * and any other value is formatted with precision2, which is 4 for forex and 2 for commodity.
	 */
	@Override
	public void updateItem2(String code, PorDataStruct obj, Map<String, Object> map) {

		if(map.containsKey("41")) {
			String callPrice = map.get("41") == null? "" : StringUtil.formatFixed4(map.get("41"),precision2);
			obj.setCallPrice(callPrice);
		}
		if(map.containsKey("42")) {
			String liquiPrice = map.get("42") == null? "" : StringUtil.formatFixed4(map.get("42"),precision2);
			obj.setLiquiPrice(liquiPrice);
		}
		if(map.containsKey("53")) {
			String chg = map.get("53") == null? "" : StringUtil.formatFixed4(map.get("53"),precision2);
			obj.setChangeText(chg);
		}
		if(map.containsKey("52")) {
			String chg_per = map.get("52") == null? "" : StringUtil.formatFixed4(map.get("52"),precision2);
			obj.setChangePercentText(chg_per);
		}
	}

	/**
	 * The adapter draws from codes and resultMap, so only the current code order is pushed here.
	 */
	@Override
	public void handleUI(HashMap<String, Object> resultData) {
		adapter2.updateCodes(codes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();

		if(bundle!=null){
			type2 = bundle.getInt("type");
		}
		// Runs even without arguments: type2 is then 0, which gives 4 digits, "ForexList" and the
		// forex title.
		precision2 = type2 == 0 ? 4:2;
		listKey2 =  type2 == 0 ? "ForexList" : "CommodityList";
		codes.clear();
		title2 = type2 == 0?  AppHelper.getString2(StringIds.forexTitle):AppHelper.getString2(StringIds.commodityTitle);
		code108 = new String[] {"43"};
		fieldList = StockDisplayUtil.arrayToList(fieldNames);
		// Shares the static icon table with ForexCommodityFragment; it is filled with the same
		// entries only while it is still empty.
		if(StructUpdater.indexCache.size() == 0) {
			StructUpdater.indexCache.put("FOREX.USD/HKD", DrawableRes.forexUsdHkd);
			StructUpdater.indexCache.put("FOREX.USD/CNY", DrawableRes.forexUsdCny);
			StructUpdater.indexCache.put("FOREX.USD/JPY", DrawableRes.forexUsdJpy);
			StructUpdater.indexCache.put("FOREX.EUR/USD", DrawableRes.forexEurUsd);
			StructUpdater.indexCache.put("FOREX.GBP/USD", DrawableRes.forexGbpUsd);
			StructUpdater.indexCache.put("FOREX.USD/CHF", DrawableRes.forexUsdChf);
			StructUpdater.indexCache.put("FOREX.USD/CAD", DrawableRes.forexUsdCad);
			StructUpdater.indexCache.put("FOREX.AUD/USD", DrawableRes.forexAudUsd);
			StructUpdater.indexCache.put("FOREX.NZD/USD", DrawableRes.forexNzdUsd);
			StructUpdater.indexCache.put("FOREX.USD/XAU", DrawableRes.forexUsdXau);
			StructUpdater.indexCache.put("FOREX.USD/XAG", DrawableRes.forexUsdXag);
			StructUpdater.indexCache.put("FOREX.USD/BCO", AttrIds.oilIcon);
			StructUpdater.indexCache.put("FOREX.USD/WTI",AttrIds.oilIcon);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView2 = inflater.inflate(ResourceIds.forexCommodityList, container,false);
		initViews();
		// Shows guide 5 at the list's window position before the first draw, then removes itself;
		// returning false cancels that one draw pass.
		listView2.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int[] location = new int[2];
				listView2.getLocationInWindow(location);
				GuideManager.showGuide(5,location);
				listView2.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		return createView(rootView2);
	}

	/**
	 * After the base class stops its requests, the current codes and fieldList are handed to
	 * RequestCommand.cacheCodeNameLists, and previousCodes is emptied.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		RequestCommand.cacheCodeNameLists(codes, fieldList);
		previousCodes.clear();
	}

	/**
	 * Requests only rows on screen: codesToPend becomes the subset of codes that
	 * StockDisplayUtil.getVisibleItems finds visible in listView2, and the thread is started
	 * without a code list, unlike in ForexCommodityFragment.
	 */
	@Override
	public void sendRequest() {
		codesToPend.clear();
		codesToPend = StockDisplayUtil.getVisibleItems(listView2,codes);
		new CodesRequestThread().start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(type2 == 0)
				AppHelper.sendScreenView( "HKStock_Forex_USD");
			else
				AppHelper.sendScreenView( "HKStock_Forex_Commodity" );
		}
	}

	/**
	 * Same rebuild as ForexCommodityFragment.structList but keyed by listKey2: a null chart list
	 * leaves codes and resultMap empty, and a repeated code is listed twice but keeps only its
	 * last struct.
	 */
	@Override
	public void structList() {
		super.structList();
		if(resultMap!=null)
			resultMap.clear();
		codes.clear();
		List<QuoteItem> list = DataLoadScreen.getChartData(listKey2);
		int listSize = list == null ? 0 : list.size();
		for(int i = 0; i < listSize; i++) {
			String code = list.get(i).getCode();
			codes.add(code);
			PorDataStruct pdStruct = new PorDataStruct(code);
			pdStruct.setDisplayName(AppHelper.selectByLanguage(list.get(i).getTcName(), list.get(i).getScName(), list.get(i).getEnName()));
			resultMap.put(code, pdStruct);

		}
	}

}
