/*
 * Loads reference-data blocks identified by string codes from a bulk text feed, JSON URLs and
 * quote snapshot subscriptions, and funnels every block through dispatchData into formatAndStore.
 * formatAndStore runs the parser registered for the code in DataLoadScreen, refreshes trade-day
 * values for four codes, records the code in AppHelper.selectedCodes and persists most blocks
 * through StartupManager.saveData. getCodes supplies the default and US code lists, and
 * getMissingCodes reports which codes' in-memory tables are still empty. Results reach
 * formatAndStore through response listeners rather than return values.
 */
package app.symbol.groups;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.chart.indicator3.ChartDataUtil;
import net.torranor.ResponseCallback;
import app.core3.UsCoreHelper;
import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsCodeNameReceiver;
import app.marketdata.UsFieldKeys;
import app.network.SearchFilters;
import app.news.NewsContentManager;
import app.resources.StringIds;
import app.event.ResponseWrapper;
import app.quote2.QuoteSubscriptionManager;
import app.trade.Parser;

public class PreloadManager {
	private List<String> usCodes;
	private List<String> loadedCodes;
	int counter = 0;
	private int lastIndex = -1;
	/**
	 * Each entry is a comma-separated group; getCodes(false) splits every group and appends the
	 * pieces to one flat list.
	 */
	String[] defaultCodes = {"70", "4,7,9,18,19,37,40,43,60", "8,39,77,78,79,41,81", "index_json", "future_json"};

	public void dispatchData(String code, String data, boolean needSave) {
		if (code.equals("90")) {
			Log.i("robin", "finishInitBrokerNames  \u521a\u6765 code:" + code);
		}
		// The codes "17", "65", "75" and "87_US" are processed on every call; any other code is
		// skipped once it is in selectedCodes.
		if (code.equals("17") || code.equals("65") || code.equals("75") || code.equals("87_US") || !AppHelper.selectedCodes.contains(code)) {//避免重複加工
			formatAndStore(code, data, needSave);
		}
	}

	public void formatAndStore(String code, String data, boolean needSave) {
		boolean exception = false;
		// With no parser for the code nothing is parsed, yet a non-blank block is still marked
		// selected and may be saved below.
		Parser parser = (Parser) DataLoadScreen.getParserRegistry().get(code);
		if (code.equals("90")) {
			Log.i("robin", "format108Data  " + code + "  " + parser);
		}
		if (parser != null) {
			try {
				// A parser exception only flags the block as failed; the trade-day updates below
				// still run.
				parser.parse(code, "108", data);
			} catch (Exception e) {
				e.printStackTrace();
				exception = true;
			}
			if (code.equals("17")) {
				AppHelper.historyCodes = DataLoadScreen.getTradingDates();
				ChartDataUtil.tradeDay = AppHelper.getPrimaryDataCode();
				//對於需要在数据完成后执行的操作,使用 Looper.myLooper() == Looper.getMainLooper() 的判斷，
				//以保證這些操作在正确的线程中執行：
				if (Looper.myLooper() == Looper.getMainLooper()) {
					LiveDataRegistry.getInstance().getLiveData("TradeDay").setValue(ChartDataUtil.tradeDay);
				} else {
					LiveDataRegistry.getInstance().getLiveData("TradeDay").postValue(ChartDataUtil.tradeDay);
				}

				NewsContentManager.loadNewsForToday();
			} else if (code.equals("65")) {
				ChartDataUtil.tradeDaySh = AppHelper.getSecondaryDataCode();
			} else if (code.equals("75")) {
				ChartDataUtil.tradeDaySecondary = AppHelper.getTertiaryDataCode();
			} else if (code.equals("87_US")) {
				ChartDataUtil.tradeDayUs = AppHelper.getQuaternaryDataCode();
			}
		}
		if (code.equals("90")) {
			Log.i("robin", "format108Data\u5b8c\u540e \u662f\u5426exception   " + exception + "  " + data);
		}
		// Only a non-blank block that parsed without exception is marked selected, so a failed
		// code is not filtered out by dispatchData and can be dispatched again.
		if (!StringUtil.isBlankOrNull(data) && !exception) {
			AppHelper.selectedCodes.add(code);
			// The four trade-day codes plus "81" and "37" are never saved, even when needSave is
			// true.
			if (needSave && !code.equals("17") && !code.equals("65") && !code.equals("75")  && !code.equals("87_US")&& !"81".equals(code) && !"37".equals(code)) {
				StartupManager.saveData(code, data);
			}
		}
	}

	/**
	 * Each list is built once on first use and returned as a fresh copy, so callers may change the
	 * result without touching the cached list.
	 */
	public List<String> getCodes(boolean total) {
		if (!total) {
			if (loadedCodes == null) {
				loadedCodes = new ArrayList<String>();
				if (defaultCodes != null && defaultCodes.length > 0) {
					for (String code : defaultCodes) {
						loadedCodes.addAll(StockDisplayUtil.arrayToList(code.split(",")));
					}
				}
			}
		} else {
			if (total && usCodes == null) {
				usCodes = new ArrayList<String>();
				usCodes.add("90_US");
				usCodes.add("MS_IB");
				usCodes.add("us_etf_sort");
				usCodes.add("94_US");
			}
		}
		return total ? new ArrayList<String>(usCodes) : new ArrayList<String>(loadedCodes);
	}

	/**
	 * Index 0 holds non-US codes and index 1 US codes whose DataLoadScreen table is null or empty;
	 * if only quoteInfos is empty the result is [], ["94_US"], and a fully loaded state gives two
	 * empty lists.
	 */
	public List<String>[] getMissingCodes() {
		List<String> asiaList = new ArrayList<String>();
		if (DataLoadScreen.getKnownCodes().size() == 0) {
			asiaList.add("60");
		}
		if (DataLoadScreen.getChaCodes().size() == 0) {
			asiaList.add("70");
		}
		if (DataLoadScreen.stockDetails == null || DataLoadScreen.stockDetails.size() == 0) {
			asiaList.add("5");
		}
		if (DataLoadScreen.SPREAD_MAP == null || DataLoadScreen.SPREAD_MAP.size() == 0) {
			asiaList.add("7");
		}
		if (DataLoadScreen.warrantTypes == null || DataLoadScreen.warrantTypes.size() == 0) {
			asiaList.add("8");
		}
		if (DataLoadScreen.codeToName == null || DataLoadScreen.codeToName.size() == 0) {
			asiaList.add("4");
		}
		if (AppHelper.getSessionRanges() == null || AppHelper.getSessionRanges().size() == 0) {
			asiaList.add("18");
		}
		if (DataLoadScreen.codeArray == null || DataLoadScreen.codeArray.length == 0) {
			asiaList.add("9");
		}
		if (DataLoadScreen.plainCodes == null || DataLoadScreen.plainCodes.size() == 0) {
			asiaList.add("19");
		}
		if (DataLoadScreen.codeToSymbol == null || DataLoadScreen.codeToSymbol.size() == 0) {
			asiaList.add("40");
		}
		if (DataLoadScreen.groupKeys == null || DataLoadScreen.groupKeys.size() == 0) {
			asiaList.add("37");
		}
		if (DataLoadScreen.groupMemberArrays == null || DataLoadScreen.groupMemberArrays.size() == 0) {
			asiaList.add("41");
		}
		if (DataLoadScreen.codeToAlias == null || DataLoadScreen.codeToAlias.size() == 0) {
			asiaList.add("39");
		}
		if (DataLoadScreen.chartDataMap == null || DataLoadScreen.chartDataMap.size() == 0) {
			asiaList.add("43");
		}
		if (DataLoadScreen.primaryCodes == null || DataLoadScreen.primaryCodes.size() == 0) {
			asiaList.add("77");
		}
		if (DataLoadScreen.secondaryCodes == null || DataLoadScreen.secondaryCodes.size() == 0) {
			asiaList.add("78");
		}
		if (DataLoadScreen.tertiaryCodes == null || DataLoadScreen.tertiaryCodes.size() == 0) {
			asiaList.add("79");
		}
		if (DataLoadScreen.getCalendarEntries().size() == 0) {
			asiaList.add("81");
		}
		if (DataLoadScreen.marketLists == null || DataLoadScreen.marketLists.size() == 0) {
			asiaList.add("index_json");
		}
		if (DataLoadScreen.prosticksChartList == null || DataLoadScreen.prosticksChartList.size() == 0) {
			asiaList.add("future_json");
		}
		List<String> westList = new ArrayList<String>();
		if (DataLoadScreen.indexCodes == null || DataLoadScreen.indexCodes.size() == 0) {
			westList.add("90_US");
		}

		if (DataLoadScreen.quoteInfos == null || DataLoadScreen.quoteInfos.size() == 0) {
			westList.add("94_US");
		}
		if (DataLoadScreen.getJsonNames() == null || DataLoadScreen.getJsonNames().size() == 0) {
			westList.add("MS_IB");
		}
		if (DataLoadScreen.getUsEtfSortCodes() == null || DataLoadScreen.getUsEtfSortCodes().size() == 0) {
			westList.add("us_etf_sort");
		}
		return new List[]{asiaList, westList};
	}

	/**
	 * Sends one snapshot subscription for the US codes other than MS_IB and us_etf_sort, which get
	 * their own requests; with the default list the string becomes "90,94," after stripping "_US"
	 * and appending a comma to each code.
	 */
	public void requestCommonList() {
		List<String> usCodes = getCodes(true);
		if (usCodes != null && usCodes.size() > 0) {
			String codeStr = "";
			for (String code : usCodes) {
				// endsWith matches any code that is a suffix of "MS_IB"; among the four listed
				// codes that is MS_IB alone.
				if ("MS_IB".endsWith(code)) {
					requestMsIb();
					continue;
				}
				if ("us_etf_sort".equals(code)) {
					requestUsEtfSort();
					continue;
				}
				codeStr += code.replace("_US", "") + ",";
			}
			CoreManager.getInstance().getCore().subscribeChartSnapshot(UsFieldKeys.us458AllCodes, new UsCodeNameReceiver(), MarketType.US_CORE,
					SnapshotApiRegistry.getApi("commonList"), StockDisplayUtil.splitToList(codeStr, ","), new HashMap<String, Object>(), 0);
		}
	}

	/**
	 * Fetches the URL held under StringIds.futureJsonUrl and dispatches a non-blank body as
	 * "future_json" with saving on; errors go to the given listener, which may be null.
	 * requestIndexJson follows the same steps for "index_json".
	 */
	public void requestFutureJson(Response.ErrorListener errorListener) {
		String urlStr = AppHelper.getString(StringIds.futureJsonUrl);
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				if (!StringUtil.isBlankOrNull(jsonString)) {
					dispatchData("future_json", jsonString, true);
				}
			}
		}, errorListener, urlStr, null);
	}

	public void requestAllData() {
		RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> retStr) {
				int size = retStr.size();
				List<Vector<String>> list = new ArrayList<Vector<String>>();
				// content_rt 區塊中距標記第4行為匯率資料，處理後才清除此標記
				boolean init_content_rt = false;
				// j is the index of the current block's marker line, or -1 outside a block; v
				// collects a "content" block. Example: "content","x","y","a","b","*****" yields
				// "1,1,1","a","b", since offsets 1 and 2 after the marker are dropped.
				int j = -1;
				Vector<String> v = null;
				for (int i = 0; i < size; i++) {
					if ("content".equals(retStr.get(i))) {
						v = new Vector<String>();
						j = i;
						v.add("1,1,1");
						list.add(v);
						continue;
					} else if ("content_rt".equals(retStr.get(i))) {
						j = i;
						v = null;
						init_content_rt = true;
					}
					// A "*****" line closes any block, and later lines are skipped until the next
					// marker.
					if ("*****".equals(retStr.get(i))) {
						j = -1;
						v = null;
						continue;
					}
					if (j == -1) {
						continue;
					}
					if (init_content_rt) {
						if (i - j == 4) {
							String code = retStr.get(i);
							dispatchData("FOREX_CURRENCY", code, true);
							init_content_rt = false;
						}
					} else {
						if (v != null && i - j != 1 && i - j !=2) {
							v.add(retStr.get(i));
						}
					}
				}
				if (list.size() > 0) {
					for (final Vector<String> f : list) {
						if (f == null) {
							continue;
						}
						// Runs on the listener's thread before each task is queued; the vector is
						// then passed to the poll manager's loadContent on AppHelper.workerPool.
						StartupManager.ensureManagers();
						AppHelper.workerPool.execute(new Runnable() {
							@Override
							public void run() {
								StartupManager.getPollManager().loadContent(f);
							}
						});
					}
				}
			}
		}, null, AppHelper.getString(StringIds.allDataUrl), null);
		// These two start right after the bulk request is issued, not after its response, and
		// report errors to a null listener.
		requestIndexJson(null);
		requestFutureJson(null);
	}

	public void requestIndexJson(Response.ErrorListener errorListener) {
		String urlStr = AppHelper.getString(StringIds.indexJsonUrl);
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				if (!StringUtil.isBlankOrNull(jsonString)) {
					dispatchData("index_json", jsonString, true);
				}
			}
		}, errorListener, urlStr, null);
	}

	/**
	 * TextUtils.isEmpty rejects only null or zero length, so a whitespace-only body is still
	 * dispatched, unlike the blank check in the JSON requests.
	 */
	public void requestMsIb() {
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(final String msIbResponse) {
				if (!TextUtils.isEmpty(msIbResponse)) {
					dispatchData("MS_IB", msIbResponse, true);
				}
			}
		}, null, AppHelper.getString(StringIds.msIbUrl), null);
	}

	public void requestUsEtfSort() {
		final QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
		Map<String, Object> params = SnapshotApiRegistry.buildSnapshotParams(6, "16", Arrays.asList("1"), "A", 0, 5000, "(16=ETF%7C16=CEF%7C16=ETN)", null);
		// The API depends on UsCoreHelper.isStreamingOrAccount(). The first SearchFilters response
		// cancels the subscription before its keywords are joined with commas and dispatched as
		// "us_etf_sort"; other response types leave it active.
		core.subscribeSnapshotWithFlag(UsFieldKeys.usEtfSort, new ResponseCallback() {
			@Override
			public void onResponse(ResponseWrapper responseWrapper) {
				if (responseWrapper.getData() instanceof SearchFilters) {
					core.cancelSnapshot(UsFieldKeys.usEtfSort);
					String etfSort = StockDisplayUtil.joinWithComma(((SearchFilters) responseWrapper.getData()).keywords);
					if (!TextUtils.isEmpty(etfSort)) {
						dispatchData("us_etf_sort", etfSort, true);
					}
				}
			}
		}, MarketType.US_CORE, SnapshotApiRegistry.getApi(UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl), params, 0, false);
	}
}
