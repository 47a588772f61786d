/*
 * Shows a live quote page for one stock code. sendRequest takes the active code and builds the
 * field list, then submits it. handleQuoteStruct drops updates for any other code and turns the
 * raw field values into display text or objects in a view map through fillQuoteData; handleUI
 * passes a view map to updateViews, which writes each key onto its view. Bid and ask texts and the
 * depth levels are kept in fields across updates, so a partial update is combined with earlier
 * values. Message 101 clears the page through resetViews, and initViews must have run from
 * onCreateView before any update or reset.
 */
package app.quote6;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import app.portfolio.QuoteListAdapter;
import app.portfolio.SummaryAdapter;
import app.model.BrokerQueue;
import k4.TransactionQueue;
import k4.VcmData;
import app.model.DepthEntry;
import app.model.DepthSlots;
import k4.OrderEntry;
import app.model.VwapValue;
import app.model.RangeValue;
import app.model.RatioValue;
import app.model2.QuoteStruct;
import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;
import app.touch.TouchScrollListener;

public class QuoteInfoFragment2 extends QuoteRefreshFragment {
	/**
	 * Every one of these is looked up from rootView in initViews.
	 */
	private TransTextView thumbView, reminderView, titleView, priceView, percentView, changeView, priceLabelView, highView, vwapView, bidPriceView, askPriceView, tradeView, totalVolumeView, totalTurnoverView,turnoverView,lastPriceView, highPriceView, lowPriceView, ratioLabelView, percentRatioView, turnoverRatioView, marketCapView, bidLabelView, askLabelView, bidVolumeView, askVolumeView, sellBarView, buyBarView, sellPercentView, buyPercentView;
	private TransTextView firstBottomLabel, secondBottomLabel, thirdBottomLabel,fourthBottomLabel;
	/**
	 * The four bottom labels, handed together to StockDisplayUtil.bindRatioBars with the field 88
	 * queue, or with null from resetViews.
	 */
	private TransTextView[] bottomLabels;
	private LinearLayout  detailLayout, chartContainer, extraContainer, actionContainer;
	private ImageView flagImage;

	private ListView bidList, askList;
	private QuoteListAdapter bidAdapter;
	private SummaryAdapter askAdapter;
	/**
	 * Set in initViews as font scale times 20 times density; for example, scale 1.0 and density
	 * 2.0 give 40.
	 */
	private int itemWidth;
	/**
	 * Read from theme attributes in initViews, with Color.BLACK when an attribute is missing.
	 */
	private int upColor, downColor;
	private LayoutInflater inflater;
	private View rootView;
	/**
	 * Depth levels keyed by position 0 to depthCount minus 1. mergeDepth fills it across updates,
	 * resetViews clears it, and the whole map goes to bidAdapter when field 318 arrives.
	 */
	private Map<Integer, DepthEntry> depthEntries = new HashMap<Integer, DepthEntry>();
	/**
	 * How many levels are read from field 318. initViews sets 10 for market type 1 and 5 for type
	 * 2; any other type keeps the current value, which starts at 5.
	 */
	private int depthCount = 5;
	private String marketFieldCode;
	/**
	 * Requested on every request in this order (26 codes); fillQuoteData and updateViews key on
	 * the same strings.
	 */
	private String[] quoteFields = new String[] { "315", "286", "34", "40", "36", "54", "41", 
			"42", "49", "327", "37", "38", "325", "326", "59", "18", "43", "9", 
			"10", "11", "12", "53", "52", "318","88","422"};
	
	/**
	 * These codes pass through AppHelper.expandCodes before they are requested, while
	 * fillQuoteData looks them up under these exact keys.
	 */
	private String[] extraFields = new String[]{"324S1", "OrderRatioAH", "82S1"};
	/**
	 * Starts empty, so nothing is filled before the first request: a null code fails the equals
	 * test, and an empty code passes it but is stopped by the isEmpty check.
	 */
	private String currentCode = "";
	/**
	 * Last formatted texts of fields 42, 41, 11, 12, 9 and 10. They are kept between updates so
	 * that the bid and ask colouring and the badges get the latest value of each field even when
	 * only one field of a pair arrives; each is null until its field first arrives.
	 */
	String value42Text;
	String value41Text;
	String value11Text ;
	String value12Text ;
	String value9Text;
	String value10Text;

	/**
	 * Returns the page to its empty state. It hides the optional views, blanks the texts, removes
	 * the badges, sets the bid and ask labels back to upColor, drops the stored depth and list
	 * rows, and passes no queue to the bottom bars. The cached value texts are left as they are.
	 */
	private void resetViews() {
		View[] goneViews = { flagImage, priceLabelView, thumbView, reminderView, extraContainer, buyBarView, sellBarView };
		for (View view : goneViews) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		TransTextView[] viewsA = { priceLabelView, reminderView, priceView, changeView, percentView, turnoverView, tradeView, vwapView, highView, bidPriceView, askPriceView, totalVolumeView, totalTurnoverView, lastPriceView, highPriceView, lowPriceView, ratioLabelView, percentRatioView, turnoverRatioView, marketCapView, bidVolumeView, askVolumeView, buyPercentView, sellPercentView };
		for (TransTextView label : viewsA) {
			if (label != null) {
				label.setText("");
			}
		}

		// Called without a null check, so initViews must already have set extraContainer.
		extraContainer.removeAllViews();
		AppHelper.setTextWithColor(bidLabelView, StringIds.bidLabel, upColor);
		AppHelper.setTextWithColor(askLabelView, StringIds.askLabel, upColor);

		depthEntries.clear();
		bidAdapter.clear();
		askAdapter.clear();

		StockDisplayUtil.bindRatioBars(bottomLabels, null, actionContainer);
	}

	/**
	 * Rebuilds fieldList on each call: the quote fields in order, then the market field code, then
	 * the expanded extra fields. For market type 1 this gives the 26 quote codes, then "87", then
	 * whatever expandCodes returns.
	 */
	private void prepareFields() {
		fieldList = new ArrayList<String>();
		for (String field : quoteFields) {
			fieldList.add(field);
		}
		// For a market type other than 1 or 2, marketFieldCode keeps its earlier value.
		if (AppHelper.getMarketType() == 1) {
			marketFieldCode = "87";
		} else if (AppHelper.getMarketType() == 2) {
			marketFieldCode = "158";
		}
		fieldList.add(marketFieldCode);
		ArrayList<String> list = new ArrayList<String>();
		for (String field : extraFields) {
			list.add(field);
		}

		// The extra fields go through expandCodes with the current codes, so codes must be
		// filled before this runs, as sendRequest does.
		fieldList.addAll(AppHelper.expandCodes(list, false, codes));
	}

	/**
	 * Converts each raw value in data into the form updateViews shows, and only for keys that are
	 * present, so absent fields leave their views untouched. For most text fields, a key present
	 * with a null value becomes "", which blanks its view. It also updates the cached bid and ask
	 * texts and merges depth levels into depthEntries.
	 */
	private void fillQuoteData(String code, HashMap<String, Object> viewMap, Map<String, Object> data) {
		if (data.containsKey("315")) {
			Object errorVal = StockDisplayUtil.stripTrailingTwo(data);
			viewMap.put("315", errorVal);
		}

		if (data.containsKey("286")) {
			Object priceDigit = StockDisplayUtil.getMapString(data, "286");
			viewMap.put("286", priceDigit);
		}

		if (data.containsKey("34")) {
			String valVal = data.get("34") == null ? "" : StringUtil.formatFixed4(data.get("34"), 2);
			viewMap.put("34", valVal);
		}
		if (data.containsKey("40")) {
			Object sign = data.get("40");
			// This signed text is also what updateViews passes to buildPriceStyle to choose the
			// colour and the flag for the price, change and percent views.
			String str = sign == null ? "" : StringUtil.formatDecimalWithSign(sign, 2, true);
			viewMap.put("40", str);
		}

		if (data.containsKey("36")) {
			Object change1 = data.get("36");
			// Wrapped as a percentage: if the formatter gives +1.25, the text is (+1.25%).
			String str = change1 == null ? "" : "(" + StringUtil.formatDecimalWithSign(change1, 2, true) + "%)";
			viewMap.put("36", str);
		}
		if (data.containsKey("54")) {
			String str = data.get("54") == null ? "" : StringUtil.formatFixed4(data.get("54"), 2);
			viewMap.put("54", str);
		}


		if (data.containsKey("41")) {
			String str = data.get("41") == null ? "" : StringUtil.formatFixed4(data.get("41"), 2);
			viewMap.put("41", str);
		}

		if (data.containsKey("42")) {
			String str = data.get("42") == null ? "" : StringUtil.formatFixed4(data.get("42"), 2);
			viewMap.put("42", str);
		}
		
		if (data.containsKey("49")) {
			String str = data.get("49") == null ? "" : StringUtil.formatFixed4(data.get("49"), 2);
			viewMap.put("49", str);
		}
		if (data.containsKey("327")) {
			Object updownIndicator = data.get("327");
			String valText = updownIndicator == null ? "" : updownIndicator.toString();
			viewMap.put("327", valText);
		}

		// Cached here as well, so the bid and ask colouring later in updateViews sees this round's
		// values.
		if (data.containsKey("9")) {
			String str = data.get("9") == null ? "" : StringUtil.formatFixed4(data.get("9"), 2);
			value9Text = str;
			viewMap.put("9", str);
		}
		if (data.containsKey("10")) {
			String str = data.get("10") == null ? "" : StringUtil.formatFixed4(data.get("10"), 2);
			value10Text = str;
			viewMap.put("10", str);
		}
		if (data.containsKey("11")) {
			String str = data.get("11") == null ? "" : StringUtil.formatFixed4(data.get("11"), 2);
			viewMap.put("11", str);
			value11Text = str;
		}
		if (data.containsKey("12")) {
			String str = data.get("12") == null ? "" : StringUtil.formatFixed4(data.get("12"), 2);
			viewMap.put("12", str);
			value12Text = str;
		}
		if (data.containsKey("37")) {
			// The value must be a Long for this cast; fields 18 and 43 below must be Doubles in
			// the same way.
			String val = data.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) data.get("37"), 2);
			viewMap.put("37", val);
		}

		if (data.containsKey("38")) {
			String val = data.get("38") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) data.get("38"), 2);
			viewMap.put("38", val);
		}
		if (data.containsKey("325")) {
			String val = data.get("325") == null ? "" : StringUtil.formatFixed4(data.get("325"), 2);
			viewMap.put("325", val);
		}
		if (data.containsKey("326")) {
			String val = data.get("326") == null ? "" : StringUtil.formatFixed4(data.get("326"), 2);
			viewMap.put("326", val);
		}
		if (data.containsKey("59")) {
			String val = data.get("59") == null ? "" : StringUtil.formatFixed4(data.get("59"), 2);
			viewMap.put("59", val);
		}
		// Filled only for a non-null RatioValue; a null value puts nothing, so the view keeps its
		// old text.
		if (data.containsKey("OrderRatioAH") && data.get("OrderRatioAH") != null) {
			Object ratioObj = data.get("OrderRatioAH");
			String ratioStr = StringUtil.formatDecimalWithSign(((RatioValue) ratioObj).getRatio(), 2, true);
			viewMap.put("OrderRatioAH", ratioStr);
		}
		if (data.containsKey("324S1")) {
			Object ratioObj = data.get("324S1");
			VwapValue ratioVal = (VwapValue) ratioObj;

			if (ratioVal != null) {
				// Scaled by 100 before formatting with 3 as the digit argument, then given a %
				// suffix; for example, 0.0125 becomes 1.25 before formatting.
				String ratioStr = StringUtil.formatFixed4(ratioVal.getValue() * 100.0, 3);
				viewMap.put("324S1", ratioStr + "%");
			}
		}

		if (data.containsKey("18")) {
			String turnoverRatio = StringUtil.formatAbbreviatedUnits((Double) data.get("18"), 2);
			viewMap.put("18", turnoverRatio);
		}

		if (data.containsKey("43")) {
			String fMarketCapText;
			if (data.get("43") == null) {
				fMarketCapText = "";
			} else {
				fMarketCapText = StringUtil.formatAbbreviatedUnits((Double) data.get("43"), 2);
			}

			viewMap.put("43", fMarketCapText);
		}

		if (data.containsKey("53")) {
			String val = data.get("53") == null ? "" : StringUtil.formatFixed4(data.get("53"), 2);
			viewMap.put("53", val);
		}

		if (data.containsKey("52")) {
			String val = data.get("52") == null ? "" : StringUtil.formatFixed4(data.get("52"), 2);
			viewMap.put("52", val);
		}

		// Only a DepthSlots is used. Each present level below depthCount is merged, and higher
		// levels are ignored. The "" value only tells updateViews to push depthEntries to
		// bidAdapter.
		if (data.containsKey("318") && data.get("318") != null && data.get("318") instanceof DepthSlots) {
			DepthSlots slots = (DepthSlots) data.get("318");
			for (int i = 0; i < depthCount; i++) {
				if (slots.hasLevel(i)) {
					mergeDepth(i, slots.getLevel(i));
				}
			}
			viewMap.put("318", "");
		}

		// The key is put whenever it is present, so a null value or one of another type gives an
		// empty list, which empties askAdapter.
		if (data.containsKey("82S1")) {
			List<OrderEntry> orderList = new ArrayList<OrderEntry>();
			if (data.get("82S1") != null && data.get("82S1") instanceof TransactionQueue) {
				TransactionQueue brokerQueue2 = (TransactionQueue) data.get("82S1");
				if (brokerQueue2 != null && brokerQueue2.getEntries() != null) {
					Vector<OrderEntry> orderVector = brokerQueue2.getEntries();
					if (orderVector != null) {
						// newest entries first, at most 20
						int count = 0;
						// The vector is walked from its end; for example, 25 entries give indices
						// 24 down to 5 in that order.
						for (int i = orderVector.size() - 1; i >= 0; i--) {
							OrderEntry entry = orderVector.get(i);
							orderList.add(entry);
							count++;
							if (count == 20) {
								break;
							}
						}
					}
				}
			}
			viewMap.put("82S1", orderList);
		}
		if (data.containsKey("88")) {
			// Cast only; a null value is passed through unchanged to bindRatioBars.
			viewMap.put("88", (BrokerQueue) data.get("88"));
		}

		// Only a RangeValue is forwarded, under the code chosen by prepareFields for the market
		// type.
		if (data.containsKey(marketFieldCode) && data.get(marketFieldCode) != null && data.get(marketFieldCode) instanceof RangeValue) {
			Object rValue = data.get(marketFieldCode);
			RangeValue rangeValue = (RangeValue) rValue;
			viewMap.put(marketFieldCode, rangeValue);
		}
		
		if (data.containsKey("422")) {
			// A null value is put as well, and updateViews then leaves the icon unchanged.
			viewMap.put("422", (VcmData) data.get("422"));
		}

	}

	/**
	 * Applies each key present in viewMap to its view. Order matters for flagImage: key 40 sets
	 * its drawable and visibility, and key 327 later calls setChangeIcon on the same view, so when
	 * both keys arrive together the 327 icon is applied last.
	 */
	private void updateViews(HashMap<String, Object> viewMap) {
		if (viewMap.containsKey("315")) {
			// A click on the reminder selects tab 0 of the parent. The parent must be a
			// QuotePageFragment, and requireNonNull throws if there is no parent.
			boolean success = AppHelper.setDescriptionText(false,viewMap.get("315").toString(), reminderView, false);
			if (success) {
				reminderView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
						QuotePageFragment frag = (QuotePageFragment)getParentFragment();
						Objects.requireNonNull(frag);
						frag.selectPage(0);
					}
				});
			} else {
				// Removing the listener means a reminder from an earlier update no longer opens
				// tab 0 once the text is not set.
				reminderView.setOnClickListener(null);
			}
		}
		if (viewMap.containsKey("286")) {
			AppHelper.setStatusBadge(viewMap.get("286").toString(), priceLabelView);
		}

		if (viewMap.containsKey("34")) {
			String strPrice = viewMap.get("34").toString();
			priceView.setText(strPrice);
		}

		if (viewMap.containsKey("40")) {
			String strChange = viewMap.get("40").toString();
			changeView.setText(strChange);

			// The returned array holds the colour as an Integer at index 0, a Drawable at index 1
			// and a visibility value at index 2; the one colour is applied to the price, change
			// and percent views.
			Object[] objs = AppHelper.buildPriceStyle(AppHelper.appContext, strChange);
			int color = ((Integer) objs[0]).intValue();
			priceView.setTextColor(color);
			changeView.setTextColor(color);
			percentView.setTextColor(color);
			
			AppHelper.resizeView(flagImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
			flagImage.setImageDrawable((Drawable) objs[1]);
			flagImage.setVisibility((Integer) objs[2]);
		}

		if (viewMap.containsKey("36")) {
			String strPercent = viewMap.get("36").toString();
			percentView.setText(strPercent);
		}

		if (viewMap.containsKey("54")) {
			String strVwap = viewMap.get("54").toString();
			vwapView.setText(strVwap);
		}

		if (viewMap.containsKey("41")) {
			value41Text = viewMap.get("41").toString();
			bidPriceView.setText(value41Text);
			// Uses the fields 11 and 9 texts from this or an earlier fillQuoteData; they are null
			// if those fields have not arrived yet.
			AppHelper.setPairColors(true, bidLabelView, bidPriceView, value41Text, value11Text, value9Text, upColor, downColor);
		}

		if (viewMap.containsKey("42")) {
			value42Text = viewMap.get("42").toString();
			askPriceView.setText(value42Text);
			AppHelper.setPairColors(false, askLabelView, askPriceView, value42Text, value12Text, value10Text, upColor, downColor);
		}
		// Redrawn when either side arrives, with the cached text of the other side.
		if(viewMap.containsKey("42") || viewMap.containsKey("41")){
			AppHelper.showQuoteBadges(value41Text, value42Text, value11Text, value12Text, value9Text, value10Text, extraContainer);
		}
		
		if (viewMap.containsKey("49")) {
			String preClose = viewMap.get("49").toString();
			highView.setText(preClose);
		}
		if (viewMap.containsKey("327")) {
			String indicator = viewMap.get("327").toString();
			QuoteMapper.setChangeIcon(indicator, flagImage);
		}
		
		if (viewMap.containsKey("37")) {
			String strVol = viewMap.get("37").toString();
			totalVolumeView.setText(strVol);
		}

		if (viewMap.containsKey("38")) {
			String strTurnover = viewMap.get("38").toString();
			totalTurnoverView.setText(strTurnover);
		}

		if (viewMap.containsKey("325")) {
			String lastVal = viewMap.get("325").toString();
			lastPriceView.setText(lastVal);
		}

		if (viewMap.containsKey("326")) {
			String highPriceVal = viewMap.get("326").toString();
			highPriceView.setText(highPriceVal);
		}

		if (viewMap.containsKey("59")) {
			String lowPriceVal = viewMap.get("59").toString();
			lowPriceView.setText(lowPriceVal);
		}

		if (viewMap.containsKey("OrderRatioAH")) {
			String orderRatio = viewMap.get("OrderRatioAH").toString();
			ratioLabelView.setText(orderRatio);
		}

		if (viewMap.containsKey("324S1")) {
			String peRatio = viewMap.get("324S1").toString();
			percentRatioView.setText(peRatio);
		}

		if (viewMap.containsKey("18")) {
			String turnoverRatio = viewMap.get("18").toString();
			turnoverRatioView.setText(turnoverRatio);
		}

		if (viewMap.containsKey("43")) {
			String marketCap = viewMap.get("43").toString();
			marketCapView.setText(marketCap);
		}

		if (viewMap.containsKey("9")) {
			String bidVolume = viewMap.get("9").toString();
			bidVolumeView.setText(bidVolume);
		}

		if (viewMap.containsKey("10")) {
			String askVolume = viewMap.get("10").toString();
			askVolumeView.setText(askVolume);
		}

		if (viewMap.containsKey("53")) {
			String nominals = viewMap.get("53").toString();
			tradeView.setText(nominals);
		}

		if (viewMap.containsKey("52")) {
			String turnover = viewMap.get("52").toString();
			turnoverView.setText(turnover);
		}

		if (viewMap.containsKey("318")) {
			// The whole merged map is passed, so levels not in this update still show their last
			// values.
			this.bidAdapter.setData(this.depthEntries);
		}

		if (viewMap.containsKey("82S1")) {
				// Unchecked cast; fillQuoteData always stores a List of OrderEntry under this key.
				List<OrderEntry> list =(List<OrderEntry>)viewMap.get("82S1");
				askAdapter.setData(list);
		}
		if(viewMap.containsKey("88")){
			StockDisplayUtil.bindRatioBars(bottomLabels, (BrokerQueue) viewMap.get("88"), actionContainer);
		}
		// Each bar gets the chart width times its ratio. For example, width 600 with bid ratio 0.4
		// and ask ratio 0.6 gives lengths 240 and 360, with texts " 40%" and "60% ". When the
		// width is 0 or both ratios are 0, the bars are hidden and the texts cleared.
		if (viewMap.containsKey(marketFieldCode) && viewMap.get(marketFieldCode) != null && viewMap.get(marketFieldCode) instanceof RangeValue) {
			Object rValue = viewMap.get(marketFieldCode);
			RangeValue rangeValue = (RangeValue) rValue;
			double redPercent = rangeValue.getBidRatio();
			double greenPercent = rangeValue.getAskRatio();

			double totalWidth = chartContainer.getWidth();
			if (totalWidth > 0 && (redPercent > 0 || greenPercent > 0)) {
				buyBarView.setVisibility(View.VISIBLE);
				sellBarView.setVisibility(View.VISIBLE);

				// The "0%" pattern multiplies by 100 and shows no decimals, so 0.4 becomes 40%.
				DecimalFormat df = new DecimalFormat("0%");
				String strRed = df.format(redPercent);
				String strGreen = df.format(greenPercent);
				buyPercentView.setText(" " + strRed);
				sellPercentView.setText(strGreen + " ");

				// Each bar takes the current height of its percent view.
				int buyHeight = buyPercentView.getHeight();
				int sellHeight = sellPercentView.getHeight();
				int buyLength = (int) (totalWidth * redPercent);
				int sellLength = (int) (totalWidth * greenPercent);
				buyBarView.setBarSize(buyLength, buyHeight);
				sellBarView.setBarSize(sellLength, sellHeight);
			}else{
				buyBarView.setVisibility(View.GONE);
				sellBarView.setVisibility(View.GONE);
				sellPercentView.setText("");
				buyPercentView.setText("");
			}
		}
		// The news icon is shown only when a VcmData is present. A null value leaves the current
		// icon as it is.
		if (viewMap.containsKey("422")) {
			VcmData news = (VcmData) viewMap.get("422");
			if(news != null){
				AppHelper.setSpecialBadge(thumbView,news.getStatus(),false);
				AppHelper.hideEmptyViews4(priceLabelView, null, null,thumbView);
			}
		}
	}



	// copies the non-null values of de into the stored entry, or stores de if there is none yet
	private void mergeDepth(int position, DepthEntry de) {
		DepthEntry entry = depthEntries.get(Integer.valueOf(position));
		if (entry != null) {
			// A null update leaves an existing entry unchanged; for a missing position, a blank
			// DepthEntry is stored instead.
			if (de == null) {
				return;
			}
			// Only non-null values overwrite. For example, a stored bid of 10.0 and ask of 10.2
			// merged with an update that has only an ask of 10.4 keep the bid at 10.0 and set the
			// ask to 10.4.
			if (de.getBidPrice() != null) {
				entry.setBidPrice(de.getBidPrice());
			}
			if (de.getAskPrice() != null) {
				entry.setAskPrice(de.getAskPrice());
			}
			if (de.getBidVolume() != null) {
				entry.setBidVolume(de.getBidVolume());
			}
			if (de.getAskVolume() != null) {
				entry.setAskVolume(de.getAskVolume());
			}
			if (de.getBidCount() != null) {
				entry.setBidCount(de.getBidCount());
			}
			if (de.getAskCount() != null) {
				entry.setAskCount(de.getAskCount());
			}
		} else {
			// The passed object itself is stored, and later merges change it in place.
			depthEntries.put(Integer.valueOf(position), de == null ? new DepthEntry() : de);
		}
	}

	/**
	 * Reads the theme colours, finds all views under rootView, sets the depth count for the market
	 * type, and creates the two list adapters. It needs rootView and inflater to be set first, as
	 * onCreateView does.
	 */
	private void initViews() {
		int[] attributeIds = { AttrIds.upColor, AttrIds.downColor };
		TypedArray a = AppHelper.appContext.obtainStyledAttributes(attributeIds);
		upColor = a.getColor(0, Color.BLACK);
		downColor = a.getColor(1, Color.BLACK);
		a.recycle();

		initPullToRefresh(rootView);

		priceLabelView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuotePriceWithLabel);
		thumbView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteThumb);
		reminderView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteReminder);
		titleView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteTitle);
		titleView.setText(AppHelper.getString(StringIds.queueTitle));

		extraContainer = (LinearLayout) rootView.findViewById(ViewIds.R_Quote6_QuoteExtraContainer);
		flagImage = (ImageView) rootView.findViewById(ViewIds.R_Quote6_QuoteFlag);
		priceView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuotePrice);
		changeView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteChange);
		percentView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuotePercent);
		vwapView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteVwap);
		highView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteHigh);
		bidPriceView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteBidPrice);
		askPriceView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteAskPrice);
		totalVolumeView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteTotalVolume);
		totalTurnoverView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteTotalTurnover);
		lastPriceView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteLastPrice);
		highPriceView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteHighPrice);
		lowPriceView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteLowPrice);
		ratioLabelView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteRatioWithLabel);
		percentRatioView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuotePercentRatio);
		turnoverRatioView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteTurnoverRatio);
		marketCapView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteMarketCap);

		bidLabelView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteBidWithLabel);
		bidVolumeView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteBidVolume);
		askLabelView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteAskWithLabel);
		askVolumeView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteAskVolume);
		bidLabelView.setVisibility(View.VISIBLE);
		bidVolumeView.setVisibility(View.VISIBLE);
		askLabelView.setVisibility(View.VISIBLE);
		askVolumeView.setVisibility(View.VISIBLE);

		turnoverView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteTurnover);
		tradeView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteTrade);

		detailLayout = (LinearLayout) rootView.findViewById(ViewIds.R_Quote6_QuoteDetail);
		// The detail layout starts hidden, and no other code here shows it.
		detailLayout.setVisibility(View.GONE);
		chartContainer = (LinearLayout) rootView.findViewById(ViewIds.R_Quote6_StockChartContainer);
		buyBarView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteBuyBar);
		sellBarView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteSellBar);
		sellPercentView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteSellPercent);
		buyPercentView = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteBuyPercent);

		actionContainer = (LinearLayout) rootView.findViewById(ViewIds.R_Quote6_QuoteActionContainer);
		firstBottomLabel = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteFirstBottomLabel);
		secondBottomLabel = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteSecondBottomLabel);
		fourthBottomLabel = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteFourthBottomLabel);
		thirdBottomLabel = (TransTextView) rootView.findViewById(ViewIds.R_Quote6_QuoteThirdBottomLabel);
		bottomLabels = new TransTextView[] { firstBottomLabel, secondBottomLabel, thirdBottomLabel,fourthBottomLabel };

		bidList = (ListView) rootView.findViewById(ViewIds.R_Quote6_QuoteBidLList);
		askList = (ListView) rootView.findViewById(ViewIds.R_Quote6_QuoteAskList);
		// Market type 1 reads 10 depth levels and type 2 reads 5; other types keep the current
		// count.
		if (AppHelper.getMarketType() == 1) {
			depthCount = 10;
		} else if (AppHelper.getMarketType() == 2) {
			depthCount = 5;
		}
		itemWidth = (int) (AppHelper.getFontScale() * 20.0F * AppHelper.density);
		bidAdapter = new QuoteListAdapter(inflater, itemWidth, 10);
		askAdapter = new SummaryAdapter(inflater, itemWidth, true);
		bidList.setAdapter(bidAdapter);
		askList.setAdapter(askAdapter);

		// Only when updateType is 0 does the ask list get a TouchScrollListener tied to the
		// inherited swipe view.
		if (SettingHelper.updateType == 0) {
			askList.setOnTouchListener(new TouchScrollListener(swipe));
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
		case 101:
			resetViews();
			break;
		}
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> viewMap) {
		String code = quoteStruct.getCode();
		if (!currentCode.equals(code)) {
			return;
		}
		Map<String, Object> quoteData = quoteStruct.getFieldValueMap();
		if (!TextUtils.isEmpty(code)) {
			isNeedRefresh = true;
			fillQuoteData(code, viewMap, quoteData);
		}
	}

	@Override
	public void handleUI(HashMap<String, Object> viewMap) {
		updateViews(viewMap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(LayoutIds.quoteQueue, container, false);
		initViews();
		return createView(rootView);
	}

	@Override
	public void removeRequest() {
		RequestCommand.cacheCodeNameLists(codes, fieldList);
	}

	@Override
	public void sendRequest() {
		currentCode = AppHelper.getActiveQuoteCode();
		codes.clear();
		codes.add(currentCode);
		prepareFields();
		RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AppHelper.sendScreenView("Quote_Queue");
		}
	}

}
