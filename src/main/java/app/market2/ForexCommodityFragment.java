/*
 * Shows one list of forex or commodity quotes, chosen once in onCreate from the integer "type"
 * argument that newInstance stores: 0 picks the forex list, any other value the commodity list.
 * structList fills the inherited codes list and resultMap with one PorDataStruct per stored chart
 * entry, sendRequest starts a CodesRequestThread over those codes, and updateItem formats four
 * incoming fields into each struct. When a message with what 2 reaches _refreshUI, the codes are
 * copied into the nested ForexCommodityAdapter, which reads the same resultMap to draw each row.
 * Row icons come from the static StructUpdater.indexCache, which this class and
 * ForexCommodityQuoteFragment both fill with the same entries while it is empty.
 */
package app.market2;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import model.QuoteItem;
import app.guide.GuideManager;
import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists forex or commodity quotes, chosen by the "type" argument.
 *
 */
public class ForexCommodityFragment extends CodeListFragment {
	/**
	 * Layout inflated in onCreateView; initViews looks up every child view in it, so it must be
	 * set before initViews runs.
	 */
	private View rootView;
	/**
	 * 0 selects forex and any other value commodity; read from the arguments in onCreate and used
	 * again by setUserVisibleHint to pick the screen name.
	 */
	private int type;
	private String title;

	private TransTextView titleView;

	private ForexCommodityAdapter adapter;

	/**
	 * Key handed to DataLoadScreen.getChartData in structList: "ForexList" for type 0,
	 * "CommodityList" otherwise. It is set only when arguments exist, so a fragment built without
	 * newInstance keeps it null.
	 */
	private String listKey;
	/**
	 * Text put in front of the market part of the tab label in _refreshUI; loaded in initViews.
	 */
	private String prefix;
	private final int defaultType = 0;
	/**
	 * Digit count passed to StringUtil.formatFixed4 in updateItem; onCreate sets it to 4 for type
	 * 0 and 2 otherwise, so this default stays only when there are no arguments.
	 */
	private int precision = 4;
	/**
	 * Stores the type in the arguments Bundle under "type", where onCreate reads it back;
	 * arguments are kept when the framework recreates the fragment.
	 */
	public static final ForexCommodityFragment newInstance(int type){
		ForexCommodityFragment fragment = new ForexCommodityFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		fragment.setArguments(bundle);
		return fragment;
	}





	private void initViews(){
		prefix = AppHelper.getString2(StringIds.forexMarketPrefix);
	    swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pullToRefresh);
	    // A pull sets isRefreshing so that _refreshUI knows to close the pull indicator when data
	    // arrives; loads started any other way leave the indicator alone.
	    swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing =true;
				performRequest();

			}
	    });

	    titleView = (TransTextView) rootView.findViewById(ViewIds.titleText);
		titleView.setText(title);
		listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.listView);
		// The adapter holds resultMap itself, not a copy, so structs changed by updateItem are
		// what getView shows; structList clears and refills this map instead of replacing it,
		// which keeps the adapter's reference valid.
		adapter = new ForexCommodityAdapter(resultMap);
		listView.setAdapter(adapter);
		listView.setSwipe(swipe);
	}




	/**
	 * Each of the four keys is handled only when present in the update map, so a partial update
	 * leaves the other texts as they were; a key present with a null value sets its text to "".
	 * Non-null values go through StringUtil.formatFixed4 with precision, 4 for forex and 2 for
	 * commodity.
	 */
	@Override
	public void updateItem(String code, PorDataStruct obj, Map<String, Object> map) {
		if(map.containsKey("41")) {
			String callPrice = map.get("41") == null? "" : StringUtil.formatFixed4(map.get("41"),precision);
			obj.setCallPrice(callPrice);
		}
		if(map.containsKey("42")) {
			String liquiPrice = map.get("42") == null? "" : StringUtil.formatFixed4(map.get("42"),precision);
			obj.setLiquiPrice(liquiPrice);
		}
		if(map.containsKey("53")) {
			String chg = map.get("53") == null? "" : StringUtil.formatFixed4(map.get("53"),precision);
			obj.setChangeText(chg);
		}
		if(map.containsKey("52")) {
			String chg_per = map.get("52") == null? "" : StringUtil.formatFixed4(map.get("52"),precision);
			obj.setChangePercentText(chg_per);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// Message 2 ends a load: the loading view is hidden, the pull indicator is closed as
		// succeeded only if a pull started the load, and the codes are then copied into the
		// adapter so the list redraws.
		case 2:
			setLoadingVisibility(false);
			if(isRefreshing) {
				isRefreshing = false;
				swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
			}
			adapter.updateCodes(codes);
			break;

		// This message carries a String[] in obj; the shared tab row is hidden, and its label is
		// set to prefix plus the part that StockDisplayUtil.pickMarketPart picks for "HK".
		case 7859631:
			TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
			String[] param = (String[]) msg.obj;
			TabPagerFragment.tabLabelOne.setText(prefix + StockDisplayUtil.pickMarketPart(param, "HK"));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();

		if(bundle!=null){
			type = bundle.getInt("type");
			codes.clear();
			// Every type-dependent setting is derived here once: type 0 gives 4 digits,
			// "ForexList", the forex title and the forex request; any other value, for example 1,
			// gives 2 digits, "CommodityList" and the commodity title and request. codes is
			// cleared just before, so it starts empty until structList fills it.
			precision = type == 0 ? 4:2;
			listKey =  type == 0 ? "ForexList" : "CommodityList";
			title = type == 0?  AppHelper.getString2(StringIds.forexTitle):AppHelper.getString2(StringIds.commodityTitle);
			requestCommand = AppHelper.getString2(type == 0 ? StringIds.forexRequest:StringIds.commodityRequest);
			code108 = new String[] {"43"};
			// The icon table is static and ForexCommodityQuoteFragment fills it with the same
			// entries; the size check means whichever fragment is created first fills it and later
			// ones skip this. The two oil codes map to a theme attribute id, not a drawable, which
			// getView resolves differently.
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceIds.forexCommodityList, container,false);
		initViews();
		// Runs before the first draw to show guide 5 at the list's window position; it removes
		// itself so the guide is not shown again on later frames, and returning false cancels that
		// one draw pass.
		listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int[] location = new int[2];
				listView.getLocationInWindow(location);
				GuideManager.showGuide(5,location);
				listView.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		return createView(rootView);
	}

	@Override
	public void sendRequest() {
		// With no codes there is nothing to request, so the loading view is hidden at once;
		// otherwise the thread receives the current codes list.
		if(codes.size() == 0) {
			setLoadingVisibility(false);
		}else {
			new CodesRequestThread(codes).start();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(type == 0)
				AppHelper.sendScreenView( "HKStock_Forex_USD");
			else
				AppHelper.sendScreenView( "HKStock_Forex_Commodity");
		}
	}

	/**
	 * Row adapter also used by ForexCommodityQuoteFragment. It draws one row per code in
	 * visibleCodes, taking the quote texts from the struct in dataMap and an icon from
	 * StructUpdater.indexCache.
	 */
	static class ForexCommodityAdapter extends BaseAdapter {

		public Map<String, Object> dataMap;
		/**
		 * Its own copy of the code order; updateCodes replaces the contents, so changes to the
		 * fragment's codes list reach the list only on the next updateCodes call.
		 */
		private List<String> visibleCodes = new ArrayList<String>();
		class ViewHolder {
			TransTextView nameView;
			TransTextView percentView;
			TransTextView turnoverView;
			TransTextView lastView;
			TransTextView changeView;
			ImageView icon;
		}
		/**
		 * Text removed from every displayed name in getView; read once from the string resources
		 * in the constructor.
		 */
		private String extra;
		public ForexCommodityAdapter(Map<String, Object> dataMap) {
			this.dataMap =  dataMap;
			extra = AppHelper.getString2(StringIds.forexNameFilter);
		}

		public void updateCodes(List<String> codes) {
			visibleCodes.clear();
			visibleCodes.addAll(codes);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (visibleCodes == null) {
				return 0;
			} else {
				return visibleCodes.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return visibleCodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.forexCommodityItem, parent, false);
				// Row height scales with font scale and screen density: font scale 1.0 and density
				// 2.0 give 1.0 * 45 * 2.0 = 90 pixels, and the int cast drops any fraction.
				view.getLayoutParams().height = (int)( AppHelper.getFontScale() * 45.0F * AppHelper.density);
				holder = new ViewHolder();
				holder.nameView = (TransTextView) view.findViewById(ViewIds.nameText);
				holder.percentView= (TransTextView) view.findViewById(ViewIds.percentText);
				holder.turnoverView= (TransTextView) view.findViewById(ViewIds.turnoverText);
				holder.lastView = (TransTextView) view.findViewById(ViewIds.lastText);
				holder.changeView= (TransTextView) view.findViewById(ViewIds.changeText);
				holder.icon = (ImageView) view.findViewById(ViewIds.icon);
				AppHelper.resizeView(holder.icon,21,16);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// When dataMap has no struct for the code, none of the holder's views are set for this
			// position.
			PorDataStruct ins = (PorDataStruct)dataMap.get(visibleCodes.get(position));
			if (ins != null) {
				String code = ins.getCode();
				String name = ins.getName();
				if (name != null) {
					// Names are shortened by dropping the extra text and every "/", so a name
					// "USD/HKD" that does not contain extra shows as "USDHKD".
					name = name.replace(extra,"").replace("/","");
					holder.nameView.setText(name);
				} else {
					holder.nameView.setText("");
				}
				holder.lastView.setText(ins.getLastDisplay());
				holder.changeView.setText(ins.getChangeDisplay());
				holder.percentView.setText(ins.getPercentDisplay());
				holder.turnoverView.setText(ins.getTurnoverDisplay());

				if(StructUpdater.indexCache.get(code) != null) {
					holder.icon.setVisibility(View.VISIBLE);
					// oil codes map to a theme attribute, the others to a drawable
					if(code.contains("BCO")||code.contains("WTI")){
						// obtainStyledAttributes resolves the attribute id against the current
						// activity's theme; the TypedArray is recycled as soon as the drawable has
						// been taken from it.
						TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{StructUpdater.indexCache.get(code)});
						holder.icon.setImageDrawable(ta.getDrawable(0));
						ta.recycle();
					}else{
						holder.icon.setImageResource(StructUpdater.indexCache.get(code));
					}

				}else{
					// INVISIBLE rather than GONE keeps the icon's space, so a recycled row keeps
					// the same layout whether or not its code has an icon.
					holder.icon.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
	}


	/**
	 * Rebuilds codes and resultMap from the stored chart list for listKey, in stored order; a null
	 * list counts as empty and leaves both empty. The display name is picked from the getTcName,
	 * getScName and getEnName values by AppHelper.selectByLanguage. A repeated code appears twice
	 * in codes but keeps only the later struct in resultMap.
	 */
	@Override
	public void structList() {
		super.structList();
		if(resultMap!=null)
			resultMap.clear();
		codes.clear();
		List<QuoteItem> list = DataLoadScreen.getChartData(listKey);
		int listSize = list == null ? 0 :list.size();
		for(int i = 0; i < listSize; i++) {
			String code = list.get(i).getCode();
			codes.add(code);
			PorDataStruct pdStruct = new PorDataStruct(code);
			pdStruct.setDisplayName(AppHelper.selectByLanguage(list.get(i).getTcName(), list.get(i).getScName(), list.get(i).getEnName()));
			resultMap.put(code, pdStruct);
		}
	}

}
