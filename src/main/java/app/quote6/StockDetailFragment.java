/*
 * Shows the detailed quote for one slot of the dual quote screen. The "code3" slot follows
 * DualQuoteFragment.firstCode and "code4" follows secondCode. onCreateView reads the slot from the
 * arguments and inflates and binds the views in initViews. sendRequest then picks the slot's code,
 * sets marketType from the code's option type, and subscribes both the code and its underlying
 * (derivativeCode). Incoming data reaches handleQuoteStruct, which merges it into one
 * DualQuoteDataStruct stored in the shared fieldMap under requestCode. handleUI then paints that
 * struct through handleCodeQuote and updateQuoteData and mirrors it into the slot's row on the
 * dual screen. onPause cancels the timer and caches the subscriptions, so sendRequest must run
 * again before data flows.
 */
package app.quote6;

import android.content.Intent;
import android.content.res.TypedArray;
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
import android.widget.RelativeLayout;

import app.touch.TouchScrollListener;
import app.portfolio.SummaryAdapter;
import app.portfolio.TopTenAdapter;
import quotedata.BidAskPair;
import app.model.DepthEntry;
import app.model.RangeValue;
import app.model2.QuoteStruct;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.mq.quote.DualQuoteDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StockDetailFragment extends QuoteRefreshFragment{
	/**
	 * initViews binds these and updateQuoteData fills them. What a label means depends on
	 * marketType, because updateLabels gives the same row a different title per type.
	 */
	private TransTextView nominalPrice,changeValue,changePercentValue,bidPriceText,askPriceText,buyText,sellText
	,lastPriceLabel,lastPriceValue,secondPriceLabel,secondPriceValue,turnoverLabel,turnoverValue
	,extraLabel1,extraValue1,extraLabel2,extraValue2,peLabel,peValue,volumeLabel,volumeValue,codeLink
	,rowLabel1,rowValue1,rowLabel2,rowValue2,rowLabel3,rowValue3,rowLabel4,rowValue4,rowLabel5,rowValue5
			,rowLabel6,rowValue6,rowLabel7,rowValue7,rowLabel8,rowValue8,rowLabel9,rowValue9,rowLabel10,rowValue10
			,rowLabel11,rowLabel12,rowValue12,rowLabel13,rowValue13,rowLabel14,rowValue14,rowLabel15,rowValue15
			,rowLabel16,rowValue16,rowLabel17,rowValue17
	,topBidText,bidRatioText,askRatioText,topAskText;
	/**
	 * tradeList is fed from the struct's legs. bidList is hidden in initViews and is fed from
	 * queueMap only while the quote is suspended.
	 */
	private MyListViewItemNoMove tradeList, bidList;
	private ImageView changeArrow,indicatorImage;
	private LinearLayout bottomContainer, topContainer,buyButton,sellButton,barContainer;
	private LinearLayout rowContainer1, rowContainer2, rowContainer3,rowContainer4,rowContainer5,rowContainer6,
	rowContainer7,rowContainer8;
	private PopupWindow alertPopup;
	/**
	 * The underlying code, set only for market types 2 and 3. handleQuoteStruct matches incoming
	 * codes against it, and sendRequest subscribes it separately with extraFieldList.
	 */
	private String derivativeCode = "";
	/**
	 * Stays -1 until sendRequest classifies the code. While it is -1, updateLabels and the
	 * per-type branch of updateQuoteData do nothing. Values 0 and 1 come from option type 0 (1
	 * when the code is plain), and 2 and 3 come from option types 1 and 2.
	 */
	private int marketType = -1;
	/**
	 * Theme colours read in initViews, defaulting to opaque black when the attribute is missing.
	 */
	private int upColor, downColor;

	/**
	 * requestCode is refreshed from the slot's static code on every handleQuoteStruct call and
	 * keys this fragment's entry in fieldMap. fragmentType comes from the "hkSsFrag" argument.
	 */
	private String requestCode, fragmentType;
	private View rootView;
	private TransTextView bidBar, askBar;
	/**
	 * Filled by DualQuoteFragment.fillMapData. updateQuoteData reads keys "9", "10", "11" and "12"
	 * from it as comparison values for colouring the two price rows and the status badges.
	 */
	private Map<String, String> fieldValues = new HashMap<String, String>();

	/**
	 * Field ids requested for derivativeCode. sendRequest appends the minimal ids on each call,
	 * and this class never clears the list.
	 */
	private List<String> extraFieldList=new ArrayList<String>();

	/**
	 * Holds the underlying code only when updateUnderlyingData found it all digits, and is empty
	 * otherwise. codeLink's click handler reads it.
	 */
	private String numericCode="";

 	private LayoutInflater inflater;
 	/**
 	 * Row height shared by both list adapters, computed in initViews.
 	 */
 	private int listItemHeight;

 	/**
 	 * Depth entries filled by fillMapData from incoming data and handed to bidAdapter when the
 	 * quote is suspended.
 	 */
 	public ConcurrentHashMap<Integer, DepthEntry> queueMap = new ConcurrentHashMap<Integer, DepthEntry>();

	/**
	 * Accumulates status fields across updates. Each setter runs only when its field is present,
	 * so values from earlier messages persist until overwritten.
	 */
	PorDataStruct porData = new PorDataStruct(); //for top/bottom tag

	//-----------ADAPTER--------------
 	private TopTenAdapter bidAdapter;
 	private SummaryAdapter tradeAdapter;
 	/**
 	 * The code as shown on the dual screen row, with an "SH." or "SZ." prefix removed.
 	 */
 	private String currentCode;

    /**
     * <p>Sets the stock field list
     * @param fieldIds
     */
	private void setFieldList(String[] fieldIds){
		// Rebuilds the inherited fieldList on each call: the given ids first, then the expansion
		// of the current field ids appended.
		fieldList = new ArrayList<String>();
		for(String id:fieldIds)fieldList.add(id);

		// Overwrites the shared currentFieldIds on DualQuoteFragment with a fixed pair, so both
		// slots write the same value before expanding it.
		DualQuoteFragment.instance.currentFieldIds = new String[]{ "82S1", "535"};
		ArrayList<String> list = new ArrayList<String>();
		for(String id:DualQuoteFragment.instance.currentFieldIds)list.add(id);

		// Expansion uses the inherited codes list, which is why sendRequest calls refreshCodes
		// before this method.
		fieldList.addAll(AppHelper.expandCodes(list, false, codes));
	}

	private void initViews() {
		//---------------Retrieve customized attributes from theme ----------------
		final int[] attrs = new int[] { AttrIds.upColor, AttrIds.downColor, AttrIds.buyButtonBackground, AttrIds.sellButtonBackground};
		// The indices passed to the getters below follow the order of attrs: 0 up colour, 1 down
		// colour, 2 buy background, 3 sell background.
		TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(attrs);
		//Get color, '0xFF000000' will be default value
		upColor = ta.getColor(0, 0xFF000000);
		downColor = ta.getColor(1, 0xFF000000);
		//Get drawables
		Drawable buyButtonBgStateList, sellButtonBgStateList;
		buyButtonBgStateList = ta.getDrawable(2);
		sellButtonBgStateList = ta.getDrawable(3);

		//Recycle
		ta.recycle();
		((ViewStub) rootView.findViewById(ViewIds.quoteDetailStub)).inflate();
		// Every lookup from here on depends on the detail stub having been inflated just above.
		// Calling initViews twice would fail because the stub is replaced after its first inflate.
		topBidText = (TransTextView)rootView.findViewById(ViewIds.topBidText);
		topAskText = (TransTextView)rootView.findViewById(ViewIds.topAskText);

		// Both depth totals use a fixed size of 16, set once here.
		AppHelper.applyTextSize(topBidText, 16);
		AppHelper.applyTextSize(topAskText, 16);

		// hide the price row of the matching slot in the dual quote screen
		if(fragmentType.equals("code3")){
			// Clears the dual screen row that belongs to this slot (row 0 for code3, row 1 for
			// code4). Any other fragmentType leaves both rows untouched.
			DualQuoteFragment.instance.rows[0].leftIcon.setVisibility(View.GONE);
			DualQuoteFragment.instance.rows[0].changeText.setVisibility(View.GONE);
			DualQuoteFragment.instance.rows[0].rightIcon.setVisibility(View.GONE);
			DualQuoteFragment.instance.rows[0].nameText.setText("");
		}else if(fragmentType.equals("code4")){
			DualQuoteFragment.instance.rows[1].leftIcon.setVisibility(View.GONE);
			DualQuoteFragment.instance.rows[1].changeText.setVisibility(View.GONE);
			DualQuoteFragment.instance.rows[1].rightIcon.setVisibility(View.GONE);
			DualQuoteFragment.instance.rows[1].nameText.setText("");
		}
		RelativeLayout.LayoutParams dco = (RelativeLayout.LayoutParams) ((LinearLayout) rootView.findViewById(ViewIds.detailContent)).getLayoutParams();
		// Left margin is 45 scaled by font scale and density. For example, scale 1.0 and density
		// 2.0 give 90 px.
		dco.leftMargin = (int) (45 * AppHelper.getFontScale() * AppHelper.density);
		((LinearLayout) rootView.findViewById(ViewIds.detailContent)).setLayoutParams(dco);

		topContainer = (LinearLayout) rootView.findViewById(ViewIds.topContainer);
		bottomContainer = (LinearLayout) rootView.findViewById(ViewIds.bottomContainer);

		//------ Left Header----------------
		changeArrow = (ImageView) rootView.findViewById(ViewIds.changeArrow);
		askPriceText = (TransTextView) rootView.findViewById(ViewIds.askPriceText);
		bidList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.bidList);
		// The list stays hidden, but its adapter is still attached below and fed while the quote
		// is suspended.
		bidList.setVisibility(View.GONE);
		bidPriceText = (TransTextView) rootView.findViewById(ViewIds.bidPriceText);
		changeValue = (TransTextView) rootView.findViewById(ViewIds.changeValue);
		changePercentValue = (TransTextView) rootView.findViewById(ViewIds.changePercentValue);

		rowLabel6 = (TransTextView) rootView.findViewById(ViewIds.rowLabel6);
		rowValue6 = (TransTextView) rootView.findViewById(ViewIds.rowValue6);
		rowLabel8 = (TransTextView) rootView.findViewById(ViewIds.rowLabel8);
		rowValue8 = (TransTextView) rootView.findViewById(ViewIds.rowValue8);

		lastPriceLabel = (TransTextView) rootView.findViewById(ViewIds.lastPriceLabel);

		//Right header
		lastPriceValue = (TransTextView) rootView.findViewById(ViewIds.lastPriceValue);
		tradeList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.tradeList);
		rowLabel5 = (TransTextView) rootView.findViewById(ViewIds.rowLabel5);
		rowValue5 = (TransTextView) rootView.findViewById(ViewIds.rowValue5);
		secondPriceLabel = (TransTextView) rootView.findViewById(ViewIds.secondPriceLabel);
		secondPriceValue = (TransTextView) rootView.findViewById(ViewIds.secondPriceValue);
		rowLabel1 = (TransTextView) rootView.findViewById(ViewIds.rowLabel1);
		rowValue1 = (TransTextView) rootView.findViewById(ViewIds.rowValue1);
		rowLabel2 = (TransTextView) rootView.findViewById(ViewIds.rowLabel2);
		rowValue2 = (TransTextView) rootView.findViewById(ViewIds.rowValue2);
		nominalPrice = (TransTextView) rootView.findViewById(ViewIds.nominalPrice);
		rowLabel3 = (TransTextView) rootView.findViewById(ViewIds.rowLabel3);
		rowValue3 = (TransTextView) rootView.findViewById(ViewIds.rowValue3);
		peLabel = (TransTextView) rootView.findViewById(ViewIds.peLabel);
		peValue = (TransTextView) rootView.findViewById(ViewIds.peValue);
		rowLabel4 = (TransTextView) rootView.findViewById(ViewIds.rowLabel4);
		rowValue4 = (TransTextView) rootView.findViewById(ViewIds.rowValue4);

		rowLabel9 = (TransTextView) rootView.findViewById(ViewIds.rowLabel9);
		rowValue9 = (TransTextView) rootView.findViewById(ViewIds.rowValue9);

		extraLabel2 = (TransTextView) rootView.findViewById(ViewIds.extraLabel2);
		extraValue2 = (TransTextView) rootView.findViewById(ViewIds.extraValue2);
		turnoverLabel = (TransTextView) rootView.findViewById(ViewIds.turnoverLabel);
		turnoverValue = (TransTextView) rootView.findViewById(ViewIds.turnoverValue);
		extraLabel1 = (TransTextView) rootView.findViewById(ViewIds.extraLabel1);
		extraValue1 = (TransTextView) rootView.findViewById(ViewIds.extraValue1);
		volumeLabel = (TransTextView) rootView.findViewById(ViewIds.volumeLabel);
		volumeValue = (TransTextView) rootView.findViewById(ViewIds.volumeValue);
		rowLabel7 = (TransTextView) rootView.findViewById(ViewIds.rowLabel7);
		rowValue7 = (TransTextView) rootView.findViewById(ViewIds.rowValue7);

		rowLabel10 = (TransTextView) rootView.findViewById(ViewIds.rowLabel10);
		rowValue10 = (TransTextView) rootView.findViewById(ViewIds.rowValue10);
		rowLabel11 = (TransTextView) rootView.findViewById(ViewIds.rowLabel11);
		codeLink = (TransTextView) rootView.findViewById(ViewIds.codeLink);
		// tapping the underlying code switches the dual quote slot to that code
		codeLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does nothing unless numericCode holds a code, which happens only while
				// the underlying code is all digits.
				if(!"".endsWith(numericCode)){
					// Only "code3" writes firstCode and posts 666. Every other fragmentType takes
					// the else branch, writes secondCode and posts 777 to the dual screen's
					// handler.
					if("code3".equals(fragmentType)){
						String code3 = DualQuoteFragment.firstCode;
						DualQuoteFragment.firstCode = numericCode;
						DualQuoteFragment.instance.mHandler.sendEmptyMessage(666);
					} else {
						String code3 = DualQuoteFragment.firstCode;
						DualQuoteFragment.secondCode = numericCode;
						DualQuoteFragment.instance.mHandler.sendEmptyMessage(777);
					}
				}
			}
		});
		rowLabel12 = (TransTextView) rootView.findViewById(ViewIds.rowLabel12);
		rowValue12 = (TransTextView) rootView.findViewById(ViewIds.rowValue12);
		rowLabel13 = (TransTextView) rootView.findViewById(ViewIds.rowLabel13);
		rowValue13 = (TransTextView) rootView.findViewById(ViewIds.rowValue13);
		rowLabel14 = (TransTextView) rootView.findViewById(ViewIds.rowLabel14);
		rowValue14 = (TransTextView) rootView.findViewById(ViewIds.rowValue14);
		rowLabel15 = (TransTextView) rootView.findViewById(ViewIds.rowLabel15);
		rowValue15 = (TransTextView) rootView.findViewById(ViewIds.rowValue15);
		rowLabel16 = (TransTextView) rootView.findViewById(ViewIds.rowLabel16);
		rowValue16 = (TransTextView) rootView.findViewById(ViewIds.rowValue16);
		rowLabel17 = (TransTextView) rootView.findViewById(ViewIds.rowLabel17);
		rowValue17 = (TransTextView) rootView.findViewById(ViewIds.rowValue17);

		rowContainer1 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer1);
		rowContainer2 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer2);
		rowContainer3 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer3);
		rowContainer4 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer4);
		rowContainer5 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer5);
		rowContainer6 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer6);
		rowContainer7 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer7);
		rowContainer8 = (LinearLayout) rootView.findViewById(ViewIds.rowContainer8);

		indicatorImage = (ImageView) rootView.findViewById(ViewIds.indicatorImage);

		//------ Buy & Sell Button and Ratio Bar----------------
		buyButton = (LinearLayout) rootView.findViewById(ViewIds.buyButton);
		sellButton = (LinearLayout) rootView.findViewById(ViewIds.sellButton);
		barContainer = (LinearLayout) rootView.findViewById(ViewIds.barContainer);

		bidBar = (TransTextView) rootView.findViewById(ViewIds.bidBar);
		askBar = (TransTextView) rootView.findViewById(ViewIds.askBar);
		askRatioText = (TransTextView) rootView.findViewById(ViewIds.askRatioText);
		bidRatioText = (TransTextView) rootView.findViewById(ViewIds.bidRatioText);
		buyText = (TransTextView) rootView.findViewById(ViewIds.buyText);
		sellText = (TransTextView) rootView.findViewById(ViewIds.sellText);

		// The buttons get their theme backgrounds and order listeners only when the feature is
		// enabled. Otherwise they keep their layout defaults and do nothing on tap. All four texts
		// use downColor.
		if (!AppHelper.isFeatureDisabled()) {
			AppHelper.setBackgroundCompat(buyButton, buyButtonBgStateList);
			AppHelper.setBackgroundCompat(sellButton, sellButtonBgStateList);
			buyText.setTextColor(downColor);
			sellText.setTextColor(downColor);
			bidPriceText.setTextColor(downColor);
			askPriceText.setTextColor(downColor);
			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons share openTradeIntent and differ only in the side code "B" or
					// "S".
					openTradeIntent("B");
				}
			});

			sellButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTradeIntent("S");
				}
			});

		}

		// The layout height is divided by 10 in integer arithmetic before scaling. A 300 px list
		// at scale 1.0 and density 2.0 gives 30 × 2 = 60. A negative height such as MATCH_PARENT
		// (-1) gives 0.
		listItemHeight = (int)(tradeList.getLayoutParams().height / 10 * AppHelper.getFontScale() * AppHelper.density);

		//-----------ADAPTER--------------
		tradeAdapter = new SummaryAdapter(inflater,listItemHeight,false,9);
		tradeAdapter.setListView(tradeList);
		tradeList.setAdapter(tradeAdapter);

		bidAdapter = new TopTenAdapter(inflater, listItemHeight);
		bidAdapter.setListView(bidList);
		bidList.setAdapter(bidAdapter);

		//------------Resize Image Arrow----------------------
		AppHelper.resizeView(changeArrow, 20, -1);


		// The listener captures whatever swipe holds right now. setSwipeLayout must therefore be
		// called before onCreateView for the lists to see the pull-to-refresh layout.
		if (SettingHelper.updateType == 0) {
			TouchScrollListener listener = new TouchScrollListener(swipe);
			bidList.setOnTouchListener(listener);
			tradeList.setOnTouchListener(listener);
		}

	}

	/**
	 * Builds the order intent for the given bid/ask side and hands it over.
	 */
	private void openTradeIntent(String type1){

		// Extras describe a new order on the slot's code. If fragmentType is neither code3 nor
		// code4, no STOCK_CODE is put.
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putBoolean("SHOW_TAB",true);
		if(fragmentType.equals("code3")){
			extras.putString("STOCK_CODE",DualQuoteFragment.firstCode);
		} else if(fragmentType.equals("code4")){
			extras.putString("STOCK_CODE",DualQuoteFragment.secondCode);
		}
		extras.putString("BID_ASK", type1);
		extras.putBoolean("SET_NOMINAL_PRICE", false);
		extras.putString("ALLOW_ACTION", "C");
		// The price is parsed back from the nominal text on screen, so it reflects the last
		// painted value, and parseDoubleSafe handles the case where nothing was painted.
		extras.putDouble("PRICE",StringUtil.parseDoubleSafe(nominalPrice.getText().toString()));
		extras.putBoolean("FLOAT_WIN",true);
		extras.putBoolean("RT_QUOTE",false);
		extras.putString("ORDER_ACTION", "N");
		intent.putExtras(extras);

		// The assembled intent is handed to the quote store rather than started here.
		AppHelper.getQuoteStore().startWithExtras(intent);

	}

	//----------View scope----------------------------
	private void updateQuoteData(DualQuoteDataStruct quoteStruct, String fragmentType){
//-------------last,second and other header data ------------------------------
		String lastValue = quoteStruct.getDayHigh();
		// Each view in this method changes only when its field is non-null, so partial messages
		// leave the earlier text in place. The first price row shows the day high, coloured
		// against fieldValues "11" and "9" with the flag true.
		if(!quoteStruct.isNull(lastValue)){
			lastPriceValue.setText(lastValue);
			String prevClose = fieldValues.get("11");
			String modLast = fieldValues.get("9");
			AppHelper.setPairColors(true,lastPriceLabel,lastPriceValue, lastValue, prevClose, modLast, upColor, downColor);
		}

		// The second price row shows the day low, coloured against fieldValues "12" and "10" with
		// the flag false.
		String secondLast = quoteStruct.getDayLow();
		if(!quoteStruct.isNull(secondLast)){
			secondPriceValue.setText(secondLast);
			String prevClose = fieldValues.get("12");
			String modLast = fieldValues.get("10");
			AppHelper.setPairColors(false, secondPriceLabel, secondPriceValue, secondLast, prevClose, modLast, upColor, downColor);
		}

//-------------TOP + BOTTOM TAG ------------------------------

		if(!quoteStruct.isNull(lastValue) || ! quoteStruct.isNull(secondLast)
				||!quoteStruct.isNull(quoteStruct.getNote()) ||!quoteStruct.isNull(quoteStruct.getDividend())
				||!quoteStruct.isNull(quoteStruct.getAuctionFlag()) ||!quoteStruct.isNull(quoteStruct.getFlagA())
				||!quoteStruct.isNull(quoteStruct.getFlagB())){
			// The badges are rebuilt only when at least one of the seven status fields is present.
			// Within that block each field updates porData separately.
			if (!quoteStruct.isNull(quoteStruct.getNote())){
				porData.setSuspendedFlag(quoteStruct.getNote());
			}
			if (!quoteStruct.isNull(quoteStruct.getDividend())){
				porData.setDescription(quoteStruct.getDividend());
			}
			if (!quoteStruct.isNull(lastValue)){
				porData.setHigh(lastValue);
				porData.setYearHigh(fieldValues.get("11"));
				porData.setRecordHigh(fieldValues.get("9"));
			}
			if (!quoteStruct.isNull(secondLast)){
				porData.setLow(secondLast);
				porData.setYearLow(fieldValues.get("12"));
				porData.setRecordLow(fieldValues.get("10"));
			}
			if (!quoteStruct.isNull(quoteStruct.getAuctionFlag())){
				// The auction flag becomes true only for "1", and any other non-null value clears
				// it. The flags below are likewise normalised to "1" or "0".
				if("1" .equals(quoteStruct.getAuctionFlag())){
					porData.setSpecialStatus(true);
				}else{
					porData.setSpecialStatus(false);
				}
			}
			if (!quoteStruct.isNull(quoteStruct.getFlagA())){
				if ("1".equals(quoteStruct.getFlagA())) {
					porData.setPrimaryFlag("1");
				}else{
					porData.setPrimaryFlag("0");
				}
			}
			if (!quoteStruct.isNull(quoteStruct.getFlagB())){
				if ("1".equals(quoteStruct.getFlagB())) {
					porData.setSecondaryFlag("1");
				}else{
					porData.setSecondaryFlag("0");
				}
			}
			// Receives the accumulated porData, not only the fields from this message.
			AppHelper.populateStatusBadges(true, topContainer, bottomContainer,porData);
		}

//-------------Extra PE data ------------------------------
		if (!quoteStruct.isNull(quoteStruct.getTurnover())){
			// The fields in this group are shown for every market type.
			turnoverValue.setText(quoteStruct.getTurnover());
		}
		if (!quoteStruct.isNull(quoteStruct.getOpen())){
			extraValue1.setText(quoteStruct.getOpen());
		}
		if (!quoteStruct.isNull(quoteStruct.getCategory())){
			extraValue2.setText(quoteStruct.getCategory());
		}

		if (!quoteStruct.isNull(quoteStruct.getLotSize())){
			rowValue3.setText(quoteStruct.getLotSize());
		}
		if (!quoteStruct.isNull(quoteStruct.getPrevClose())){
			rowValue4.setText(quoteStruct.getPrevClose());
		}
		if (!quoteStruct.isNull(quoteStruct.getVolume())){
			volumeValue.setText(quoteStruct.getVolume());
		}
		if (!quoteStruct.isNull(quoteStruct.getTickSize())){
			rowValue5.setText(quoteStruct.getTickSize());
		}
		if (!quoteStruct.isNull(quoteStruct.getCurrency())){
			rowValue6.setText(quoteStruct.getCurrency());}

//-------------Extra Option data ------------------------------
		//first row----

		if(!quoteStruct.isNull(quoteStruct.getBid())){
			// Bid, ask, nominal and percent change are also shown for every market type.
			bidPriceText.setText(quoteStruct.getBid());
		}
		if(!quoteStruct.isNull(quoteStruct.getAsk())){askPriceText.setText(quoteStruct.getAsk());}
		// The nominal falls back to the previous close when it is empty.
		if(!quoteStruct.isNull(quoteStruct.getNominal())){nominalPrice.setText(StockDisplayUtil.defaultIfEmpty(quoteStruct.getNominal(),quoteStruct.getPrevClose()));}
		// The change value itself is painted later together with its colour.
		if(!quoteStruct.isNull(quoteStruct.getChgPercent())){changePercentValue.setText(quoteStruct.getChgPercent());}

		//------second row------
		if(marketType ==0){
			// Market type 0 puts the PE ratio in peValue and week high and low in rows 1 and 2.
			if(!quoteStruct.isNull(quoteStruct.getPeRatio())){peValue.setText(quoteStruct.getPeRatio());}
			if(!quoteStruct.isNull(quoteStruct.getWeekHigh())){rowValue1.setText(quoteStruct.getWeekHigh());}
			if(!quoteStruct.isNull(quoteStruct.getWeekLow())){rowValue2.setText(quoteStruct.getWeekLow());}

			if(!quoteStruct.isNull(quoteStruct.getYield())){rowValue7.setText(quoteStruct.getYield());}
			if(!quoteStruct.isNull(quoteStruct.getAvgPrice())){rowValue8.setText(quoteStruct.getAvgPrice());}
			if(!quoteStruct.isNull(quoteStruct.getDayCount())){rowValue9.setText(quoteStruct.getDayCount());}
			if(!quoteStruct.isNull(quoteStruct.getVolumeCount())){
				// applyTurnoverColor colours rowLabel9 and reports whether the indicator is on.
				// The label text is then rebuilt with the matching prefix. updateLabels gives
				// rowLabel9 no title for types 0 and 1, so this is its only text there.
				boolean isIndicatorOn = StockDisplayUtil.applyTurnoverColor(rowLabel9, quoteStruct.getVolumeRaw(),
						quoteStruct.getRatingText(), quoteStruct.getRatingPercent());
				String value = quoteStruct.getVolumeCount();
				String newTurnoverText;
				if(isIndicatorOn) {
					newTurnoverText = AppHelper.getString2(StringIds.indicatorOnPrefix) + value;
					rowLabel9.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The returned popup is stored so the next tap can toggle it and
							// onDestroy can dismiss it.
							alertPopup = StockDisplayUtil.toggleTipPopup(getView(),alertPopup);
						}
					});
				} else {
					newTurnoverText = AppHelper.getString2(StringIds.indicatorOffPrefix) + value;
					// Clearing the listener makes an earlier on-state tap handler stop working
					// once the indicator goes off.
					rowLabel9.setOnClickListener(null);
				}
				rowLabel9.setText(newTurnoverText);
			}

		}else if(marketType==1){

			// Market type 1 differs from type 0 in peValue (NAV), row 7 (yield text) and row 8
			// (currency plus yield amount). The rowLabel9 block repeats type 0's.
			if(!quoteStruct.isNull(quoteStruct.getNav())){peValue.setText(quoteStruct.getNav());}
			if(!quoteStruct.isNull(quoteStruct.getWeekHigh())){rowValue1.setText(quoteStruct.getWeekHigh());}
			if(!quoteStruct.isNull(quoteStruct.getWeekLow())){rowValue2.setText(quoteStruct.getWeekLow());}

			if(!quoteStruct.isNull(quoteStruct.getYieldText())){rowValue7.setText(quoteStruct.getYieldText());}
			// This uses TextUtils rather than isNull and prefixes the currency, so a null currency
			// shows as "null".
			if(!TextUtils.isEmpty(quoteStruct.getYieldAmount())){rowValue8.setText(quoteStruct.getCurrency() + " " + quoteStruct.getYieldAmount());}
			if(!quoteStruct.isNull(quoteStruct.getDayCount())){rowValue9.setText(quoteStruct.getDayCount());}
			if(!quoteStruct.isNull(quoteStruct.getVolumeCount())){
				boolean isIndicatorOn = StockDisplayUtil.applyTurnoverColor(rowLabel9, quoteStruct.getVolumeRaw(),
						quoteStruct.getRatingText(), quoteStruct.getRatingPercent());
				String value = quoteStruct.getVolumeCount();
				String newTurnoverText;
				if(isIndicatorOn) {
					newTurnoverText = AppHelper.getString2(StringIds.indicatorOnPrefix) + value;
					rowLabel9.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertPopup = StockDisplayUtil.toggleTipPopup(getView(),alertPopup);
						}
					});
				} else {
					newTurnoverText = AppHelper.getString2(StringIds.indicatorOffPrefix) + value;
					rowLabel9.setOnClickListener(null);
				}
				rowLabel9.setText(newTurnoverText);
			}
		}else if(marketType==2){
			// Types 2 and 3 first fill the shared underlying rows and then their own rows 1, 7, 8
			// and 9.
			updateUnderlyingData(quoteStruct);
			if(!quoteStruct.isNull(quoteStruct.getBasicText())){rowValue1.setText(quoteStruct.getBasicText());}

			if(!quoteStruct.isNull(quoteStruct.getImpliedVol())){rowValue7.setText(quoteStruct.getImpliedVol());}
			if(!quoteStruct.isNull(quoteStruct.getDiff())){rowValue8.setText(quoteStruct.getDiff());}
			if(!quoteStruct.isNull(quoteStruct.getDiffPercent())){rowValue9.setText(quoteStruct.getDiffPercent());}

		}else if(marketType==3){
			updateUnderlyingData(quoteStruct);
			// A qualifier of "1" shows a fixed caption. Otherwise a non-blank strike text is
			// shown, and if neither holds, rowValue1 keeps its previous text.
			if(!TextUtils.isEmpty(quoteStruct.getQualifier()) && "1".equals(quoteStruct.getQualifier())){
				rowValue1.setText(AppHelper.getString2(StringIds.rowValue1FlagText));
			}else if(!StringUtil.isBlankOrNull(quoteStruct.getStrikeText())){
				rowValue1.setText(quoteStruct.getStrikeText());
			}
			if(!quoteStruct.isNull(quoteStruct.getConversionRatio())){rowValue7.setText(quoteStruct.getConversionRatio());}
			if(!quoteStruct.isNull(quoteStruct.getPremiumText())){rowValue8.setText(quoteStruct.getPremiumText());}
			if(!quoteStruct.isNull(quoteStruct.getPremiumValue())){rowValue9.setText(quoteStruct.getPremiumValue());}
		}

		if(!quoteStruct.isNull(quoteStruct.getChg())){
			changeValue.setText(quoteStruct.getChg());
			// buildPriceStyle returns a colour at index 0, a drawable at 1 and a visibility value
			// at 2. The casts rely on that order, and one colour is applied to the nominal, both
			// change texts and the arrow.
			Object[] obj = AppHelper.buildPriceStyle(AppHelper.appContext,quoteStruct.getChg());
			nominalPrice.setTextColor((Integer) obj[0]);
			changePercentValue.setTextColor((Integer) obj[0]);
			changeValue.setTextColor((Integer) obj[0]);
			changeArrow.setImageDrawable((Drawable) obj[1]);
			changeArrow.setVisibility((Integer) obj[2]);
		}
		//LEFT VIEW
		//-----------Bid/Offer Table-----------------------

		if (quoteStruct.isSuspended()) {
			// Passes the whole map as it stands, including entries left from earlier messages.
			bidAdapter.setData(queueMap);
		}
		//Trade List
		if(quoteStruct.getLegs() != null && quoteStruct.getLegs().size()>0){
			tradeAdapter.setData(quoteStruct.getLegs());
		}

		if(quoteStruct.getBidAskVolume() != null){
			BidAskPair bidAsk =	quoteStruct.getBidAskVolume();
			if(!TextUtils.isEmpty(bidAsk.getBid())){
				// The volume string is parsed to a long and formatted with zero decimals. A null
				// or empty side is skipped.
				String text = StringUtil.formatNonZeroNumber(StringUtil.parseLongSafe(bidAsk.getBid()), 0);
				topBidText.setText(text);
			}

			if(!TextUtils.isEmpty(bidAsk.getAsk())){
				String text = StringUtil.formatNonZeroNumber(StringUtil.parseLongSafe(bidAsk.getAsk()), 0);
				topAskText.setText(text);
			}
		}
		if(quoteStruct.getDetail() != null){
			RangeValue rangeValue =	quoteStruct.getDetail();
			double bidValue = rangeValue.getBidRatio();
			double askValue = rangeValue.getAskRatio();
			// getWidth is 0 until the container has been laid out, so the bars stay hidden on
			// updates that arrive before layout.
			double maxWidth = barContainer.getWidth();
			if(maxWidth >0 && (bidValue >0 ||askValue >0) ){
				bidBar.setVisibility(View.VISIBLE);
				askBar.setVisibility(View.VISIBLE);
				// Ratios are fractions: "0%" multiplies by 100 and rounds, so 0.35 shows as "35%".
				// In a 400 px container that bar is 0.35 × 400 = 140 px long.
				NumberFormat decFormat = new DecimalFormat("0%");
				String bidRatioStr = decFormat.format(bidValue);
				String askRatioStr = decFormat.format(askValue);
				bidRatioText.setText(" "+ bidRatioStr);
				askRatioText.setText(askRatioStr+ " ");
				// bar length is the ratio of the container width
				bidBar.setBarSize((int)(bidValue * maxWidth)	,	bidRatioText.getHeight());
				askBar.setBarSize((int) (askValue * maxWidth), askRatioText.getHeight());

			}else{
				// Hidden when both ratios are zero or the width is unknown, and the old
				// percentages are cleared so they don't linger.
				bidBar.setVisibility(View.GONE);
				askBar.setVisibility(View.GONE);
				askRatioText.setText("");
				bidRatioText.setText("");
			}
		}
	}

	@Override
	public void sendRequest() {
		// Requires codes to hold the slot's code at index 0 when classification starts.
		// refreshCodes supplies it for code3 and code4.
		refreshCodes();

		// Option type 0 splits into compact fields (plain code, type 1) or full fields (type 0).
		// Option types 1 and 2 load their own lists and the underlying code. For any other option
		// type, marketType, fieldList and derivativeCode keep their previous values.
		if(DataLoadScreen.getOptionType(codes.get(0))==0){
			if(DataLoadScreen.isPlainCode(codes.get(0))){
				marketType =1;
				setFieldList(DualQuoteFragment.instance.fieldIdsCompact);
			}else{
				marketType =0;
				setFieldList(DualQuoteFragment.instance.fieldIdsFull);
			}
		}else if(DataLoadScreen.getOptionType(codes.get(0))==1){
			marketType =2;
			setFieldList(DualQuoteFragment.instance.fieldIdsStock);
			derivativeCode = DataLoadScreen.getUnderlyingCode(codes.get(0));
		}else if(DataLoadScreen.getOptionType(codes.get(0))==2){
			marketType =3;
			setFieldList(DualQuoteFragment.instance.fieldIdsIndex);
			derivativeCode = DataLoadScreen.getUnderlyingCode(codes.get(0));
		}

		// Requests the main code first. Labels are set next because updateLabels needs the new
		// marketType, and then the underlying code is requested.
		RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
		updateLabels();
		for(int i=0 ; i< DualQuoteFragment.instance.fieldIdsMinimal.length; i++){
			extraFieldList.add(DualQuoteFragment.instance.fieldIdsMinimal[i]);
		}
		// For types 0 and 1 derivativeCode is not reset here, so it is empty or still holds the
		// underlying from an earlier type 2 or 3 code.
		RequestCommand.submitCodeRequest(derivativeCode, extraFieldList, commandType);
	}
	private void updateLabels() {
		// Titles common to all market types come first. The per-type titles below also decide
		// whether the eight extra row containers are shown.
		lastPriceLabel.setText(AppHelper.getString2(StringIds.lastPriceTitle));
		secondPriceLabel.setText(AppHelper.getString2(StringIds.secondPriceTitle));
		turnoverLabel.setText(AppHelper.getString2(StringIds.turnoverTitle));
		extraLabel1.setText(AppHelper.getString2(StringIds.extraTitle1));
		extraLabel2.setText(AppHelper.getString2(StringIds.avg_price_title));
		rowLabel3.setText(AppHelper.getString2(StringIds.rowTitle3));
		rowLabel4.setText(AppHelper.getString2(StringIds.rowTitle4));
		volumeLabel.setText(AppHelper.getString2(StringIds.volumeTitle));
		rowLabel5.setText(AppHelper.getString2(StringIds.rowTitle5));
		rowLabel6.setText(AppHelper.getString2(StringIds.rowTitle6));
		if(marketType == 0){
			// Types 0 and 1 hide the extra rows, which hold the underlying and expiry data filled
			// only for types 2 and 3.
			setRowsVisibility(View.GONE);
			peLabel.setText(AppHelper.getString2(StringIds.peTitleType0));
			rowLabel1.setText(AppHelper.getString2(StringIds.rowTitle1Default));
			rowLabel2.setText(AppHelper.getString2(StringIds.rowTitle2Default));
			rowLabel7.setText(AppHelper.getString2(StringIds.rowTitle7Type0));
			rowLabel8.setText(AppHelper.getString2(StringIds.rowTitle8Type1));
		} else if(marketType == 1){
			setRowsVisibility(View.GONE);
			peLabel.setText(AppHelper.getString2(StringIds.sort_field_code_289));
			rowLabel1.setText(AppHelper.getString2(StringIds.rowTitle1Default));
			rowLabel2.setText(AppHelper.getString2(StringIds.rowTitle2Default));
			rowLabel7.setText(AppHelper.getString2(StringIds.premium_ratio_title));
			rowLabel8.setText(AppHelper.getString2(StringIds.rowTitle8Type1));
		} else if(marketType == 2){
			setRowsVisibility(View.VISIBLE);
			peLabel.setText(AppHelper.getString2(StringIds.peTitleShared));
			rowLabel1.setText(AppHelper.getString2(StringIds.typeOneCaption2));
			rowLabel2.setText(AppHelper.getString2(StringIds.rowTitle2Shared));
			rowLabel10.setText(AppHelper.getString2(StringIds.rowTitle10));
			rowLabel11.setText(AppHelper.getString2(StringIds.rowTitle11));
			rowLabel12.setText(AppHelper.getString2(StringIds.rowTitle12));
			rowLabel13.setText(AppHelper.getString2(StringIds.rowTitle13));
			rowLabel7.setText(AppHelper.getString2(StringIds.rowTitle7Type2));
			rowLabel8.setText(AppHelper.getString2(StringIds.typeOneCaption3));
			rowLabel9.setText(AppHelper.getString2(StringIds.typeOneCaption4));
			rowLabel14.setText(AppHelper.getString2(StringIds.rowTitle14));
			rowLabel15.setText(AppHelper.getString2(StringIds.rowTitle15));
			rowLabel16.setText(AppHelper.getString2(StringIds.rowTitle16));
			rowLabel17.setText(AppHelper.getString2(StringIds.quoteTabLastTrading));
			// Converts rowLabel12's pixel height back through density and font scale, so 40 px at
			// density 2.0 and scale 1.0 gives 20. Before layout the height is 0.
			AppHelper.resizeView(indicatorImage, (int)(rowLabel12.getHeight()/(AppHelper.density*AppHelper.getFontScale())), (int)(rowLabel12.getHeight()/(AppHelper.density*AppHelper.getFontScale())));
		} else if(marketType == 3){
			setRowsVisibility(View.VISIBLE);
			peLabel.setText(AppHelper.getString2(StringIds.peTitleShared));
			rowLabel1.setText(AppHelper.getString2(StringIds.typeTwoCaption2));
			rowLabel2.setText(AppHelper.getString2(StringIds.rowTitle2Shared));
			rowLabel10.setText(AppHelper.getString2(StringIds.rowTitle10));
			rowLabel11.setText(AppHelper.getString2(StringIds.rowTitle11));
			rowLabel12.setText(AppHelper.getString2(StringIds.rowTitle12));
			rowLabel13.setText(AppHelper.getString2(StringIds.rowTitle13));
			rowLabel7.setText(AppHelper.getString2(StringIds.typeTwoCaption1));
			rowLabel8.setText(AppHelper.getString2(StringIds.typeTwoCaption3));
			rowLabel9.setText(AppHelper.getString2(StringIds.typeTwoCaption4));
			rowLabel14.setText(AppHelper.getString2(StringIds.rowTitle14));
			rowLabel15.setText(AppHelper.getString2(StringIds.rowTitle15));
			rowLabel16.setText(AppHelper.getString2(StringIds.rowTitle16));
			rowLabel17.setText(AppHelper.getString2(StringIds.quoteTabLastTrading));
			// Type 3 uses a fixed 10 by 10 indicator instead of deriving it from the row height.
			AppHelper.resizeView(indicatorImage, 10, 10);
		}
	}
	private void handleCodeQuote(HashMap<String, Object> fieldMap) {
		// The code check on the stored struct means an entry whose code differs from the slot's
		// current requestCode is not painted.
		if(codes.size() ==1){	//proceed only when a single code is subscribed
			DualQuoteDataStruct quoteStruct = (DualQuoteDataStruct)fieldMap.get(requestCode);
			if(quoteStruct != null && requestCode.equals(quoteStruct.getCode())){
				updateQuoteData(quoteStruct, fragmentType);
				currentCode = quoteStruct.getCode();
				//if code start from SH, display it without SH. eg. SH.600260 display 600260
				if(currentCode.startsWith("SH")){
					currentCode = currentCode.replace("SH.","");
				}else if(currentCode.startsWith("SZ")){
					currentCode = currentCode.replace("SZ.","");
				}
				// Row 0 or 1 matches the row cleared in initViews for this slot.
				if(fragmentType.equals("code3")){
					DualQuoteFragment.instance.bindRowData(currentCode,0,quoteStruct, "code3");
				}else if(fragmentType.equals("code4")){
					DualQuoteFragment.instance.bindRowData(currentCode,1,quoteStruct, "code4");
				}
			}
		}
	}
	private void setRowsVisibility(int visibility) {
		// Applies one visibility value to all eight extra row containers.
		rowContainer1.setVisibility(visibility);
		rowContainer2.setVisibility(visibility);
		rowContainer3.setVisibility(visibility);
		rowContainer4.setVisibility(visibility);
		rowContainer5.setVisibility(visibility);
		rowContainer6.setVisibility(visibility);
		rowContainer7.setVisibility(visibility);
		rowContainer8.setVisibility(visibility);
	}
	/**
	 * Fills the underlying code and its price rows shown for market types 2 and 3.
	 */
	private void updateUnderlyingData(DualQuoteDataStruct quoteStruct) {
		// Types 2 and 3 show the strike price in peValue and the premium rate in rowValue2.
		if(!quoteStruct.isNull(quoteStruct.getStrikePrice())){peValue.setText(quoteStruct.getStrikePrice());}
		if(!quoteStruct.isNull(quoteStruct.getPremiumRate())){rowValue2.setText(quoteStruct.getPremiumRate());}
		if(!quoteStruct.isNull(quoteStruct.getOutstanding())){rowValue10.setText(quoteStruct.getOutstanding());}
		if(!TextUtils.isEmpty(derivativeCode)){
			String code = derivativeCode;
			String displayCode;
			// non-numeric codes are shown without their market prefix
			if(!code.matches("[0-9]+")){
				numericCode = "";
				displayCode = code.substring(code.indexOf(".") + 1);
			}else{
				numericCode = code;
				displayCode = StringUtil.padLeadingZeros(code, 5);
			}
			codeLink.setText(displayCode);
			// Underlying price, percent and colour are only painted while an underlying code is
			// set.
			if(!quoteStruct.isNull(quoteStruct.getUnderlyingPrice())){rowValue12.setText(quoteStruct.getUnderlyingPrice());}
			if(!quoteStruct.isNull(quoteStruct.getUnderlyingChangePercent())){rowValue13.setText(quoteStruct.getUnderlyingChangePercent());}
			if(!quoteStruct.isNull(quoteStruct.getUnderlyingChange())){
				// The same three-part style array as for the main change, here colouring the
				// underlying rows and indicator.
				Object[] obj = AppHelper.buildPriceStyle(AppHelper.currentActivity, quoteStruct.getUnderlyingChange());
				rowValue12.setTextColor((Integer) obj[0]);
				rowValue13.setTextColor((Integer) obj[0]);
				indicatorImage.setImageDrawable((Drawable) obj[1]);
				indicatorImage.setVisibility((Integer) obj[2]);
			}
		}
		// Circulation, ratio and the two expiry fields are filled regardless of derivativeCode.
		if(!quoteStruct.isNull(quoteStruct.getCirculation())){rowValue14.setText(quoteStruct.getCirculation());}
		if(!quoteStruct.isNull(quoteStruct.getRatio())){rowValue15.setText(quoteStruct.getRatio());}
		if(!quoteStruct.isNull(quoteStruct.getExpiryText())){rowValue16.setText(quoteStruct.getExpiryText());}
		if(!quoteStruct.isNull(quoteStruct.getExpiryDate())){rowValue17.setText(quoteStruct.getExpiryDate());}
	}
	@Override
	public void handleQuoteStruct(QuoteStruct struct,HashMap<String, Object> fieldMap) {
		//this method is fired when data comes in for subscribed symbols
		String code =  struct.getCode();
		// The slot's code is re-read on every message, so a switch of firstCode or secondCode
		// takes effect with the next incoming data.
		if(codes.size() ==1){	//proceed only when a single code is subscribed

			// track the code currently selected for this slot
			if(fragmentType.equals("code3")){
				requestCode = DualQuoteFragment.firstCode;
			}else if(fragmentType.equals("code4")){
				requestCode = DualQuoteFragment.secondCode;
			}
			//if the data belongs to this fragment, store it into quoteStruct
			if(code.equals(derivativeCode) || requestCode.equals(code)){
				DualQuoteDataStruct quoteStruct = (DualQuoteDataStruct)fieldMap.get(requestCode);
				if(quoteStruct == null){
					quoteStruct = new DualQuoteDataStruct();
					quoteStruct.setCode(requestCode);
					fieldMap.put(requestCode, quoteStruct);
				}
				if (code.equals(derivativeCode)){
					Map<String, Object> dataMap = struct.getFieldMap();
					if(dataMap.containsKey("34")){
						// Field "34" is rounded to 3 decimals and stored as the underlying price.
						String sector = StringUtil.formatRounded(dataMap.get("34"),3);
						quoteStruct.setUnderlyingPrice(sector);
						isNeedRefresh=true;
					}
					if(dataMap.containsKey("36")){
						// A null "36" becomes empty. Otherwise it is formatted with a sign and 2
						// decimals and given a "%" suffix.
						String premium = dataMap.get("36") == null ? "" : StringUtil.formatDecimalWithSign(dataMap.get("36"), 2, true) + "%";
						quoteStruct.setUnderlyingChangePercent(premium);
						isNeedRefresh=true;
					}
					if(dataMap.containsKey("40")){
						// A null "40" becomes empty. Otherwise its string form is stored and later
						// drives buildPriceStyle in updateUnderlyingData.
						String la = dataMap.get("40") != null ? dataMap.get("40").toString() : "";
						quoteStruct.setUnderlyingChange(la);
						isNeedRefresh=true;
					}
				}

				if(requestCode.equals(code)){
					Map<String, Object> dataMap = struct.getFieldMap();
					quoteStruct.setCode(code);
					// The dual screen decodes the raw map into the struct and also fills this
					// fragment's fieldValues and queueMap. Setting isNeedRefresh flags the
					// inherited refresh for the new data.
					DualQuoteFragment.instance.fillMapData(dataMap,1,quoteStruct,fragmentType,marketType,fieldValues,queueMap);
					isNeedRefresh=true;
				}
			}
		}
	}
	@Override
	public void handleUI(HashMap<String, Object> fieldMap) {
		// Does nothing until handleQuoteStruct has stored an entry under requestCode.
		if(fieldMap.containsKey(requestCode))handleCodeQuote(fieldMap);
	}

	@Override
	public void _refreshUI(Message msg) {
		// Adds nothing to the inherited refresh handling.
		super._refreshUI(msg);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null){
			// A missing key yields an empty type, which matches neither slot.
			fragmentType=bundle.getString("hkSsFrag","");
		}
		// The inflater is kept because initViews passes it to both list adapters, so it must be
		// stored before initViews runs.
		rootView = inflater.inflate(ResourceIds.stockDetail, null, false);
		this.inflater = inflater;
		initViews();
		// The inherited createView wraps the inflated root before it is returned.
		return createView(rootView);

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the tip popup opened from rowLabel9 if it is still on screen.
		if(alertPopup != null && alertPopup.isShowing()){
			alertPopup.dismiss();
		}
	}

	@Override
	public void onPause() {
		// Stops the timer and drops the subscriptions before the superclass pauses.
		cancleMyTimer();
		removeRequest();
		super.onPause();
	}

	@Override
	public void removeRequest() {
		// Caches both the main and underlying subscriptions, then empties codes. sendRequest
		// therefore needs refreshCodes again before codes.get(0) can succeed.
		RequestCommand.cacheCodeNameLists(codes, fieldList);
		RequestCommand.cacheCodeNames(derivativeCode, extraFieldList);
		codes.clear();
	}

	/**
	 * refresh codes list
	 */
	private void refreshCodes() {
		// Rebuilds codes with only the slot's current code. For any other fragmentType, codes is
		// left as it was.
		String[] codes1 = null;
		if(fragmentType.equals("code3")){
			codes1 = new String[]{DualQuoteFragment.firstCode};
		}else if(fragmentType.equals("code4")){
			codes1 = new String[]{DualQuoteFragment.secondCode};
		}
		if (codes1 != null) {
			codes.clear();
			codes.add(codes1[0]);
		}
	}
	public void setSwipeLayout(PullToRefreshLayout swipe2) {
		// Stores the layout that initViews hands to the list touch listener.
		this.swipe = swipe2;
	}

}
