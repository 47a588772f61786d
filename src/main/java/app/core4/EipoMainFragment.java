/*
 * Loads and shows two IPO lists, chosen by a two-entry spinner: the offerings open for
 * subscription (tab 0) and the user's own IPO applications (tab 1). sendRequest calls the request
 * method for the current tab. Its callback parses the JSON reply into subList or appList, then
 * sends the handler a message whose what equals that tab index. The handler fills the list only if
 * that tab is still current. initViews must run before switchTab, because switchTab hides the
 * frames that initViews looks up.
 */
package app.core4;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppFacade;
import app.log.Logger;
import app.core2.LoginParams;
import app.trade2.TradeApi;
import app.trade2.TradeUtil;
import com.android.volley.VolleyError;

public class EipoMainFragment extends RefreshContentFragment {
	String sessionId = null;// login session id
	// applied ipo records (from the applications api)
	ArrayList<MultiLangInfo> appList = null;
	// ipo stocks grouped by the 'currentIPO', 'futureIPO' and 'closeIPO' keys,
	// each group preceded by its key
	List subList = null;
	/**
	 * Each adapter is built the first time its list arrives, and later responses reuse it through
	 * setItems.
	 */
	EipoListAdapter appAdapter = null;
	EipoOfferingAdapter subAdapter = null;
	View rootView;
	CustomSpinner typeSpinner;
	FrameLayout subFrame, appFrame;
	TextView appNoDataView, subNoDataView;
	ListView appListView, subListView;
	/**
	 * 0 is the offerings tab and 1 the applications tab; these match the spinner positions and the
	 * handler's message codes.
	 */
	private int currentTab = 0;
	/**
	 * Message what 0 refreshes the offerings frame and 1 the applications frame. A message for a
	 * tab that is no longer current is dropped, so a late reply cannot reveal the frame of a tab
	 * the user has left.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (currentTab != 0) {
					return;
				}
				subFrame.setVisibility(View.VISIBLE);
				// subList is null when the enquiry returned a non-success code. A success with no
				// offerings gives an empty list, which still takes the list branch.
				if (subList == null) {
					subNoDataView.setVisibility(View.VISIBLE);
					subListView.setVisibility(View.GONE);
				} else {
					subNoDataView.setVisibility(View.GONE);
					subListView.setVisibility(View.VISIBLE);
					if (subAdapter == null) {
						subAdapter = new EipoOfferingAdapter(EipoMainFragment.this, subList, subListView);
						subListView.setAdapter(subAdapter);
					} else {
						subAdapter.setItems(subList);
					}
				}
				break;
			case 1:
				if (currentTab != 1) {
					return;
				}
				appFrame.setVisibility(View.VISIBLE);
				if (appList == null) {
					appNoDataView.setVisibility(View.VISIBLE);
					appListView.setVisibility(View.GONE);
				} else {
					appNoDataView.setVisibility(View.GONE);
					appListView.setVisibility(View.VISIBLE);
					if (appAdapter == null) {
						appAdapter = new EipoListAdapter(EipoMainFragment.this, appList);
						appListView.setAdapter(appAdapter);
					} else {
						appAdapter.setItems(appList);
					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the JSON array under key into MultiLangQuote objects and reuses that class's generic
	 * fields. For example, allowSubscribe goes into symbolName, ipoId into closeText, stockCode
	 * into marketCap and url into askText. A key that is absent leaves its field at the default.
	 * The numeric fields are denomination, handlingFee, publicShare and totalShare. Any value
	 * Double.valueOf rejects becomes 0.0, so "1,000" is stored as 0.0.
	 */
	private List<MultiLangQuote> getIpoStockList(String xmlString, String key) {
		List<MultiLangQuote> list = new ArrayList<MultiLangQuote>();
		ArrayList<HashMap<String, String>> mapList = TradeUtil.parseJsonArrayOfMaps(xmlString, key);
		MultiLangQuote stock = null;
		int size = mapList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				HashMap<String, String> map = mapList.get(i);
				// Logs every raw record with its group key.
				Logger.log("getIPOStockListByKey", "key:" + key + "||" + map.toString());
				stock = new MultiLangQuote();
				if (map.containsKey("allowSubscribe")) {
					stock.setSymbolName(map.get("allowSubscribe"));
				}
				if (map.containsKey("announceDate")) {
					stock.setSectorName(map.get("announceDate"));
				}
				if (map.containsKey("closeTime")) {
					stock.setCategoryName(map.get("closeTime"));
				}
				if (map.containsKey("denomination")) {
					String value = map.get("denomination");
					try {
						stock.setLastPrice(Double.valueOf(value));
					} catch (Exception e) {
						stock.setLastPrice(0.0);
					}
				}
				if (map.containsKey("estRefundDate")) {
					stock.setCurrencyCode(map.get("estRefundDate"));
				}
				if (map.containsKey("handlingFee")) {
					String value = map.get("handlingFee");
					try {
						stock.setChangeValue(Double.valueOf(value));
					} catch (Exception e) {
						stock.setChangeValue(0.0);
					}
				}
				if (map.containsKey("handlingFeeCcy")) {
					stock.setOpenText(map.get("handlingFeeCcy"));
				}

				if (map.containsKey("ipoId")) {
					stock.setCloseText(map.get("ipoId"));
				}
				if (map.containsKey("isMarginUse")) {
					stock.setBidText(map.get("isMarginUse"));
				}
				if (map.containsKey("isPostponed")) {
					stock.setStatusText(map.get("isPostponed"));
				}
				if (map.containsKey("listingDate")) {
					stock.setDayHighText(map.get("listingDate"));
				}
				if (map.containsKey("offerPriceHigher")) {
					stock.setDayLowText(map.get("offerPriceHigher"));
				}
				if (map.containsKey("offerPriceLower")) {
					stock.setYieldText(map.get("offerPriceLower"));
				}
				if (map.containsKey("priceFixDate")) {
					stock.setIndexText(map.get("priceFixDate"));
				}
				if (map.containsKey("publicShare")) {
					String value = map.get("publicShare");
					try {
						stock.setPeRatio(Double.valueOf(value));
					} catch (Exception e) {
						stock.setPeRatio(0.0);
					}
				}
				if (map.containsKey("startTime")) {
					stock.setTradeVolume(map.get("startTime"));
				}
				if (map.containsKey("stockCcy")) {
					stock.setTradeAmount(map.get("stockCcy"));
				}
				if (map.containsKey("stockCode")) {
					stock.setMarketCap(map.get("stockCode"));
				}
				if (map.containsKey("stockNameCn")) {
					stock.setNameSc(map.get("stockNameCn"));
				}
				if (map.containsKey("stockNameEn")) {
					stock.setNameEn(map.get("stockNameEn"));
				}
				if (map.containsKey("stockNameTw")) {
					stock.setNameTc(map.get("stockNameTw"));
				}
				if (map.containsKey("totalShare")) {
					String value = map.get("totalShare");
					try {
						stock.setMarketValue(Double.valueOf(value));
					} catch (Exception e) {
						stock.setMarketValue(0.0);
					}
				}
				if (map.containsKey("url")) {
					stock.setAskText(map.get("url"));
				}
				list.add(stock);
			}
		}
		return list;
	}

	/**
	 * Turns the "appList" array into MultiLangInfo objects and keeps every value as a string. The
	 * generic fields are reused: ipoId goes into marketCode, reqId into highText, status into
	 * lowText and stockCode into sectorCode. Code that reads these objects must follow the same
	 * mapping.
	 */
	private ArrayList<MultiLangInfo> parseAppList(String jsonString) {
		ArrayList<MultiLangInfo> list = new ArrayList<MultiLangInfo>();
		ArrayList<HashMap<String, String>> arrayList = TradeUtil.parseJsonArrayOfMaps(jsonString, "appList");
		int size = arrayList.size();
		HashMap<String, String> map = null;
		MultiLangInfo data = null;
		for (int i = 0; i < size; i++) {
			map = arrayList.get(i);
			data = new MultiLangInfo();
			if (map.containsKey("allottedShare")) {
				data.setKeyCode(map.get("allottedShare"));
			}
			if (map.containsKey("appAmt")) {
				data.setGroupName(map.get("appAmt"));
			}
			if (map.containsKey("clientIntDay")) {
				data.setTimeText(map.get("clientIntDay"));
			}
			if (map.containsKey("clientRebateRate")) {
				data.setRateText(map.get("clientRebateRate"));
			}
			if (map.containsKey("creationDate")) {
				data.setTradeCode(map.get("creationDate"));
			}
			if (map.containsKey("depositAmt")) {
				data.setAmountText(map.get("depositAmt"));
			}
			if (map.containsKey("estIntAmt")) {
				data.setValueText(map.get("estIntAmt"));
			}
			if (map.containsKey("handlingFee")) {
				data.setPriceText(map.get("handlingFee"));
			}
			if (map.containsKey("handlingFeeCcy")) {
				data.setRemark(map.get("handlingFeeCcy"));
			}
			if (map.containsKey("intRate")) {
				data.setTurnoverText(map.get("intRate"));
			}
			if (map.containsKey("ipoId")) {
				data.setMarketCode(map.get("ipoId"));
			}
			if (map.containsKey("isMargin")) {
				data.setOrderType(map.get("isMargin"));
			}
			if (map.containsKey("loanAmt")) {
				data.setUnitText(map.get("loanAmt"));
			}
			if (map.containsKey("marginRatio")) {
				data.setHelpUrl(map.get("marginRatio"));
			}
			if (map.containsKey("quantity")) {
				data.setEndTime(map.get("quantity"));
			}
			if (map.containsKey("refundAmt")) {
				data.setVolumeText(map.get("refundAmt"));
			}
			if (map.containsKey("remarkCn")) {
				data.setImageUrl(map.get("remarkCn"));
			}
			if (map.containsKey("remarkEn")) {
				data.setStatusText(map.get("remarkEn"));
			}
			if (map.containsKey("remarkTw")) {
				data.setExchangeCode(map.get("remarkTw"));
			}
			if (map.containsKey("reqId")) {
				data.setHighText(map.get("reqId"));
			}
			if (map.containsKey("status")) {
				data.setLowText(map.get("status"));
			}
			if (map.containsKey("stockCcy")) {
				data.setSymbolCode(map.get("stockCcy"));
			}
			if (map.containsKey("stockNameCn")) {
				data.setNameSc(map.get("stockNameCn"));
			}
			if (map.containsKey("stockNameEn")) {
				data.setNameEn(map.get("stockNameEn"));
			}
			if (map.containsKey("stockNameTw")) {
				data.setNameTc(map.get("stockNameTw"));
			}
			if (map.containsKey("totalAmountPayment")) {
				data.setStartTime(map.get("totalAmountPayment"));
			}
			if (map.containsKey("stockCode")) {
				data.setSectorCode(map.get("stockCode"));
			}
			list.add(data);
		}
		return list;
	}

	/**
	 * Builds one flat list in which each non-empty group is preceded by its key string, in the
	 * order current, future, closed. For example, 2 current, 0 future and 1 closed offering give
	 * ["currentIPO", q1, q2, "closeIPO", q3], five elements. Because strings and quotes are mixed
	 * in a raw List, readers must check each element's type.
	 */
	private List buildSubList(String xmlString) {
		List list = new ArrayList();
		List tempList = null;
		String currentIPO = "currentIPO";
		String futureIPO = "futureIPO";
		String closeIPO = "closeIPO";
		tempList = getIpoStockList(xmlString, currentIPO);
		Logger.log("EIPOActivity", "currentIPO :" + tempList.size());
		if (tempList.size() > 0) {
			list.add(currentIPO);
			list.addAll(tempList);
		}
		tempList = getIpoStockList(xmlString, futureIPO);
		Logger.log("EIPOActivity", "futureIPO :" + tempList.size());
		if (tempList.size() > 0) {
			list.add(futureIPO);
			list.addAll(tempList);
		}
		tempList = getIpoStockList(xmlString, closeIPO);
		Logger.log("EIPOActivity", "closeIPO :" + tempList.size());
		if (tempList.size() > 0) {
			list.add(closeIPO);
			list.addAll(tempList);
		}
		return list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.eipo_main, null);
		initViews();
		// Hides both frames before any data arrives; the handler shows the matching frame when the
		// response comes in.
		switchTab(currentTab);
		return super.createView(rootView);
	}

	private void initViews() {
		// The order of these labels fixes the spinner positions: 0 for offerings and 1 for
		// applications, as currentTab expects.
		final String[] datas = { AppFacade.getFormattedString(R.string.eipo_tab_sub),
				AppFacade.getFormattedString(R.string.eipo_tab_app) };
		typeSpinner = (CustomSpinner) rootView.findViewById(R.id.eipo_type_spinner);
		typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppFacade.getCurrentActivity(), datas));
		typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				// Hides both frames, records the new tab, then fetches that tab's data.
				switchTab(position);
				sendRequest();
			}
		});
		typeSpinner.setSpinnerIcon(R.drawable.com_talrotia_classic_future_arrow_down);
		typeSpinner.setSpinnerTextSize(16);
		// Posted to run after layout, because getWidth returns 0 before the spinner has been
		// measured.
		typeSpinner.post(new Runnable() {
			@Override
			public void run() {
				// match the popup width to the spinner once it is laid out
				typeSpinner.setPopupWidth(typeSpinner.getWidth());
			}
		});
		// The session id is read once here, and every later request sends this value.
		sessionId = LoginParams.valueMap.get("sessionId");

		subFrame = (FrameLayout) rootView.findViewById(R.id.frame_eipo_tab_sub);
		appFrame = (FrameLayout) rootView.findViewById(R.id.frame_eipo_tab_app);
		appListView = (ListView) rootView.findViewById(R.id.app_list_view);
		subListView = (ListView) rootView.findViewById(R.id.sub_list_view);
		appNoDataView = (TextView) rootView.findViewById(R.id.no_data_eipo_tab_app);
		subNoDataView = (TextView) rootView.findViewById(R.id.no_data_eipo_tab_sub);
	}

	/**
	 * Both frames start hidden, and one reappears only through the handler. A position other than
	 * 0 or 1 leaves currentTab unchanged.
	 */
	private void switchTab(int position) {
		subFrame.setVisibility(View.GONE);
		appFrame.setVisibility(View.GONE);
		switch (position) {
		case 0:
			currentTab = 0;
			break;
		case 1:
			currentTab = 1;
			break;
		default:
			break;
		}
	}

	private void requestAppList() {
		// A reply counts as success only when its returnCode is RTN00000. Any other code sets
		// appList to null, which shows the no-data view. A null or empty reply keeps the previous
		// appList, but the handler is still told to redraw.
		TradeApi.sendIpoApplications(new TradeApi.ResultCallback() {

			@Override
			public void onResult(String result) {
				if (result != null && !result.equals("")) {
					Map<String, String> resultMap = TradeUtil.parseJsonToMap(result);
					String returnCode = resultMap.get("returnCode");
					if ("RTN00000".equals(returnCode)) {
						appList = parseAppList(result);
					} else {
						appList = null;
					}
				}
				EipoMainFragment.this.setLoadingVisibility(false);
				handler.sendEmptyMessage(1);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the loading indicator is hidden. No message is sent, so
				// the tab's frame stays as switchTab left it.
				EipoMainFragment.this.setLoadingVisibility(false);
			}
		}, sessionId, "");
	}

	private void requestSubList() {
		// Uses the same success rule as requestAppList; on RTN00000 the reply is grouped by
		// buildSubList before the handler redraws tab 0.
		TradeApi.sendIpoEnquiry(new TradeApi.ResultCallback() {

			@Override
			public void onResult(String result) {
				if (result != null && !result.equals("")) {
					Map<String, String> resultMap = TradeUtil.parseJsonToMap(result);
					String returnCode = resultMap.get("returnCode");
					if ("RTN00000".equals(returnCode)) {
						subList = buildSubList(result);
					} else {
						subList = null;
					}
				}
				EipoMainFragment.this.setLoadingVisibility(false);
				handler.sendEmptyMessage(0);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				EipoMainFragment.this.setLoadingVisibility(false);
			}
		}, sessionId);
	}

	@Override
	public void sendRequest() {
		// The indicator is turned off again by either callback of the request chosen below.
		setLoadingVisibility(true);
		switch (currentTab) {
		case 0:
			requestSubList();
			break;
		case 1:
			requestAppList();
			break;
		default:
			break;
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		subAdapter = null;
		appAdapter = null;
		subList = null;
		for (String url : TradeUtil.activeDownloads.keySet()) {
			TradeUtil.activeDownloads.get(url).cancelDownload();
		}
		TradeUtil.activeDownloads.clear();
		TradeUtil.queuedDownloads.clear();
		TradeUtil.queuedDownloadUrls.clear();
	}
}
