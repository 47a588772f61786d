/*
 * Shows a live quote panel for one code in one of the two slots of DualQuoteFragment, picking the
 * slot from the "hkSsFrag" argument ("code3" is slot 0 with firstCode, "code4" is slot 1 with
 * secondCode). onCreateView binds the views. sendRequest then reads the slot's code, picks a page
 * type from its option type, builds the field list and asks RequestCommand for the code and its
 * underlying. handleQuoteStruct merges each incoming quote into a DualQuoteDataStruct in the
 * shared response map, and handleUI later turns that struct into text, colours, tables and the
 * slot's header row. State shared with DualQuoteFragment (its static codes, its instance fields
 * and rows) is read and written throughout, so sendRequest must run before quotes arrive for
 * pageType and warrantCode to be set.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.quote.DualQuoteDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;

import app.portfolio.SummaryAdapter;
import app.portfolio.TopTenAdapter;
import app.model.DepthEntry;
import app.model.RangeValue;
import app.model2.QuoteStruct;
import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.touch.TouchScrollListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Detail fragment for one dual-quote slot; the base class supplies codes, fieldList, commandType,
 * swipe, isNeedRefresh and the request and refresh cycle.
 */
public class StockDetailFragment2 extends QuoteRefreshFragment {
    /**
     * Fills tradeListView with the quote's leg rows in updateQuoteUi.
     */
    private SummaryAdapter tradeAdapter;
    /**
     * Fills bidListView from userDataMap in updateQuoteUi.
     */
    private TopTenAdapter bidAdapter;
    private ImageView changeArrow;
    /**
     * itemHeight is the pixel height of one of five list rows, derived in bindViews; upColor and
     * downColor come from the theme.
     */
    private int itemHeight, upColor, downColor;
    private LayoutInflater layoutInflater;
    private TransTextView valueSecondary, valueTertiary, valueQuaternary, nominalLabel, nominalValue,
                        askPriceValue, bidPriceValue, changeValue, changePercentValue, sellText, buyText,
                        highLabel, highValue, yieldValue, lowLabel, lowValue, turnoverLabel, turnoverValue,
                        openLabel, openValue, avgLabel, avgValue,
                        labelQuaternary, labelSsecondary, labelTertiary, labelPrimary, peValue, labelFive;
    private TransTextView underlyingPriceLabel, underlyingPriceValue, underlyingPercentLabel, underlyingPercentValue,
            volatilityLabel, volatilityValue, deltaLabel, deltaValue, interestLabel, interestValue,
            timeValueLabel, timeValueValue;
    private TransTextView codeLink;
    private ImageView statusIcon;
    private LinearLayout buyButtonRow, sellButtonRow;
    private LinearLayout bidRow, askRow, ratioBar, optionRow, underlyingRow, underlyingPriceRow, underlyingPercentRow,
            volatilityRow, deltaRow, interestRow, timeValueRow;
    private TransTextView ratioSellLabel, ratioSellBar, ratioBuyBar, buyRatioValue;
    private TransTextView lowerLabel, lowerValue, spreadLabel, spreadValue, currencyLabel, currencyValue,
            yieldLabel, underlyingLabel, optionLabel, optionValue, warrantButton, warrantValue,
            labelChange, volumeValue;
    private MyListViewItemNoMove bidListView, tradeListView;
    /**
     * "code3" or "code4"; selects the static code, header row index and click message used against
     * DualQuoteFragment.
     */
    private String fragmentKey;
    /**
     * Filled by DualQuoteFragment.fillMapData and read by key in updateQuoteUi to colour the day
     * high and low.
     */
    private Map<String, String> quoteMap = new HashMap<>();
    /**Code currently shown, without the SH./SZ. prefix.*/
    private String displayCode;
    /**Code requested for this fragment.*/
    private String initialCode;
    /**Page type, set in sendRequest from the code's option type; -1 until then.*/
    private int pageType = -1;
    /**Code of the underlying asset for option pages.*/
    private String warrantCode = "";
    /**
     * Field ids for the underlying code's request; sendRequest appends to it and removeRequest
     * passes it to the cache call.
     */
    private List<String> requestedFieldList = new ArrayList<String>();
    private View rootView;
    /**
     * Underlying code that the code link opens; set in updateWarrantFields only when the
     * underlying code is all digits, so it stays "" for other codes.
     */
    private String currentCode = "";
    /**
     * Depth rows filled by fillMapData and handed to bidAdapter; concurrent because it is written
     * in handleQuoteStruct and read when the UI is built.
     */
    public ConcurrentHashMap<Integer, DepthEntry> userDataMap = new ConcurrentHashMap<>();
    /**
     * Status data kept across updates: each update overwrites only the fields it carries, so
     * badges built from it keep earlier values for the rest.
     */
    PorDataStruct porData = new PorDataStruct();

    /**
     * Tip popup toggled by the warrant button; it is kept here so onDestroy can close it.
     */
    private PopupWindow popupWindow;
    /**
     * Dismisses a popup that is still showing, so it is not left attached to a window whose
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * The fragment key is read before bindViews because bindViews compares it with "code3" and
     * "code4".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            fragmentKey = args.getString("hkSsFrag", "");
        }
        rootView = inflater.inflate(LayoutIds.stock_detail_fragment, null, false);
        layoutInflater = inflater;
        bindViews();
        return createView(rootView);
    }

    private void bindViews() {
        // Reads four theme attributes in one TypedArray; indices 0 to 3 follow the order of this
        // array.
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.quoteUpColor,
                AttrIds.quoteDownColor, AttrIds.buyButtonBackground, AttrIds.sellButtonBackground});
        // -16777216 is the opaque black colour int, used when the theme lacks the attribute.
        upColor = typedArray.getColor(0, -16777216);
        downColor = typedArray.getColor(1, -16777216);
        Drawable buyDrawable = typedArray.getDrawable(2);
        Drawable sellDrawable = typedArray.getDrawable(3);
        // Recycled only after both drawables are read; the drawables stay usable after recycle.
        typedArray.recycle();
        // Clears the icons, change text and name of this slot's header row; bindRowData fills it
        // again once data arrives.
        if (fragmentKey.equals("code3")) {
            DualQuoteFragment.instance.rows[0].leftIcon.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[0].changeText.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[0].rightIcon.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[0].nameText.setText("");
        } else if (fragmentKey.equals("code4")) {
            DualQuoteFragment.instance.rows[1].leftIcon.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[1].changeText.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[1].rightIcon.setVisibility(View.GONE);
            DualQuoteFragment.instance.rows[1].nameText.setText("");
        }
        LinearLayout priceLayout = (LinearLayout) rootView.findViewById(ViewIds.price_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) priceLayout.getLayoutParams();
        // Left margin of 45 scaled by font scale and density; for example scale 1.0 and density
        // 2.0 give 90 px.
        layoutParams.leftMargin = (int) (AppHelper.getFontScale() * 45.0F * AppHelper.density);
        priceLayout.setLayoutParams(layoutParams);

        bidRow = (LinearLayout) rootView.findViewById(ViewIds.bid_row);
        askRow = (LinearLayout) rootView.findViewById(ViewIds.ask_row);
        changeArrow = (ImageView) rootView.findViewById(ViewIds.change_arrow);
        askPriceValue = (TransTextView) rootView.findViewById(ViewIds.ask_price);

        bidListView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.bid_list);
        bidListView.setVisibility(View.VISIBLE);
        bidPriceValue = (TransTextView) rootView.findViewById(ViewIds.bid_price);
        changeValue = (TransTextView) rootView.findViewById(ViewIds.change);
        changePercentValue = (TransTextView) rootView.findViewById(ViewIds.change_percent);
        currencyLabel = (TransTextView) rootView.findViewById(ViewIds.currency_label);
        currencyValue = (TransTextView) rootView.findViewById(ViewIds.currency_value);
        lowerLabel = (TransTextView) rootView.findViewById(ViewIds.lower_label);
        lowerValue = (TransTextView) rootView.findViewById(ViewIds.lower_value);
        highLabel = (TransTextView) rootView.findViewById(ViewIds.high_label);
        highValue = (TransTextView) rootView.findViewById(ViewIds.high_value);
        tradeListView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.trade_list);
        spreadLabel = (TransTextView) rootView.findViewById(ViewIds.spread_label);
        spreadValue = (TransTextView) rootView.findViewById(ViewIds.spread_value);
        lowLabel = (TransTextView) rootView.findViewById(ViewIds.low_label);
        lowValue = (TransTextView) rootView.findViewById(ViewIds.low_value);
        labelSsecondary = (TransTextView) rootView.findViewById(ViewIds.secondary_label);
        valueSecondary = (TransTextView) rootView.findViewById(ViewIds.secondary_value);
        labelTertiary = (TransTextView) rootView.findViewById(ViewIds.tertiary_label);
        valueTertiary = (TransTextView) rootView.findViewById(ViewIds.tertiary_value);
        nominalValue = (TransTextView) rootView.findViewById(ViewIds.nominal);
        labelQuaternary = (TransTextView) rootView.findViewById(ViewIds.quaternary_label);
        valueQuaternary = (TransTextView) rootView.findViewById(ViewIds.quaternary_value);
        labelPrimary = (TransTextView) rootView.findViewById(ViewIds.primary_label);
        peValue = (TransTextView) rootView.findViewById(ViewIds.primary_value);
        labelFive = (TransTextView) rootView.findViewById(ViewIds.label_five);
        nominalLabel = (TransTextView) rootView.findViewById(ViewIds.nominal_label);
        warrantButton = (TransTextView) rootView.findViewById(ViewIds.warrant_button);
        warrantValue = (TransTextView) rootView.findViewById(ViewIds.warrant_value);
        avgLabel = (TransTextView) rootView.findViewById(ViewIds.avg_label);
        avgValue = (TransTextView) rootView.findViewById(ViewIds.avg_value);

        turnoverLabel = (TransTextView) rootView.findViewById(ViewIds.turnover_label);
        turnoverValue = (TransTextView) rootView.findViewById(ViewIds.turnover_value);
        openLabel = (TransTextView) rootView.findViewById(ViewIds.open_label);
        openValue = (TransTextView) rootView.findViewById(ViewIds.open_value);
        labelChange = (TransTextView) rootView.findViewById(ViewIds.change_label);
        volumeValue = (TransTextView) rootView.findViewById(ViewIds.volume_value);
        yieldLabel = (TransTextView) rootView.findViewById(ViewIds.yield_label);
        yieldValue = (TransTextView) rootView.findViewById(ViewIds.yield_value);
        optionLabel = (TransTextView) rootView.findViewById(ViewIds.option_label);
        optionValue = (TransTextView) rootView.findViewById(ViewIds.option_value);
        underlyingLabel = (TransTextView) rootView.findViewById(ViewIds.underlying_label);
        codeLink = (TransTextView) rootView.findViewById(ViewIds.underlying_code);
        // Switches this slot to the underlying code: the slot's static code is replaced and
        // message 666 (key "code3") or 777 (any other key) is sent to DualQuoteFragment's handler.
        codeLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "".endsWith(x) is true only when x is empty, so the click does nothing until
                // updateWarrantFields has stored a numeric underlying code.
                if (!"".endsWith(currentCode)) {
                    String previousCode;
                    if ("code3".equals(fragmentKey)) {
                        previousCode = DualQuoteFragment.firstCode;
                        DualQuoteFragment.firstCode = currentCode;
                        DualQuoteFragment.instance.mHandler.sendEmptyMessage(666);
                    } else {
                        previousCode = DualQuoteFragment.firstCode;
                        DualQuoteFragment.secondCode = currentCode;
                        DualQuoteFragment.instance.mHandler.sendEmptyMessage(777);
                    }
                }
            }
        });
        underlyingPriceLabel = (TransTextView) rootView.findViewById(ViewIds.underlying_price_label);
        underlyingPriceValue = (TransTextView) rootView.findViewById(ViewIds.underlying_price_value);
        underlyingPercentLabel = (TransTextView) rootView.findViewById(ViewIds.underlying_percent_label);
        underlyingPercentValue = (TransTextView) rootView.findViewById(ViewIds.underlying_percent_value);
        volatilityLabel = (TransTextView) rootView.findViewById(ViewIds.volatility_label);
        volatilityValue = (TransTextView) rootView.findViewById(ViewIds.volatility_value);
        deltaLabel = (TransTextView) rootView.findViewById(ViewIds.delta_label);
        deltaValue = (TransTextView) rootView.findViewById(ViewIds.delta_value);
        interestLabel = (TransTextView) rootView.findViewById(ViewIds.interest_label);
        interestValue = (TransTextView) rootView.findViewById(ViewIds.interest_value);
        timeValueLabel = (TransTextView) rootView.findViewById(ViewIds.time_value_label);
        timeValueValue = (TransTextView) rootView.findViewById(ViewIds.time_value_value);
        optionRow = (LinearLayout) rootView.findViewById(ViewIds.option_row);
        underlyingRow = (LinearLayout) rootView.findViewById(ViewIds.underlying_row);
        underlyingPriceRow = (LinearLayout) rootView.findViewById(ViewIds.underlying_price_row);
        underlyingPercentRow = (LinearLayout) rootView.findViewById(ViewIds.underlying_percent_row);
        volatilityRow = (LinearLayout) rootView.findViewById(ViewIds.volatility_row);
        deltaRow = (LinearLayout) rootView.findViewById(ViewIds.delta_row);
        interestRow = (LinearLayout) rootView.findViewById(ViewIds.interest_row);
        timeValueRow = (LinearLayout) rootView.findViewById(ViewIds.time_value_row);
        statusIcon = (ImageView) rootView.findViewById(ViewIds.status_icon);
        buyButtonRow = (LinearLayout) rootView.findViewById(ViewIds.buy_button);
        sellButtonRow = (LinearLayout) rootView.findViewById(ViewIds.sell_button);
        ratioBar = (LinearLayout) rootView.findViewById(ViewIds.ratio_bar);
        ratioBuyBar = (TransTextView) rootView.findViewById(ViewIds.ratio_buy_bar);
        ratioSellBar = (TransTextView) rootView.findViewById(ViewIds.ratio_sell_bar);
        ratioSellLabel = (TransTextView) rootView.findViewById(ViewIds.ratio_sell_label);
        buyRatioValue = (TransTextView) rootView.findViewById(ViewIds.buy_ratio_value);
        buyText = (TransTextView) rootView.findViewById(ViewIds.buy_text);
        sellText = (TransTextView) rootView.findViewById(ViewIds.sell_text);

        // Only when the feature is enabled do the buttons get themed backgrounds, downColor text
        // and order listeners; otherwise they keep their layout look and do nothing on click.
        if (!AppHelper.isFeatureDisabled()) {
            AppHelper.setBackgroundCompat(buyButtonRow, buyDrawable);
            AppHelper.setBackgroundCompat(sellButtonRow, sellDrawable);
            buyText.setTextColor(downColor);
            sellText.setTextColor(downColor);
            bidPriceValue.setTextColor(downColor);
            askPriceValue.setTextColor(downColor);
            buyButtonRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "B" and "S" go into the order extras as BID_ASK.
                    openOrderWindow("B");
                }
            });
            sellButtonRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrderWindow("S");
                }
            });
        }

        // The list height is divided by 5 in integer arithmetic before scaling: a height of 203
        // gives 40, then 40 × 1.0 × 2.0 = 80 px at font scale 1.0 and density 2.0.
        itemHeight = (int) (bidListView.getLayoutParams().height / 5 * AppHelper.getFontScale() * AppHelper.density);

        tradeAdapter = new SummaryAdapter(layoutInflater, itemHeight, false);
        tradeAdapter.setListView(tradeListView);
        tradeListView.setAdapter(tradeAdapter);

        bidAdapter = new TopTenAdapter(layoutInflater, itemHeight);
        bidAdapter.setListView(bidListView);
        bidListView.setAdapter(bidAdapter);


        AppHelper.resizeView(changeArrow, 20, -1);

        // Scroll-aware touch handling is added only when SettingHelper.updateType is 0. Both lists
        // share one listener built around the swipe layout as it is now, so setSwipeLayout must
        // run before the view is created for the listener to get it.
        if(SettingHelper.updateType == 0){
            TouchScrollListener onTouchListener = new TouchScrollListener(swipe);
            bidListView.setOnTouchListener(onTouchListener);
            tradeListView.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Builds order-entry extras for the slot's current code: side from type, price parsed from the
     * nominal text shown, plus fixed flags. The intent is started through the quote store. A key
     * other than "code3"/"code4" leaves STOCK_CODE out.
     */
    private void openOrderWindow(String type) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("SHOW_TAB", true);
        if (fragmentKey.equals("code3")) {
            b.putString("STOCK_CODE", DualQuoteFragment.firstCode);
        } else if (fragmentKey.equals("code4")) {
            b.putString("STOCK_CODE", DualQuoteFragment.secondCode);
        }
        b.putString("BID_ASK", type);
        b.putBoolean("SET_NOMINAL_PRICE", false);
        b.putString("ALLOW_ACTION", "C");
        b.putDouble("PRICE", StringUtil.parseDoubleSafe(nominalValue.getText().toString()));
        b.putBoolean("FLOAT_WIN", true);
        b.putBoolean("RT_QUOTE", false);
        b.putString("ORDER_ACTION", "N");
        intent.putExtras(b);
        AppHelper.getQuoteStore().startWithExtras(intent);
    }

    /**
     * Replaces the base fieldList with the given ids plus fields that AppHelper.expandCodes
     * derives for the current codes. It also overwrites currentFieldIds on the shared
     * DualQuoteFragment instance, which the other slot sees too. Call it after updateCodesList so
     * codes holds this slot's code.
     */
    private void initFieldList(String[] fields) {
        fieldList = new ArrayList<>();
        for (String field : fields) {
            fieldList.add(field);
        }
        DualQuoteFragment.instance.currentFieldIds = new String[]{"82S1", "241"};
        ArrayList<String> categoryCodes = new ArrayList<>();
        for (String fieldId : DualQuoteFragment.instance.currentFieldIds) {
            categoryCodes.add(fieldId);
        }
        List<String> expandedFields = AppHelper.expandCodes(categoryCodes, false, codes);
        fieldList.addAll(expandedFields);
    }


    /**
     * Writes only the fields that are not null in this update, so the views keep their last text
     * for fields a partial update leaves out.
     */
    private void updateQuoteUi(DualQuoteDataStruct quote, String pageKey) {
        //刷新UI
        String highPrice = quote.getDayHigh();
        if (!quote.isNull(highPrice)) {
            highValue.setText(highPrice);
            // Values under keys "11" and "9" of quoteMap set the colour of the high pair; the low
            // pair uses "12" and "10" the same way.
            String prevClose = quoteMap.get("11");
            String prevStatus = quoteMap.get("9");
            AppHelper.setPairColors(true, highLabel, highValue, highPrice, prevClose, prevStatus, upColor, downColor);
        }
        String lowPrice = quote.getDayLow();
        if (!quote.isNull(lowPrice)) {
            lowValue.setText(lowPrice);
            String currentClose = quoteMap.get("12");
            String currentStatus = quoteMap.get("10");
            AppHelper.setPairColors(false, lowLabel, lowValue, lowPrice, currentClose, currentStatus, upColor, downColor);
        }

        // Badges on the bid and ask rows are rebuilt only when at least one of these fields came
        // in; otherwise porData and the badges are left as they were.
        if (!quote.isNull(highPrice) || !quote.isNull(lowPrice) //有值，才刷新边框
                || !quote.isNull(quote.getNote())
                || !quote.isNull(quote.getDividend())
                || !quote.isNull(quote.getAuctionFlag())
                || !quote.isNull(quote.getFlagA())
                || !quote.isNull(quote.getFlagB())) {
            if (!quote.isNull(quote.getNote())) {
                porData.setSuspendedFlag(quote.getNote());
            }
            if (!quote.isNull(quote.getDividend())) {
                porData.setDescription(quote.getDividend());
            }
            if (!quote.isNull(highPrice)) {
                porData.setHigh(highPrice);
                porData.setYearHigh(quoteMap.get("11"));
                porData.setRecordHigh(quoteMap.get("9"));
            }
            if (!quote.isNull(lowPrice)) {
                porData.setLow(lowPrice);
                porData.setYearLow(quoteMap.get("12"));
                porData.setRecordLow(quoteMap.get("10"));
            }
            // Any auction flag other than "1" clears the special status; flags A and B are
            // normalised to "1" or "0" the same way.
            if (!quote.isNull(quote.getAuctionFlag())) {
                if ("1".equals((quote.getAuctionFlag()))) {
                    porData.setSpecialStatus(true);
                } else {
                    porData.setSpecialStatus(false);
                }
            }
            if (!quote.isNull(quote.getFlagA())) {
                if ("1".equals((quote.getFlagA()))) {
                    porData.setPrimaryFlag("1");
                } else {
                    porData.setPrimaryFlag("0");
                }
            }
            if (!quote.isNull(quote.getFlagB())) {
                if ("1".equals((quote.getFlagB()))) {
                    porData.setSecondaryFlag("1");
                } else {
                    porData.setSecondaryFlag("0");
                }
            }
            AppHelper.populateStatusBadges(true, bidRow, askRow, porData);
        }

        if (!quote.isNull(quote.getTurnover())) {
            turnoverValue.setText(quote.getTurnover());
        }
        if (!quote.isNull(quote.getOpen())) {
            openValue.setText(quote.getOpen());
        }
        if (!quote.isNull(quote.getCategory())) {
            avgValue.setText(quote.getCategory());
        }
        if (!quote.isNull(quote.getLotSize())) {
            valueQuaternary.setText(quote.getLotSize());
        }
        // nominalLabel receives the previous-close value itself, and labelFive carries its title.
        if (!quote.isNull(quote.getPrevClose())) {
            nominalLabel.setText(quote.getPrevClose());
        }
        if (!quote.isNull(quote.getVolume())) {
            volumeValue.setText(quote.getVolume());
        }
        if (!quote.isNull(quote.getTickSize())) {
            spreadValue.setText(quote.getTickSize());
        }
        if (!quote.isNull(quote.getCurrency())) {
            currencyValue.setText(quote.getCurrency());
        }
        if (!quote.isNull(quote.getBid())) {
            bidPriceValue.setText(quote.getBid());
        }
        if (!quote.isNull(quote.getAsk())) {
            askPriceValue.setText(quote.getAsk());
        }
        if (!quote.isNull(quote.getNominal())) {
            // StockDisplayUtil.defaultIfEmpty gets the previous close as the alternative to an
            // empty nominal.
            nominalValue.setText(StockDisplayUtil.defaultIfEmpty(quote.getNominal(), quote.getPrevClose()));
        }
        if (!quote.isNull(quote.getChgPercent())) {
            changePercentValue.setText(quote.getChgPercent());
        }
        // The same views (peValue, valueSecondary, valueTertiary, yieldValue, lowerValue,
        // warrantValue) carry different fields for each pageType, matching the titles updateLabels
        // gives them for that type.
        if (pageType == 0) {
            if (!quote.isNull(quote.getPeRatio())) {
                peValue.setText(quote.getPeRatio());
            }
            if (!quote.isNull(quote.getWeekHigh())) {
                valueSecondary.setText(quote.getWeekHigh());
            }
            if (!quote.isNull(quote.getWeekLow())) {
                valueTertiary.setText(quote.getWeekLow());
            }
            if (!quote.isNull(quote.getYield())) {
                yieldValue.setText(quote.getYield());
            }
            if (!quote.isNull(quote.getAvgPrice())) {
                lowerValue.setText(quote.getAvgPrice());
            }
            if (!quote.isNull(quote.getDayCount())) {
                warrantValue.setText(quote.getDayCount());
            }
            // applyTurnoverColor styles the button and returns whether it is linked. When linked,
            // the text gets the linked prefix and clicks toggle the tip popup. Otherwise it gets
            // the plain prefix and any listener from an earlier update is removed.
            if (!quote.isNull(quote.getVolumeCount())) {
                boolean isLinked = StockDisplayUtil.applyTurnoverColor(warrantButton,
                        quote.getVolumeRaw(), quote.getRatingText(), quote.getRatingPercent());
                String noticeText = quote.getVolumeCount();
                if (isLinked) {
                    noticeText = AppHelper.getString2(StringIds.notice_linked_prefix) + noticeText;
                    warrantButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow = StockDisplayUtil.toggleTipPopup(getView(), popupWindow);
                        }
                    });
                } else {
                    noticeText = AppHelper.getString2(StringIds.notice_prefix) + noticeText;
                    warrantButton.setOnClickListener(null);
                }
                warrantButton.setText(noticeText);
            }
        } else if (pageType == 1) {
            if (!quote.isNull(quote.getNav())) {
                peValue.setText(quote.getNav());
            }
            if (!quote.isNull(quote.getWeekHigh())) {
                valueSecondary.setText(quote.getWeekHigh());
            }
            if (!quote.isNull(quote.getWeekLow())) {
                valueTertiary.setText(quote.getWeekLow());
            }
            if (!quote.isNull(quote.getYieldText())) {
                yieldValue.setText(quote.getYieldText());
            }
            // Checked with TextUtils.isEmpty instead of isNull; the text is currency, a space,
            // then amount, so "USD" and "0.50" show as "USD 0.50".
            if (!TextUtils.isEmpty(quote.getYieldAmount())) {
                lowerValue.setText(quote.getCurrency() + " " + quote.getYieldAmount());
            }
            if (!quote.isNull(quote.getDayCount())) {
                warrantValue.setText(quote.getDayCount());
            }
            if (!quote.isNull(quote.getVolumeCount())) {
                boolean isLinked = StockDisplayUtil.applyTurnoverColor(warrantButton,
                        quote.getVolumeRaw(), quote.getRatingText(), quote.getRatingPercent());
                String noticeText = quote.getVolumeCount();
                if (isLinked) {
                    noticeText = AppHelper.getString2(StringIds.notice_linked_prefix) + noticeText;
                    warrantButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow = StockDisplayUtil.toggleTipPopup(getView(), popupWindow);
                        }
                    });
                } else {
                    noticeText = AppHelper.getString2(StringIds.notice_prefix) + noticeText;
                    warrantButton.setOnClickListener(null);
                }
                warrantButton.setText(noticeText);
            }
        } else if (pageType == 2) {
            // Page types 2 and 3 share updateWarrantFields for strike, premium, outstanding,
            // underlying and expiry fields, then fill the views that differ between them.
            updateWarrantFields(quote);
            if (!quote.isNull(quote.getBasicText())) {
                valueSecondary.setText(quote.getBasicText());
            }
            if (!quote.isNull(quote.getImpliedVol())) {
                yieldValue.setText(quote.getImpliedVol());
            }
            if (!quote.isNull(quote.getDiff())) {
                lowerValue.setText(quote.getDiff());
            }
            if (!quote.isNull(quote.getDiffPercent())) {
                warrantValue.setText(quote.getDiffPercent());
            }
        } else if (pageType == 3) {
            updateWarrantFields(quote);
            // Qualifier "1" shows a fixed marker string in place of the strike text; otherwise the
            // strike text is used if it is not blank.
            if (!TextUtils.isEmpty(quote.getQualifier()) && "1".equals(quote.getQualifier())) {
                valueSecondary.setText(AppHelper.getString2(StringIds.intrinsic_marker));
            } else if (!StringUtil.isBlankOrNull(quote.getStrikeText())) {
                valueSecondary.setText(quote.getStrikeText());
            }
            if (!quote.isNull(quote.getConversionRatio())) {
                yieldValue.setText(quote.getConversionRatio());
            }
            if (!quote.isNull(quote.getPremiumText())) {
                lowerValue.setText(quote.getPremiumText());
            }
            if (!quote.isNull(quote.getPremiumValue())) {
                warrantValue.setText(quote.getPremiumValue());
            }
        }
        // buildPriceStyle returns [colour Integer, arrow Drawable, visibility Integer] for the
        // change value; the colour is applied to nominal, change and change percent, and the arrow
        // takes the drawable and visibility.
        if (!quote.isNull(quote.getChg())) {
            changeValue.setText(quote.getChg());
            Object[] o = AppHelper.buildPriceStyle(AppHelper.appContext, quote.getChg());
            nominalValue.setTextColor((Integer) o[0]);
            changePercentValue.setTextColor((Integer) o[0]);
            changeValue.setTextColor((Integer) o[0]);
            changeArrow.setImageDrawable((Drawable) o[1]);
            changeArrow.setVisibility((Integer) o[2]);
        }
        // The depth table is refreshed from userDataMap only when the quote reports isSuspended().
        if(quote.isSuspended()){
            bidAdapter.setData(userDataMap);
        }
        // Trade rows are replaced only by a non-empty leg list, so an empty update keeps the old
        // rows.
        if(quote.getLegs() != null && quote.getLegs().size() >0){
            tradeAdapter.setData(quote.getLegs());
        }

        // Bar widths are the ratio times the bar's laid-out width. For example, width 300 with
        // ratios 0.6 and 0.4 gives "60%" and "40%" and widths 180 and 120. DecimalFormat "0%"
        // rounds half-even, so 0.625 shows "62%".
        if(quote.getDetail() != null){
            RangeValue ratio = quote.getDetail();
            double buyRatio =   ratio.getBidRatio();
            double sellRatio =   ratio.getAskRatio();
            double maxWidth =  ratioBar.getWidth();
            // Before layout the width is 0, and then, as when both ratios are 0, the bars are
            // hidden and both labels cleared.
            if(maxWidth > 0 && (buyRatio > 0 || sellRatio > 0)){
                ratioBuyBar.setVisibility(View.VISIBLE);
                ratioSellBar.setVisibility(View.VISIBLE);
                NumberFormat nf = new DecimalFormat("0%");
                String buyPercent = nf.format(buyRatio);
                String sellPercent = nf.format(sellRatio);
                buyRatioValue.setText(" " + buyPercent);
                ratioSellLabel.setText(sellPercent + " ");
                ratioBuyBar.setBarSize((int) (buyRatio * maxWidth), buyRatioValue.getHeight());
                ratioSellBar.setBarSize((int) (maxWidth * sellRatio), ratioSellLabel.getHeight());
            }else{
                ratioBuyBar.setVisibility(View.GONE);
                ratioSellBar.setVisibility(View.GONE);
                ratioSellLabel.setText("");
                buyRatioValue.setText("");
            }
        }
    }

    /**
     * Acts only while codes holds exactly one code, which removeRequest stops by clearing it.
     * Updates for the underlying code and for the slot's code both land on the struct keyed by
     * initialCode, which is created if missing. isNeedRefresh is raised whenever data is merged.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> responseMap) {
        String receivedCode = quoteStruct.getCode();
        if (codes.size() == 1) {
            if (fragmentKey.equals("code3")) {
                // initialCode is re-read from the slot's static code on every update, so a code
                // switched by the code link is picked up here.
                initialCode = DualQuoteFragment.firstCode;
            } else if (fragmentKey.equals("code4")) {
                initialCode = DualQuoteFragment.secondCode;
            }
            if (receivedCode.equals(warrantCode) || initialCode.equals(receivedCode)) {
                DualQuoteDataStruct data1 = (DualQuoteDataStruct) responseMap.get(initialCode);
                if (data1 == null) {
                    data1 = new DualQuoteDataStruct();
                    data1.setCode(initialCode);
                    responseMap.put(initialCode, data1);
                }

                if (receivedCode.equals(warrantCode)) {
                    Map<String, Object> dataMap = quoteStruct.getFieldMap();
                    if (dataMap.containsKey("34")) {
                        // The value under "34" is stored rounded to 3 decimals; "36" is formatted
                        // to 2 decimals with a "%" suffix, or "" when null; "40" is stored as its
                        // string, or "" when null.
                        data1.setUnderlyingPrice(StringUtil.formatRounded(dataMap.get("34"), 3));
                        isNeedRefresh = true;
                    }
                    if (dataMap.containsKey("36")) {
                        String diffChg = dataMap.get("36") == null ? "" : StringUtil.formatDecimalWithSign(dataMap.get("36"), 2, true) + "%";
                        data1.setUnderlyingChangePercent(diffChg);
                        isNeedRefresh = true;
                    }
                    if (dataMap.containsKey("40")) {
                        data1.setUnderlyingChange(dataMap.get("40") != null ? dataMap.get("40").toString() : "");
                        isNeedRefresh = true;
                    }
                }
                // If the underlying code equals the slot's code, both branches run on the same
                // update.
                if (initialCode.equals(receivedCode)) {
                    Map<String, Object> dataMap = quoteStruct.getFieldMap();
                    data1.setCode(receivedCode);
                    // fillMapData copies the field map into data1 and also fills quoteMap and
                    // userDataMap, which updateQuoteUi reads afterwards.
                    DualQuoteFragment.instance.fillMapData(dataMap, 1, data1, fragmentKey, pageType, quoteMap, userDataMap);
                    isNeedRefresh = true;
                }
            }
        }
    }

    /**
     * Runs only when the response map has an entry for the slot's current code.
     */
    @Override
    public void handleUI(HashMap<String, Object> responseMap) {
        if (responseMap.containsKey(initialCode)) {
            updateFromQuoteMap(responseMap);
        }
    }

    /**
     * The struct is drawn only if its code still matches initialCode. Then the market prefix is
     * stripped for display ("SH.123456" becomes "123456") and the header row of slot 0 or 1 is
     * filled.
     */
    private void updateFromQuoteMap(HashMap<String, Object> responseMap) {
        if (codes.size() == 1) {
            DualQuoteDataStruct data = (DualQuoteDataStruct) responseMap.get(initialCode);
            if (data != null && initialCode.equals(data.getCode())) {
                updateQuoteUi(data, fragmentKey);
                displayCode = data.getCode();
                if (displayCode.startsWith("SH")) {
                    displayCode = displayCode.replace("SH.", "");
                } else if (displayCode.startsWith("SZ")) {
                    displayCode = displayCode.replace("SZ.", "");
                }
                if (fragmentKey.equals("code3")) {
                    DualQuoteFragment.instance.bindRowData(displayCode, 0, data, "code3");
                } else if (fragmentKey.equals("code4")) {
                    DualQuoteFragment.instance.bindRowData(displayCode, 1, data, "code4");
                }
            }
        }
    }

    /**
     * Shows or hides the eight option and underlying rows together; only page types 2 and 3 show
     * them.
     */
    private void setSectionVisibility(int visibility) {
        optionRow.setVisibility(visibility);
        underlyingRow.setVisibility(visibility);
        underlyingPriceRow.setVisibility(visibility);
        underlyingPercentRow.setVisibility(visibility);
        volatilityRow.setVisibility(visibility);
        deltaRow.setVisibility(visibility);
        interestRow.setVisibility(visibility);
        timeValueRow.setVisibility(visibility);
    }

    /**
     * Fills the option fields shared by page types 2 and 3; the underlying block runs only when
     * sendRequest has set warrantCode.
     */
    private void updateWarrantFields(DualQuoteDataStruct quote) {

        if (!quote.isNull(quote.getStrikePrice())) {
            peValue.setText(quote.getStrikePrice());
        }

        if (!quote.isNull(quote.getPremiumRate())) {
            valueTertiary.setText(quote.getPremiumRate());
        }
        if (!quote.isNull(quote.getOutstanding())) {
            optionValue.setText(quote.getOutstanding());
        }


        if (!TextUtils.isEmpty(warrantCode)) {
            String s1 = warrantCode;
            // Numeric codes are clickable and shown zero-padded; others drop their market prefix.
            if (!s1.matches("[0-9]+")) {
                // Keeps the text after the first dot; with no dot, indexOf gives -1 and
                // substring(0) keeps the whole code.
                s1 = s1.substring(s1.indexOf(".") + 1);
            } else {
                currentCode = s1;
                s1 = StringUtil.padLeadingZeros(s1, 5);
            }
            codeLink.setText(s1);

            if (!quote.isNull(quote.getUnderlyingPrice())) {
                underlyingPriceValue.setText(quote.getUnderlyingPrice());
            }
            if (!quote.isNull(quote.getUnderlyingChangePercent())) {
                underlyingPercentValue.setText(quote.getUnderlyingChangePercent());
            }
            if (!quote.isNull(quote.getUnderlyingChange())) {
                // The underlying change sets the colour of both underlying values and the status
                // icon's drawable and visibility, using the same array layout as the main change.
                Object[] o = AppHelper.buildPriceStyle(AppHelper.currentActivity, quote.getUnderlyingChange());
                underlyingPriceValue.setTextColor((Integer) o[0]);
                underlyingPercentValue.setTextColor((Integer) o[0]);
                statusIcon.setImageDrawable((Drawable) o[1]);
                statusIcon.setVisibility((Integer) o[2]);
            }

        }
        if (!quote.isNull(quote.getCirculation())) {
            volatilityValue.setText(quote.getCirculation());
        }
        if (!quote.isNull(quote.getRatio())) {
            deltaValue.setText(quote.getRatio());
        }
        if (!quote.isNull(quote.getExpiryText())) {
            interestValue.setText(quote.getExpiryText());
        }
        if (!quote.isNull(quote.getExpiryDate())) {
            timeValueValue.setText(quote.getExpiryDate());
        }
    }

    /**
     * Stops the timer and the requests before the base pause runs.
     */
    @Override
    public void onPause() {
        cancleMyTimer();
        removeRequest();
        super.onPause();
    }

    /**
     * Passes the current codes and fields and the underlying request to RequestCommand's cache
     * calls, then clears codes so handleQuoteStruct ignores quotes until sendRequest refills it.
     */
    @Override
    public void removeRequest() {
        RequestCommand.cacheCodeNameLists(codes, fieldList);
        RequestCommand.cacheCodeNames(warrantCode, requestedFieldList);
        codes.clear();
    }

    /**
     * Option type 0 gives pageType 1 for a plain code and 0 otherwise; type 1 gives 2 and type 2
     * gives 3, and both also set warrantCode. Any other type leaves pageType, warrantCode and
     * fieldList as they were. Labels are set only after pageType is known, and the underlying
     * request goes out with the minimal field ids.
     */
    @Override
    public void sendRequest() {
        // Must run first: codes.get(0) below reads the code it puts in.
        updateCodesList();
        if (DataLoadScreen.getOptionType(codes.get(0)) == 0) {
            if (DataLoadScreen.isPlainCode(codes.get(0))) {
                pageType = 1;
                String[] fields = DualQuoteFragment.instance.fieldIdsCompact;
                initFieldList(fields);
            } else {
                pageType = 0;
                String[] fields = DualQuoteFragment.instance.fieldIdsFull;
                initFieldList(fields);
            }
        } else if (DataLoadScreen.getOptionType(codes.get(0)) == 1) {
            pageType = 2;
            String[] fields = DualQuoteFragment.instance.fieldIdsStock;
            initFieldList(fields);

            warrantCode = DataLoadScreen.getUnderlyingCode(codes.get(0));

        } else if (DataLoadScreen.getOptionType(codes.get(0)) == 2) {
            pageType = 3;
            String[] fields = DualQuoteFragment.instance.fieldIdsIndex;
            initFieldList(fields);
            warrantCode = DataLoadScreen.getUnderlyingCode(codes.get(0));
        }
        RequestCommand.submitCodeListRequest(codes, fieldList, commandType);

        updateLabels();

        for (int i = 0; i < DualQuoteFragment.instance.fieldIdsMinimal.length; i++) {
            requestedFieldList.add(DualQuoteFragment.instance.fieldIdsMinimal[i]);
        }
        RequestCommand.submitCodeRequest(warrantCode, requestedFieldList, commandType);
    }

    /**
     * Replaces codes with this slot's static code; for any key other than "code3"/"code4" codes is
     * left as it was.
     */
    private void updateCodesList() {
        String[] codesArray = null;
        if (fragmentKey.equals("code3")) {
            codesArray = new String[]{DualQuoteFragment.firstCode};
        } else if (fragmentKey.equals("code4")) {
            codesArray = new String[]{DualQuoteFragment.secondCode};
        }
        if (codesArray != null) {
            codes.clear();
            codes.add(codesArray[0]);
        }
    }

    /**
     * Sets the titles shared by every page type, then the ones for the current pageType, and shows
     * the option rows only for types 2 and 3.
     */
    private void updateLabels() {
        highLabel.setText(AppHelper.getString2(StringIds.high_title));
        lowLabel.setText(AppHelper.getString2(StringIds.low_title));

        turnoverLabel.setText(AppHelper.getString2(StringIds.turnover_title));
        openLabel.setText(AppHelper.getString2(StringIds.open_title));
        avgLabel.setText(AppHelper.getString2(StringIds.avg_price_title));
        labelQuaternary.setText(AppHelper.getString2(StringIds.lot_size_title));
        labelFive.setText(AppHelper.getString2(StringIds.prev_close_title));
        labelChange.setText(AppHelper.getString2(StringIds.volume_title));

        spreadLabel.setText(AppHelper.getString2(StringIds.spread_title));
        currencyLabel.setText(AppHelper.getString2(StringIds.currency_title));

        if (pageType == 0) {
            setSectionVisibility(View.GONE);
            labelPrimary.setText(AppHelper.getString2(StringIds.pe_ratio_title));
            labelSsecondary.setText(AppHelper.getString2(StringIds.strike_title));
            labelTertiary.setText(AppHelper.getString2(StringIds.maturity_title));
            yieldLabel.setText(AppHelper.getString2(StringIds.yield_title));
            lowerLabel.setText(AppHelper.getString2(StringIds.rowTitle8Type1));
        } else if (pageType == 1) {
            setSectionVisibility(View.GONE);
            labelPrimary.setText(AppHelper.getString2(StringIds.sort_field_code_289));
            labelSsecondary.setText(AppHelper.getString2(StringIds.strike_title));
            labelTertiary.setText(AppHelper.getString2(StringIds.maturity_title));
            yieldLabel.setText(AppHelper.getString2(StringIds.premium_ratio_title));
            lowerLabel.setText(AppHelper.getString2(StringIds.rowTitle8Type1));
        } else if (pageType == 2) {
            setSectionVisibility(View.VISIBLE);
            labelPrimary.setText(AppHelper.getString2(StringIds.option_strike_title));
            labelSsecondary.setText(AppHelper.getString2(StringIds.typeOneCaption2));
            labelTertiary.setText(AppHelper.getString2(StringIds.rowTitle2Shared));
            optionLabel.setText(AppHelper.getString2(StringIds.rowTitle10));
            underlyingLabel.setText(AppHelper.getString2(StringIds.underlying_title));
            underlyingPriceLabel.setText(AppHelper.getString2(StringIds.underlying_price_title));
            underlyingPercentLabel.setText(AppHelper.getString2(StringIds.underlying_change_title));
            yieldLabel.setText(AppHelper.getString2(StringIds.typeOneCaption1));
            lowerLabel.setText(AppHelper.getString2(StringIds.typeOneCaption3));
            warrantButton.setText(AppHelper.getString2(StringIds.typeOneCaption4));
            volatilityLabel.setText(AppHelper.getString2(StringIds.rowTitle14));
            deltaLabel.setText(AppHelper.getString2(StringIds.rowTitle15));
            interestLabel.setText(AppHelper.getString2(StringIds.rowTitle16));
            timeValueLabel.setText(AppHelper.getString2(StringIds.quoteTabLastTrading));

            // The icon size is the label's pixel height divided by density times font scale; for
            // example 40 px at density 2.0 and scale 1.0 gives 20. Before layout the height is 0,
            // which gives 0.
            AppHelper.resizeView(statusIcon, (int) (underlyingPriceLabel.getHeight() / (AppHelper.density * AppHelper.getFontScale())), (int) (underlyingPriceLabel.getHeight() / (AppHelper.density * AppHelper.getFontScale())));
        } else if (pageType == 3) {
            setSectionVisibility(View.VISIBLE);
            labelPrimary.setText(AppHelper.getString2(StringIds.option_strike_title));
            labelSsecondary.setText(AppHelper.getString2(StringIds.typeTwoCaption2));
            labelTertiary.setText(AppHelper.getString2(StringIds.rowTitle2Shared));
            optionLabel.setText(AppHelper.getString2(StringIds.rowTitle10));
            underlyingLabel.setText(AppHelper.getString2(StringIds.underlying_title));
            underlyingPriceLabel.setText(AppHelper.getString2(StringIds.underlying_price_title));
            underlyingPercentLabel.setText(AppHelper.getString2(StringIds.underlying_change_title));
            yieldLabel.setText(AppHelper.getString2(StringIds.typeTwoCaption1));
            lowerLabel.setText(AppHelper.getString2(StringIds.typeTwoCaption3));
            warrantButton.setText(AppHelper.getString2(StringIds.typeTwoCaption4));
            volatilityLabel.setText(AppHelper.getString2(StringIds.rowTitle14));
            deltaLabel.setText(AppHelper.getString2(StringIds.rowTitle15));
            interestLabel.setText(AppHelper.getString2(StringIds.rowTitle16));
            timeValueLabel.setText(AppHelper.getString2(StringIds.quoteTabLastTrading));

            // Page type 3 uses a fixed icon size of 10 by 10.
            AppHelper.resizeView(statusIcon, 10, 10);
        }
    }

    /**
     * Stores the pull-to-refresh layout that bindViews passes to the list touch listener.
     */
    public void setSwipeLayout(PullToRefreshLayout swipe) {
        this.swipe = swipe;
    }

    /**
     * Adds nothing beyond the base refresh handling.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }


}
