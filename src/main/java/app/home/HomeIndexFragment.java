/*
 * Shows the home screen's index panel: price, change, percent, day range and turnover for HSIS.HSI
 * and CSI.000001, an intraday chart behind each, and, when AppHelper.isFeatureDisabled() holds,
 * one more quote for a code picked from the MarketUtil symbol groups. sendRequest starts the quote
 * requests through requestQuotes and loads the charts on background threads. Quote batches reach
 * _refresh, which hands them to a QuoteRefreshTask on AppHelper.singlePool. That task formats
 * fields into hsiData, csiData and stockData through updateQuote, stores them in quoteMap, and
 * posts quoteMap itself to mHandler, where _refreshUI calls applyQuotes to write the views.
 * quoteMap and the three field maps are therefore written on the pool thread and read on the
 * handler's thread.
 */
package app.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.chart.MarketUtil;
import app.chart.QuoteItem;
import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteResponseListener;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;
import app.log.AppFacade;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.quote7.DataItem;
import model.TimeRange;
import app.model2.DataGroup;
import app.model2.QuoteStruct;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeIndexFragment extends RefreshContentFragment {
	
	 /**
	  * Points at the most recently created instance. It is assigned in onCreateView and is not
	  * cleared anywhere in this class.
	  */
	 public static HomeIndexFragment currentInstance=null;
	private View rootView;
	
	private TransTextView rangeText,differenceText;
	private TransTextView indexPriceText,indexChangeText, indexPercentText;
	private TransTextView csiPriceText,csiChangeText,csiPercentText;
	private ImageView hsiArrowImage;
	private TransTextView hsiPriceText,hsiChangeText,hsiPercentText;
	private ImageView csiArrowIcon;
	private TransTextView csiVolumeText;
	private TransTextView menuTextOne, indexNameText, menuTextTwo;
	private View hsiChartView, csiChartView;
	private View realtimeContainer;
	private ImageView csiArrowImage;

	private TransTextView csiRangeText;
	private TransTextView hsiRangeText;
	private TransTextView indexRangeText;
	private TransTextView updateTimeText;
	private TransTextView statusText;
	/**
	 * Chart drawables installed as the chart views' backgrounds. loadChartAsync fills their data
	 * and applyQuotes sets their marker from field 49. csiChartModel stays null with the feature
	 * disabled, because initViews creates it only in the other branch.
	 */
	private ChartDrawable hsiChartModel;
	private ChartDrawable csiChartModel;
	/**
	 * Set from the market-state response in requestQuotes. 0 selects the "HSI" code and any other
	 * value selects "HS1".
	 */
	private int marketState;
	/**
	 * The what code for messages from QuoteRefreshTask. _refreshUI routes these messages to
	 * applyQuotes.
	 */
	private final int quoteWhat = 10000;
	/**
	 * Holds the codes whose updates updateQuote accepts. requestQuotes resets it to empty maps for
	 * the three fixed codes, and updateQuote replaces those with hsiData, csiData or stockData.
	 */
	private Map<String, HashMap<String, Object>> quoteMap = new HashMap<>();
	/**
	 * hsiCode is "HSI" or "HS1" once the market-state response arrives. stockCode is hsiCode plus
	 * "." plus the first trimmed name of that symbol group, and it stays empty until such a group
	 * is found.
	 */
	private String hsiCode = "", stockCode = "";
	/**
	 * Formatted field values keyed by field number. They are never reset by requestQuotes, so a
	 * field keeps its last value until a later update overwrites it.
	 */
	private HashMap<String, Object> hsiData = new HashMap<>();
	private HashMap<String, Object> csiData = new HashMap<>();
	private HashMap<String, Object> stockData = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		rootView =paramLayoutInflater.inflate(ResourceIds.home_index, null);
		currentInstance = this;
		initViews();
		// Must follow initViews, which looks up the three text views bound here.
		bindMenuClicks();
		return createView(rootView);
	}

	private void initViews() {
		LinearLayout linearLayout = (LinearLayout)rootView.findViewById(ViewIds.index_panel);
		// The panel uses height 92 only when the feature is enabled and either the plan is allowed
		// without the new layout or quotes are delayed, which is exactly when sendRequest hides
		// both charts. Every other case uses 170.
		int height = 92;
		if(AppHelper.isFeatureDisabled() || 
				!((AppHelper.isPlanAllowed() && !AppHelper.useNewLayout)
				|| AppHelper.isDelayedQuote())) {
			height = 170;
		}
		AppHelper.resizeView(linearLayout, -1, height);
		menuTextOne = rootView.findViewById(ViewIds.menu_text_one);
		indexNameText = rootView.findViewById(ViewIds.index_name_text);
		menuTextTwo = rootView.findViewById(ViewIds.menu_text_two);
		realtimeContainer = rootView.findViewById(ViewIds.realtime_container);
		csiChartView = rootView.findViewById(ViewIds.csi_chart_view);
		// With the feature disabled, the realtime container takes the place of the CSI chart and
		// csiChartModel is left null.
		if(AppHelper.isFeatureDisabled()) {
			realtimeContainer.setVisibility(View.VISIBLE);
			csiChartView.setVisibility(View.GONE);
			
		} else {
			realtimeContainer.setVisibility(View.GONE);
			csiChartView.setVisibility(View.VISIBLE);
			// A software layer makes the ChartDrawable background draw without hardware
			// acceleration.
			csiChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			csiChartModel = new ChartDrawable();
			
			AppHelper.setBackgroundCompat(csiChartView,csiChartModel);
			// A tap logs a click event, sets AppHelper.isChartBackNav and only then opens this
			// code's chart at interval I5.
			csiChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.sendAnalyticsEvent("Click","Home_click");
					AppHelper.isChartBackNav=true;
					AppHelper.openChart(AppHelper.currentActivity, "CSI.000001","I5");
				}
			});
		}
		// The HSI chart drawable is created in every mode, and sendRequest decides whether it is
		// shown.
		hsiChartView = rootView.findViewById(ViewIds.hsi_chart_view);
		hsiChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		hsiChartModel = new ChartDrawable();

		AppHelper.setBackgroundCompat(hsiChartView,hsiChartModel);
		hsiChartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.sendAnalyticsEvent("Click","Home_click");
				AppHelper.isChartBackNav=true;
				AppHelper.openChart(AppHelper.currentActivity, "HSIS.HSI","I5");
			}
		});
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);
		linearLayout.requestFocus();
		rangeText =(TransTextView)rootView.findViewById(ViewIds.range_text);
		hsiPriceText =(TransTextView)rootView.findViewById(ViewIds.hsi_price_text);
		hsiChangeText=(TransTextView)rootView.findViewById(ViewIds.hsi_change_text);
		hsiPercentText=(TransTextView)rootView.findViewById(ViewIds.hsi_percent_text);
		hsiRangeText=(TransTextView)rootView.findViewById(ViewIds.hsi_range_text);
		hsiArrowImage=(ImageView)rootView.findViewById(ViewIds.hsi_arrow_image);
		indexPriceText=(TransTextView)rootView.findViewById(ViewIds.index_price_text);
		indexChangeText=(TransTextView)rootView.findViewById(ViewIds.index_change_text);
		indexPercentText=(TransTextView)rootView.findViewById(ViewIds.index_percent_text);
		indexRangeText = (TransTextView)rootView.findViewById(ViewIds.index_range_text);
		differenceText = (TransTextView)rootView.findViewById(ViewIds.difference_text);
		csiArrowImage=(ImageView)rootView.findViewById(ViewIds.index_arrow_image);
		csiVolumeText=(TransTextView)rootView.findViewById(ViewIds.csi_volume_text);
		csiPriceText = (TransTextView)rootView.findViewById(ViewIds.csi_price_text);
		csiChangeText=(TransTextView)rootView.findViewById(ViewIds.csi_change_text);
		csiPercentText = (TransTextView)rootView.findViewById(ViewIds.csi_percent_text);
		csiRangeText=(TransTextView)rootView.findViewById(ViewIds.csi_range_text);
		csiArrowIcon = (ImageView)rootView.findViewById(ViewIds.csi_arrow_image);
		AppHelper.resizeView(hsiArrowImage,17,-1);
		AppHelper.resizeView(csiArrowImage,17,-1);
		AppHelper.resizeView(csiArrowIcon,17,-1);
		statusText = (TransTextView)rootView.findViewById(ViewIds.status_text);
		updateTimeText = (TransTextView)rootView.findViewById(ViewIds.update_time_text);
	}

	/**
	 * Binds a tap that logs a click and switches the main menu to child childId of menuId. A
	 * pendingMenuIndex of 2 first sets AppHelper.pendingMenuIndex to 1, and any other value leaves
	 * it unchanged.
	 */
	private void bindMenuClick(View view, int menuId, int childId, int pendingMenuIndex) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				AppHelper.sendAnalyticsEvent("Click","Home_click");
				if (2==pendingMenuIndex) {
					AppHelper.pendingMenuIndex =1;
				}
				ModuleManager.changeMainMenuByChild(menuId,childId);
			}
		});
	}

	private void bindMenuClicks() {
		bindMenuClick(menuTextOne,80,0,0);
		bindMenuClick(indexNameText,60,0,0);
		// Only this entry passes 2, so only this tap sets the pending menu index.
		bindMenuClick(menuTextTwo,80,0,2);
	}

	/**
	 * requestQuotes sends the quote requests first. Each chart is then hidden, or shown and
	 * loaded, under the same flags initViews used to choose the panel height.
	 */
	@Override
	public void sendRequest() {
		requestQuotes();
		if (!AppHelper.isFeatureDisabled() && ((AppHelper.isPlanAllowed() && !AppHelper.useNewLayout)
				|| AppHelper.isDelayedQuote())) {
			// Hiding is posted to the current activity's UI thread, while the show-and-load branch
			// changes visibility directly on the calling thread.
			AppFacade.getCurrentActivity().runOnUiThread(new Runnable() {
				public void run() {
					hsiChartView.setVisibility(View.GONE);
				}
			});
		} else {
			// This branch also runs with the feature disabled, so the HSI chart is loaded in that
			// mode.
			hsiChartView.setVisibility(View.VISIBLE);
			loadChartAsync("HSIS.HSI", hsiChartView, hsiChartModel);
		}

		// The CSI chart is left alone with the feature disabled, since initViews already hid it
		// and csiChartModel is null.
		if (!AppHelper.isFeatureDisabled()) {
			if ((AppHelper.isPlanAllowed() && !AppHelper.useNewLayout) || AppHelper.isDelayedQuote()) {
				AppFacade.getCurrentActivity().runOnUiThread(new Runnable() {
					public void run() {
						csiChartView.setVisibility(View.GONE);
					}
				});
			} else {
				csiChartView.setVisibility(View.VISIBLE);
				loadChartAsync("CSI.000001", csiChartView, csiChartModel);
			}
		}

	}

	/**
	 * Requests CLOSE data for code at interval I5 on a new thread. The listener builds a
	 * PriceSeries from the returned strings, sets the TimeRange from ChartDataUtil.loadStock and
	 * the series on chartModel, then invalidates chartView so its background redraws with the
	 * data.
	 */
	private void loadChartAsync(final String code, final View chartView, final ChartDrawable chartModel) {
		new Thread() {
			public void run() {
				if (chartView == null) return;

				QuoteHelper.requestIntervalData(new QuoteResponseListener<List<String>>() {
					@Override
					public void handleData(List<String> data) {
						TimeRange range = ChartDataUtil.loadStock(code);
						PriceSeries series = ChartDataUtil.buildSeriesData(code, data, "I5");
						chartModel.setRange(range);
						chartModel.setChartData(series);
						chartView.invalidate();
					}
				}, null, code, "I5", "CLOSE", QuoteHelper.MarketType.Index, true, 200);
			}
		}.start();
	}



	/**
	 * After the base class handles the batch, a fresh QuoteRefreshTask processes it on
	 * AppHelper.singlePool, off the UI thread.
	 */
	@Override
	public void _refresh(List<DataItem> list) {
		super._refresh(list);
		QuoteRefreshTask quoteRefreshTask = new QuoteRefreshTask();
		quoteRefreshTask.setItems(list);
		AppHelper.singlePool.execute(quoteRefreshTask);
	}

	@Override
	public void _refreshUI(Message paramMessage) {
		// quoteWhat carries quoteMap from QuoteRefreshTask. The other case ends the loading state
		// in every mode, and only with the feature enabled shows the HK part of the String[] as
		// the market status.
		switch (paramMessage.what) {
			case quoteWhat :
			  applyQuotes((Map)paramMessage.obj);
			  break;
			case 7859631:
				setLoadingVisibility(false);
				isRefreshing=false;
				if(!AppHelper.isFeatureDisabled()) {
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(AppHelper.getString2(StringIds.market_status_label) + StockDisplayUtil.pickMarketPart((String[]) paramMessage.obj, "HK"));
				}
				break;
		}
	}

	/**
	 * Sends the quote requests for the current mode. It resets quoteMap, so that updateQuote
	 * accepts only HSIS.HSI, HSIS.AOI, CSI.000001 and, in the disabled mode, stockCode.
	 */
	private void requestQuotes() {
		// Clearing also drops any stockCode entry. That entry is re-added only after the
		// market-state response resolves a symbol group.
		quoteMap.clear();
		quoteMap.put("HSIS.HSI", new HashMap<>());
		quoteMap.put("HSIS.AOI", new HashMap<>());
		quoteMap.put("CSI.000001", new HashMap<>());
		// With the feature disabled, two requests go out: a market-state query that picks hsiCode
		// and then stockCode, and a refresh of the three fixed codes whose results come back
		// through mHandler.
		if(AppHelper.isFeatureDisabled()) {
			RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
				@Override
				public void onResponse(List<String> response) {
					// parseLastCount turns the response into marketState. 0 keeps the plain index
					// name, and any other value appends an asterisk to it.
					marketState = MarketUtil.parseLastCount(response);
					if(marketState==0) {
						hsiCode = "HSI";
						indexNameText.setText(AppHelper.getString2(StringIds.index_name));
					} else {
						indexNameText.setText(AppHelper.getString2(StringIds.index_name)+"*");
						hsiCode = "HS1";
					}
					// The delay is fixed when this is posted: 0 ms if the symbol groups already
					// hold hsiCode, otherwise 2000 ms. run then checks the groups once more and
					// does not retry.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//parse symbol names
							if(MarketUtil.getSymbolGroups()!=null&&MarketUtil.getSymbolGroups().containsKey(hsiCode)) {
								List<String> names = MarketUtil.getSymbolGroups().get(hsiCode);
								if(names.size()>0) {
									// For example, with hsiCode "HS1" and a first group name " AB
									// ", stockCode becomes "HS1.AB".
									stockCode = hsiCode+"."+names.get(0).trim();
									quoteMap.put(stockCode, new HashMap<String, Object>());
								}
							}
							// The stock quote is requested with a null handler, unlike the
							// fixed-code refresh below, which passes mHandler.
							if(!TextUtils.isEmpty(stockCode)) {
								RequestCommand.requestRefreshData(AppHelper.getString2(StringIds.refresh_url,RequestCommand.contentType),stockCode, null, "", false);
							}
						}
					}, MarketUtil.getSymbolGroups()!=null&&MarketUtil.getSymbolGroups().containsKey(hsiCode)?0:2000);
				}
			}, null, AppHelper.getString2(StringIds.market_state_url)+"?code=HSI", null);
			RequestCommand.requestRefreshData(AppHelper.getString2(StringIds.refresh_url,RequestCommand.contentType),"HSIS.AOI,CSI.000001,HSIS.HSI", mHandler, "", false);

		} else {
			// Under this condition the eight-field request is used. Its listener, rather than
			// _refreshUI, ends the loading state and fills the status and update-time texts.
			if((AppHelper.isPlanAllowed() && !AppHelper.useNewLayout) || AppHelper.isDelayedQuote()) {
				RequestCommand.requestRefreshEightFields(new RefreshListener() {
					@Override
					public void onRefreshStart() {

					}

					@Override
					public void onCodesChanged(String[] strArr) {
						setLoadingVisibility(false);
						isRefreshing=false;
						statusText.setVisibility(View.VISIBLE);
						updateTimeText.setVisibility(View.VISIBLE);
						// strArr is indexed by language. globalLan 0 reads entries 2 and 5,
						// globalLan 1 reads 3 and 6, and any other value reads 4 and 7 with an
						// extra space before the time. The array therefore needs at least eight
						// entries.
						int lan = SettingHelper.globalLan;
						switch (lan) {
							case 0:
								statusText.setText(strArr[2]);
								updateTimeText.setText(AppHelper.getString2(StringIds.update_time_label)+strArr[5]);
								break;
							case 1:
								statusText.setText(strArr[3]);
								updateTimeText.setText(AppHelper.getString2(StringIds.update_time_label)+strArr[6]);
								break;
							default:
								statusText.setText(strArr[4]);
								updateTimeText.setText(AppHelper.getString2(StringIds.update_time_label)+" "+strArr[7]);
								break;
						}
					}
				}, AppHelper.getString2(StringIds.eight_fields_url),"HSIS.AOI,HSIS.HSI,CSI.000001",null);
			} else {
				// Otherwise the fixed codes are requested with the contentDlType content type, and
				// replies come back through mHandler.
				RequestCommand.requestRefreshData(AppHelper.getString2(StringIds.refresh_url,RequestCommand.contentDlType),"HSIS.AOI,HSIS.HSI,CSI.000001", mHandler, "", false);
			}
		}

	}

	/**
	 * Formats one quote's raw fields into display strings in hsiData, csiData or stockData, then
	 * puts that map into quoteMap under its code. It runs on the QuoteRefreshTask thread. Codes
	 * not listed in quoteMap are ignored, and fields absent from the struct keep their earlier
	 * values.
	 */
	private void updateQuote(QuoteStruct dataStruct) {
		String code = dataStruct.getCode();
		Map<String,Object> quoteData = dataStruct.getFields();
		if(TextUtils.isEmpty(code)||!quoteMap.containsKey(code)) return;
		// field 37 of HSIS.AOI is shown together with the HSI quote
		if (code.equals("HSIS.AOI")) {
			if (quoteData.containsKey("37")) {
				// A null field 37 becomes "0" here. Empty or other non-numeric text is read
				// as 0.
				String s37 = (quoteData.get("37") == null ? 0 : quoteData.get("37")).toString();
				Long volume = StringUtil.parseLongOrDefault(s37,0L);
				// HSIS.AOI turnover is stored in hsiData, which reaches quoteMap only when an
				// HSIS.HSI struct is handled.
				hsiData.put("37", volume);
			}
		}
		if (code.equals("HSIS.HSI")) {
			if (quoteData.containsKey("36")) {
				// The percent change is stored as the formatted signed value followed by "%)".
				// applyQuotes adds the opening "(" when the text is non-empty, so the view shows
				// "(" + value + "%)".
				hsiData.put("36", (quoteData.get("36") == null ? "" : StringUtil.formatDecimalWithSign(quoteData.get("36"),2,true) + "%)"));
			}
			if (quoteData.containsKey("34")) {
				// Field 34 is shown as the price and field 40 as the signed change. Both use 2 as
				// the decimal argument for the indexes.
				hsiData.put("34", (quoteData.get("34") == null ? "" : StringUtil.formatFixed4(quoteData.get("34"),2)));
			}
			if (quoteData.containsKey("40")) {
				hsiData.put("40", (quoteData.get("40") == null ? "" : StringUtil.formatDecimalWithSign(quoteData.get("40"),2,true)));
			}
			if (quoteData.containsKey("41")&&quoteData.get("41")!=null) {
				// The fields 41 and 42 form the day range shown as "42 / 41" through
				// formatRange. applyQuotes sets that range only when both are present.
				hsiData.put("41", (quoteData.get("41") == null ? "" : StringUtil.formatDecimalSigned(quoteData.get("41"), 2, 4, false)));
			}
			if (quoteData.containsKey("42")) {
				hsiData.put("42", (quoteData.get("42") == null ? "" : StringUtil.formatDecimalSigned(quoteData.get("42"), 2, 4, false)));
			}
			if (quoteData.containsKey("49")) {
				// Field 49 feeds the chart marker in applyQuotes. A null value is stored as an
				// empty string.
				hsiData.put("49", (quoteData.get("49")!=null ? StringUtil.formatFixed4(quoteData.get("49"), 3):""));
			}
			quoteMap.put("HSIS.HSI", hsiData);
		} else if (code.equals("CSI.000001")) {
			// CSI.000001 carries its own turnover in field 37, parsed the same way as the HSIS.AOI
			// value.
			if (quoteData.containsKey("37")) {
				String s37 = (quoteData.get("37") == null ? 0 : quoteData.get("37")).toString();
				Long volume = StringUtil.parseLongOrDefault(s37,0L);
				csiData.put("37", volume);
			}
			if (quoteData.containsKey("36")) {
				csiData.put("36", (quoteData.get("36") == null ? "" : StringUtil.formatDecimalWithSign(quoteData.get("36"),2,true) + "%)"));
			}
			if (quoteData.containsKey("34")) {
				csiData.put("34", (quoteData.get("34") == null ? "" : StringUtil.formatFixed4(quoteData.get("34"),2)));
			}
			if (quoteData.containsKey("40")) {
				csiData.put("40", (quoteData.get("40") == null ? "" : StringUtil.formatDecimalWithSign(quoteData.get("40"),2,true)));
			}
			if (quoteData.containsKey("41")&&quoteData.get("41")!=null) {
				csiData.put("41", (quoteData.get("41") == null ? "" : StringUtil.formatDecimalSigned(quoteData.get("41"), 2, 4, false)));
			}
			if (quoteData.containsKey("42")&&quoteData.get("42")!=null) {
				csiData.put("42", (quoteData.get("42") == null ? "" : StringUtil.formatDecimalSigned(quoteData.get("42"), 2, 4, false)));
			}
			if (quoteData.containsKey("49")) {
				csiData.put("49", (quoteData.get("49") != null ? StringUtil.formatFixed4(quoteData.get("49"), 3) : ""));
			}
			quoteMap.put("CSI.000001", csiData);
		} else if (code.equals(stockCode)) {
			// The stock quote passes 0 where the indexes pass 2 as the decimal argument. It has no
			// turnover or marker field, and it adds field 409, the value shown in differenceText.
			if (quoteData.containsKey("36")) {
				stockData.put("36", (quoteData.get("36") == null ? "" : StringUtil.formatDecimalWithSign(quoteData.get("36"),2,true) + "%)"));
			}
			if (quoteData.containsKey("34")) {
				stockData.put("34", (quoteData.get("34") == null ? "" : StringUtil.formatFixed4(quoteData.get("34"),0)));
			}
			if (quoteData.containsKey("40")) {
				stockData.put("40", (quoteData.get("40") == null ? "" : StringUtil.formatDecimalWithSign(quoteData.get("40"),0,true)));
			}
			if (quoteData.containsKey("41")&&quoteData.get("41")!=null) {
				stockData.put("41", (quoteData.get("41") == null ? "" : StringUtil.formatDecimalSigned(quoteData.get("41"), 0, 4, false)));
			}
			if (quoteData.containsKey("42")&&quoteData.get("42")!=null) {
				stockData.put("42", (quoteData.get("42") == null ? "" : StringUtil.formatDecimalSigned(quoteData.get("42"), 0, 4, false)));
			}
			if (quoteData.containsKey("409")) {
				stockData.put("409", (quoteData.get("409") != null ? StringUtil.formatDecimalWithSign(quoteData.get("409"), 0, true) : ""));
			}
			quoteMap.put(stockCode, stockData);
		}
	}

	/**
	 * Writes the formatted maps into the views on the handler's thread. A field is applied only
	 * when non-null, so a missing field leaves its view as it was. The stock block runs only with
	 * the feature disabled.
	 */
	private void applyQuotes(Map<String,HashMap<String,Object>> quoteMap) {
		if(quoteMap ==null || quoteMap.size()<=0) return;
		if (quoteMap.containsKey("HSIS.HSI")&& quoteMap.get("HSIS.HSI")!=null) {
			HashMap<String,Object> quoteData = quoteMap.get("HSIS.HSI");
			if (quoteData.get("40") != null) {
				// buildPriceStyle takes the signed change text and returns a color Integer, an
				// arrow Drawable and a visibility Integer. These are applied to the price, change
				// and percent texts and to the arrow.
				Object[] result = AppHelper.buildPriceStyle(AppHelper.appContext,""+ quoteData.get("40"));
				hsiPriceText.setTextColor((Integer) result[0]);
				hsiChangeText.setTextColor((Integer) result[0]);
				hsiPercentText.setTextColor((Integer) result[0]);
				hsiArrowImage.setImageDrawable((Drawable) result[1]);
				hsiArrowImage.setVisibility((Integer) result[2]);
				hsiChangeText.setText("" + quoteData.get("40"));
			}
			if (quoteData.get("36") != null) {
				String percent = quoteData.get("36").toString();
				if (!TextUtils.isEmpty(percent)) {
					hsiPercentText.setText("(" + percent);
				} else {
					hsiPercentText.setText(percent);
				}
			}
			if (quoteData.get("37") != null) {
				// This is the Long stored by updateQuote. A positive turnover shows the label and
				// zero hides it, but the text is set either way: English units when globalLan is
				// ENG, Chinese units otherwise.
				long volume = (Long) quoteData.get("37");
				if (volume > 0L) {
					rangeText.setVisibility(View.VISIBLE);
				} else {
					rangeText.setVisibility(View.GONE);
				}
				if (SettingHelper.globalLan == SettingHelper.ENG) {
					rangeText.setText(AppHelper.getString2(StringIds.turnover_label) + " "+StringUtil.formatAbbreviatedUnits(Long.valueOf(volume), 2));
				} else {
					rangeText.setText(AppHelper.getString2(StringIds.turnover_label) + " "+StringUtil.formatChineseUnits(Long.valueOf(volume), 2));
				}
			}
			if (quoteData.get("34") != null) {
				hsiPriceText.setText("" + quoteData.get("34"));
			}
			if (quoteData.get("41") != null && quoteData.get("42")!=null) {
				hsiRangeText.setText(AppHelper.formatRange(quoteData.get("42").toString(), quoteData.get("41").toString()));
			}

			if (quoteData.get("49") != null) {
				String s49 = (String) quoteData.get("49");
				// The marker changes only when the parsed value differs from the chart's current
				// one. The view is redrawn only once chart data exists; before that, the
				// invalidate in loadChartAsync shows the marker.
				if(StringUtil.parseDoubleSafe(s49) != hsiChartModel.getMarkerValue()) {
					hsiChartModel.setMarker(s49);
					if(hsiChartModel.getChartData()!=null) hsiChartView.invalidate();
				}
			}
		}

		// stockCode entries exist only in the disabled mode, and only after the market-state
		// response has added them to quoteMap.
		if (AppHelper.isFeatureDisabled()&&quoteMap.containsKey(stockCode)&& quoteMap.get(stockCode)!=null) {
			HashMap<String,Object> quoteData = quoteMap.get(stockCode);
			if (quoteData.get("40") != null) {
				Object[] result = AppHelper.buildPriceStyle(AppHelper.appContext,""+ quoteData.get("40"));
				indexPriceText.setTextColor((Integer) result[0]);
				indexChangeText.setTextColor((Integer) result[0]);
				indexPercentText.setTextColor((Integer) result[0]);
				csiArrowImage.setImageDrawable((Drawable) result[1]);
				csiArrowImage.setVisibility((Integer) result[2]);
				indexChangeText.setText("" + quoteData.get("40"));
			}
			if (quoteData.get("36") != null) {
				String percent = quoteData.get("36").toString();
				if (!TextUtils.isEmpty(percent)) {
					indexPercentText.setText("(" + percent);
				} else {
					indexPercentText.setText(percent);
				}
			}
			if (quoteData.get("34") != null) {
				indexPriceText.setText("" + quoteData.get("34"));
			}
			if (quoteData.get("41") != null && quoteData.get("42")!=null) {
				indexRangeText.setText(AppHelper.formatRange(quoteData.get("42").toString(), quoteData.get("41").toString()));
			}
			QuoteItem diffItem=null;
			// diffItem is non-null only when stockCode contains "HSI" or "HS1", so field 409 is
			// shown only in those cases.
			if(stockCode.contains("HSI")){
				diffItem = new QuoteItem(true, stockCode);
			}else if(stockCode.contains("HS1")){
				diffItem = new QuoteItem(false, stockCode);
			}
			if (diffItem != null && quoteData.get("409") != null) {
				String value = quoteData.get("409").toString();
				if(value != null && !TextUtils.isEmpty(value)){
					Object[] result = AppHelper.buildPriceStyle(AppHelper.appContext,""+ value);
					// The language check uses the notification language code, not globalLan. In
					// English the value keeps its sign after the label. Otherwise the "+" or "-"
					// is removed, so "-35" shows as the negative label then " 35", but as " -35"
					// in English.
					if ("eng".equals(SettingHelper.getNotificationLanCode())) {
						if(StringUtil.parseDoubleSafe(value)>0){
							differenceText.setText(AppHelper.getString2(StringIds.difference_positive_label) + " " + value);
						} else if(StringUtil.parseDoubleSafe(value)==0) {
							differenceText.setText(AppHelper.getString2(StringIds.difference_zero_label) + " " + value);
						}else{
							differenceText.setText(AppHelper.getString2(StringIds.difference_negative_label)+ " " + value);
						}
					} else {
						if(StringUtil.parseDoubleSafe(value)>0){
							differenceText.setText(AppHelper.getString2(StringIds.difference_positive_label) + " " + value.replace("+",""));
						} else if(StringUtil.parseDoubleSafe(value)==0) {
							differenceText.setText(AppHelper.getString2(StringIds.difference_zero_label) + " " + value);
						}else{
							differenceText.setText(AppHelper.getString2(StringIds.difference_negative_label)+ " " + value.replace("-",""));
						}
					}
					// The color follows the same buildPriceStyle rule as the change texts.
					differenceText.setTextColor((Integer)result[0]);
				}
			}
		}

		if (quoteMap.containsKey("CSI.000001")&&quoteMap.get("CSI.000001")!=null) {
			//update csi fields and chart
			HashMap<String,Object> quoteData = quoteMap.get("CSI.000001");
			if (quoteData.get("40") != null) {
				Object[] result = AppHelper.buildPriceStyle(AppHelper.appContext,""+quoteData.get("40"));
				csiPriceText.setTextColor((Integer) result[0]);
				csiChangeText.setTextColor((Integer) result[0]);
				csiPercentText.setTextColor((Integer) result[0]);
				csiArrowIcon.setImageDrawable((Drawable) result[1]);
				csiArrowIcon.setVisibility((Integer) result[2]);
				csiChangeText.setText("" + quoteData.get("40"));
			}
			if (quoteData.get("36") != null) {
				String percent = quoteData.get("36").toString();
				if (!TextUtils.isEmpty(percent)) {
					csiPercentText.setText("(" + percent);
				} else {
					csiPercentText.setText(percent);
				}

			}
			// CSI turnover goes to csiVolumeText, using the same rule as the HSI turnover: a
			// positive value shows the label and zero hides it.
			if (quoteData.get("37") != null) {
				long volume = (Long) quoteData.get("37");
				if (volume > 0L) {
					csiVolumeText.setVisibility(View.VISIBLE);
				} else {
					csiVolumeText.setVisibility(View.GONE);
				}
				if (SettingHelper.globalLan == SettingHelper.ENG) {
					csiVolumeText.setText(AppHelper.getString2(StringIds.turnover_label) + " "+StringUtil.formatAbbreviatedUnits(Long.valueOf(volume), 2));
				} else {
					csiVolumeText.setText(AppHelper.getString2(StringIds.turnover_label) + " "+StringUtil.formatChineseUnits(Long.valueOf(volume), 2));
				}
			}
			if (quoteData.get("34") != null) {
				csiPriceText.setText("" + quoteData.get("34"));
			}
			if (quoteData.get("41") != null && quoteData.get("42")!=null) {
				csiRangeText.setText(AppHelper.formatRange(quoteData.get("42").toString(), quoteData.get("41").toString()));
			}
			if (quoteData.get("49") != null) {
				String s49 = (String) quoteData.get("49");
				// csiChartModel is null with the feature disabled, so the marker is skipped in
				// that mode.
				if(csiChartModel != null && StringUtil.parseDoubleSafe(s49) != csiChartModel.getMarkerValue()) {
					csiChartModel.setMarker(s49);
					if(csiChartModel.getChartData()!=null) csiChartView.invalidate();
				}
			}
		}
	}

	/**
	 * Processes one batch of quote items on AppHelper.singlePool. setItems copies the list, so
	 * later changes to the caller's list do not affect the loop. setItems must run before run.
	 */
	class QuoteRefreshTask implements Runnable{
		private List<DataItem> quoteItems;
		private void setItems(List<DataItem>quoteItems){
			this.quoteItems=new ArrayList<>(quoteItems);
		}

		@Override
		public  void run (){
			for (DataItem item:quoteItems){
				// Only DataGroup items with a positive count are read. Every other DataItem is
				// skipped.
				if(item instanceof DataGroup){
					DataGroup dataGroup= (DataGroup) item;
					if(dataGroup.getCount()>0){
						for(QuoteStruct dataStruct:dataGroup.getItems()){
							updateQuote(dataStruct);
						}
					}
				}
			}
			// The message is sent even when no struct matched. It carries quoteMap itself, so the
			// UI reads the same maps this thread writes.
			Message message=Message.obtain();
			message.what=quoteWhat;
			message.obj=quoteMap;
			mHandler.sendMessage(message);
		}
	}

}
