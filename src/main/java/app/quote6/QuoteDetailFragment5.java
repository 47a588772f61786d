/*
 * Shows a live quote page for the active code and for the codes related to it (underlying,
 * A-share, dual counter), painting the values onto one of four panels that can be swapped. Posting
 * message 10001 through sendRequest picks and binds a panel from QuotePageFragment.marketType and
 * DataLoadScreen lookups, sets viewsReady and calls requestPageData. requestPageData builds the
 * field lists and fires the quote, chart, holdings, trade-list and dividend requests.
 * handleQuoteStruct turns each incoming QuoteStruct into display strings in a shared result map,
 * and handleUI hands that map to updateUi. State such as prevClose, lotSize, the currency
 * prefixes, the balance-chart flags and value499/value501 (-1.0 when unset) carries from one
 * update to the next, and message 101 clears it through resetViews.
 */
package app.quote6;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.SingleBalanceView;
import com.talrotia.library.components.SwitchableBalanceView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.portfolio.PortfolioItem;
import app.log.JsonMapParser;
import model.TimeRange;
import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteRequest;
import app.model2.QuoteStruct;
import app.model.BrokerQueue;
import k4.VcmData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.portfolio.TurnoverAdapter;
import app.feed.ResponseParser;
import app.callback.FragmentNavigator;
import com.ettrade.ssplus.android.mib.R;
import app.chart4.ChartDrawable;
import app.chart4.PriceLimitDrawable;
import app.chart.indicator3.ChartDataUtil;

/**
 * Leans on members inherited from QuoteRefreshFragment: codes, fieldList, commandType, mHandler,
 * swipe, code108, isNeedRefresh and isVisible. The handler drives setup: messages 10001, 101 and
 * 666666 reach _refreshUI, while parsed quote structs reach handleQuoteStruct and then handleUI.
 */
public class QuoteDetailFragment5 extends QuoteRefreshFragment {
	/**
	 * Header views, found once in bindViews against the root layout, so they stay valid for the
	 * life of the view.
	 */
	private TransTextView holdingQtyText, holdingValueText, statusText, liveBadgeText, remarkText, nominalText,
			changeText, changePctText, highText, lowText, openText, prevCloseText, bidPriceText, askPriceText,
			turnoverText, volumeText, peRatioText, lotSizeText, spreadText, lotValueText, currencyText;
	/**
	 * Panel views, looked up again in case 10001 each time a different panel goes into
	 * panelContainer. Until then they may be null or may point into a panel that is no longer
	 * shown, which is why resetViews checks each one for null.
	 */
	private TransTextView field5Text, field6Text, field7Text, field8Text, field43Text, field55Text, field57Text,
			field56Text, field209Text, field44Text, field289Text, premiumText, field9Text, field10Text, field11Text,
			field12Text, field18Text, field78Text, reservedText, field70Text, field418Text, field419Text,
			field436Text, noticeText, highLabel, lowLabel;
	private TransTextView field20Text, infoLabel1, infoValue1, infoLabel2, infoValue2, infoLabel3, infoValue3,
			infoLabel4, infoValue4, field75Text, field76Text, field22Text, field80Text, field21Text, field417Text,
			highlightedText, field504Text, field505Text, bidHeaderText, askHeaderText;
	private TransTextView aShareCodeText, dualCodeText, aShareNominalText, impliedVolLabel, dualNominalText,
			field90Text, aShareChangeText, dualChangeText, field91Text, dualCurrencyText, underlyingNominalText,
			underlyingChangeText;
	private TextView underlyingCodeText, underlyingNameText;
	private ImageView changeArrow, underlyingArrow, aShareArrow, dualArrow, field91Arrow, dividendIcon, moreArrow;
	private TransTextView bidQueueText1, bidQueueText2, bidQueueText3, bidQueueText4, wholeVwapText, brokerVwapText,
			askQueueText1, askQueueText2, askQueueText3, askQueueText4;
	private TransTextView noDividendText, dividendParticularsText, dividendReleaseText, dividendExDateText,
			dividendPayableText;
	/**
	 * Four-row ladders handed to StockDisplayUtil.bindRatioBars. The array order is fixed as rows
	 * 1 to 4, whatever order the rows are looked up in.
	 */
	private TransTextView[] bidLevelViews, askLevelViews;
	private View queueDivider1, queueDivider2, relatedDivider;
	private LinearLayout brokerQueueContainer, secondaryQueueContainer, moreLayout;
	private LinearLayout badgeLayout, holdingLayout, panelContainer, extraLayout, aShareLayout, dualCounterLayout,
			warrantInfoLayout, bidLayout, askLayout, unlistedLayout, askButton, bidButton, dividendDetailLayout,
			underlyingLayout, dividendRow;

	/**
	 * Cached values for the balance charts. One update may carry only some of these fields, while
	 * cbbcChart.setData and the setBalance/setInfoText calls need every value at once, so the last
	 * value of each is kept here.
	 */
	private String warrantFlag, cbbcFlag, value427, value428, value426, value425, value528, value527, value530,
			value529;
	/**
	 * Both charts are built in onCreateView and are not part of any layout. updateUi moves one of
	 * them into brokerQueueContainer only when its flag field asks for it.
	 */
	private SingleBalanceView warrantChart;
	private SwitchableBalanceView cbbcChart;

	/**
	 * codesLevel1Array goes into fieldList on every request through resetRequestFields.
	 * requestPageData then appends exactly one of the other arrays, chosen by market type, fund
	 * status and isCallable.
	 */
	private String[] codesLevel1Array = {"223", "286", "34", "40", "36", "41", "42", "37", "38", "54", "49", "39",
			"84", "85", "86", "401", "53", "52", "402", "9", "10", "11", "12", "88", "400", "422", "428", "427", "426",
			"424", "435", "425", "525", "526", "528", "527", "530", "529"},
			codesLevel2Array = {"78", "18", "55", "56", "57", "43", "44", "209", "90", "91", "418", "5", "6", "7",
					"8", "419", "227", "420", "210"},
			codesLevel3Array = {"78", "18", "55", "289", "421", "436", "418", "5", "6", "7", "8", "419", "227",
					"420", "85"},
			codesLevel4Array = {"20", "64", "200", "66", "68", "22", "79", "75", "76", "80", "70", "21", "417", "5",
					"6", "7"},
			codesWarrantArray = {"495", "494", "499", "501", "500", "502", "504", "503", "505", "498", "22", "75",
					"76", "80", "70", "21", "417", "5", "6", "7"},
			codesOptionArray = {"20", "28", "202", "203", "67", "22", "79", "75", "76", "80", "21", "234", "417",
					"5", "6", "7", "70"};
	/**
	 * Field codes asked for the related codes. They match the keys that fillUnderlyingFields,
	 * fillAShareFields and fillDualCounterFields read: name variants 2/3/4, plus 34, 40, 36, 85
	 * and 49.
	 */
	private String[] bidAskFieldCodes = {"4", "3", "2", "34", "40", "36", "85", "49"};

	/**
	 * Both colours are resolved from theme attributes in bindViews and fall back to black when the
	 * attribute is missing.
	 */
	private int textColor;
	private int secondaryTextColor;
	/**
	 * Each of the four panels is inflated once, with no parent, in onCreateView. Case 10001 keeps
	 * exactly one of them as the only child of panelContainer.
	 */
	private View fundPanelView, stockPanelView, derivativePanelView, callablePanelView;

	/**
	 * Stays false until the first 10001 message has bound a panel. Until then updateUi drops every
	 * result, so it never writes into panel views that are still null.
	 */
	private boolean viewsReady = false;
	/**
	 * Set only by the dividend response. The dividend row's click handler reads it to decide
	 * whether to open the detail panel.
	 */
	private boolean hasDividend = false;
	/**
	 * isCallable, isFund, hasAShare, hasDualCounter and hasWarrantInfo are all recomputed in case
	 * 10001 for the active code. They decide which request arrays, panel and update branches are
	 * used.
	 */
	private boolean isCallable = false;
	private boolean showExtraLayout = false;
	private boolean isFund = false;
	private boolean hasAShare = false;
	private boolean hasDualCounter = false;
	private boolean hasWarrantInfo = false;

	/**
	 * Each entry is one line of the trade-list response split on commas. Columns 2 and 3 feed
	 * maxVolume.
	 */
	private List<String[]> newsRows = new ArrayList<String[]>();
	private double maxVolume;
	/**
	 * Last non-null value of field 84. It is multiplied by the nominal in updateUi to get the lot
	 * value, and stays 0 until field 84 first arrives.
	 */
	private long lotSize;
	private MyListView newsListView;
	private TurnoverAdapter newsAdapter;
	private ArrayList<HashMap<String, Object>> dividendRecords = new ArrayList<HashMap<String, Object>>();
	private MyScrollView quoteScrollView;
	/**
	 * Public, tracked by the scroll listener and set back to true by resetViews. Each change is
	 * published on the "quote_panel_change" LiveData.
	 */
	public boolean isTopPanel = true;
	/**
	 * A null or empty code means that relation does not exist for the active security.
	 * handleQuoteStruct compares incoming codes against these values to route data to the right
	 * fill method.
	 */
	private String underlyingCode, aShareCode, dualCounterCode;
	private PopupWindow infoPopup, noticePopup;
	private ChartDrawable chartDrawable;
	private View chartView;
	/**
	 * Created again by every subscribeQuote call. handleQuoteStruct synchronizes on it while
	 * routing "I5" chart records, and removeRequest uses it to unsubscribe.
	 */
	private QuoteRequest quoteRequest;
	private TimeRange priceFeed;
	/**
	 * Holds the field 85 currency followed by a space whenever it is non-empty.
	 * calculateMarketValue therefore trims currencyText before comparing it with exchange-rate
	 * codes.
	 */
	private String lastTradeCcy = "";
	DataLoader quoteUpdater;
	/**
	 * Unformatted copies of fields 78, 420 and 419 as sent. StockDisplayUtil.applyTurnoverColor
	 * receives these instead of the abbreviated display strings.
	 */
	private String rawField78, rawField420, rawField419;
	private TransTextView infoButton;
	private PriceLimitDrawable gaugeDrawable;
	private View gaugeView;
	/**
	 * relatedCodes gets the underlying, A-share or dual-counter code in requestPageData.
	 * relatedFields is refilled with bidAskFieldCodes before each request.
	 */
	private List<String> relatedCodes = new ArrayList<String>();
	private List<String> relatedFields = new ArrayList<String>();
	/**
	 * Field 210 followed by a space when non-empty. It is put in front of the 209 and 44 values in
	 * updateUi.
	 */
	String currencyPrefix = "";
	/**
	 * Formatted values kept between updates: rawField41/42 (high/low) and rawField9 to rawField12
	 * feed the colour and badge helpers. The three prevClose values are shown when a nominal
	 * arrives empty.
	 */
	String rawField41, rawField42, rawField9, rawField10, rawField11, rawField12, prevClose, dualPrevClose,
			underlyingPrevClose;
	private String rawField500, rawField502;
	/**
	 * -1.0 means "not received". The highlight step in updateUi acts only when both values are at
	 * least 0.
	 */
	private double value499 = -1.0;
	private double value501 = -1.0;
	/**
	 * Time of the last subscribeQuote call, passed to quoteUpdater.loadInBackground.
	 */
	private long lastTime = -1L;

	/**
	 * Computes the holding value as nominal × quantity × exchange rate and writes it, rounded to
	 * whole units with grouping, into holdingValueText. Both texts must be plain digits once '.'
	 * and ',' are removed, otherwise nothing is updated. Worked example: nominal 1.25, quantity
	 * "2,000", currency USD with exRate 7.8 gives 1.25 × 2000 × 7.8 = 19500, shown as "19,500".
	 */
	private void calculateMarketValue() {
		if (nominalText != null && nominalText.getText() != null) {
			if (holdingQtyText != null && holdingQtyText.getText() != null
					&& TextUtils.isDigitsOnly(nominalText.getText().toString().replace(".", "").replace(",", ""))
					&& TextUtils.isDigitsOnly(holdingQtyText.getText().toString().replace(".", "").replace(",", ""))) {
				Double currencyVal;
				try {
					Double cur = Double.valueOf(nominalText.getText().toString().replace(",", ""));
					Double tur = Double.valueOf(holdingQtyText.getText().toString().replace(",", ""));
					// Rates come from MainHelper.getExRates as objects with fromCcy and exRate.
					// HKD, or a null table, keeps the multiplier at 1.0, and so does a currency
					// with no matching row.
					JSONArray data = MainHelper.getExRates();
					double num = 1.0;
					if (data != null && !currencyText.getText().toString().trim().equals("HKD")) {
						// Stops at the first row whose fromCcy equals the trimmed currency text.
						// The trim is needed because lastTradeCcy carries a trailing space.
						for (int i = 0; i < data.length(); i++) {
							if (currencyText.getText().toString().trim().equals(data.getJSONObject(i).getString("fromCcy"))) {
								num = Double.parseDouble(data.getJSONObject(i).getString("exRate"));
								break;
							}
							if (i == data.length() - 1 && tur.doubleValue() != 0.0) {
								break;
							}
						}
					}
					// JPY prices are multiplied by 1000
					currencyVal = (currencyText.getText().toString().trim().equals("JPY") ? cur * 1000.0 : cur) * tur * num;
				} catch (Exception e) {
					// Any parse or JSON failure, such as an empty nominal that Double.valueOf
					// rejects, is shown as "0" instead of leaving the old value.
					currencyVal = 0.0;
				}
				holdingValueText.setText(new DecimalFormat("#,##0").format(currencyVal));
			}
		}
	}

	/**
	 * Clears every value from the previous code before a new one loads: it hides arrows, badges,
	 * the underlying row and the holding row, empties the text views, and resets both balance
	 * charts, the ladders and the trade list. warrantChart and cbbcChart are used without null
	 * checks, so onCreateView must have run first.
	 */
	private void resetViews() {
		underlyingPrevClose = "";
		dualPrevClose = "";
		prevClose = "";
		hasDividend = false;
		rawField502 = "";
		rawField500 = "";
		value501 = -1.0;
		value499 = -1.0;
		// Underlying, holding and badge views start hidden. Later updates make them visible again
		// only when their data arrives.
		View[] views = {changeArrow, underlyingArrow, aShareArrow, dualArrow, field91Arrow, statusText,
				liveBadgeText, remarkText, badgeLayout, underlyingLayout, holdingLayout};
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
		if (gaugeDrawable != null) {
			gaugeDrawable.reset();
		}
		TransTextView[] views2 = {statusText, remarkText, nominalText, changeText, changePctText, highText,
				lowText, openText, prevCloseText, bidPriceText, askPriceText, holdingQtyText, holdingValueText,
				turnoverText, volumeText, peRatioText, lotSizeText, spreadText, lotValueText, currencyText,
				field43Text, field55Text, field57Text, field56Text, field209Text, field44Text, field436Text,
				field289Text, premiumText, field9Text, field10Text, field11Text, field12Text, field18Text,
				field78Text, reservedText, field70Text, field20Text, infoValue1, infoValue2, infoValue3, infoValue4,
				field75Text, field76Text, field22Text, field80Text, aShareCodeText, dualCodeText, aShareNominalText,
				dualNominalText, field90Text, aShareChangeText, dualChangeText, field91Text, dualCurrencyText,
				dividendParticularsText, dividendReleaseText, dividendExDateText, dividendPayableText,
				wholeVwapText, brokerVwapText, field5Text, field6Text, field7Text, field418Text, field419Text,
				field8Text, field21Text, field417Text, noticeText};
		for (TransTextView v : views2) {
			if (v != null) {
				v.setText("");
			}
		}
		warrantChart.reset();
		cbbcChart.reset();
		if (underlyingNameText != null) {
			underlyingNameText.setText("");
		}
		// These containers hold child views added at run time (balance charts, lists from field
		// 422, badges), so they are emptied rather than given blank text.
		LinearLayout[] linearLayouts = {badgeLayout, brokerQueueContainer, secondaryQueueContainer};
		for (LinearLayout linearLayout : linearLayouts) {
			if (linearLayout != null) {
				linearLayout.removeAllViews();
			}
		}
		// Clearing both flags lets the next field 525/435 values decide again whether a balance
		// chart belongs in brokerQueueContainer.
		warrantFlag = null;
		cbbcFlag = null;
		AppHelper.setTextWithColor(highLabel, R.string.con_high, textColor);
		AppHelper.setTextWithColor(lowLabel, R.string.con_low, textColor);
		newsRows.clear();
		newsAdapter.setRows(newsRows, 0.0);
		// A null BrokerQueue is passed to bindRatioBars to blank both four-row ladders.
		StockDisplayUtil.bindRatioBars(bidLevelViews, null, bidLayout);
		StockDisplayUtil.bindRatioBars(askLevelViews, null, askLayout);
		isTopPanel = true;
	}

	/**
	 * Builds and sends every request for the active code. It clears the chart, rebuilds codes and
	 * fieldList through resetRequestFields, then adds fields by market type. Type 0 adds the fund
	 * or stock array plus A-share/dual-counter related codes; type 1 adds the warrant array when
	 * isCallable, otherwise level 4; any other type adds the option array. Non-zero types add the
	 * underlying code.
	 */
	private void requestPageData() {
		chartDrawable.setDataSource(null);
		chartDrawable.setRefPrice(null);
		resetRequestFields();
		int type = QuotePageFragment.marketType;
		if (type == 0) {
			if (isFund) {
				Collections.addAll(fieldList, codesLevel3Array);
			} else {
				Collections.addAll(fieldList, codesLevel2Array);
			}
			if (hasAShare) {
				relatedCodes.add(aShareCode);
			}
			if (hasDualCounter) {
				relatedCodes.add(dualCounterCode);
			}
		} else {
			if (type == 1) {
				Collections.addAll(fieldList, isCallable ? codesWarrantArray : codesLevel4Array);
			} else {
				Collections.addAll(fieldList, codesOptionArray);
			}
			if (!TextUtils.isEmpty(underlyingCode)) {
				relatedCodes.add(underlyingCode);
			}
		}
		// The main request carries the active code with the combined field list. The second
		// request carries the related codes with relatedFields. Both use the inherited
		// commandType.
		RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
		// The chart subscription gets commandType in its fields parameter and always uses display
		// code "I5".
		subscribeQuote(AppHelper.getActiveQuoteCode(), commandType);
		RequestCommand.submitCodeListRequest(relatedCodes, relatedFields, commandType);
		subscribeHoldings();
		requestNewsList();
		requestDividendData();
	}

	/**
	 * Fetches dividend records for the active code in the notification language. The parsed
	 * response's third element, when present, replaces dividendRecords, and only its first record
	 * is shown. With no records the no-dividend text is shown and the detail layout and icon are
	 * hidden.
	 */
	private void requestDividendData() {
		String url = AppHelper.getString2(R.string.url_details2) + AppHelper.getActiveQuoteCode() + "&lang="
				+ SettingHelper.getNotificationLanCode();
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				ArrayList<Object> resultObj = new ResponseParser().parseCodeNameResponse(result);
				dividendRecords.clear();
				// Fewer than three parsed elements leave the list as cleared, which takes the
				// empty branch below.
				if (resultObj.size() >= 3) {
					dividendRecords = (ArrayList) resultObj.get(2);
				}
				if (dividendRecords.size() != 0) {
					hasDividend = true;
					noDividendText.setVisibility(View.GONE);
					dividendIcon.setVisibility(View.VISIBLE);
					dividendDetailLayout.setVisibility(View.VISIBLE);
					// Only the first record is displayed. Its particulars, releasedate, exdate and
					// payabledate keys are cast to String.
					HashMap dataRow = (HashMap) dividendRecords.get(0);
					dividendParticularsText.setText((String) dataRow.get("particulars"));
					dividendReleaseText.setText((String) dataRow.get("releasedate"));
					dividendExDateText.setText((String) dataRow.get("exdate"));
					dividendPayableText.setText((String) dataRow.get("payabledate"));
				} else {
					hasDividend = false;
					noDividendText.setVisibility(View.VISIBLE);
					dividendIcon.setVisibility(View.GONE);
					dividendDetailLayout.setVisibility(View.GONE);
				}
			}
		}, null, url, null);
	}

	/**
	 * Loads up to five trade-list rows for the active code, using the alternate token and user id.
	 * Each response line is split on commas, and maxVolume becomes the largest sum of columns 2
	 * and 3. Example: lines "a,b,100,50" and "a,b,30,200" give sums 150 and 230, so maxVolume is
	 * 230.
	 */
	private void requestNewsList() {
		String url = AppHelper.getString2(R.string.url_trade_list) + AppHelper.getActiveQuoteCode() + "&token="
				+ AppHelper.getAltToken() + "&uid=" + AppHelper.altUserId + "&limit=5";
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				newsRows.clear();
				if (result != null && result.length() > 0) {
					// maxVolume is reset only when the response is non-empty, so an empty response
					// passes the previous maximum along with an empty row list.
					maxVolume = 0.0;
					String[] newsArray = result.split("\\n");
					if (newsArray != null && newsArray.length > 0) {
						for (int i = 0; i < newsArray.length; i++) {
							String[] rowArray = newsArray[i].toString().split("\\,");
							try {
								// Rows with four or fewer columns are still added to the list.
								// They just do not take part in the maximum.
								if (rowArray.length > 3 && StringUtil.parseDoubleSafe(rowArray[2])
										+ StringUtil.parseDoubleSafe(rowArray[3]) > maxVolume) {
									maxVolume = StringUtil.parseDoubleSafe(rowArray[2])
											+ StringUtil.parseDoubleSafe(rowArray[3]);
								}
								newsRows.add(rowArray);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				newsAdapter.setRows(newsRows, maxVolume);
			}
		}, null, url, null);
	}

	/**
	 * Handles a pushed portfolio change. It ignores the message unless the account matches, the
	 * user has a single account, the exchange is HKG and secId equals the active code. The codes
	 * are compared as integers after padding to five digits, so "00005" and "5" match. A non-zero
	 * on-hand quantity shows the holding row and recomputes its value; zero hides it.
	 */
	private void handleTradeUpdate(HashMap<String, String> msgValues) {
		try {
			JSONObject portfolio = new JSONObject(msgValues.get("portfolio"));
			if (!portfolio.getString("accId").equals(MainHelper.getAccountId())) {
				return;
			}
			if (MainHelper.getAccountIds().size() > 1) {
				return;
			}
			if (!portfolio.getString("exchangeId").equals("HKG")) {
				return;
			}
			if (Integer.valueOf(portfolio.getString("secId")).intValue() != Integer
					.valueOf(StringUtil.padLeadingZeros(AppHelper.getActiveQuoteCode(), 5)).intValue()) {
				return;
			}
			PortfolioItem stock = new PortfolioItem();
			stock.setSecId(portfolio.getString("secId"));
			stock.setOnHandQty(portfolio.getString("onHandQty"));
			stock.setExchangeId(portfolio.getString("exchangeId"));
			// The rebuilt PortfolioItem is handed to the shared data holder before the view is
			// updated.
			StockDisplayUtil.getDataHolder().setChartData(stock);
			if (StringUtil.parseIntOrDefault(stock.getOnHandQty().replace(",", ""), 0) != 0) {
				holdingLayout.setVisibility(View.VISIBLE);
				holdingQtyText.setText(stock.getOnHandQty());
				calculateMarketValue();
			} else {
				holdingLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the request lists to the baseline: codes holds only the active code and fieldList
	 * holds codesLevel1Array. Any related codes from the previous request are passed to
	 * RequestCommand.cacheCodeNameLists together with their fields before the list is cleared.
	 * relatedFields then gets bidAskFieldCodes again.
	 */
	private void resetRequestFields() {
		codes.clear();
		codes.add(AppHelper.getActiveQuoteCode());
		fieldList.clear();
		for (String field : codesLevel1Array) {
			fieldList.add(field);
		}
		if (relatedCodes.size() > 0) {
			RequestCommand.cacheCodeNameLists(relatedCodes, relatedFields);
			relatedCodes.clear();
		}
		relatedFields.clear();
		for (String field : bidAskFieldCodes) {
			relatedFields.add(field);
		}
	}

	/**
	 * Binds the header views, theme colours, scroll tracking, trade buttons, dividend row, trade
	 * list, info popup, chart and gauge on the root view. gaugeView is looked up inside
	 * callablePanelView, so onCreateView must inflate that panel before calling this method.
	 */
	private void bindViews(View rootView) {
		TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{R.attr.quote_text_color,
				R.attr.quote_secondary_text_color, R.attr.bid_button_background, R.attr.ask_button_background});
		textColor = a.getColor(0, Color.BLACK);
		secondaryTextColor = a.getColor(1, Color.BLACK);
		Drawable bidDrawable = a.getDrawable(2);
		Drawable askDrawable = a.getDrawable(3);
		a.recycle();
		// Replaces the inherited code108 array with these four field codes.
		code108 = new String[]{"4", "9", "19", "40"};
		quoteScrollView = (MyScrollView) rootView.findViewById(R.id.quote_scroll_view);
		// Publishes only on transitions between "at top" and "scrolled": scrollY 0 after being
		// scrolled sets true, and any positive scrollY while at the top sets false. Repeated
		// scroll events in the same state post nothing.
		quoteScrollView.setOnScrollListener(new MyScrollView.OnVerticalScrollListener() {
			@Override
			public void onVerticalScroll(int scrollY) {
				if (scrollY == 0 && !isTopPanel) {
					isTopPanel = true;
					LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(isTopPanel);
				} else if (scrollY > 0 && isTopPanel) {
					isTopPanel = false;
					LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(isTopPanel);
				}
			}
		});
		initPullToRefresh(rootView);
		// The scroll view receives the pull-to-refresh handle only when swipe reports it can pull.
		if (swipe.getPullable()) {
			quoteScrollView.setSwipe(swipe);
		}
		statusText = (TransTextView) rootView.findViewById(R.id.status_text);
		liveBadgeText = (TransTextView) rootView.findViewById(R.id.live_badge_text);
		remarkText = (TransTextView) rootView.findViewById(R.id.remark_text);
		currencyText = (TransTextView) rootView.findViewById(R.id.currency_text);
		badgeLayout = (LinearLayout) rootView.findViewById(R.id.badge_layout);
		nominalText = (TransTextView) rootView.findViewById(R.id.nominal_text);
		changeText = (TransTextView) rootView.findViewById(R.id.change_text);
		changePctText = (TransTextView) rootView.findViewById(R.id.change_pct_text);
		changeArrow = (ImageView) rootView.findViewById(R.id.change_arrow);
		highText = (TransTextView) rootView.findViewById(R.id.high_text);
		lowText = (TransTextView) rootView.findViewById(R.id.low_text);
		highLabel = (TransTextView) rootView.findViewById(R.id.high_label);
		lowLabel = (TransTextView) rootView.findViewById(R.id.low_label);
		AppHelper.setTextWithColor(highLabel, R.string.con_high, textColor);
		AppHelper.setTextWithColor(lowLabel, R.string.con_low, textColor);
		openText = (TransTextView) rootView.findViewById(R.id.open_text);
		prevCloseText = (TransTextView) rootView.findViewById(R.id.prev_close_text);
		bidPriceText = (TransTextView) rootView.findViewById(R.id.bid_price_text);
		askPriceText = (TransTextView) rootView.findViewById(R.id.ask_price_text);
		bidHeaderText = (TransTextView) rootView.findViewById(R.id.bid_header_text);
		askHeaderText = (TransTextView) rootView.findViewById(R.id.ask_header_text);
		bidHeaderText.setText(AppHelper.getString2(R.string.con_unit_book_cover_interest_ask));
		askHeaderText.setText(AppHelper.getString2(R.string.con_covered_warrant_coverage));
		holdingLayout = (LinearLayout) rootView.findViewById(R.id.holding_layout);
		holdingQtyText = (TransTextView) rootView.findViewById(R.id.holding_qty_text);
		holdingValueText = (TransTextView) rootView.findViewById(R.id.holding_value_text);
		turnoverText = (TransTextView) rootView.findViewById(R.id.turnover_text);
		volumeText = (TransTextView) rootView.findViewById(R.id.volume_text);
		peRatioText = (TransTextView) rootView.findViewById(R.id.pe_ratio_text);
		lotSizeText = (TransTextView) rootView.findViewById(R.id.lot_size_text);
		spreadText = (TransTextView) rootView.findViewById(R.id.spread_text);
		lotValueText = (TransTextView) rootView.findViewById(R.id.lot_value_text);
		panelContainer = (LinearLayout) rootView.findViewById(R.id.panel_container);
		bidLayout = (LinearLayout) rootView.findViewById(R.id.bid_queue_layout);
		askLayout = (LinearLayout) rootView.findViewById(R.id.ask_queue_layout);
		bidQueueText1 = (TransTextView) rootView.findViewById(R.id.bid_queue_text1);
		bidQueueText2 = (TransTextView) rootView.findViewById(R.id.bid_queue_text2);
		bidQueueText4 = (TransTextView) rootView.findViewById(R.id.bid_queue_text4);
		bidQueueText3 = (TransTextView) rootView.findViewById(R.id.bid_queue_text3);
		bidLevelViews = new TransTextView[]{bidQueueText1, bidQueueText2, bidQueueText3, bidQueueText4};
		wholeVwapText = (TransTextView) rootView.findViewById(R.id.whole_vwap_text);
		brokerVwapText = (TransTextView) rootView.findViewById(R.id.broker_vwap_text);
		askQueueText1 = (TransTextView) rootView.findViewById(R.id.ask_queue_text1);
		askQueueText2 = (TransTextView) rootView.findViewById(R.id.ask_queue_text2);
		askQueueText4 = (TransTextView) rootView.findViewById(R.id.ask_queue_text4);
		askQueueText3 = (TransTextView) rootView.findViewById(R.id.ask_queue_text3);
		askLevelViews = new TransTextView[]{askQueueText1, askQueueText2, askQueueText3, askQueueText4};
		bidButton = (LinearLayout) rootView.findViewById(R.id.bid_button);
		askButton = (LinearLayout) rootView.findViewById(R.id.ask_button);
		// When isFeatureDisabled returns false, the bid and ask panels get themed backgrounds and
		// open a trade window. Bid opens with "B" and the shown bid price, ask with "S" and the
		// shown ask price, each parsed with parseDoubleSafe.
		if (!AppHelper.isFeatureDisabled()) {
			AppHelper.setBackgroundCompat(bidButton, bidDrawable);
			AppHelper.setBackgroundCompat(askButton, askDrawable);
			bidHeaderText.setTextColor(secondaryTextColor);
			askHeaderText.setTextColor(secondaryTextColor);
			bidPriceText.setTextColor(secondaryTextColor);
			askPriceText.setTextColor(secondaryTextColor);
			bidButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openTradeWindow("B", StringUtil.parseDoubleSafe(bidPriceText.getText().toString()));
				}
			});
			askButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openTradeWindow("S", StringUtil.parseDoubleSafe(askPriceText.getText().toString()));
				}
			});
		}
		brokerQueueContainer = (LinearLayout) rootView.findViewById(R.id.broker_queue_container);
		unlistedLayout = (LinearLayout) rootView.findViewById(R.id.unlisted_layout);
		unlistedLayout.setVisibility(View.GONE);
		if (!AppHelper.isFeatureDisabled()) {
			TransTextView noQuote = (TransTextView) rootView.findViewById(R.id.no_quote_text);
			noQuote.setVisibility(View.VISIBLE);
			noQuote.setText(AppHelper.getString2(R.string.con_take_long));
		}
		dividendIcon = (ImageView) rootView.findViewById(R.id.dividend_icon);
		AppHelper.resizeView(dividendIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
		dividendRow = (LinearLayout) rootView.findViewById(R.id.dividend_row);
		// The click goes to the detail panel only after the dividend response has found records.
		// The primary fragment is cast to QuoteFragment2 and its detail child gets
		// QuotePageFragment.stockCode.
		dividendRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasDividend) {
					AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickDividend");
					QuoteFragment2 indexFragment = (QuoteFragment2) AppHelper.primaryFragment;
					indexFragment.detailChild.code = QuotePageFragment.stockCode;
					indexFragment.showDetailPanel();
				}
			}
		});
		noDividendText = (TransTextView) rootView.findViewById(R.id.no_dividend_text);
		dividendDetailLayout = (LinearLayout) rootView.findViewById(R.id.dividend_detail_layout);
		dividendParticularsText = (TransTextView) rootView.findViewById(R.id.dividend_particulars_text);
		dividendReleaseText = (TransTextView) rootView.findViewById(R.id.dividend_release_text);
		dividendExDateText = (TransTextView) rootView.findViewById(R.id.dividend_ex_date_text);
		dividendPayableText = (TransTextView) rootView.findViewById(R.id.dividend_payable_text);
		newsListView = (MyListView) rootView.findViewById(R.id.news_list);
		newsAdapter = new TurnoverAdapter();
		newsListView.setAdapter(newsAdapter);
		newsListView.setFocusable(false);
		infoButton = (TransTextView) rootView.findViewById(R.id.info_button);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				infoPopup = StockDisplayUtil.togglePreviewPopup(getView(), infoPopup);
			}
		});
		chartView = rootView.findViewById(R.id.chart_view);
		// The chart view uses a software layer and takes chartDrawable as its background. Updates
		// therefore reach the screen through invalidate calls on chartView.
		chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		chartDrawable = new ChartDrawable();
		chartView.setBackgroundDrawable(chartDrawable);
		chartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppHelper.isChartBackNav = true;
				AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), "I5");
			}
		});
		// quoteUpdater wraps the chart view and drawable. subscribeQuote and handleQuoteStruct
		// later feed it the price records.
		quoteUpdater = new DataLoader(chartView, chartDrawable);
		gaugeView = callablePanelView.findViewById(R.id.gauge_view);
		AppHelper.resizeView(gaugeView, 0, PriceLimitDrawable.DEFAULT_SIZE);
		gaugeDrawable = new PriceLimitDrawable();
		// setAutoPercent is switched off, and updateUi later supplies the gauge percent from field
		// 503.
		gaugeDrawable.setAutoPercent(false);
		AppHelper.setBackgroundCompat(gaugeView, gaugeDrawable);
	}

	/**
	 * Opens the order screen through the quote store with fixed flags. bidAsk is "B" or "S", and
	 * price is the value shown when the button was pressed (parseDoubleSafe decides what
	 * unparsable text becomes). The stock code comes from QuotePageFragment.stockCode rather than
	 * from the active quote code.
	 */
	private void openTradeWindow(String bidAsk, double price) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("SHOW_TAB", true);
		bundle.putString("STOCK_CODE", QuotePageFragment.stockCode);
		bundle.putString("BID_ASK", bidAsk);
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putString("ALLOW_ACTION", "C");
		bundle.putDouble("PRICE", price);
		bundle.putBoolean("FLOAT_WIN", true);
		bundle.putBoolean("RT_QUOTE", false);
		bundle.putString("ORDER_ACTION", "N");
		bundle.putBoolean("ISQUOTE", true);
		intent.putExtras(bundle);
		AppHelper.getQuoteStore().startWithExtras(intent);
	}

	/**
	 * Asks the fragment navigator for the HKG holding of the active code, padded to five digits,
	 * with mHandler as the target. It does nothing when the feature is disabled or no navigator is
	 * set.
	 */
	private void subscribeHoldings() {
		if (!AppHelper.isFeatureDisabled()) {
			FragmentNavigator poller = AppHelper.fragmentNavigator;
			if (poller != null) {
				poller.queryPortfolio(mHandler, StringUtil.padLeadingZeros(AppHelper.getActiveQuoteCode(), 5), "HKG");
			}
		}
	}

	/**
	 * Starts a fresh chart subscription for quoteCode with display code "I5". It loads the stock's
	 * price feed, makes it quoteUpdater's callback, clears the drawable so old lines are not
	 * drawn, and loads in the background stamped with lastTime.
	 */
	private void subscribeQuote(String quoteCode, String fields) {
		lastTime = System.currentTimeMillis();
		quoteRequest = new QuoteRequest();
		quoteRequest.setSymbol(quoteCode);
		quoteRequest.setDisplayCode("I5");
		priceFeed = ChartDataUtil.loadStock(quoteCode);
		quoteUpdater.setCallback(priceFeed);
		chartDrawable.setDataSource(null);
		chartDrawable.setRefPrice(null);
		quoteUpdater.loadInBackground(quoteRequest, fields, lastTime);
	}

	/**
	 * Copies fields 34, 40 and 36 of the A-share quote under a_ prefixed keys. This way they
	 * cannot overwrite the active quote's own 34/40/36 in the same result map. Values use 2
	 * decimals, and the percent is wrapped as "(+x.xx%)".
	 */
	private void fillAShareFields(Map<String, Object> quoteInfo, Map<String, Object> result) {
		if (quoteInfo.containsKey("34")) {
			result.put("a_nominal", quoteInfo.get("34") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("34"), 2));
		}
		if (quoteInfo.containsKey("40")) {
			result.put("a_chg", quoteInfo.get("40") == null ? ""
					: StringUtil.formatDecimalWithSign(quoteInfo.get("40"), 2, true));
		}
		if (quoteInfo.containsKey("36")) {
			result.put("a_chgpre", quoteInfo.get("36") == null ? ""
					: "(" + StringUtil.formatDecimalWithSign(quoteInfo.get("36"), 2, true) + "%)");
		}
	}

	/**
	 * Copies the dual-counter quote under dtdc_ keys. Field 49 goes only into dualPrevClose, which
	 * updateUi shows when dtdc_nominal arrives empty.
	 */
	private void fillDualCounterFields(Map<String, Object> quoteInfo, Map<String, Object> result) {
		if (quoteInfo.containsKey("85")) {
			result.put("dtdc_currency", StockDisplayUtil.getMapStringStripped(quoteInfo, "85"));
		}
		if (quoteInfo.containsKey("34")) {
			result.put("dtdc_nominal", StringUtil.formatRounded(quoteInfo.get("34"), 3));
		}
		if (quoteInfo.containsKey("49")) {
			dualPrevClose = StringUtil.formatRounded(quoteInfo.get("49"), 3);
		}
		if (quoteInfo.containsKey("40")) {
			result.put("dtdc_chg", quoteInfo.get("40") == null ? ""
					: StringUtil.formatDecimalWithSign(quoteInfo.get("40"), 3, true));
		}
		if (quoteInfo.containsKey("36")) {
			result.put("dtdc_chgpre", quoteInfo.get("36") == null ? ""
					: "(" + StringUtil.formatDecimalWithSign(quoteInfo.get("36"), 2, true) + "%)");
		}
	}

	/**
	 * Turns the active code's raw fields into display strings under the same field keys, and
	 * caches some values in fields. Only keys present in quoteInfo are written, so a partial
	 * update leaves other views as they were. The market type and the isFund, isCallable, cbbcFlag
	 * and warrantFlag flags decide which groups are read.
	 */
	private void fillQuoteFields(Map<String, Object> quoteInfo, Map<String, Object> result) {
		if (quoteInfo.containsKey("223")) {
			result.put("223", StockDisplayUtil.getMapString(quoteInfo, "223"));
		}
		if (quoteInfo.containsKey("286")) {
			result.put("286", StockDisplayUtil.getMapString(quoteInfo, "286"));
		}
		// The currency from field 85 is stored with a trailing space so it can sit in front of the
		// 436 value. Assigning lastTradeCcy here means it is current before updateUi uses it.
		if (quoteInfo.containsKey("85")) {
			if (!TextUtils.isEmpty(lastTradeCcy = StockDisplayUtil.getMapStringStripped(quoteInfo, "85"))) {
				lastTradeCcy = lastTradeCcy + " ";
			}
			result.put("85", lastTradeCcy);
		}
		if (quoteInfo.containsKey("34")) {
			result.put("34", StringUtil.formatRounded(quoteInfo.get("34"), 3));
		}
		if (quoteInfo.containsKey("40")) {
			result.put("40", quoteInfo.get("40") == null ? ""
					: StringUtil.formatDecimalWithSign(quoteInfo.get("40"), 3, true));
		}
		if (quoteInfo.containsKey("36")) {
			result.put("36", quoteInfo.get("36") == null ? ""
					: "(" + StringUtil.formatDecimalWithSign(quoteInfo.get("36"), 2, true) + "%)");
		}
		if (quoteInfo.containsKey("41")) {
			result.put("41", StringUtil.formatRounded(quoteInfo.get("41"), 3));
		}
		if (quoteInfo.containsKey("42")) {
			result.put("42", StringUtil.formatRounded(quoteInfo.get("42"), 3));
		}
		if (quoteInfo.containsKey("54")) {
			result.put("54", StringUtil.formatRounded(quoteInfo.get("54"), 3));
		}
		// prevClose is kept so updateUi can show it in place of an empty nominal.
		if (quoteInfo.containsKey("49")) {
			result.put("49", prevClose = StringUtil.formatRounded(quoteInfo.get("49"), 3));
		}
		// Fields 9 to 12 are stored raw as well as put in the map, because the high/low colour and
		// badge helpers compare them with fields 41 and 42.
		if (quoteInfo.containsKey("9")) {
			result.put("9", rawField9 = StringUtil.formatRounded(quoteInfo.get("9"), 3));
		}
		if (quoteInfo.containsKey("10")) {
			result.put("10", rawField10 = StringUtil.formatRounded(quoteInfo.get("10"), 3));
		}
		if (quoteInfo.containsKey("11")) {
			result.put("11", rawField11 = StringUtil.formatRounded(quoteInfo.get("11"), 3));
		}
		if (quoteInfo.containsKey("12")) {
			result.put("12", rawField12 = StringUtil.formatRounded(quoteInfo.get("12"), 3));
		}
		if (quoteInfo.containsKey("53")) {
			result.put("53", StringUtil.formatRounded(quoteInfo.get("53"), 3));
		}
		if (quoteInfo.containsKey("52")) {
			result.put("52", StringUtil.formatRounded(quoteInfo.get("52"), 3));
		}
		if (quoteInfo.containsKey("37")) {
			result.put("37", quoteInfo.get("37") == null ? ""
					: StringUtil.formatAbbreviatedUnits((Long) quoteInfo.get("37"), 2));
		}
		if (quoteInfo.containsKey("38")) {
			result.put("38", quoteInfo.get("38") == null ? ""
					: StringUtil.formatAbbreviatedUnits((Long) quoteInfo.get("38"), 2));
		}
		// wholevwap is field 37 divided by field 38 and needs both non-empty. Example: 1,500,000 /
		// 100,000 = 15.0, formatted with scale 3.
		if (quoteInfo.containsKey("38") && quoteInfo.containsKey("37") && quoteInfo.get("38") != null
				&& !quoteInfo.get("38").equals("") && quoteInfo.get("37") != null && !quoteInfo.get("37").equals("")) {
			result.put("wholevwap", StringUtil.formatFixed4(
					Double.valueOf(quoteInfo.get("37").toString()) / Double.valueOf(quoteInfo.get("38").toString()), 3));
		}
		if (quoteInfo.containsKey("39")) {
			result.put("39", quoteInfo.get("39") == null ? "" : quoteInfo.get("39").toString());
		}
		// lotSize is updated only from a non-null value, so a null field 84 keeps the previous lot
		// size while the text turns blank.
		if (quoteInfo.containsKey("84")) {
			if (quoteInfo.get("84") != null) {
				lotSize = (Long) quoteInfo.get("84");
			}
			result.put("84", quoteInfo.get("84") == null ? "" : quoteInfo.get("84").toString());
		}
		// A pipe in field 86 becomes a slash, and the two parts are swapped. Example:
		// "0.010|0.020" becomes "0.020/0.010" after formatting. A single value "0.05" becomes
		// "/0.05" with scale 3, and more than two parts are left as the slash-joined text.
		if (quoteInfo.containsKey("86")) {
			String val;
			if (quoteInfo.get("86") != null) {
				val = ((String) quoteInfo.get("86")).replace("|", "/");
				String[] temp = val.split("/");
				if (temp.length == 2) {
					val = StringUtil.formatFixed4(temp[1], 3) + "/" + StringUtil.formatFixed4(temp[0], 3);
				} else if (temp.length == 1) {
					val = "/" + StringUtil.formatFixed4(temp[0], 3);
				}
			} else {
				val = "";
			}
			result.put("86", val);
		}
		// Market type 0 reads the stock/fund group. Everything else reads the derivative group,
		// which splits again on isCallable and then on type 1 versus the rest.
		if (QuotePageFragment.marketType == 0) {
			if (quoteInfo.containsKey("227")) {
				result.put("227", StockDisplayUtil.getMapString(quoteInfo, "227"));
			}
			if (quoteInfo.containsKey("78")) {
				// The unformatted text of fields 78, 420 and 419 is cached for applyTurnoverColor,
				// while the map gets the abbreviated or percent form.
				rawField78 = quoteInfo.get("78") == null ? "" : quoteInfo.get("78").toString();
				result.put("78", quoteInfo.get("78") == null ? ""
						: StringUtil.formatAbbreviatedUnits((Long) quoteInfo.get("78"), 2));
			}
			if (quoteInfo.containsKey("420")) {
				rawField420 = quoteInfo.get("420") == null ? "" : quoteInfo.get("420").toString();
				result.put("420", quoteInfo.get("420") == null ? ""
						: StringUtil.formatAbbreviatedUnits((Long) quoteInfo.get("420"), 2));
			}
			if (quoteInfo.containsKey("18")) {
				result.put("18", quoteInfo.get("18") == null ? ""
						: StringUtil.formatAbbreviatedUnits((Double) quoteInfo.get("18"), 2));
			}
			if (quoteInfo.containsKey("418")) {
				result.put("418", quoteInfo.get("418") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("418"), 3));
			}
			if (quoteInfo.containsKey("419")) {
				rawField419 = quoteInfo.get("419") == null ? "" : quoteInfo.get("419").toString();
				result.put("419", quoteInfo.get("419") == null ? ""
						: StringUtil.formatFixed4(quoteInfo.get("419"), 2) + "%");
			}
			if (quoteInfo.containsKey("5")) {
				result.put("5", quoteInfo.get("5") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("5"), 3));
			}
			if (quoteInfo.containsKey("6")) {
				result.put("6", quoteInfo.get("6") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("6"), 3));
			}
			if (quoteInfo.containsKey("7")) {
				result.put("7", quoteInfo.get("7") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("7"), 3));
			}
			if (quoteInfo.containsKey("8")) {
				result.put("8", quoteInfo.get("8") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("8"), 3));
			}
			if (quoteInfo.containsKey("55")) {
				result.put("55", quoteInfo.get("55") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("55"), 2) + "%");
			}
			if (quoteInfo.containsKey("56")) {
				result.put("56", quoteInfo.get("56") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("56"), 2) + "%");
			}
			// currencyPrefix gains a trailing space when non-empty, so "USD " + value reads
			// correctly in front of fields 209 and 44.
			if (quoteInfo.containsKey("210")) {
				if (!TextUtils.isEmpty(currencyPrefix = StockDisplayUtil.getMapString(quoteInfo, "210"))) {
					currencyPrefix = currencyPrefix + " ";
				}
				result.put("210", currencyPrefix);
			}
			if (isFund) {
				if (quoteInfo.containsKey("289")) {
					result.put("289", StringUtil.formatRounded(quoteInfo.get("289"), 3));
				}
				if (quoteInfo.containsKey("421")) {
					result.put("421", quoteInfo.get("421") == null ? ""
							: StringUtil.formatDecimalWithSign(quoteInfo.get("421"), 2, true) + "%");
				}
				if (quoteInfo.containsKey("436")) {
					result.put("436", quoteInfo.get("436") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("436"), 2));
				}
			} else {
				if (quoteInfo.containsKey("43")) {
					result.put("43", quoteInfo.get("43") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("43"), 2));
				}
				if (quoteInfo.containsKey("57")) {
					result.put("57", quoteInfo.get("57") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("57"), 2));
				}
				if (quoteInfo.containsKey("209")) {
					result.put("209", StringUtil.formatRounded(quoteInfo.get("209"), 3));
				}
				if (quoteInfo.containsKey("44")) {
					result.put("44", quoteInfo.get("44") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("44"), 3));
				}
				if (quoteInfo.containsKey("91")) {
					result.put("91", quoteInfo.get("91") == null ? ""
							: "(" + StringUtil.formatDecimalWithSign(quoteInfo.get("91"), 2, true) + "%)");
				}
				if (quoteInfo.containsKey("90")) {
					result.put("90", StringUtil.formatRounded(quoteInfo.get("90"), 3));
				}
			}
		} else {
			if (quoteInfo.containsKey("75")) {
				result.put("75", quoteInfo.get("75") == null ? ""
						: StringUtil.formatAbbreviatedUnits((Long) quoteInfo.get("75"), 2));
			}
			if (quoteInfo.containsKey("76")) {
				result.put("76", quoteInfo.get("76") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("76"), 2) + "%");
			}
			if (quoteInfo.containsKey("22")) {
				result.put("22", quoteInfo.get("22") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("22"), 0));
			}
			if (quoteInfo.containsKey("80")) {
				result.put("80", quoteInfo.get("80") == null ? "" : quoteInfo.get("80").toString());
			}
			if (quoteInfo.containsKey("70")) {
				result.put("70", quoteInfo.get("70") == null ? "" : quoteInfo.get("70").toString());
			}
			if (quoteInfo.containsKey("21")) {
				result.put("21", quoteInfo.get("21") == null ? "" : quoteInfo.get("21").toString());
			}
			if (quoteInfo.containsKey("417")) {
				result.put("417", quoteInfo.get("417") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("417"), 3));
			}
			if (quoteInfo.containsKey("5")) {
				result.put("5", quoteInfo.get("5") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("5"), 3));
			}
			if (quoteInfo.containsKey("6")) {
				result.put("6", quoteInfo.get("6") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("6"), 3));
			}
			if (quoteInfo.containsKey("7")) {
				result.put("7", quoteInfo.get("7") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("7"), 3));
			}
			if (isCallable) {
				if (quoteInfo.containsKey("495")) {
					result.put("495", StringUtil.formatFixed4(quoteInfo.get("495"), 3));
				}
				if (quoteInfo.containsKey("494")) {
					result.put("494", StringUtil.formatFixed4(quoteInfo.get("494"), 3));
				}
				// value499 and value501 keep their last non-null value, starting from -1.0, and
				// the map gets that cached double. updateUi formats the value and appends
				// rawField500/rawField502.
				if (quoteInfo.containsKey("499")) {
					if (quoteInfo.get("499") != null) {
						value499 = (Double) quoteInfo.get("499");
					}
					result.put("499", value499);
				}
				if (quoteInfo.containsKey("500")) {
					result.put("500", rawField500 = StringUtil.formatDecimalWithSign(quoteInfo.get("500"), 2, false));
				}
				if (quoteInfo.containsKey("501")) {
					if (quoteInfo.get("501") != null) {
						value501 = (Double) quoteInfo.get("501");
					}
					result.put("501", value501);
				}
				if (quoteInfo.containsKey("502")) {
					result.put("502", rawField502 = StringUtil.formatDecimalWithSign(quoteInfo.get("502"), 2, false));
				}
				// A Double exactly 0.0 is shown as "0". Any other value, including a non-Double,
				// goes through formatPercentWithParens, because the non-Double case compares -1.0
				// against 0.0.
				if (quoteInfo.containsKey("503")) {
					result.put("503", (quoteInfo.get("503") instanceof Double
							? ((Double) quoteInfo.get("503")).doubleValue() : -1.0) == 0.0
							? "0" : StringUtil.formatPercentWithParens(quoteInfo.get("503"), 2, false, false));
				}
				if (quoteInfo.containsKey("498")) {
					result.put("498", StringUtil.formatPercentWithParens(quoteInfo.get("498"), 2, false, false));
				}
				if (quoteInfo.containsKey("504")) {
					result.put("504", StockDisplayUtil.getMapString(quoteInfo, "504"));
				}
				if (quoteInfo.containsKey("505")) {
					result.put("505", StringUtil.formatFixed4(quoteInfo.get("505"), 3));
				}
			} else {
				if (quoteInfo.containsKey("20")) {
					result.put("20", quoteInfo.get("20") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("20"), 3));
				}
				if (quoteInfo.containsKey("79")) {
					result.put("79", quoteInfo.get("79") == null ? ""
							: StringUtil.formatDecimalWithSign(quoteInfo.get("79"), 2, true) + "%");
				}
				if (QuotePageFragment.marketType == 1) {
					if (quoteInfo.containsKey("64")) {
						result.put("64", quoteInfo.get("64") == null ? ""
								: StringUtil.formatFixed4(quoteInfo.get("64"), 2) + "%");
					}
					if (quoteInfo.containsKey("200")) {
						result.put("200", quoteInfo.get("200") == null ? ""
								: StringUtil.formatDecimalWithSign(quoteInfo.get("200"), 2, true) + "%");
					}
					if (quoteInfo.containsKey("66")) {
						result.put("66", quoteInfo.get("66") == null ? ""
								: StringUtil.formatDecimalWithSign(quoteInfo.get("66"), 3, true));
					}
					if (quoteInfo.containsKey("68")) {
						result.put("68", quoteInfo.get("68") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("68"), 3));
					}
				} else {
					if (quoteInfo.containsKey("28")) {
						result.put("28", quoteInfo.get("28") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("28"), 3));
					}
					if (quoteInfo.containsKey("203")) {
						result.put("203", quoteInfo.get("203") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("203"), 3));
					}
					if (quoteInfo.containsKey("202")) {
						result.put("202", quoteInfo.get("202") == null ? ""
								: StringUtil.formatDecimalWithSign(quoteInfo.get("202"), 2, true) + "%");
					}
					if (quoteInfo.containsKey("67")) {
						result.put("67", quoteInfo.get("67") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("67"), 3));
					}
					if (quoteInfo.containsKey("234")) {
						result.put("234", StockDisplayUtil.getMapString(quoteInfo, "234"));
					}
				}
			}
		}
		// The two queue objects pass through unchanged for bindRatioBars: field 88 goes to the bid
		// ladder and 400 to the ask ladder.
		if (quoteInfo.containsKey("88")) {
			result.put("88", (BrokerQueue) quoteInfo.get("88"));
		}
		if (quoteInfo.containsKey("400")) {
			result.put("400", (BrokerQueue) quoteInfo.get("400"));
		}
		// brockvwap is field 401 divided by field 402, the same way as wholevwap, and needs both
		// present and non-empty.
		if (quoteInfo.containsKey("401") && quoteInfo.containsKey("402") && quoteInfo.get("402") != null
				&& !quoteInfo.get("402").equals("") && quoteInfo.get("401") != null
				&& !quoteInfo.get("401").equals("")) {
			result.put("brockvwap", StringUtil.formatFixed4(
					Double.valueOf(quoteInfo.get("401").toString()) / Double.valueOf(quoteInfo.get("402").toString()), 3));
		}
		if (quoteInfo.containsKey("422")) {
			result.put("422", (VcmData) quoteInfo.get("422"));
		}
		// cbbcFlag is updated only when field 525 arrives, so the 526-530 and 427/428 reads below
		// follow the flag from the latest update that carried it.
		if (quoteInfo.containsKey("525")) {
			result.put("525", cbbcFlag = StockDisplayUtil.getMapString(quoteInfo, "525"));
		}
		if (!StringUtil.isBlankOrNull(cbbcFlag)) {
			if (quoteInfo.containsKey("526")) {
				result.put("526", StringUtil.formatRounded(quoteInfo.get("526"), 3));
			}
			if (quoteInfo.containsKey("528")) {
				result.put("528", value528 = StringUtil.formatRounded(quoteInfo.get("528"), 3));
			}
			if (quoteInfo.containsKey("527")) {
				result.put("527", value527 = StringUtil.formatRounded(quoteInfo.get("527"), 3));
			}
			if (quoteInfo.containsKey("530")) {
				result.put("530", value530 = StringUtil.formatRounded(quoteInfo.get("530"), 3));
			}
			if (quoteInfo.containsKey("529")) {
				result.put("529", value529 = StringUtil.formatRounded(quoteInfo.get("529"), 3));
			}
			if (quoteInfo.containsKey("427")) {
				result.put("427", value427 = StockDisplayUtil.getMapString(quoteInfo, "427"));
			}
			if (quoteInfo.containsKey("428")) {
				result.put("428", value428 = (quoteInfo.get("428") == null ? ""
						: StringUtil.formatAbbreviatedUnits((Long) quoteInfo.get("428"), 3)));
			}
		}
		// warrantFlag works like cbbcFlag but for field 435. When both flags are set, fields 427
		// and 428 are read twice into the same cached values.
		if (quoteInfo.containsKey("435")) {
			result.put("435", warrantFlag = StockDisplayUtil.getMapString(quoteInfo, "435"));
		}
		if (!StringUtil.isBlankOrNull(warrantFlag)) {
			if (quoteInfo.containsKey("424")) {
				result.put("424", StringUtil.formatRounded(quoteInfo.get("424"), 3));
			}
			if (quoteInfo.containsKey("425")) {
				result.put("425", value425 = StringUtil.formatRounded(quoteInfo.get("425"), 3));
			}
			if (quoteInfo.containsKey("426")) {
				result.put("426", value426 = StringUtil.formatRounded(quoteInfo.get("426"), 3));
			}
			if (quoteInfo.containsKey("427")) {
				result.put("427", value427 = StockDisplayUtil.getMapString(quoteInfo, "427"));
			}
			if (quoteInfo.containsKey("428")) {
				result.put("428", value428 = (quoteInfo.get("428") == null ? ""
						: StringUtil.formatAbbreviatedUnits((Long) quoteInfo.get("428"), 3)));
			}
		}
	}

	/**
	 * Copies the underlying quote under un-prefixed keys. Prices use 3 decimals when
	 * underlyingCode is numeric and 2 otherwise, and the percent change always uses 2.
	 * selectByLanguage picks a name from fields 2, 3 and 4, and an empty pick leaves unname out of
	 * the map.
	 */
	private void fillUnderlyingFields(Map<String, Object> quoteInfo, Map<String, Object> result) {
		int decimal = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
		if (quoteInfo.containsKey("2") || quoteInfo.containsKey("3") || quoteInfo.containsKey("4")) {
			String naming = AppHelper.selectByLanguage(quoteInfo.get("2"), quoteInfo.get("3"), quoteInfo.get("4"));
			if (!TextUtils.isEmpty(naming)) {
				result.put("unname", naming);
			}
		}
		if (quoteInfo.containsKey("34")) {
			result.put("unnominal", quoteInfo.get("34") == null ? ""
					: StringUtil.formatFixed4(quoteInfo.get("34"), decimal));
		}
		if (quoteInfo.containsKey("49")) {
			underlyingPrevClose = quoteInfo.get("49") == null ? "" : StringUtil.formatFixed4(quoteInfo.get("49"), decimal);
		}
		if (quoteInfo.containsKey("40")) {
			result.put("unchg", quoteInfo.get("40") == null ? ""
					: StringUtil.formatDecimalWithSign(quoteInfo.get("40"), decimal, true));
		}
		if (quoteInfo.containsKey("36")) {
			result.put("unchgpre", quoteInfo.get("36") == null ? ""
					: "(" + StringUtil.formatDecimalWithSign(quoteInfo.get("36"), 2, true) + "%)");
		}
	}

	/**
	 * Writes the result map onto the header and the bound panel. It runs only after case 10001 has
	 * set viewsReady and only for a non-empty map, and it touches only views whose keys are
	 * present. Branches follow the same market type and flags as fillQuoteFields, so the keys
	 * written there find matching views here.
	 */
	private void updateUi(HashMap<String, Object> result) {
		if (viewsReady && result.size() != 0) {
			if (result.containsKey("223")) {
				// When setDescriptionText returns true, tapping the remark switches the parent
				// QuotePageFragment to page 0; otherwise the click handler is removed.
				if (AppHelper.setDescriptionText(true, result.get("223").toString(), remarkText, false)) {
					remarkText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
							QuotePageFragment quotePageFragment = (QuotePageFragment) getParentFragment();
							Objects.requireNonNull(quotePageFragment);
							quotePageFragment.selectPage(0);
						}
					});
				} else {
					remarkText.setOnClickListener(null);
				}
			}
			if (result.containsKey("286")) {
				AppHelper.setStatusBadge(result.get("286").toString(), statusText);
			}
			if (result.containsKey("85")) {
				currencyText.setText(lastTradeCcy = result.get("85").toString());
			}
			if (result.containsKey("34")) {
				String strNominal = result.get("34").toString();
				// An empty nominal falls back to prevClose for display. The lot value is then
				// nominal × lotSize, for example 12.34 × 500 = 6170 with 0 decimals. A parse
				// failure only logs and leaves the old lot value.
				nominalText.setText(StockDisplayUtil.defaultIfEmpty(strNominal, prevClose));
				if (!TextUtils.isEmpty(strNominal)) {
					try {
						double nominal = Double.valueOf(strNominal);
						lotValueText.setText(StringUtil.formatFixed4(Double.valueOf(lotSize * nominal), 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				calculateMarketValue();
			}
			if (result.containsKey("40")) {
				String change = result.get("40").toString();
				changeText.setText(change);
				// buildPriceStyle returns colour, arrow drawable and visibility at indexes 0, 1
				// and 2. The same colour is applied to nominal, change and percent so all three
				// follow the sign of field 40.
				Object[] data = AppHelper.buildPriceStyle(AppHelper.appContext, change);
				nominalText.setTextColor((Integer) data[0]);
				changeText.setTextColor((Integer) data[0]);
				changePctText.setTextColor((Integer) data[0]);
				AppHelper.resizeView(changeArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
				changeArrow.setImageDrawable((Drawable) data[1]);
				changeArrow.setVisibility((Integer) data[2]);
			}
			if (result.containsKey("36")) {
				changePctText.setText(result.get("36").toString());
			}
			if (result.containsKey("54")) {
				openText.setText(result.get("54").toString());
			}
			if (result.containsKey("41")) {
				highText.setText(rawField41 = result.get("41").toString());
				AppHelper.setPairColors(true, highLabel, highText, rawField41, rawField11, rawField9, textColor,
						secondaryTextColor);
			}
			if (result.containsKey("42")) {
				lowText.setText(rawField42 = result.get("42").toString());
				AppHelper.setPairColors(false, lowLabel, lowText, rawField42, rawField12, rawField10, textColor,
						secondaryTextColor);
			}
			// Badges are recomputed from the cached high, low and 9-12 values whenever either of
			// 41 or 42 changes.
			if (result.containsKey("41") || result.containsKey("42")) {
				AppHelper.showQuoteBadges(rawField41, rawField42, rawField11, rawField12, rawField9, rawField10,
						badgeLayout);
			}
			// The previous close becomes the chart's reference price. The chart is redrawn only if
			// a data source is already attached, since before that there is nothing to draw
			// against.
			if (result.containsKey("49")) {
				prevCloseText.setText(result.get("49").toString());
				chartDrawable.setRefPrice(result.get("49").toString());
				if (chartDrawable.getDataSource() != null) {
					chartView.invalidate();
				}
			}
			if (result.containsKey("53")) {
				bidPriceText.setText(result.get("53").toString());
			}
			if (result.containsKey("52")) {
				askPriceText.setText(result.get("52").toString());
			}
			if (result.containsKey("37")) {
				turnoverText.setText(result.get("37").toString());
			}
			if (result.containsKey("38")) {
				volumeText.setText(result.get("38").toString());
			}
			if (result.containsKey("39")) {
				peRatioText.setText(result.get("39").toString());
			}
			if (result.containsKey("84")) {
				lotSizeText.setText(result.get("84").toString());
			}
			if (result.containsKey("86")) {
				spreadText.setText(result.get("86").toString());
			}
			if (QuotePageFragment.marketType == 0) {
				if (result.containsKey("9")) {
					field9Text.setText(result.get("9").toString());
				}
				if (result.containsKey("10")) {
					field10Text.setText(result.get("10").toString());
				}
				if (result.containsKey("11")) {
					field11Text.setText(result.get("11").toString());
				}
				if (result.containsKey("12")) {
					field12Text.setText(result.get("12").toString());
				}
				// applyTurnoverColor decides both the notice colour and which label goes in front
				// of the field 227 time. Only in the active case does tapping the notice toggle
				// the tip popup.
				if (result.containsKey("227")) {
					boolean isActive = StockDisplayUtil.applyTurnoverColor(noticeText, rawField78, rawField420, rawField419);
					String date = StockDisplayUtil.formatTimeSuffix(result.get("227").toString());
					String text;
					if (isActive) {
						text = AppHelper.getString2(R.string.con_update_label) + date;
						noticeText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noticePopup = StockDisplayUtil.toggleTipPopup(getView(), noticePopup);
							}
						});
					} else {
						text = AppHelper.getString2(R.string.con_effective_date) + date;
						noticeText.setOnClickListener(null);
					}
					noticeText.setText(text);
				}
				if (result.containsKey("78")) {
					field78Text.setText(result.get("78").toString());
				}
				if (result.containsKey("18")) {
					field18Text.setText(result.get("18").toString());
				}
				if (result.containsKey("418")) {
					field418Text.setText(result.get("418").toString());
				}
				if (result.containsKey("419")) {
					field419Text.setText(result.get("419").toString());
				}
				if (result.containsKey("5")) {
					field5Text.setText(result.get("5").toString());
				}
				if (result.containsKey("6")) {
					field6Text.setText(result.get("6").toString());
				}
				if (result.containsKey("7")) {
					field7Text.setText(result.get("7").toString());
				}
				if (result.containsKey("8")) {
					field8Text.setText(result.get("8").toString());
				}
				if (result.containsKey("55")) {
					field55Text.setText(result.get("55").toString());
				}
				if (isFund) {
					if (result.containsKey("289")) {
						field289Text.setText(result.get("289").toString());
					}
					if (result.containsKey("421")) {
						premiumText.setText(result.get("421").toString());
					}
					if (result.containsKey("436")) {
						String temp = result.get("436").toString();
						if (!TextUtils.isEmpty(temp)) {
							field436Text.setText(lastTradeCcy + temp);
						}
					}
				} else {
					if (result.containsKey("56")) {
						field56Text.setText(result.get("56").toString());
					}
					if (result.containsKey("43")) {
						field43Text.setText(result.get("43").toString());
					}
					if (result.containsKey("57")) {
						field57Text.setText(result.get("57").toString());
					}
					if (result.containsKey("209")) {
						String value = result.get("209").toString();
						if (!TextUtils.isEmpty(value)) {
							field209Text.setText(currencyPrefix + value);
						}
					}
					if (result.containsKey("44")) {
						String value = result.get("44").toString();
						if (!TextUtils.isEmpty(value)) {
							field44Text.setText(currencyPrefix + value);
						}
					}
					// The A-share label strips "A." and shows the SH prefix for codes starting
					// with 6, and SZ for any other code. Example: "A.600000" is shown under
					// exline_sh.
					if (hasAShare) {
						String code = aShareCode.replace("A.", "");
						String text = code.startsWith("6") ? AppHelper.getString2(R.string.exline_sh) + " " + code
								: AppHelper.getString2(R.string.exline_sz) + " " + code;
						aShareCodeText.setText(text);
						if (result.containsKey("a_nominal")) {
							aShareNominalText.setText(result.get("a_nominal").toString());
						}
						if (result.containsKey("a_chg")) {
							String chg = result.get("a_chg").toString();
							// a_chgpre is missing when field 40 arrives without field 36; the
							// percent part is then left blank.
							String chgpre = result.containsKey("a_chgpre") ? result.get("a_chgpre").toString() : "";
							aShareChangeText.setText(chg + chgpre);
							Object[] data = AppHelper.buildPriceStyle(AppHelper.appContext, chg);
							aShareNominalText.setTextColor((Integer) data[0]);
							aShareChangeText.setTextColor((Integer) data[0]);
							AppHelper.resizeView(aShareArrow, 13, 11);
							aShareArrow.setImageDrawable((Drawable) data[1]);
							aShareArrow.setVisibility((Integer) data[2]);
						}
					}
					// The 91 value colours both the 90 and 91 texts by its sign. An empty value
					// keeps their previous colour and arrow.
					if (hasWarrantInfo) {
						if (result.containsKey("90")) {
							field90Text.setText(result.get("90").toString());
						}
						if (result.containsKey("91")) {
							String opm = result.get("91").toString();
							field91Text.setText("" + opm);
							if (!TextUtils.isEmpty(opm)) {
								Object[] data = AppHelper.buildPriceStyle(AppHelper.appContext, opm);
								field90Text.setTextColor((Integer) data[0]);
								field91Text.setTextColor((Integer) data[0]);
								AppHelper.resizeView(field91Arrow, 13, 11);
								field91Arrow.setImageDrawable((Drawable) data[1]);
								field91Arrow.setVisibility((Integer) data[2]);
							}
						}
					}
				}
				if (hasDualCounter) {
					dualCodeText.setText(StringUtil.padLeadingZeros(dualCounterCode, 5));
					if (result.containsKey("dtdc_currency")) {
						dualCurrencyText.setText(result.get("dtdc_currency").toString());
					}
					if (result.containsKey("dtdc_nominal")) {
						dualNominalText.setText(StockDisplayUtil.defaultIfEmpty(result.get("dtdc_nominal").toString(),
								dualPrevClose));
					}
					if (result.containsKey("dtdc_chg")) {
						String dtdcChg = result.get("dtdc_chg").toString();
						// dtdc_chgpre may be missing, as in the A-share block.
						String dtdcChgpre = result.containsKey("dtdc_chgpre") ? result.get("dtdc_chgpre").toString() : "";
						dualChangeText.setText(dtdcChg + dtdcChgpre);
						Object[] data = AppHelper.buildPriceStyle(AppHelper.appContext, dtdcChg);
						dualNominalText.setTextColor((Integer) data[0]);
						dualChangeText.setTextColor((Integer) data[0]);
						AppHelper.resizeView(dualArrow, 13, 11);
						dualArrow.setImageDrawable((Drawable) data[1]);
						dualArrow.setVisibility((Integer) data[2]);
					}
				}
			} else {
				if (result.containsKey("75")) {
					field75Text.setText(result.get("75").toString());
				}
				if (result.containsKey("76")) {
					field76Text.setText(result.get("76").toString());
				}
				// Purely numeric codes are padded to five digits: "700" becomes "00700". Other
				// codes show the text after the first dot, so "X.ABC" shows "ABC". A code without
				// a dot is shown whole, because indexOf returns -1.
				if (!TextUtils.isEmpty(underlyingCode)) {
					String tempUnderlyingCode = underlyingCode;
					boolean needPadding = tempUnderlyingCode.matches("[0-9]+");
					String displayCode = !needPadding
							? tempUnderlyingCode.substring(tempUnderlyingCode.indexOf(".") + 1)
							: StringUtil.padLeadingZeros(tempUnderlyingCode, 5);
					underlyingCodeText.setText(displayCode);
					if (result.containsKey("unname")) {
						underlyingNameText.setText(result.get("unname").toString());
					}
					if (result.containsKey("unnominal")) {
						String unnominal = result.get("unnominal").toString();
						// Only numeric underlying codes fall back to underlyingPrevClose when the
						// nominal is empty. Other codes show the nominal exactly as received.
						underlyingNominalText.setText(needPadding
								? StockDisplayUtil.defaultIfEmpty(unnominal, underlyingPrevClose) : unnominal);
					}
					if (result.containsKey("unchgpre")) {
						String unchg = result.get("unchg").toString();
						String unchgpre = result.get("unchgpre").toString();
						underlyingChangeText.setText(unchg + unchgpre);
						Object[] data = AppHelper.buildPriceStyle(AppHelper.appContext, unchg);
						underlyingNominalText.setTextColor((Integer) data[0]);
						underlyingChangeText.setTextColor((Integer) data[0]);
						AppHelper.resizeView(underlyingArrow, 13, 11);
						underlyingArrow.setImageDrawable((Drawable) data[1]);
						underlyingArrow.setVisibility((Integer) data[2]);
					}
				}
				if (result.containsKey("22")) {
					field22Text.setText(result.get("22").toString());
				}
				if (result.containsKey("80")) {
					String str = result.get("80").toString();
					String text = !TextUtils.isEmpty(str)
							? str + " " + AppHelper.getString2(R.string.con_date_published) : str;
					field80Text.setText(text);
				}
				// Field 70 arrives as dd/MM/yy and field 21 as MM/dd/yyyy. Both are shown as
				// dd/MM/yyyy, and text that cannot be parsed is logged and leaves the view
				// unchanged.
				if (result.containsKey("70")) {
					SimpleDateFormat sourceFormat = new SimpleDateFormat("dd/MM/yy");
					try {
						Date parsed = sourceFormat.parse(result.get("70").toString());
						sourceFormat.applyPattern("dd/MM/yyyy");
						field70Text.setText(sourceFormat.format(parsed));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (result.containsKey("21")) {
					SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
					try {
						Date parsed = sourceFormat.parse(result.get("21").toString());
						sourceFormat.applyPattern("dd/MM/yyyy");
						field21Text.setText(sourceFormat.format(parsed));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (result.containsKey("417")) {
					field417Text.setText(result.get("417").toString());
				}
				if (result.containsKey("5")) {
					field5Text.setText(result.get("5").toString());
				}
				if (result.containsKey("6")) {
					field6Text.setText(result.get("6").toString());
				}
				if (result.containsKey("7")) {
					field7Text.setText(result.get("7").toString());
				}
				if (isCallable) {
					// highlight the lower of the two values
					double low = value499;
					// Example: value499 2.5 and value501 3.1 highlight infoValue2; the reverse
					// order highlights infoValue3. Equal values, or either still at -1.0, change
					// nothing. The previously highlighted view goes back to secondaryTextColor
					// only when the choice changes.
					if (low >= 0.0) {
						double high = value501;
						if (high >= 0.0 && low != high) {
							TransTextView preView = highlightedText;
							TransTextView nextView;
							if (low < high) {
								nextView = infoValue2;
							} else {
								nextView = infoValue3;
							}
							highlightedText = nextView;
							if (nextView != preView) {
								nextView.setTextColor(AppHelper.resolveColor(R.color.darkcyan));
								if (preView != null) {
									preView.setTextColor(secondaryTextColor);
								}
							}
						}
					}
					if (result.containsKey("495")) {
						field20Text.setText(result.get("495").toString());
					}
					if (result.containsKey("494")) {
						infoValue1.setText(result.get("494").toString());
					}
					// These rows are rebuilt from the cached doubles plus rawField500/502, so an
					// update with only the 500 or 502 part still shows the price.
					if (result.containsKey("499") || result.containsKey("500")) {
						infoValue2.setText(StockDisplayUtil.formatPriceByMagnitude(value499)
								+ (TextUtils.isEmpty(rawField500) ? "" : rawField500));
					}
					if (result.containsKey("501") || result.containsKey("502")) {
						infoValue3.setText(StockDisplayUtil.formatPriceByMagnitude(value501)
								+ (TextUtils.isEmpty(rawField502) ? "" : rawField502));
					}
					if (result.containsKey("503")) {
						premiumText.setText(result.get("503").toString());
					}
					if (result.containsKey("498")) {
						infoValue4.setText(result.get("498").toString());
					}
					if (result.containsKey("504")) {
						String value = (String) result.get("504");
						String text = "Y".equals(value) ? AppHelper.getString2(R.string.con_hc_yes)
								: "N".equals(value) ? AppHelper.getString2(R.string.con_hc_no) : "";
						field504Text.setText(text);
					}
					if (result.containsKey("505")) {
						field505Text.setText(result.get("505").toString());
					}
					// The gauge takes the underlying nominal, fields 495 and 494 as upper and
					// lower limits, and field 503 without "%" as the percent. Unparsable values
					// become NaN, and the view is invalidated once only if something changed.
					if (gaugeDrawable != null) {
						boolean needInvalidate = false;
						if (result.containsKey("unnominal")) {
							gaugeDrawable.setUnderlyingNominal(
									StringUtil.parseDoubleOrDefault(result.get("unnominal").toString(), Double.NaN));
							int scale = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
							gaugeDrawable.setDecimals(scale);
							needInvalidate = true;
						}
						if (result.containsKey("495")) {
							gaugeDrawable.setUpperLimit(
									StringUtil.parseDoubleOrDefault(result.get("495").toString(), Double.NaN));
							needInvalidate = true;
						}
						if (result.containsKey("494")) {
							gaugeDrawable.setLowerLimit(
									StringUtil.parseDoubleOrDefault(result.get("494").toString(), Double.NaN));
							needInvalidate = true;
						}
						if (result.containsKey("503")) {
							gaugeDrawable.setChangePercent(StringUtil.parseDoubleOrDefault(
									result.get("503").toString().replace("%", ""), Double.NaN));
							needInvalidate = true;
						}
						if (needInvalidate) {
							gaugeView.invalidate();
						}
					}
				} else {
					if (result.containsKey("20")) {
						field20Text.setText(result.get("20").toString());
					}
					if (result.containsKey("79")) {
						premiumText.setText(result.get("79").toString());
					}
					if (QuotePageFragment.marketType == 1) {
						if (result.containsKey("64")) {
							infoValue1.setText(result.get("64").toString());
						}
						if (result.containsKey("200")) {
							infoValue2.setText(result.get("200").toString());
						}
						if (result.containsKey("66")) {
							infoValue3.setText(result.get("66").toString());
						}
						if (result.containsKey("68")) {
							infoValue4.setText(result.get("68").toString());
						}
					} else {
						if (result.containsKey("28")) {
							infoValue1.setText(result.get("28").toString());
						}
						if (result.containsKey("202")) {
							infoValue3.setText(result.get("202").toString());
						}
						if (result.containsKey("203")) {
							// In the option panel, a field 234 of "1" replaces the 203 value with
							// the con_ppr text.
							if (result.containsKey("234") && "1".equals(result.get("234"))) {
								infoValue2.setText(AppHelper.getString2(R.string.con_ppr));
							} else {
								infoValue2.setText(result.get("203").toString());
							}
						}
						if (result.containsKey("67")) {
							infoValue4.setText(result.get("67").toString());
						}
					}
				}
			}
			if (result.containsKey("88")) {
				StockDisplayUtil.bindRatioBars(bidLevelViews, (BrokerQueue) result.get("88"), bidLayout);
			}
			if (result.containsKey("400")) {
				StockDisplayUtil.bindRatioBars(askLevelViews, (BrokerQueue) result.get("400"), askLayout);
			}
			if (result.containsKey("wholevwap")) {
				wholeVwapText.setText(result.get("wholevwap").toString());
			}
			if (result.containsKey("brockvwap")) {
				brokerVwapText.setText(result.get("brockvwap").toString());
			}
			// Field 422 fills the two list containers. Both dividers appear only when it has
			// entries, and its status drives the live badge, after which hideEmptyViews4 tidies
			// the status badges.
			if (result.containsKey("422")) {
				VcmData data = (VcmData) result.get("422");
				StockDisplayUtil.populateDividendLists(data, brokerQueueContainer, secondaryQueueContainer);
				if (queueDivider1 != null) {
					queueDivider1.setVisibility(data != null && data.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
				}
				if (queueDivider2 != null) {
					queueDivider2.setVisibility(data != null && data.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
				}
				if (data != null) {
					AppHelper.setSpecialBadge(liveBadgeText, data.getStatus(), false);
					AppHelper.hideEmptyViews4(statusText, null, null, liveBadgeText);
				}
			}
			// The CBBC chart is shown only when cbbcFlag is exactly "1". Its data is reset from
			// the four cached values on each update. It is removed only by an update that carries
			// field 525 with another value.
			if (!StringUtil.isBlankOrNull(cbbcFlag) && cbbcFlag.equals("1")) {
				if (result.containsKey("526")) {
					cbbcChart.setReferencePrice(result.get("526").toString());
				}
				cbbcChart.setData(value528, value527, value530, value529);
				if (result.containsKey("427") || result.containsKey("428")) {
					cbbcChart.setBalance(value427, value428);
				}
				// Adding a chart first empties brokerQueueContainer, so the container holds one
				// chart at a time. This also drops any lists that field 422 had put there.
				if (cbbcChart.getParent() == null) {
					brokerQueueContainer.removeAllViews();
					brokerQueueContainer.addView(cbbcChart);
				}
			} else if (result.containsKey("525") && cbbcChart.getParent() != null) {
				brokerQueueContainer.removeView(cbbcChart);
			}
			if (!StringUtil.isBlankOrNull(warrantFlag)) {
				if (result.containsKey("424")) {
					warrantChart.setReferencePrice(result.get("424").toString());
				}
				if (result.containsKey("426") || result.containsKey("425")) {
					warrantChart.setInfoText(value426, value425);
				}
				// Only warrantFlag "1" shows the second balance value; any other non-blank flag
				// blanks it.
				if ("1".equals(warrantFlag)) {
					if (result.containsKey("427") || result.containsKey("428")) {
						warrantChart.setBalance(value427, value428);
					}
				} else {
					warrantChart.setBalance(value427, "");
				}
				if (warrantChart.getParent() == null) {
					brokerQueueContainer.removeAllViews();
					brokerQueueContainer.addView(warrantChart);
				}
			} else if (result.containsKey("435") && warrantChart.getParent() != null) {
				brokerQueueContainer.removeView(warrantChart);
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
			case 666666: {
				PortfolioItem item = (PortfolioItem) msg.obj;
				if (item != null && StringUtil.parseIntOrDefault(item.getOnHandQty().replace(",", ""), 0) != 0) {
					holdingLayout.setVisibility(View.VISIBLE);
					holdingQtyText.setText(item.getOnHandQty());
					calculateMarketValue();
				}
				break;
			}
			case 10001: {
				// The current child is remembered so views are looked up again only when a
				// different panel is shown. Repeat 10001 messages for the same panel type keep the
				// existing references.
				View lastView = panelContainer.getChildCount() > 0 ? panelContainer.getChildAt(0) : null;
				isCallable = false;
				hasDualCounter = false;
				hasAShare = false;
				hasWarrantInfo = false;
				underlyingCode = null;
				View currentView;
				if (QuotePageFragment.marketType == 0) {
					// Type 0 uses the fund panel when isPlainCode matches, otherwise the stock
					// panel. For the stock panel, the A-share code, warrant-info membership and
					// dual-counter mapping are looked up for the active code and decide which
					// sub-layouts are visible.
					if (isFund = DataLoadScreen.isPlainCode(AppHelper.getActiveQuoteCode())) {
						currentView = fundPanelView;
						hasWarrantInfo = false;
						hasAShare = false;
					} else {
						currentView = stockPanelView;
						extraLayout = (LinearLayout) currentView.findViewById(R.id.extra_layout);
						extraLayout.setVisibility(showExtraLayout ? View.VISIBLE : View.GONE);
						aShareCode = DataLoadScreen.getNameByCode(AppHelper.getActiveQuoteCode());
						hasAShare = !TextUtils.isEmpty(aShareCode);
						aShareLayout = (LinearLayout) currentView.findViewById(R.id.a_share_layout);
						aShareLayout.setVisibility(hasAShare ? View.VISIBLE : View.GONE);
						hasWarrantInfo = DataLoadScreen.isInCodeArray(AppHelper.getActiveQuoteCode());
						warrantInfoLayout = (LinearLayout) currentView.findViewById(R.id.warrant_info_layout);
						warrantInfoLayout.setVisibility(hasWarrantInfo ? View.VISIBLE : View.GONE);
					}
					moreLayout = (LinearLayout) currentView.findViewById(R.id.more_layout);
					moreArrow = (ImageView) currentView.findViewById(R.id.more_arrow);
					AppHelper.resizeView(moreArrow, 15, 15);
					moreLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							QuotePageFragment quotePageFragment = (QuotePageFragment) getParentFragment();
							Objects.requireNonNull(quotePageFragment);
							quotePageFragment.selectPage(1);
						}
					});
					dualCounterCode = DataLoadScreen.lookupSymbolMapping(AppHelper.getActiveQuoteCode());
					dualCounterLayout = (LinearLayout) currentView.findViewById(R.id.dual_counter_layout);
					hasDualCounter = dualCounterCode != null;
					dualCounterLayout.setVisibility(hasDualCounter ? View.VISIBLE : View.GONE);
				} else {
					// Other types use the callable panel when isWarrantInl matches, otherwise the
					// derivative panel. Both get the underlying code, and its row is hidden when
					// there is none.
					if (isCallable = DataLoadScreen.isWarrantInl(AppHelper.getActiveQuoteCode())) {
						currentView = callablePanelView;
					} else {
						currentView = derivativePanelView;
					}
					underlyingCode = DataLoadScreen.getUnderlyingCode(AppHelper.getActiveQuoteCode());
					underlyingLayout = (LinearLayout) currentView.findViewById(R.id.underlying_layout);
					underlyingLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
				}
				// The gauge lives inside callablePanelView, so it is shown only while that panel
				// is the active one.
				if (isCallable) {
					gaugeView.setVisibility(View.VISIBLE);
				} else {
					gaugeView.setVisibility(View.GONE);
				}
				if (lastView != currentView) {
					secondaryQueueContainer = (LinearLayout) currentView.findViewById(R.id.secondary_queue_container);
					queueDivider1 = currentView.findViewById(R.id.queue_divider1);
					queueDivider2 = currentView.findViewById(R.id.queue_divider2);
					relatedDivider = currentView.findViewById(R.id.related_divider);
					// The fund branch binds field55Text once and the shared stock/fund branch
					// binds it again. Both look it up in the same currentView, so either lookup
					// gives the same view.
					if (QuotePageFragment.marketType == 0) {
						if (isFund) {
							field289Text = (TransTextView) currentView.findViewById(R.id.field289_text);
							field55Text = (TransTextView) currentView.findViewById(R.id.field55_text);
							premiumText = (TransTextView) currentView.findViewById(R.id.premium_text);
							field436Text = (TransTextView) currentView.findViewById(R.id.field436_text);
						} else {
							field43Text = (TransTextView) currentView.findViewById(R.id.field43_text);
							field57Text = (TransTextView) currentView.findViewById(R.id.field57_text);
							field209Text = (TransTextView) currentView.findViewById(R.id.field209_text);
							field44Text = (TransTextView) currentView.findViewById(R.id.field44_text);
							aShareCodeText = (TransTextView) currentView.findViewById(R.id.a_share_code_text);
							aShareCodeText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tap goes to "SH." plus the code for codes starting with
									// 6, and to "SZ." plus the code for six digits starting with 0
									// or 3. Example: "A.000001" opens "SZ.000001".
									if (aShareCode.replace("A.", "").startsWith("6")) {
										AppHelper.primaryFragment.onCodeSelected("SH." + aShareCode.replace("A.", ""));
									}
									if (aShareCode.replace("A.", "").matches("^[0,3]\\d{5}$")) {
										AppHelper.primaryFragment.onCodeSelected("SZ." + aShareCode.replace("A.", ""));
									}
								}
							});
							aShareNominalText = (TransTextView) currentView.findViewById(R.id.a_share_nominal_text);
							aShareArrow = (ImageView) currentView.findViewById(R.id.a_share_arrow);
							aShareChangeText = (TransTextView) currentView.findViewById(R.id.a_share_change_text);
							impliedVolLabel = (TransTextView) currentView.findViewById(R.id.implied_vol_label);
							impliedVolLabel.setText(AppHelper.getString2(R.string.con_implied_vol));
							field90Text = (TransTextView) currentView.findViewById(R.id.field90_text);
							field91Arrow = (ImageView) currentView.findViewById(R.id.field91_arrow);
							field91Text = (TransTextView) currentView.findViewById(R.id.field91_text);
							field56Text = (TransTextView) currentView.findViewById(R.id.field56_text);
						}
						field55Text = (TransTextView) currentView.findViewById(R.id.field55_text);
						field9Text = (TransTextView) currentView.findViewById(R.id.field9_text);
						field10Text = (TransTextView) currentView.findViewById(R.id.field10_text);
						field11Text = (TransTextView) currentView.findViewById(R.id.field11_text);
						field12Text = (TransTextView) currentView.findViewById(R.id.field12_text);
						noticeText = (TransTextView) currentView.findViewById(R.id.notice_text);
						field78Text = (TransTextView) currentView.findViewById(R.id.field78_text);
						field18Text = (TransTextView) currentView.findViewById(R.id.field18_text);
						field418Text = (TransTextView) currentView.findViewById(R.id.field418_text);
						field419Text = (TransTextView) currentView.findViewById(R.id.field419_text);
						field5Text = (TransTextView) currentView.findViewById(R.id.field5_text);
						field6Text = (TransTextView) currentView.findViewById(R.id.field6_text);
						field7Text = (TransTextView) currentView.findViewById(R.id.field7_text);
						field8Text = (TransTextView) currentView.findViewById(R.id.field8_text);
						dualCodeText = (TransTextView) currentView.findViewById(R.id.dual_code_text);
						dualCodeText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppHelper.primaryFragment.onCodeSelected(dualCounterCode);
							}
						});
						dualCurrencyText = (TransTextView) currentView.findViewById(R.id.dual_currency_text);
						dualNominalText = (TransTextView) currentView.findViewById(R.id.dual_nominal_text);
						dualArrow = (ImageView) currentView.findViewById(R.id.dual_arrow);
						dualChangeText = (TransTextView) currentView.findViewById(R.id.dual_change_text);
					} else {
						if (isCallable) {
							field504Text = (TransTextView) currentView.findViewById(R.id.field504_text);
							field505Text = (TransTextView) currentView.findViewById(R.id.field505_text);
						}
						field20Text = (TransTextView) currentView.findViewById(R.id.field20_text);
						premiumText = (TransTextView) currentView.findViewById(R.id.premium_text);
						infoLabel1 = (TransTextView) currentView.findViewById(R.id.info_label1);
						infoValue1 = (TransTextView) currentView.findViewById(R.id.info_value1);
						infoLabel2 = (TransTextView) currentView.findViewById(R.id.info_label2);
						infoValue2 = (TransTextView) currentView.findViewById(R.id.info_value2);
						infoLabel3 = (TransTextView) currentView.findViewById(R.id.info_label3);
						infoValue3 = (TransTextView) currentView.findViewById(R.id.info_value3);
						infoLabel4 = (TransTextView) currentView.findViewById(R.id.info_label4);
						infoValue4 = (TransTextView) currentView.findViewById(R.id.info_value4);
						field75Text = (TransTextView) currentView.findViewById(R.id.field75_text);
						field76Text = (TransTextView) currentView.findViewById(R.id.field76_text);
						field22Text = (TransTextView) currentView.findViewById(R.id.field22_text);
						field80Text = (TransTextView) currentView.findViewById(R.id.field80_text);
						field70Text = (TransTextView) currentView.findViewById(R.id.field70_text);
						field21Text = (TransTextView) currentView.findViewById(R.id.field21_text);
						field417Text = (TransTextView) currentView.findViewById(R.id.field417_text);
						field5Text = (TransTextView) currentView.findViewById(R.id.field5_text);
						field6Text = (TransTextView) currentView.findViewById(R.id.field6_text);
						field7Text = (TransTextView) currentView.findViewById(R.id.field7_text);
						underlyingCodeText = (TextView) currentView.findViewById(R.id.underlying_code_text);
						underlyingCodeText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only purely numeric underlying codes open a new quote page when
								// tapped.
								if (!TextUtils.isEmpty(underlyingCode) && underlyingCode.matches("[0-9]+")) {
									AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickUnderlying");
									AppHelper.primaryFragment.onCodeSelected(underlyingCode);
								}
							}
						});
						underlyingNameText = (TextView) currentView.findViewById(R.id.underlying_name_text);
						AppHelper.applyTextSize(underlyingCodeText, 16.0F);
						AppHelper.applyTextSize(underlyingNameText, 16.0F);
						underlyingNominalText = (TransTextView) currentView.findViewById(R.id.underlying_nominal_text);
						underlyingChangeText = (TransTextView) currentView.findViewById(R.id.underlying_change_text);
						underlyingArrow = (ImageView) currentView.findViewById(R.id.underlying_arrow);
					}
					panelContainer.removeAllViews();
					panelContainer.addView(currentView);
				}
				// The divider sits between the main panel and the related-security rows, so it is
				// shown when at least one related row exists.
				relatedDivider.setVisibility(hasWarrantInfo || hasAShare || hasDualCounter
						|| !TextUtils.isEmpty(underlyingCode) ? View.VISIBLE : View.GONE);
				// titles depend on the market type
				int type = QuotePageFragment.marketType;
				// Type 1 sets these labels only for non-callable panels, so the callable panel
				// keeps its own labels. Type 0 panels do not use infoLabel1-4 at all.
				if (type == 1) {
					if (!isCallable) {
						infoLabel1.setText(AppHelper.getString2(R.string.con_implied_vol));
						infoLabel2.setText(AppHelper.getString2(R.string.con_option_term));
						infoLabel3.setText(AppHelper.getString2(R.string.con_put_controlled));
						infoLabel4.setText(AppHelper.getString2(R.string.con_con_controlled));
					}
				} else if (type == 2) {
					infoLabel1.setText(AppHelper.getString2(R.string.con_efp_basis));
					infoLabel2.setText(AppHelper.getString2(R.string.con_floor_and_squeeze));
					infoLabel3.setText(AppHelper.getString2(R.string.con_pci));
					infoLabel4.setText(AppHelper.getString2(R.string.con_nir));
				}
				// viewsReady is set before requestPageData so responses to this request are
				// already painted by updateUi.
				viewsReady = true;
				requestPageData();
				break;
			}
			case 101:
				resetViews();
				quoteScrollView.scrollTo(0, 0);
				break;
			default:
				break;
		}
	}

	@Override
	protected void handleMsg(Object msgObj) {
		// Pushed messages arrive as JSON strings. Only those whose msgType is "tradeUpdate" are
		// acted on.
		HashMap<String, String> msgValues = JsonMapParser.parseJsonObject((String) msgObj);
		if (msgValues.get("msgType").equals("tradeUpdate")) {
			handleTradeUpdate(msgValues);
		}
	}

	@Override
	public void handleQuoteStruct(QuoteStruct s, HashMap<String, Object> updateResult) {
		String code = s.getCode();
		Map<String, Object> quoteValues = s.getFieldMap();
		if (!TextUtils.isEmpty(code) && code.equals(AppHelper.getActiveQuoteCode())) {
			isNeedRefresh = true;
			fillQuoteFields(quoteValues, updateResult);
			// While RefreshContentFragment.codeFieldMapping is empty, each active-code update also
			// passes the chart symbol and "I5" to expandCodes.
			if (quoteRequest != null && RefreshContentFragment.codeFieldMapping.isEmpty()) {
				ArrayList<String> codeList = new ArrayList<String>(1);
				ArrayList<String> fields = new ArrayList<String>(1);
				codeList.add(quoteRequest.getSymbol());
				fields.add(quoteRequest.getDisplayCode());
				AppHelper.expandCodes(fields, false, codeList);
			}
		}
		if (!TextUtils.isEmpty(code) && code.equals(underlyingCode)) {
			isNeedRefresh = true;
			fillUnderlyingFields(quoteValues, updateResult);
		}
		if (!TextUtils.isEmpty(code) && code.equals(aShareCode)) {
			isNeedRefresh = true;
			fillAShareFields(quoteValues, updateResult);
		}
		if (!TextUtils.isEmpty(code) && code.equals(dualCounterCode)) {
			isNeedRefresh = true;
			fillDualCounterFields(quoteValues, updateResult);
		}
		if (code != null) {
			QuoteRequest request = quoteRequest;
			// Chart records carry field "I5". With a callback attached they go straight to
			// quoteUpdater.updateRecord. Without one they are queued in quoteRequest.entries,
			// under the request's lock so both paths see the same state.
			if (request != null && code.equals(request.getSymbol()) && quoteValues.containsKey("I5")) {
				try {
					if (quoteValues.get(quoteRequest.getDisplayCode()) != null) {
						synchronized (quoteRequest) {
							if (quoteRequest.getCallback() != null) {
								quoteUpdater.updateRecord(code, quoteValues, quoteRequest, priceFeed, false);
							} else {
								quoteRequest.entries.add(quoteValues);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void handleUI(HashMap<String, Object> result) {
		// Paints the map filled by handleQuoteStruct; updateUi skips it until viewsReady is true.
		updateUi(result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppHelper.useNewLayout) {
			AppHelper.replaceFragmentInNavigator("portfolio", this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The main layout's panel stub is inflated right away. The four panels and both balance
		// charts are created here, before bindViews, because bindViews looks up gaugeView in
		// callablePanelView and resetViews uses the charts.
		View myView = inflater.inflate(R.layout.quote_detail, null);
		((ViewStub) myView.findViewById(R.id.panel_stub)).inflate();
		fundPanelView = inflater.inflate(R.layout.quote_panel_fund, null);
		stockPanelView = inflater.inflate(R.layout.quote_panel_stock, null);
		derivativePanelView = inflater.inflate(R.layout.quote_panel_derivative, null);
		warrantChart = new SingleBalanceView(getContext());
		cbbcChart = new SwitchableBalanceView(getContext());
		callablePanelView = inflater.inflate(R.layout.quote_panel_callable, null);
		bindViews(myView);
		return createView(myView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses any open popup so it does not outlive the view. The trade rows are released
		// too.
		newsRows.clear();
		if (infoPopup != null && infoPopup.isShowing()) {
			infoPopup.dismiss();
		}
		if (noticePopup != null && noticePopup.isShowing()) {
			noticePopup.dismiss();
		}
		if (AppHelper.useNewLayout) {
			AppHelper.showFragmentInNavigator("portfolio", this);
			AppHelper.showFragmentInNavigator("tradeUpdate", this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppHelper.getOrientationListener().disable();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isVisible is inherited. The orientation listener is turned back on only when the page is
		// shown, matching setUserVisibleHint.
		if (isVisible) {
			AppHelper.getOrientationListener().enable();
		}
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Returns false when already at the top, letting the caller handle the action itself;
		// otherwise it starts a smooth scroll and returns true.
		if (quoteScrollView.getScrollY() == 0) {
			return false;
		}
		quoteScrollView.smoothScrollTo(0, 0);
		return true;
	}

	@Override
	public void removeRequest() {
		super.removeRequest();
		// Passes the current codes and fields to cacheCodeNameLists before clearing codes. The
		// chart stream for the last subscribed symbol and display code is unsubscribed.
		RequestCommand.cacheCodeNameLists(codes, fieldList);
		codes.clear();
		if (quoteRequest != null) {
			QuoteHelper.unsubscribeQuote(quoteRequest.getSymbol(), quoteRequest.getDisplayCode());
		}
	}

	@Override
	public void sendRequest() {
		// Setup goes through the handler as message 10001 instead of running inline, so panel
		// binding and requests happen in _refreshUI.
		mHandler.sendEmptyMessage(10001);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible turns on the orientation listener and logs the Quote_Quote screen view;
		// hiding turns the listener off.
		if (isVisibleToUser) {
			AppHelper.getOrientationListener().enable();
			AppHelper.sendScreenView("Quote_Quote");
		} else {
			AppHelper.getOrientationListener().disable();
		}
	}
}
