/*
 * Shows one security's quote on a pull-to-refresh scroll screen. It picks one of four detail
 * layouts by QuotePageFragment.marketType and the code, fills its labels from field-keyed maps,
 * and adds holdings, a dividend summary, ratio bars and a turnover list. sendRequest posts message
 * 10001, whose branch binds the layout, sets viewsReady and calls loadData; loadData paints the
 * cached field map, and while StockDisplayUtil.needRt is set it also builds the request URL and
 * starts related-code, chart, portfolio and news requests, then requests dividends. Streamed items
 * go through _refresh to QuoteUpdateTask on AppHelper.singlePool, which merges derived
 * related-code keys into the holder's extras and posts MSG_QUOTE_UPDATE for updateQuote in
 * _refreshUI. Drawables, dividend list, news rows and portfolio item live in the shared
 * StockDisplayUtil.getDataHolder() object, so a later instance showing the same code can replay
 * them through MSG_CHART instead of fetching again.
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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.SingleBalanceView;
import com.talrotia.library.components.SwitchableBalanceView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.portfolio.TurnoverAdapter;
import app.chart4.ChartDrawable;
import app.chart4.PriceLimitDrawable;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;
import model.TimeRange;
import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteResponseListener;
import app.model.BrokerQueue;
import k4.VcmData;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.log.JsonMapParser;
import app.quote7.DataItem;
import app.portfolio.PortfolioItem;
import app.feed.ResponseParser;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.callback.FragmentNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock quote detail screen.
 * <p>
 * Displays real-time stock quotes including price, bid/ask queues, turnover list,
 * dividend information and an intraday chart. Supports pull-to-refresh and
 * portfolio holding updates.
 * </p>
 */
public class StockQuoteFragment extends RefreshContentFragment {

    // ==================== Layout Containers ====================

    private LinearLayout detailContainer;

    /**
     * Both are looked up inside stockViewB during message 10001: cbbcLayout is shown only when
     * DataLoadScreen.getNameByCode returns a non-empty A-share code, and kLayout only when the
     * stock is found by DataLoadScreen.isInCodeArray.
     */
    private LinearLayout kLayout, cbbcLayout;

    /**
     * refreshLayout lives in the plain-stock layouts and switches the parent pager to tab 1 when
     * tapped. delayLayout is shown whenever the current menu id is not "0" or the cached data is
     * flagged. noDataLayout starts hidden and appears for unflagged data or a failed pair request.
     */
    private LinearLayout refreshLayout, delayLayout, noDataLayout;
    /**
     * Tapping either side opens the trade screen with side "B" or "S" and the price parsed from
     * the matching price label, so the order price follows whatever updateQuote last wrote there.
     */
    private LinearLayout buyLayout, sellLayout;
    /**
     * Filled by StockDisplayUtil.bindRatioBars from the BrokerQueue objects under fields 88 and
     * 400, and emptied by passing null in resetViews.
     */
    private LinearLayout dealerLayout, brokerLayout;
    /**
     * Visible only when DataLoadScreen.lookupSymbolMapping returns a non-null code for the current
     * stock; isdtdc is set from the same check.
     */
    private LinearLayout dtdcLayout;

    /**
     * dividendClickLayout reacts to taps only while hasDividend is true; dividendLayout is shown
     * when the holder's dividend list has at least one entry.
     */
    private LinearLayout dividendClickLayout, dividendLayout;

    /**
     * Shown only after a portfolio update reports a non-zero on-hand quantity; handlePortfolio
     * hides it again for zero, while message 666666 only ever shows it.
     */
    private LinearLayout holdingLayout;

    /**
     * Holds the single detail view chosen in message 10001; its first child is compared with the
     * newly chosen view to decide whether labels must be looked up again.
     */
    private LinearLayout chartLayout;

    /**
     * Looked up only in stockViewB; its visibility follows hasLoadedFlag each time message 10001
     * runs.
     */
    private LinearLayout warrantLayout;

    /**
     * refreshChildAndScrollTop reads its scroll offset, message 101 jumps it to the top, and
     * initViews links it to the pull-to-refresh layout.
     */
    private MyScrollView scrollView;
    /**
     * Lists the comma-split news rows kept in the data holder; brokerAdapter receives them
     * together with the largest column sum as its scale.
     */
    private MyListView brokerList;

    /**
     * Taken from whichever detail view is active; field 422 fills it together with
     * dealerContainer, and resetViews empties it.
     */
    private LinearLayout brokerContainer;
    /**
     * Receives the lists built from field 422, or exactly one of the two reference balance views
     * when their flags are active; each reference view clears it before adding itself.
     */
    private LinearLayout dealerContainer;

    /**
     * Shown only when the current stock has a non-empty underlying code from
     * DataLoadScreen.getUnderlyingCode.
     */
    private LinearLayout remarkLayout;

    // ==================== Chart & Drawables ====================

    private ChartDrawable trendDrawable;
    /**
     * Price-limit gauge drawn behind chartContainer; it takes fields unnominal, 495 and 494 for
     * inline warrants and is stored in the holder after each change so a later instance can reuse
     * it.
     */
    private PriceLimitDrawable chartDrawable;
    /**
     * chartContainer sits inside underlyingViewB and is visible only for inline warrants.
     * underlyingViewA and underlyingViewB are the detail layouts for non-zero market types.
     */
    private View chartContainer, trendChartView, underlyingViewA, underlyingViewB;
    /**
     * stockViewA is used for codes DataLoadScreen.isPlainCode accepts, stockViewB for other
     * market-type-0 codes.
     */
    private View stockViewA, stockViewB;

    // ==================== Stock Code Fields ====================

    private String stockCode;
    /**
     * Keeps any "A." prefix; display text and the tap handler strip that prefix before checking
     * the leading digit.
     */
    private String aShareCode;
    private String dtdcCode;
    /**
     * Reset to null at the start of each message 10001 and looked up again only for non-zero
     * market types, so plain stocks never match streamed underlying codes.
     */
    private String underlyingCode;

    // ==================== Data Holder Fields ====================

    private String issuerCode;
    /**
     * turnoverValue holds field 78 and turnoverRatioText field 419; together with issuerCode
     * (field 420) they are kept across updates because field 227 colours the warrant button from
     * all three.
     */
    private String turnoverValue, turnoverRatioText;
    /**
     * -1.0 marks "no value yet"; the bid/ask highlight runs only once both are zero or more.
     * resetViews restores the sentinel.
     */
    private double bidValue = -1.0, askValue = -1.0;
    /**
     * Appended to the formatted values when non-empty; a key present with no unit sets the field
     * to null, which also shows no unit.
     */
    private String bidValueUnit, askValueUnit;
    /**
     * Largest sum of columns 2 and 3 across news rows, handed to the data holder as the list's
     * scale; an empty response leaves the previous value in place.
     */
    private double maxNewsValue;
    /**
     * Field 85; it is shown in currencyLabel, whose text updateAmount reads to pick an exchange
     * rate, and it prefixes field 436 in titleLabel.
     */
    private String currencyCode = "";
    /**
     * Parsed from field 84 and multiplied by the last price for marketCapLabel: a lot size of 500
     * and a price of 12.5 give 6250.0, formatted with 0 decimals.
     */
    private long lotSize;

    // ==================== HK/A Reference Fields ====================

    private String hkRefFlag, aRefFlag;
    /**
     * Values from fields 427, 428, 426 and 425; both reference views read refValue1 and refValue2,
     * so one map can feed whichever view is active.
     */
    private String refValue1, refValue2, refValue3, refValue4;
    /**
     * From fields 528, 527, 530 and 529 in that order; they keep earlier values so a partial
     * update still passes all four to hkReferenceView.setData.
     */
    private String brokerLabel1, brokerLabel2, brokerLabel3, brokerLabel4;

    // ==================== Display Fields ====================

    String bidPriceValue, bid2PriceValue, askPriceValue, ask2PriceValue, closeValue, dtdcCloseValue, unCloseValue;
    /**
     * Field 210; it prefixes fields 209 and 44. Within one map it is read before those fields, so
     * a currency arriving with them is applied at once.
     */
    String nominalCurrency = "";

    /**
     * Its text comes from field 223; when AppHelper.setDescriptionText reports text was set,
     * tapping it switches the parent pager to tab 0.
     */
    private TransTextView reminderView;
    /**
     * Direction arrows for the main price and each related quote; buildPriceStyle supplies their
     * drawable and visibility, and resetViews hides all of them.
     */
    private ImageView changeArrow, aChgArrow, dtdcChgArrow, kChgArrow, unChgArrow;
    /**
     * refreshIcon is resized to 15 by 15 each time a plain-stock layout is bound.
     */
    private ImageView dividendIcon, refreshIcon;

    // ==================== Feature Flags / States ====================

    private boolean aShare = false, isdtdc = false;
    /**
     * Set only by the MSG_DIVIDEND branch from the holder's list size, and cleared by resetViews.
     */
    private boolean hasDividend = false;
    /**
     * isInlineWarrant picks underlyingViewB and comes from the active quote code; isAltStock picks
     * stockViewA; hasLinkedQuote enables kLayout and fields 90 and 91. The first, third and fourth
     * are cleared at the start of message 10001.
     */
    private boolean isInlineWarrant = false, isAltStock = false, hasLinkedQuote = false;
    private boolean hasLoadedFlag = false;
    /**
     * Written by QuoteUpdateTask on a pool thread and cleared after it posts; it stays true for
     * the whole run once any matching code produced entries.
     */
    private boolean hasUpdates = false;
    /**
     * Gate for updateQuote: until message 10001 has bound a layout, label fields may be null, so
     * calls before then return without painting. It is only ever set to true.
     */
    private boolean viewsReady = false;
    /**
     * Allows one replay of cached data per view creation or reset: loadData posts MSG_CHART only
     * while this is true and then clears it.
     */
    private boolean firstLoad;

    // ==================== UI Colors / Handler Messages ====================

    private int upColor;
    /**
     * Read from the theme in initViews with black as the default; it is also used to restore a
     * label after the bid/ask highlight moves away.
     */
    private int downColor;
    /**
     * Returned by the StockDisplayUtil toggle calls and kept here so the next tap passes the same
     * window back and onDestroyView can dismiss it.
     */
    private PopupWindow optionPopup;
    private PopupWindow warrantPopup;

    /**
     * Other what-codes handled in _refreshUI are the raw values 101, 104, 666666, 7777777 and
     * 10001.
     */
    private static final int MSG_QUOTE_UPDATE = 102;
    private static final int MSG_CHART = 200;
    private static final int MSG_UI_REFRESH = 202;
    private static final int MSG_DIVIDEND = 203;
    private static final int MSG_REDRAW = 204;

    /**
     * Built in loadData from the market type and the isValidFlag setting; requestRefreshPair
     * reuses it when the data is not flagged valid.
     */
    private String requestUrl = "";

    /**
     * dealerMarker and brokerMarker show only when field 422 has entries; sideMarker follows
     * headerLabel's visibility.
     */
    private View dealerMarker, brokerMarker, sideMarker;

    // ==================== Stock View Components ====================

    private TransTextView statusLabel, sectorLabel;
    private TransTextView currencyLabel, lastPriceLabel, changeLabel, changePctLabel;
    private TransTextView bidVolumeLabel, askVolumeLabel;
    private TransTextView buyPriceLabel, sellPriceLabel;
    private TransTextView bidCaptionLabel, askCaptionLabel;
    private TransTextView portfolioValueLabel, portfolioPctLabel;
    private TransTextView openLabel, closeLabel;
    private TransTextView highLabel, lowLabel, prevCloseLabel;
    private TransTextView updateTimeLabel, delayLabel;
    private TransTextView volumeLabel, marketCapLabel, vwapLabel;
    private TransTextView holdingQtyLabel, holdingValueLabel;
    private TransTextView hintLabel, headerLabel, noticeLabel;
    private TransTextView valueLabel;
    private TransTextView highlightedLabel;
    private TransTextView premiumLabel, issuerLabel, issuerLabel2, shareCountLabel, dividendLabel;
    private TransTextView peLabel, dividendYieldLabel;
    private TransTextView captionLabel1, captionLabel2, captionLabel3, captionLabel4;
    private TransTextView emptyDividendLabel;
    private TransTextView dividendParticularsLabel, releaseDateLabel, exDateLabel, payableDateLabel;
    // Market Depth
    private TransTextView dealerBarLabel1, dealerBarLabel2, dealerBarLabel3, dealerBarLabel4;
    /**
     * Always ordered 1, 2, 3, 4 for bindRatioBars, independent of the order in which the views are
     * looked up.
     */
    private TransTextView[] dealerLabels;
    private TransTextView wholeVwapLabel, brokerVwapLabel;
    private TransTextView brokerBarLabel1, brokerBarLabel2, brokerBarLabel3, brokerBarLabel4;
    private TransTextView[] brokerLabels;
    private TransTextView bidValueLabel, askValueLabel, turnoverValueLabel;
    private TransTextView chartToggleLabel;
    // Equity
    private TransTextView dtdcLabel, dtdcCurrencyLabel, weightLabel, totalVolumeLabel, ratioLabel;
    private TransTextView lastCloseLabel, highPriceLabel, lowPriceLabel, avgPriceLabel;
    private TransTextView openInterestLabel;
    private TransTextView listingDateLabel;
    private TransTextView prevSettleLabel;
    private TransTextView upperLimitLabel, lowerLimitLabel, nominalValueLabel, settleLabel, titleLabel;
    private TransTextView aNominalLabel, dtdcNominalLabel, kNominalLabel;
    private TransTextView aNameLabel;
    private TransTextView aStatusLabel;
    private TransTextView dtdcChgLabel, kChgLabel, aChgLabel;
    private TransTextView strikeLabel, impliedVolLabel;
    private TransTextView maturityDateLabel;
    private TransTextView cumulativeLabel, spreadLabel;
    private TransTextView bid1Label, bid2PriceLabel, bid2Label, ask2Label;
    private TransTextView warrantButton;
    private TransTextView stockTitleLabel;
    private TransTextView lotSizeLabel;

    // ==================== Underlying View Components ====================
    private TextView underlyingNameLabel, underlyingCodeLabel;
    private TransTextView unNominalLabel, unChgLabel;
    private TransTextView flagLabel;
    private TransTextView marketLabel;

    private TurnoverAdapter brokerAdapter;
    private SingleBalanceView aReferenceView;
    private SwitchableBalanceView hkReferenceView;

    // ==================== Observers ====================
    private Observer<String> marketObserver = new Observer<String>() {
        // Fires whenever the live title changes; the title itself is ignored and only the delay
        // label is rebuilt, through message 7777777.
        @Override
        public void onChanged(@Nullable String marketTitle) {
            mHandler.sendEmptyMessage(7777777);
        }
    };

    // ==================== Lifecycle ====================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // With the new layout enabled the fragment registers itself in the navigator under
        // "portfolio"; onDestroyView shows the "portfolio" and "tradeUpdate" entries again.
        super.onCreate(savedInstanceState);
        if (com.talrotia.library.android.util.AppHelper.useNewLayout) {
            com.talrotia.library.android.util.AppHelper.replaceFragmentInNavigator("portfolio", this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because the base class's createView wraps it; the content stub
        // must be inflated before initViews looks up ids inside it.
        View view = inflater.inflate(LayoutIds.stockQuoteFragment, null);
        ((ViewStub) view.findViewById(ViewIds.contentStub)).inflate();
        // All four detail layouts and both reference views are created once here, so switching
        // stock type in message 10001 only swaps which one sits in chartLayout.
        stockViewA = inflater.inflate(LayoutIds.stockDetailAlt, null);
        stockViewB = inflater.inflate(LayoutIds.stockDetail, null);
        underlyingViewA = inflater.inflate(LayoutIds.underlyingDetail, null);
        aReferenceView = new SingleBalanceView(getContext());
        hkReferenceView = new SwitchableBalanceView(getContext());
        underlyingViewB = inflater.inflate(LayoutIds.underlyingDetailInline, null);
        // Must run before the observer is attached, because message 7777777 writes to delayLabel,
        // which initViews binds.
        initViews(view);

        firstLoad = true;
        // Bound to this fragment's lifecycle and removed explicitly in onDestroyView, so a rebuilt
        // view does not add a second observer.
        MainHelper.getLiveTitle().observe(this, marketObserver);
        return createView(view);
    }

    @Override
    public void onDestroyView() {
        // Popups are dismissed before the view goes away so their windows are not left attached to
        // a destroyed view.
        super.onDestroyView();
        if (optionPopup != null && optionPopup.isShowing()) {
            optionPopup.dismiss();
        }
        if (warrantPopup != null && warrantPopup.isShowing()) {
            warrantPopup.dismiss();
        }
        MainHelper.getLiveTitle().removeObserver(marketObserver);
        if (com.talrotia.library.android.util.AppHelper.useNewLayout) {
            com.talrotia.library.android.util.AppHelper.showFragmentInNavigator("portfolio", this);
            com.talrotia.library.android.util.AppHelper.showFragmentInNavigator("tradeUpdate", this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The orientation listener is only needed while the quote is on screen; onResume and
        // setUserVisibleHint turn it back on.
        com.talrotia.library.android.util.AppHelper.getOrientationListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is a base-class flag; without this check a hidden page would react to
        // rotation.
        if (isVisible) {
            com.talrotia.library.android.util.AppHelper.getOrientationListener().enable();
        }
    }

    // ==================== Abstract Method Implementations ====================

    @Override
    public void sendRequest() {
        // Copies the page-level code so later steps and requests use one value, then defers the
        // layout work to message 10001 on the handler.
        stockCode = QuotePageFragment.stockCode;
        mHandler.sendEmptyMessage(10001);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only when it had to scroll, letting the caller treat a second tap as a
        // refresh.
        if (scrollView.getScrollY() != 0) {
            scrollView.smoothScrollTo(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public void setLoadingVisibility(boolean visible) {
        // While needRt is false loadData only replays cached data, so the loading indicator is not
        // shown; hiding it always goes through.
        if (visible && !com.talrotia.library.android.util.StockDisplayUtil.needRt) {
            return;
        }
        super.setLoadingVisibility(visible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Analytics screen view and orientation handling follow page visibility inside the pager.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            com.talrotia.library.android.util.AppHelper.getOrientationListener().enable();
            com.talrotia.library.android.util.AppHelper.sendScreenView("Quote_Quote");
        } else {
            com.talrotia.library.android.util.AppHelper.getOrientationListener().disable();
        }
    }

    // ==================== View Initialization ====================

    private void initViews(View view) {
        // Indexes 0 to 3 in the getColor and getDrawable calls match the order of this attribute
        // array; the array is recycled once the values are read.
        TypedArray ta = com.talrotia.library.android.util.AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.quoteUpColor, AttrIds.quoteDownColor, AttrIds.buyButtonBackground, AttrIds.sellButtonBackground
        });
        upColor = ta.getColor(0, Color.BLACK);
        downColor = ta.getColor(1, Color.BLACK);
        Drawable drawableLong = ta.getDrawable(2);
        Drawable drawableShort = ta.getDrawable(3);
        ta.recycle();
        code108 = new String[]{"4", "9", "19", "40"};

        // Container + pull-to-refresh
        scrollView = (MyScrollView) view.findViewById(ViewIds.quoteScroll);
        // A pull sets isRefreshing and asks the primary fragment to refresh; MSG_UI_REFRESH later
        // closes the spinner with a success state.
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.swipeRefresh);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                com.talrotia.library.android.util.AppHelper.primaryFragment.refresh();
            }
        });
        // Gives the scroll view the refresh layout so the two can coordinate drag handling.
        scrollView.setSwipe(swipe);

        // Status + header
        statusLabel = (TransTextView) view.findViewById(ViewIds.statusLabel);
        sectorLabel = (TransTextView) view.findViewById(ViewIds.sectorLabel);
        reminderView = (TransTextView) view.findViewById(ViewIds.reminderLabel);
        currencyLabel = (TransTextView) view.findViewById(ViewIds.currencyLabel);

        // Detail container
        detailContainer = (LinearLayout) view.findViewById(ViewIds.detailContainer);
        lastPriceLabel = (TransTextView) view.findViewById(ViewIds.lastPrice);
        changeLabel = (TransTextView) view.findViewById(ViewIds.change);
        changePctLabel = (TransTextView) view.findViewById(ViewIds.changePercent);
        changeArrow = (ImageView) view.findViewById(ViewIds.changeArrow);
        bidVolumeLabel = (TransTextView) view.findViewById(ViewIds.bidVolume);
        askVolumeLabel = (TransTextView) view.findViewById(ViewIds.askVolume);
        openLabel = (TransTextView) view.findViewById(ViewIds.open);
        closeLabel = (TransTextView) view.findViewById(ViewIds.close);
        buyPriceLabel = (TransTextView) view.findViewById(ViewIds.buyPrice);
        sellPriceLabel = (TransTextView) view.findViewById(ViewIds.sellPrice);
        bidCaptionLabel = (TransTextView) view.findViewById(ViewIds.bidCaption);
        askCaptionLabel = (TransTextView) view.findViewById(ViewIds.askCaption);
        // Caption texts are fixed here; later updates only change the price texts beside them.
        bidCaptionLabel.setText(AppHelper.getString2(StringIds.bidCaption));
        askCaptionLabel.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.askCaption));
        // These views are coloured through setPairColors for fields 41 and 42 and reset to the
        // queue titles in resetViews.
        portfolioValueLabel = (TransTextView) view.findViewById(ViewIds.bidQueueIndicator);
        portfolioPctLabel = (TransTextView) view.findViewById(ViewIds.askQueueIndicator);
        // Delay
        delayLayout = (LinearLayout) view.findViewById(ViewIds.delayLayout);
        updateTimeLabel = (TransTextView) view.findViewById(ViewIds.updateTime);
        delayLabel = (TransTextView) view.findViewById(ViewIds.delayLabel);

        // Menu id "0" hides the delay strip; any other id is appended to the delay prefix. Message
        // 10001 and message 7777777 repeat the same rule.
        if ("0".equals(AppHelper.getCurrentMenuId())) {
            delayLayout.setVisibility(View.GONE);
        } else {
            delayLayout.setVisibility(View.VISIBLE);
            delayLabel.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.delayPrefix) + AppHelper.getCurrentMenuId());
        }

        // Holding section
        holdingLayout = (LinearLayout) view.findViewById(ViewIds.holdingLayout);
        holdingQtyLabel = (TransTextView) view.findViewById(ViewIds.holdingQty);
        holdingValueLabel = (TransTextView) view.findViewById(ViewIds.holdingValue);

        // Price summary labels
        highLabel = (TransTextView) view.findViewById(ViewIds.high);
        lowLabel = (TransTextView) view.findViewById(ViewIds.low);
        prevCloseLabel = (TransTextView) view.findViewById(ViewIds.prevClose);
        volumeLabel = (TransTextView) view.findViewById(ViewIds.volume);
        vwapLabel = (TransTextView) view.findViewById(ViewIds.vwap);
        marketCapLabel = (TransTextView) view.findViewById(ViewIds.marketCap);

        // Detail holder
        chartLayout = (LinearLayout) view.findViewById(ViewIds.detailHolder);

        // Ratio bars
        dealerLayout = (LinearLayout) view.findViewById(ViewIds.dealerBars);
        brokerLayout = (LinearLayout) view.findViewById(ViewIds.brokerBars);

        dealerBarLabel1 = (TransTextView) view.findViewById(ViewIds.dealerBar1);
        dealerBarLabel2 = (TransTextView) view.findViewById(ViewIds.dealerBar2);
        dealerBarLabel4 = (TransTextView) view.findViewById(ViewIds.dealerBar4);
        dealerBarLabel3 = (TransTextView) view.findViewById(ViewIds.dealerBar3);
        // Index order here decides which bar each BrokerQueue entry lands in.
        dealerLabels = new TransTextView[]{dealerBarLabel1, dealerBarLabel2, dealerBarLabel3, dealerBarLabel4};

        wholeVwapLabel = (TransTextView) view.findViewById(ViewIds.wholeVwap);
        brokerVwapLabel = (TransTextView) view.findViewById(ViewIds.brokerVwap);

        brokerBarLabel1 = (TransTextView) view.findViewById(ViewIds.brokerBar1);
        brokerBarLabel2 = (TransTextView) view.findViewById(ViewIds.brokerBar2);
        brokerBarLabel4 = (TransTextView) view.findViewById(ViewIds.brokerBar4);
        brokerBarLabel3 = (TransTextView) view.findViewById(ViewIds.brokerBar3);
        brokerLabels = new TransTextView[]{brokerBarLabel1, brokerBarLabel2, brokerBarLabel3, brokerBarLabel4};

        // Buy / Sell
        buyLayout = (LinearLayout) view.findViewById(ViewIds.buyLayout);
        sellLayout = (LinearLayout) view.findViewById(ViewIds.sellLayout);
        AppHelper.setBackgroundCompat(buyLayout, drawableLong);
        AppHelper.setBackgroundCompat(sellLayout, drawableShort);
        // Captions and prices on both buttons use downColor, with the two button backgrounds taken
        // from the theme drawables.
        bidCaptionLabel.setTextColor(downColor);
        askCaptionLabel.setTextColor(downColor);
        buyPriceLabel.setTextColor(downColor);
        sellPriceLabel.setTextColor(downColor);

        dealerContainer = (LinearLayout) view.findViewById(ViewIds.dealerContainer);

        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a code there is nothing to trade, so the tap is ignored; the price is
                // parsed from the label as shown, e.g. "12.34" becomes 12.34.
                if (!TextUtils.isEmpty(stockCode)) {
                    openTrade("B", StringUtil.parseDouble(buyPriceLabel.getText().toString()));
                }
            }
        });
        sellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(stockCode)) {
                    openTrade("S", StringUtil.parseDouble(sellPriceLabel.getText().toString()));
                }
            }
        });

        noDataLayout = (LinearLayout) view.findViewById(ViewIds.noDataLayout);
        noDataLayout.setVisibility(View.GONE);
        hintLabel = (TransTextView) view.findViewById(ViewIds.hintLabel);
        headerLabel = (TransTextView) view.findViewById(ViewIds.headerLabel);
        // Drops the notice's last character and puts "# " in front: a notice of n characters gives
        // "# " plus its first n-1.
        headerLabel.setText("# " + com.talrotia.library.android.util.AppHelper.getString2(StringIds.delayedNotice).substring(0, AppHelper.getString2(StringIds.delayedNotice).length() - 1));
        noticeLabel = (TransTextView) view.findViewById(ViewIds.noticeLabel);
        noticeLabel.setVisibility(View.VISIBLE);
        // The notice text is only replaced when the feature is enabled; the view is visible either
        // way.
        if (!com.talrotia.library.android.util.AppHelper.isFeatureDisabled()) {
            noticeLabel.setText(AppHelper.getString2(StringIds.noticeText));
        }

        // Dividend toggle
        dividendIcon = (ImageView) view.findViewById(ViewIds.dividendIcon);
        // Fixes the icon height at 18 while keeping its natural width.
        com.talrotia.library.android.util.AppHelper.resizeView(dividendIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        dividendClickLayout = (LinearLayout) view.findViewById(ViewIds.dividendClick);
        dividendClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail panel only when a dividend was loaded; the primary fragment is
                // cast to QuoteFragment2 and its detail child is given the code before the panel
                // is shown.
                if (hasDividend) {
                    com.talrotia.library.android.util.AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickDividend");
                    QuoteFragment2 mainFragment = (QuoteFragment2) com.talrotia.library.android.util.AppHelper.primaryFragment;
                    mainFragment.detailChild.code = stockCode;
                    mainFragment.showDetailPanel();
                }
            }
        });
        emptyDividendLabel = (TransTextView) view.findViewById(ViewIds.emptyDividend);
        dividendLayout = (LinearLayout) view.findViewById(ViewIds.dividendLayout);
        dividendParticularsLabel = (TransTextView) view.findViewById(ViewIds.dividendParticulars);
        releaseDateLabel = (TransTextView) view.findViewById(ViewIds.releaseDate);
        exDateLabel = (TransTextView) view.findViewById(ViewIds.exDate);
        payableDateLabel = (TransTextView) view.findViewById(ViewIds.payableDate);
        brokerList = (MyListView) view.findViewById(ViewIds.turnoverList);
        chartToggleLabel = (TransTextView) view.findViewById(ViewIds.chartToggle);
        brokerAdapter = new TurnoverAdapter();
        brokerList.setAdapter(brokerAdapter);
        brokerList.setFocusable(false);
        chartToggleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the preview popup anchored on the fragment's root view.
                optionPopup = StockDisplayUtil.togglePreviewPopup(getView(), optionPopup);
            }
        });

        // Price chart
        trendChartView = view.findViewById(ViewIds.trendChart);
        // Forces software rendering for the view that hosts the trend drawable.
        trendChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Reuses the cached chart only when the holder's code matches the page code and its flag
        // equals the current isValidFlag; initPaints prepares it for drawing again. Otherwise an
        // empty drawable is created and loadPriceChart fills it later.
        if (QuotePageFragment.stockCode.equals(StockDisplayUtil.getDataHolder().getCode()) && StockDisplayUtil.isValidFlag == StockDisplayUtil.getDataHolder().isFlagged()) {
            trendDrawable = StockDisplayUtil.getDataHolder().getQuoteInfo();
            trendDrawable.initPaints();
        } else {
            trendDrawable = new ChartDrawable();
        }
        trendChartView.setBackgroundDrawable(trendDrawable);
        // Sets the back-navigation flag and opens the full chart for the current code with
        // interval "I5", the same interval the inline chart requests.
        trendChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.talrotia.library.android.util.AppHelper.isChartBackNav = true;
                com.talrotia.library.android.util.AppHelper.openChart(com.talrotia.library.android.util.AppHelper.currentActivity, stockCode, "I5");
            }
        });

        // Price limit gauge inside the inline warrant view
        com.talrotia.library.android.util.AppHelper.resizeView(chartContainer = underlyingViewB.findViewById(ViewIds.priceLimitChart), 0, PriceLimitDrawable.DEFAULT_SIZE);
        // Same reuse test as the trend chart, applied to the price-limit gauge inside
        // underlyingViewB.
        if (QuotePageFragment.stockCode.equals(StockDisplayUtil.getDataHolder().getCode()) && StockDisplayUtil.isValidFlag == StockDisplayUtil.getDataHolder().isFlagged()) {
            chartDrawable = StockDisplayUtil.getDataHolder().getQuoteStatus();
            chartDrawable.initPaints();
        } else {
            chartDrawable = new PriceLimitDrawable();
        }
        com.talrotia.library.android.util.AppHelper.setBackgroundCompat(chartContainer, chartDrawable);
    }

    // ==================== Interaction Handlers ====================

    private void openTrade(String flag, double price) {
        // Bundle keys are read by the trade screen: side "B" or "S", the price from the tapped
        // button, action "N", source 1, and no nominal-price override.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putString("BID_ASK", flag);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putDouble("PRICE", price);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putInt("SRC", 1);
        intent.putExtras(bundle);
        com.talrotia.library.android.util.AppHelper.getQuoteStore().startWithExtras(intent);
    }

    // ==================== Requests ====================

    private void loadData() {
        // Paints whatever is cached first; updateQuote returns at once when the map is empty or no
        // layout has been bound.
        updateQuote(StockDisplayUtil.getDataHolder().getExtras());

        // Cached underlying-name parts hold names at indexes 2, 3 and 4 for TC, SC and any other
        // language; arrays of five or fewer entries are ignored.
        if (StockDisplayUtil.getDataHolder().getParts() != null) {
            String[] underlyingNames = StockDisplayUtil.getDataHolder().getParts();
            if (underlyingNames.length > 4) {
                if (SettingHelper.globalLan == SettingHelper.TC) {
                    headerLabel.setText(underlyingNames[2]);
                } else if (SettingHelper.globalLan == SettingHelper.SC) {
                    headerLabel.setText(underlyingNames[3]);
                } else {
                    headerLabel.setText(underlyingNames[4]);
                }
            }
        }

        // Fresh-request path. The chart data is cleared and needRt is reset to false, so a later
        // loadData for the same page only replays the cache.
        if (StockDisplayUtil.needRt) {
            trendDrawable.setDataSource(null);
            trendDrawable.setRefPrice(null);
            boolean isValid = StockDisplayUtil.isValidFlag;
            StockDisplayUtil.needRt = false;
            // URL choice: market type 0 uses the alt-stock or stock template, type 1 the
            // inline-warrant or derivative template, other types the generic template; each gets
            // contentType when isValidFlag holds and contentDlType otherwise.
            if (QuotePageFragment.marketType == 0) {
                if (isAltStock) {
                    String reqStock = isValid ? RequestCommand.contentType : RequestCommand.contentDlType;
                    requestUrl = com.talrotia.library.android.util.AppHelper.getString2(StringIds.altStockQuoteUrl, reqStock);
                } else {
                    String reqStock = isValid ? RequestCommand.contentType : RequestCommand.contentDlType;
                    requestUrl = com.talrotia.library.android.util.AppHelper.getString2(StringIds.stockQuoteUrl, reqStock);
                }
                // Related codes are requested separately with the delayed content type; their
                // replies come back as streamed items that QuoteUpdateTask matches by code.
                if (aShare) {
                    RequestCommand.requestRefreshData(com.talrotia.library.android.util.AppHelper.getString2(StringIds.relatedQuoteUrl, RequestCommand.contentDlType), aShareCode, mHandler, "", true);
                }
                if (isdtdc) {
                    RequestCommand.requestRefreshData(com.talrotia.library.android.util.AppHelper.getString2(StringIds.relatedQuoteUrl, RequestCommand.contentDlType), dtdcCode, mHandler, "", true);
                }
            } else {
                if (QuotePageFragment.marketType == 1) {
                    String reqBond = isValid ? RequestCommand.contentType : RequestCommand.contentDlType;
                    requestUrl = com.talrotia.library.android.util.AppHelper.getString2(isInlineWarrant ? StringIds.inlineWarrantQuoteUrl : StringIds.derivativeQuoteUrl, reqBond);
                } else {
                    String reqBond = isValid ? RequestCommand.contentType : RequestCommand.contentDlType;
                    requestUrl = com.talrotia.library.android.util.AppHelper.getString2(StringIds.otherQuoteUrl, reqBond);
                }
                // Underlying names for HSIS codes in delayed mode come from a separate name
                // request whose callback stores the parts and picks the language entry; other
                // underlyings get the default header text and a refresh request.
                if (!TextUtils.isEmpty(underlyingCode)) {
                    if (com.talrotia.library.android.util.AppHelper.isDelayedQuote() && underlyingCode.startsWith("HSIS")) {
                        RequestCommand.requestRefreshEightFields(new RefreshListener() {
                            @Override
                            public void onRefreshStart() {
                            }

                            @Override
                            public void onCodesChanged(String[] data) {
                                StockDisplayUtil.getDataHolder().setParts(data);
                                headerLabel.setVisibility(View.VISIBLE);
                                if (SettingHelper.globalLan == SettingHelper.TC) {
                                    headerLabel.setText(data[2]);
                                } else if (SettingHelper.globalLan == SettingHelper.SC) {
                                    headerLabel.setText(data[3]);
                                } else {
                                    headerLabel.setText(data[4]);
                                }
                            }
                        }, AppHelper.getString2(StringIds.underlyingNameUrl), underlyingCode, null);
                    } else {
                        String noGMS = "# " + com.talrotia.library.android.util.AppHelper.getString2(StringIds.delayedNotice).substring(0, com.talrotia.library.android.util.AppHelper.getString2(StringIds.delayedNotice).length() - 1);
                        headerLabel.setText(noGMS);
                        RequestCommand.requestRefreshData(com.talrotia.library.android.util.AppHelper.getString2(StringIds.underlyingQuoteUrl, RequestCommand.contentDlType), underlyingCode, mHandler, "", true);
                    }
                }
            }
            // When the data is not flagged valid, a paired request fills the no-data hint with the
            // "HK" part of the reply, and a market status request is sent for the active code.
            if (!isValid) {
                RequestCommand.requestRefreshPair(new RefreshListener() {
                    @Override
                    public void onRefreshStart() {
                    }

                    @Override
                    public void onCodesChanged(String[] data) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        String noGMS = AppHelper.getString2(StringIds.delayedNotice);
                        hintLabel.setText(noGMS + StockDisplayUtil.pickMarketPart(data, "HK"));
                    }
                }, requestUrl, AppHelper.getActiveQuoteCode(), "");

                RequestCommand.requestRefreshData(com.talrotia.library.android.util.AppHelper.getString2(StringIds.marketStatusUrl, RequestCommand.contentDlType),
                        com.talrotia.library.android.util.AppHelper.getActiveQuoteCode(), mHandler, "", true);
            }
            // Chart, portfolio query and news run only on the fresh-request path; a replay gets
            // their results from the holder through MSG_CHART instead.
            loadPriceChart(stockCode);
            subscribeQuote();
            requestNews();
        } else if (firstLoad && stockCode.equals(StockDisplayUtil.getDataHolder().getCode())
                && StockDisplayUtil.isValidFlag == StockDisplayUtil.getDataHolder().isFlagged()) {
            firstLoad = false;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_CHART));
        }
        // Runs on both paths, so the dividend section is refreshed even when quote data is
        // replayed.
        requestDividend();
    }

    private void requestDividend() {
        // The stock code and notification language are appended to the configured dividend URL.
        String url = AppHelper.getString2(StringIds.dividendUrl) + stockCode + "&lang=" + SettingHelper.getNotificationLanCode();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Index 2 of the parsed response holds the dividend rows; a reply with fewer than
                // three entries leaves the holder unchanged and posts nothing.
                ArrayList<Object> list = new ResponseParser().parseCodeNameResponse(response);
                if (list.size() >= 3) {
                    StockDisplayUtil.getDataHolder().setList((ArrayList) list.get(2));
                    mHandler.sendEmptyMessage(MSG_DIVIDEND);
                }
            }
        }, new AppHelper.RefreshErrorListener(), url, null);
    }

    private void requestNews() {
        // Asks for at most five rows, passing the active token and guest user id.
        String url = AppHelper.getString2(StringIds.newsUrl) + stockCode + "&token="
                + AppHelper.getActiveToken() + "&uid=" + AppHelper.getGuestUserId()
                + "&limit=5&isDelay=y";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each line is split on commas and stored whole; only rows with more than three
                // columns can raise the maximum, e.g. "x,y,1.5,2.0" gives 3.5. A row that fails to
                // parse is skipped, and the list is stored even when empty.
                List list = new ArrayList<>();
                if (response != null && response.length() > 0) {
                    maxNewsValue = 0.0;
                    String[] rows = response.split("\\n");
                    if (rows != null && rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            String[] columns = rows[i].split("\\,");
                            try {
                                // Track the largest sum of the third and fourth columns
                                if (columns.length > 3 && StringUtil.parseDouble(columns[2]) + StringUtil.parseDouble(columns[3]) > maxNewsValue) {
                                    maxNewsValue = StringUtil.parseDouble(columns[2]) + StringUtil.parseDouble(columns[3]);
                                }
                                list.add(columns);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                StockDisplayUtil.getDataHolder().setRatios(list, maxNewsValue);
                // MSG_UI_REFRESH both stops the refresh spinner and hands the stored rows to
                // brokerAdapter.
                mHandler.sendEmptyMessage(MSG_UI_REFRESH);
            }
        }, new AppHelper.RefreshErrorListener(), url, null);
    }

    private void subscribeQuote() {
        FragmentNavigator subscriber = AppHelper.fragmentNavigator;
        if (subscriber != null) {
            // The reply arrives on mHandler as message 666666 carrying a PortfolioItem; nothing is
            // asked when no navigator is set.
            subscriber.queryPortfolio(mHandler, StringUtil.padZero(stockCode, 5), "HKG");
        }
    }

    // ==================== Price Chart ====================
    private void loadPriceChart(final String code) {
        // Runs the chart request on a new thread; the callback builds the series, stores the
        // drawable in the holder for reuse and invalidates the view.
        new Thread() {
            @Override
            public void run() {
                if (trendChartView == null) return;
                QuoteHelper.requestIntervalData(new QuoteResponseListener<List<String>>() {
                    @Override
                    public void handleData(List<String> chartData) {
                        // The time range for the code sets the chart's x axis; the series is built
                        // from the raw rows using the same "I5" interval as the request.
                        TimeRange timeRange = ChartDataUtil.loadStock(code);
                        PriceSeries priceSeries = ChartDataUtil.buildSeriesData(code, chartData, "I5");
                        trendDrawable.setCode(code);
                        trendDrawable.setConfig(timeRange);
                        trendDrawable.setDataSource(priceSeries);
                        StockDisplayUtil.getDataHolder().setQuoteInfo(trendDrawable);
                        trendChartView.invalidate();
                    }
                }, null, code, "I5", "CLOSE", QuoteHelper.MarketType.Stock, true, 200);
            }
        }.start();
    }

    // ==================== Rendering Tasks ====================

    class QuoteUpdateTask implements Runnable {
        /**
         * Copy of the caller's list taken in setItems, so later changes to the caller's list do
         * not affect a queued run.
         */
        private List<DataItem> items;

        private void setItems(List<DataItem> items) {
            this.items = new ArrayList<DataItem>(items);
        }

        @Override
        public void run() {
            // Collects derived keys for every matching code into one map, so a single message
            // carries all related-quote changes from this batch.
            Map<String, Object> map = new HashMap<String, Object>();

            for (DataItem item : items) {
                if (item instanceof DataGroup) {
                    DataGroup dataGroup = (DataGroup) item;
                    if (dataGroup.getCount() <= 0) {
                        continue;
                    }
                    // A code can match more than one of the related codes; each matching fill
                    // method adds its own key set to the same map.
                    for (QuoteStruct data : dataGroup.getItems()) {
                        String code = data.getCode();
                        Map<String, Object> dataMap = data.getFields();

                        if (!TextUtils.isEmpty(code) && code.equals(underlyingCode)) {
                            fillUnderlyingMap(dataMap, map);
                            hasUpdates = !map.isEmpty();
                        }
                        if (!TextUtils.isEmpty(code) && code.equals(aShareCode)) {
                            fillAShareMap(dataMap, map);
                            hasUpdates = !map.isEmpty();
                        }
                        if (!TextUtils.isEmpty(code) && code.equals(dtdcCode)) {
                            fillDtdcMap(dataMap, map);
                            hasUpdates = !map.isEmpty();
                        }
                    }
                }
            }
            // The merged keys are also written into the holder's extras so a later replay through
            // loadData shows them; the same map object is sent to updateQuote.
            if (hasUpdates) {
                StockDisplayUtil.getDataHolder().getExtras().putAll(map);
                Message msg = Message.obtain();
                msg.what = MSG_QUOTE_UPDATE;
                msg.obj = map;
                mHandler.sendMessage(msg);
                hasUpdates = false;
            }
        }
    }

    // ==================== Quote Data Population ====================

    private void fillAShareMap(Map<String, Object> data, Map<String, Object> map) {
        // Keys are prefixed "a_" so they do not collide with the main stock's fields 34, 40 and
        // 36; a null value becomes an empty string.
        if (data.containsKey("34")) {
            map.put("a_nominal", data.get("34") == null ? "" : com.talrotia.library.android.util.StringUtil.formatFixed4(data.get("34"), 2));
        }
        if (data.containsKey("40")) {
            map.put("a_chg", data.get("40") == null ? "" : com.talrotia.library.android.util.StringUtil.formatDecimalWithSign(data.get("40"), 2, true));
        }
        if (data.containsKey("36")) {
            map.put("a_chgpre", data.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(data.get("36"), 2, true) + "%)");
        }
    }

    /**
     * "dtdc_" keys; nominal and close are rounded to 3 decimals, the change to 3 with a sign and
     * the percent to 2.
     */
    private void fillDtdcMap(Map<String, Object> data, Map<String, Object> map) {
        if (data.containsKey("85")) {
            map.put("dtdc_currency", com.talrotia.library.android.util.StockDisplayUtil.getMapStringStripped(data, "85"));
        }
        if (data.containsKey("34")) {
            map.put("dtdc_nominal", com.talrotia.library.android.util.StringUtil.formatRounded(data.get("34"), 3));
        }
        if (data.containsKey("49")) {
            map.put("dtdc_close", StringUtil.formatRounded(data.get("49"), 3));
        }
        if (data.containsKey("40")) {
            map.put("dtdc_chg", data.get("40") == null ? "" : StringUtil.formatDecimalWithSign(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            map.put("dtdc_chgpre", data.get("36") == null ? "" : "(" + com.talrotia.library.android.util.StringUtil.formatDecimalWithSign(data.get("36"), 2, true) + "%)");
        }
    }

    /**
     * The "un" keys read by the non-zero market branch of updateQuote and by the price-limit
     * gauge.
     */
    private void fillUnderlyingMap(Map<String, Object> data, Map<String, Object> map) {
        int digit = 2;
        // Underlying codes that are numeric show prices with 3 decimals, otherwise 2.
        // Percent change always uses 2.
        if (StringUtil.isNumeric(underlyingCode)) {
            digit = 3;
        }
        // The name is picked from fields 2, 3 and 4 by the current language; an empty result does
        // not overwrite an earlier name.
        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            String underlyingName = com.talrotia.library.android.util.AppHelper.selectByLanguage(data.get("2"), data.get("3"), data.get("4"));
            if (!TextUtils.isEmpty(underlyingName)) {
                map.put("unname", underlyingName);
            }
        }
        if (data.containsKey("34")) {
            map.put("unnominal", data.get("34") == null ? "" : StringUtil.formatFixed4(data.get("34"), digit));
        }
        if (data.containsKey("49")) {
            map.put("unclose", data.get("49") == null ? "" : StringUtil.formatFixed4(data.get("49"), digit));
        }
        if (data.containsKey("40")) {
            map.put("unchg", data.get("40") == null ? "" : StringUtil.formatDecimalWithSign(data.get("40"), digit, true));
        }
        if (data.containsKey("36")) {
            map.put("unchgpre", data.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(data.get("36"), 2, true) + "%)");
        }
    }

    /**
     * Each field key is applied only when present, so partial maps leave the other labels as they
     * were. The shared state read here (closeValue, turnover fields, bid/ask prices and values,
     * reference flags) carries values across calls until resetViews clears it.
     */
    private void updateQuote(HashMap<String, Object> resultList) {
        // Guard: skip if views are not ready or data empty
        if (!viewsReady || resultList.size() == 0) {
            return;
        }

        // When setDescriptionText reports that text was set, a tap sends an analytics event and
        // switches the parent pager to tab 0; otherwise any old click handler is removed.
        if (resultList.containsKey("223")) {
            boolean hasReminder = com.talrotia.library.android.util.AppHelper.setDescriptionText(true, resultList.get("223").toString(), reminderView, false);
            if (hasReminder) {
                reminderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.talrotia.library.android.util.AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                        QuotePageFragment parentFragment = (QuotePageFragment) getParentFragment();
                        Objects.requireNonNull(parentFragment);
                        parentFragment.selectTabContaining(0);
                    }
                });
            } else {
                reminderView.setOnClickListener(null);
            }
        }
        if (resultList.containsKey("286")) {
            com.talrotia.library.android.util.AppHelper.setStatusBadge(resultList.get("286").toString(), statusLabel);
        }
        if (resultList.containsKey("85")) {
            // updateAmount reads this label's text to pick the exchange rate.
            currencyCode = resultList.get("85").toString();
            currencyLabel.setText(currencyCode);
        }
        if (resultList.containsKey("84")) {
            // An unparsable lot size gives whatever parseLongSafe returns; the same text is shown
            // in volumeLabel.
            lotSize = StringUtil.parseLongSafe(resultList.get("84").toString());
            volumeLabel.setText(resultList.get("84").toString());
        }
        // Read before field 34, so a map carrying both uses the new close as the fallback for an
        // empty last price; the chart is redrawn only once its series has loaded.
        if (resultList.containsKey("49")) {
            closeValue = resultList.get("49").toString();
            closeLabel.setText(closeValue);
            trendDrawable.setRefPrice(resultList.get("49").toString());
            if (trendDrawable.getDataSource() != null) trendChartView.invalidate();
        }
        // An empty price shows the previous close instead, and the holding value is recomputed
        // from the new label text.
        if (resultList.containsKey("34")) {
            String price = resultList.get("34").toString();
            lastPriceLabel.setText(StockDisplayUtil.defaultIfEmpty(price, closeValue));
            updateAmount();
            if (!TextUtils.isEmpty(price)) {
                // Market value is lot size times last price; a price that Double.valueOf rejects
                // leaves marketCapLabel unchanged.
                try {
                    double marketValue = Double.valueOf(price);
                    marketCapLabel.setText(StringUtil.formatFixed4(Double.valueOf(lotSize * marketValue), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // buildPriceStyle returns a colour at index 0, an arrow drawable at index 1 and a
        // visibility value at index 2; the colour is applied to price, change and percent
        // together.
        if (resultList.containsKey("40")) {
            String chg = resultList.get("40").toString();
            changeLabel.setText(chg);
            Object[] pairColor = com.talrotia.library.android.util.AppHelper.buildPriceStyle(com.talrotia.library.android.util.AppHelper.appContext, chg);
            lastPriceLabel.setTextColor((Integer) pairColor[0]);
            changeLabel.setTextColor((Integer) pairColor[0]);
            changePctLabel.setTextColor((Integer) pairColor[0]);

            com.talrotia.library.android.util.AppHelper.resizeView(changeArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
            changeArrow.setImageDrawable((Drawable) pairColor[1]);
            changeArrow.setVisibility(((Integer) pairColor[2]).intValue());

        }
        if (resultList.containsKey("36")) {
            changePctLabel.setText(resultList.get("36").toString());
        }
        if (resultList.containsKey("54")) {
            openLabel.setText(resultList.get("54").toString());
        }
        if (resultList.containsKey("53")) {
            buyPriceLabel.setText(resultList.get("53").toString());
        }
        if (resultList.containsKey("52")) {
            sellPriceLabel.setText(resultList.get("52").toString());
        }
        if (resultList.containsKey("37")) {
            highLabel.setText(resultList.get("37").toString());
        }
        if (resultList.containsKey("38")) {
            lowLabel.setText(resultList.get("38").toString());
        }
        if (resultList.containsKey("39")) {
            prevCloseLabel.setText(resultList.get("39").toString());
        }
        if (resultList.containsKey("86")) {
            vwapLabel.setText(resultList.get("86").toString());
        }

        // Fields 9 to 12 are kept for every market type, not only for the HK labels below: the colours of fields 41 and
        // 42 compare with them.
        if (resultList.containsKey("9")) {
            // These lines keep the values for all market types; the market-type-0 branch below
            // stores them again and also writes them to its labels.
            bidPriceValue = resultList.get("9").toString();
        }
        if (resultList.containsKey("10")) {
            bid2PriceValue = resultList.get("10").toString();
        }
        if (resultList.containsKey("11")) {
            askPriceValue = resultList.get("11").toString();
        }
        if (resultList.containsKey("12")) {
            ask2PriceValue = resultList.get("12").toString();
        }
        // Market type 0 covers stocks; the labels used here come from stockViewA or stockViewB, as
        // bound in message 10001.
        if (QuotePageFragment.marketType == 0) {
            if (resultList.containsKey("9")) {
                bidPriceValue = resultList.get("9").toString();
                bid1Label.setText(bidPriceValue);
            }
            if (resultList.containsKey("10")) {
                bid2PriceValue = resultList.get("10").toString();
                bid2PriceLabel.setText(bid2PriceValue);
            }
            if (resultList.containsKey("11")) {
                askPriceValue = resultList.get("11").toString();
                bid2Label.setText(askPriceValue);
            }
            if (resultList.containsKey("12")) {
                ask2PriceValue = resultList.get("12").toString();
                ask2Label.setText(ask2PriceValue);
            }
            // Field 78 is parsed as a long and shown in abbreviated units with 2 decimals; an
            // empty value clears the label.
            if (resultList.containsKey("78")) {
                turnoverValue = resultList.get("78").toString();
                totalVolumeLabel.setText(!TextUtils.isEmpty(turnoverValue) ? StringUtil.formatAbbreviatedUnits(Long.valueOf(StringUtil.parseLongSafe(turnoverValue)), 2) : "");
            }
            if (resultList.containsKey("420")) {
                issuerCode = resultList.get("420").toString();
            }
            if (resultList.containsKey("419")) {
                turnoverRatioText = resultList.get("419").toString();
                // Shown with 2 decimals and a "%" suffix, or blank when empty.
                dividendYieldLabel.setText(!TextUtils.isEmpty(turnoverRatioText) ? StringUtil.formatFixed4(turnoverRatioText, 2) + "%" : "");
            }
            if (resultList.containsKey("227")) {
                // Field 227 only supplies the time suffix; the colouring uses the turnover, issuer
                // and ratio values stored from this or earlier maps. When applyTurnoverColor
                // returns true, the tip prefix is used and a tap toggles the tip popup; otherwise
                // the plain prefix is used and the tap handler is removed.
                boolean hasOpt = com.talrotia.library.android.util.StockDisplayUtil.applyTurnoverColor(warrantButton, turnoverValue, issuerCode, turnoverRatioText);
                String ts = com.talrotia.library.android.util.StockDisplayUtil.formatTimeSuffix(resultList.get("227").toString());
                String text;
                if (hasOpt) {
                    text = com.talrotia.library.android.util.AppHelper.getString2(StringIds.turnoverTipPrefix) + ts;
                    warrantButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warrantPopup = StockDisplayUtil.toggleTipPopup(getView(), warrantPopup);
                        }
                    });
                } else {
                    text = com.talrotia.library.android.util.AppHelper.getString2(StringIds.turnoverPrefix) + ts;
                    warrantButton.setOnClickListener(null);
                }
                warrantButton.setText(text);
            }
            if (resultList.containsKey("18")) {
                weightLabel.setText(resultList.get("18").toString());
            }
            if (resultList.containsKey("55")) {
                openInterestLabel.setText(resultList.get("55").toString());
            }
            if (resultList.containsKey("418")) {
                peLabel.setText(resultList.get("418").toString());
            }
            if (resultList.containsKey("5")) {
                lastCloseLabel.setText(resultList.get("5").toString());
            }
            if (resultList.containsKey("6")) {
                highPriceLabel.setText(resultList.get("6").toString());
            }
            if (resultList.containsKey("7")) {
                lowPriceLabel.setText(resultList.get("7").toString());
            }
            if (resultList.containsKey("8")) {
                avgPriceLabel.setText(resultList.get("8").toString());
            }

            // Alt-stock layout fields. An empty field 436 leaves the previous title in place;
            // otherwise it is prefixed with the current currency code.
            if (isAltStock) {
                if (resultList.containsKey("289")) {
                    strikeLabel.setText(resultList.get("289").toString());
                }
                if (resultList.containsKey("421")) {
                    impliedVolLabel.setText(resultList.get("421").toString());
                }
                if (resultList.containsKey("436")) {
                    String ccassId = resultList.get("436").toString();
                    if (!TextUtils.isEmpty(ccassId)) {
                        titleLabel.setText(currencyCode + ccassId);
                    }
                }
            } else {
                // Field 210 is read before fields 209 and 44, so they are prefixed with the
                // currency from this map when it is present, or with the last one stored.
                if (resultList.containsKey("56")) {
                    prevSettleLabel.setText(resultList.get("56").toString());
                }
                if (resultList.containsKey("43")) {
                    upperLimitLabel.setText(resultList.get("43").toString());
                }
                if (resultList.containsKey("57")) {
                    lowerLimitLabel.setText(resultList.get("57").toString());
                }
                if (resultList.containsKey("210")) {
                    nominalCurrency = resultList.get("210").toString();
                }
                if (resultList.containsKey("209")) {
                    String nomVal = resultList.get("209").toString();
                    if (!TextUtils.isEmpty(nomVal)) {
                        nominalValueLabel.setText(nominalCurrency + nomVal);
                    }
                }
                if (resultList.containsKey("44")) {
                    String setVal = resultList.get("44").toString();
                    if (!TextUtils.isEmpty(setVal)) {
                        settleLabel.setText(nominalCurrency + setVal);
                    }
                }
                if (aShare) {
                    // The "A." prefix is stripped and the leading digit picks the label prefix:
                    // "A.600000" shows the Shanghai prefix with "600000", any other first digit
                    // the Shenzhen prefix.
                    String numAfterA = aShareCode.replace("A.", "");
                    String label = numAfterA.startsWith("6") ? com.talrotia.library.android.util.AppHelper.getString2(StringIds.shanghaiPrefix) + " " + numAfterA : com.talrotia.library.android.util.AppHelper.getString2(StringIds.shenzhenPrefix) + " " + numAfterA;
                    // The A-share status label is visible only while isValidFlag holds.
                    aStatusLabel.setVisibility(StockDisplayUtil.isValidFlag ? View.VISIBLE : View.GONE);
                    stockTitleLabel.setText(label);
                    if (resultList.containsKey("a_nominal")) {
                        aNominalLabel.setText(resultList.get("a_nominal").toString());
                    }
                    if (resultList.containsKey("a_chg")) {
                        String chgVal = resultList.get("a_chg").toString();
                        // a_chgpre is missing when field 40 arrives without field 36; the percent
                        // part is then left blank.
                        String chgPct = resultList.containsKey("a_chgpre") ? resultList.get("a_chgpre").toString() : "";
                        aChgLabel.setText(chgVal + chgPct);
                        Object[] pairColor = com.talrotia.library.android.util.AppHelper.buildPriceStyle(com.talrotia.library.android.util.AppHelper.appContext, chgVal);
                        aNominalLabel.setTextColor((Integer) pairColor[0]);
                        aChgLabel.setTextColor((Integer) pairColor[0]);

                        com.talrotia.library.android.util.AppHelper.resizeView(aChgArrow, 13, 11);
                        aChgArrow.setImageDrawable((Drawable) pairColor[1]);
                        aChgArrow.setVisibility((Integer) pairColor[2]);
                    }
                }
                // Linked-quote fields 90 and 91; colour and arrow change only when the change text
                // is non-empty.
                if (hasLinkedQuote) {
                    if (resultList.containsKey("90")) {
                        kNominalLabel.setText(resultList.get("90").toString());
                    }
                    if (resultList.containsKey("91")) {
                        String kChg = resultList.get("91").toString();
                        kChgLabel.setText("" + kChg);
                        if (!TextUtils.isEmpty(kChg)) {
                            Object[] pairColor = AppHelper.buildPriceStyle(com.talrotia.library.android.util.AppHelper.appContext, kChg);
                            kNominalLabel.setTextColor((Integer) pairColor[0]);
                            kChgLabel.setTextColor((Integer) pairColor[0]);

                            com.talrotia.library.android.util.AppHelper.resizeView(kChgArrow, 13, 11);
                            kChgArrow.setImageDrawable((Drawable) pairColor[1]);
                            kChgArrow.setVisibility((Integer) pairColor[2]);
                        }
                    }
                }
            }
            if (isdtdc) {
                // Rewritten on every update: the related code padded to five places.
                dtdcLabel.setText(StringUtil.padZero(dtdcCode, 5));
                if (resultList.containsKey("dtdc_currency")) {
                    dtdcCurrencyLabel.setText(resultList.get("dtdc_currency").toString());
                }
                if (resultList.containsKey("dtdc_close")) {
                    dtdcCloseValue = resultList.get("dtdc_close").toString();
                }
                // An empty nominal falls back to the stored close, which a map carrying both keys
                // has just updated.
                if (resultList.containsKey("dtdc_nominal")) {
                    String dtdcNom = resultList.get("dtdc_nominal").toString();
                    dtdcNominalLabel.setText(com.talrotia.library.android.util.StockDisplayUtil.defaultIfEmpty(dtdcNom, dtdcCloseValue));
                }
                if (resultList.containsKey("dtdc_chg")) {
                    String chgVal = resultList.get("dtdc_chg").toString();
                    String chgPct = resultList.containsKey("dtdc_chgpre") ? resultList.get("dtdc_chgpre").toString() : "";
                    dtdcChgLabel.setText(chgVal + chgPct);
                    Object[] pairColor = AppHelper.buildPriceStyle(com.talrotia.library.android.util.AppHelper.appContext, chgVal);
                    dtdcNominalLabel.setTextColor((Integer) pairColor[0]);
                    dtdcChgLabel.setTextColor((Integer) pairColor[0]);
                    com.talrotia.library.android.util.AppHelper.resizeView(dtdcChgArrow, 13, 11);
                    dtdcChgArrow.setImageDrawable((Drawable) pairColor[1]);
                    dtdcChgArrow.setVisibility((Integer) pairColor[2]);
                }
            }
        } else {
            // Non-stock market types; labels come from underlyingViewA or underlyingViewB.
            if (resultList.containsKey("75")) {
                issuerLabel.setText(resultList.get("75").toString());
            }
            if (resultList.containsKey("76")) {
                issuerLabel2.setText(resultList.get("76").toString());
            }
            if (!TextUtils.isEmpty(underlyingCode)) {
                // Numeric codes are padded to five places; other codes show only the text after
                // the first "." (e.g. "AB.CD" shows "CD"), or the whole code when there is no dot.
                String displayCode = underlyingCode;
                boolean numericCode = underlyingCode.matches("[0-9]+");
                if (!numericCode) {
                    displayCode = displayCode.substring(displayCode.indexOf(".") + 1);
                } else {
                    displayCode = StringUtil.padZero(displayCode, 5);
                }
                underlyingCodeLabel.setText(displayCode);
                if (resultList.containsKey("unname")) {
                    underlyingNameLabel.setText(resultList.get("unname").toString());
                }
                if (resultList.containsKey("unclose")) {
                    unCloseValue = resultList.get("unclose").toString();
                }
                if (resultList.containsKey("unnominal")) {
                    String price = resultList.get("unnominal").toString();
                    // Only numeric underlyings fall back to the stored close when the nominal is
                    // empty; other underlyings show the value as given.
                    unNominalLabel.setText(numericCode ? com.talrotia.library.android.util.StockDisplayUtil.defaultIfEmpty(price, unCloseValue) : price);
                }
                if (resultList.containsKey("unchgpre")) {
                    // Triggered by the percent key, reading the change key beside it;
                    // fillUnderlyingMap writes both when fields 40 and 36 arrive together.
                    String underlyingChg = resultList.get("unchg").toString();
                    String underlyingChgPct = resultList.get("unchgpre").toString();
                    unChgLabel.setText(underlyingChg + underlyingChgPct);
                    Object[] pairColor = AppHelper.buildPriceStyle(com.talrotia.library.android.util.AppHelper.appContext, underlyingChg);
                    unNominalLabel.setTextColor((Integer) pairColor[0]);
                    unChgLabel.setTextColor((Integer) pairColor[0]);

                    com.talrotia.library.android.util.AppHelper.resizeView(unChgArrow, 13, 11);
                    unChgArrow.setImageDrawable((Drawable) pairColor[1]);
                    unChgArrow.setVisibility((Integer) pairColor[2]);
                }
            }
            if (resultList.containsKey("22")) {
                shareCountLabel.setText(resultList.get("22").toString());
            }
            if (resultList.containsKey("80")) {
                // A non-empty value gets a space and the dividend suffix; an empty value clears
                // the label.
                String dividendValue = resultList.get("80").toString();
                String dividendText = "";
                if (!TextUtils.isEmpty(dividendValue)) {
                    dividendText = dividendValue + " " + AppHelper.getString2(StringIds.dividendSuffix);
                } else {
                    dividendText = dividendValue;
                }
                dividendLabel.setText(dividendText);
            }
            if (resultList.containsKey("70")) {
                // Two-digit-year day-first input is rewritten with a four-digit year; text that
                // does not parse leaves the label unchanged.
                SimpleDateFormat rawFormat = new SimpleDateFormat("dd/MM/yy");
                try {
                    Date date = rawFormat.parse(resultList.get("70").toString());
                    rawFormat.applyPattern("dd/MM/yyyy");
                    listingDateLabel.setText(rawFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (resultList.containsKey("21")) {
                // Month-first input is rewritten day-first with a four-digit year; text that does
                // not parse leaves the label unchanged.
                SimpleDateFormat rawFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date = rawFormat.parse(resultList.get("21").toString());
                    rawFormat.applyPattern("dd/MM/yyyy");
                    maturityDateLabel.setText(rawFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (resultList.containsKey("417")) {
                lotSizeLabel.setText(resultList.get("417").toString());
            }
            if (resultList.containsKey("5")) {
                lastCloseLabel.setText(resultList.get("5").toString());
            }
            if (resultList.containsKey("6")) {
                highPriceLabel.setText(resultList.get("6").toString());
            }
            if (resultList.containsKey("7")) {
                lowPriceLabel.setText(resultList.get("7").toString());
            }

            // Inline warrants use fields 494 to 505; the gauge below reads fields 495 and 494
            // again from the same map.
            if (isInlineWarrant) {
                if (resultList.containsKey("495")) {
                    cumulativeLabel.setText(resultList.get("495").toString());
                }
                if (resultList.containsKey("494")) {
                    premiumLabel.setText(resultList.get("494").toString());
                }
                // A unit key alone still reformats the stored value; a null value key keeps the
                // previous number, and a missing unit key keeps the previous unit.
                if (resultList.containsKey("499") || resultList.containsKey("500")) {
                    if (resultList.get("499") != null) bidValue = (Double) resultList.get("499");
                    if (resultList.containsKey("500")) bidValueUnit = (String) resultList.get("500");
                    bidValueLabel.setText(com.talrotia.library.android.util.StockDisplayUtil.formatPriceByMagnitude(bidValue) + (TextUtils.isEmpty(bidValueUnit) ? "" : bidValueUnit));
                }
                if (resultList.containsKey("501") || resultList.containsKey("502")) {
                    if (resultList.get("501") != null) askValue = (Double) resultList.get("501");
                    if (resultList.containsKey("502")) askValueUnit = (String) resultList.get("502");
                    askValueLabel.setText(com.talrotia.library.android.util.StockDisplayUtil.formatPriceByMagnitude(askValue) + (TextUtils.isEmpty(askValueUnit) ? "" : askValueUnit));
                }
                if (resultList.containsKey("503")) {
                    impliedVolLabel.setText(resultList.get("503").toString());
                }
                if (resultList.containsKey("498")) {
                    turnoverValueLabel.setText(resultList.get("498").toString());
                }
                // Only "Y" and "N" map to the yes and no strings; anything else blanks the label.
                if (resultList.containsKey("504")) {
                    String averageFlag = (String) resultList.get("504");
                    String text;
                    if ("Y".equals(averageFlag)) {
                        text = com.talrotia.library.android.util.AppHelper.getString2(StringIds.yesText);
                    } else if ("N".equals(averageFlag)) {
                        text = com.talrotia.library.android.util.AppHelper.getString2(StringIds.noText);
                    } else {
                        text = "";
                    }
                    flagLabel.setText(text);
                }
                if (resultList.containsKey("505")) {
                    valueLabel.setText(resultList.get("505").toString());
                }

                // Highlight the smaller of the two values
                if (bidValue >= 0 && askValue >= 0 && (bidValue != askValue)) {
                    // With bid 0.5 and ask 0.8 the bid label gets the highlight colour; the label
                    // highlighted before is returned to downColor. Colours are touched only when
                    // the highlighted label changes, and equal values keep the current highlight.
                    TransTextView toHighlight, toRemoveLight;
                    if (bidValue < askValue) {
                        toHighlight = bidValueLabel;
                    } else {
                        toHighlight = askValueLabel;
                    }
                    toRemoveLight = highlightedLabel;
                    highlightedLabel = toHighlight;
                    if (toHighlight != toRemoveLight) {
                        toHighlight.setTextColor(AppHelper.resolveColor(ColorIds.highlightText));
                        if (toRemoveLight != null) toRemoveLight.setTextColor(downColor);
                    }
                }
                // Propagate prices to the price limit gauge
                if (chartDrawable != null) {
                    // Each present field updates its part of the gauge and unparsable text becomes
                    // NaN; the drawable is stored in the holder and redrawn only when at least one
                    // part changed.
                    boolean bondGaugeUpdated = false;
                    if (resultList.containsKey("unnominal")) {
                        chartDrawable.setUnderlyingNominal(StringUtil.parseDoubleOrDefault(resultList.get("unnominal").toString(), Double.NaN));
                        int decimals = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
                        chartDrawable.setDecimals(decimals);
                        bondGaugeUpdated = true;
                    }
                    if (resultList.containsKey("495")) {
                        chartDrawable.setUpperLimit(StringUtil.parseDoubleOrDefault(resultList.get("495").toString(), Double.NaN));
                        bondGaugeUpdated = true;
                    }
                    if (resultList.containsKey("494")) {
                        chartDrawable.setLowerLimit(StringUtil.parseDoubleOrDefault(resultList.get("494").toString(), Double.NaN));
                        bondGaugeUpdated = true;
                    }
                    if (bondGaugeUpdated) {
                        StockDisplayUtil.getDataHolder().setQuoteStatus(chartDrawable);
                        chartContainer.invalidate();
                    }
                }
            } else {
                // Non-inline layouts read different field numbers for the same four value labels,
                // chosen by market type 1 or any other type.
                if (resultList.containsKey("20")) {
                    cumulativeLabel.setText(resultList.get("20").toString());
                }
                if (resultList.containsKey("79")) {
                    impliedVolLabel.setText(resultList.get("79").toString());
                }
                if (QuotePageFragment.marketType == 1) {
                    if (resultList.containsKey("64")) {
                        premiumLabel.setText(resultList.get("64").toString());
                    }
                    if (resultList.containsKey("200")) {
                        bidValueLabel.setText(resultList.get("200").toString());
                    }
                    if (resultList.containsKey("66")) {
                        askValueLabel.setText(resultList.get("66").toString());
                    }
                    if (resultList.containsKey("68")) {
                        turnoverValueLabel.setText(resultList.get("68").toString());
                    }
                } else {
                    if (resultList.containsKey("28")) {
                        premiumLabel.setText(resultList.get("28").toString());
                    }
                    if (resultList.containsKey("202")) {
                        askValueLabel.setText(resultList.get("202").toString());
                    }
                    if (resultList.containsKey("203")) {
                        // Field 234 equal to "1" replaces the field 203 value with the flagged
                        // text.
                        if (resultList.containsKey("234") && "1".equals(resultList.get("234"))) {
                            bidValueLabel.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.flaggedValueText));
                        } else {
                            bidValueLabel.setText(resultList.get("203").toString());
                        }
                    }
                    if (resultList.containsKey("67")) {
                        turnoverValueLabel.setText(resultList.get("67").toString());
                    }
                }
            }
        }

        // Both queues are bound on every market type, into the ratio bars set up in initViews.
        if (resultList.containsKey("88")) {
            com.talrotia.library.android.util.StockDisplayUtil.bindRatioBars(dealerLabels, (BrokerQueue) resultList.get("88"), dealerLayout);
        }
        if (resultList.containsKey("400")) {
            com.talrotia.library.android.util.StockDisplayUtil.bindRatioBars(brokerLabels, (BrokerQueue) resultList.get("400"), brokerLayout);
        }
        if (resultList.containsKey("wholevwap")) {
            wholeVwapLabel.setText(resultList.get("wholevwap").toString());
        }
        if (resultList.containsKey("brockvwap")) {
            brokerVwapLabel.setText(resultList.get("brockvwap").toString());
        }
        if (resultList.containsKey("422")) {
            // A null object still reaches populateDividendLists and hides both markers; the sector
            // badge and the hiding of empty badges run only for a non-null object.
            VcmData brokerDepth = (VcmData) resultList.get("422");
            com.talrotia.library.android.util.StockDisplayUtil.populateDividendLists(brokerDepth, dealerContainer, brokerContainer);
            if (dealerMarker != null) {
                dealerMarker.setVisibility(brokerDepth != null && brokerDepth.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (brokerMarker != null) {
                brokerMarker.setVisibility(brokerDepth != null && brokerDepth.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (brokerDepth != null) {
                com.talrotia.library.android.util.AppHelper.setSpecialBadge(sectorLabel, brokerDepth.getStatus(), false);
                com.talrotia.library.android.util.AppHelper.hideEmptyViews4(statusLabel, null, null, sectorLabel);
            }
        }

        // HK Reference Balance View
        if (resultList.containsKey("525")) {
            // Stored so later maps without field 525 keep the same mode; resetViews sets it back
            // to null.
            hkRefFlag = resultList.get("525").toString();
        }
        // While the flag is "1" every update pushes labels and, when present, reference price and
        // balances into the HK view; the first time, dealerContainer is cleared so the view sits
        // there alone.
        if (!StringUtil.isBlankOrNull(hkRefFlag) && hkRefFlag.equals("1")) {
            if (resultList.containsKey("427")) refValue1 = resultList.get("427").toString();
            if (resultList.containsKey("428")) refValue2 = resultList.get("428").toString();
            if (resultList.containsKey("528")) brokerLabel1 = resultList.get("528").toString();
            if (resultList.containsKey("527")) brokerLabel2 = resultList.get("527").toString();
            if (resultList.containsKey("530")) brokerLabel3 = resultList.get("530").toString();
            if (resultList.containsKey("529")) brokerLabel4 = resultList.get("529").toString();
            if (resultList.containsKey("526")) {
                String refPrice = resultList.get("526").toString();
                hkReferenceView.setReferencePrice(refPrice);
            }
            hkReferenceView.setData(brokerLabel1, brokerLabel2, brokerLabel3, brokerLabel4);
            if (resultList.containsKey("427") || resultList.containsKey("428")) {
                hkReferenceView.setBalance(refValue1, refValue2);
            }
            if (hkReferenceView.getParent() == null) {
                dealerContainer.removeAllViews();
                dealerContainer.addView(hkReferenceView);
            }
        } else if (resultList.containsKey("525")) {
            // Any other value in a map that carries field 525 takes the HK view out of the
            // container.
            if (hkReferenceView.getParent() != null) {
                dealerContainer.removeView(hkReferenceView);
            }
        }

        // A-Share Reference Balance View
        if (resultList.containsKey("435")) {
            // Any non-blank value enables the A-share reference view; it is stored so later maps
            // keep the mode until resetViews clears it.
            aRefFlag = resultList.get("435").toString();
        }
        if (!StringUtil.isBlankOrNull(aRefFlag)) {
            if (resultList.containsKey("427")) refValue1 = resultList.get("427").toString();
            if (resultList.containsKey("428")) refValue2 = resultList.get("428").toString();
            if (resultList.containsKey("426")) refValue3 = resultList.get("426").toString();
            if (resultList.containsKey("425")) refValue4 = resultList.get("425").toString();
            if (resultList.containsKey("424")) {
                String refPrice = resultList.get("424").toString();
                aReferenceView.setReferencePrice(refPrice);
            }
            if (resultList.containsKey("426") || resultList.containsKey("425")) {
                aReferenceView.setInfoText(refValue3, refValue4);
            }
            // Flag "1" sets both balances when field 427 or 428 arrived; any other non-blank flag
            // sets the first balance only and blanks the second, on every update.
            if ("1".equals(aRefFlag)) {
                if (resultList.containsKey("427") || resultList.containsKey("428")) {
                    aReferenceView.setBalance(refValue1, refValue2);
                }
            } else {
                aReferenceView.setBalance(refValue1, "");
            }
            // This block runs after the HK block and clears the container before adding, so when
            // both flags are active aReferenceView is the view left in dealerContainer.
            if (aReferenceView.getParent() == null) {
                dealerContainer.removeAllViews();
                dealerContainer.addView(aReferenceView);
            }
        } else if (resultList.containsKey("435")) {
            if (aReferenceView.getParent() != null) {
                dealerContainer.removeView(aReferenceView);
            }
        }

        // Field 41 is coloured against the stored prices from fields 11 and 9, field 42 against
        // those from 12 and 10, which is why those prices are kept for every market type.
        if (resultList.containsKey("41")) {
            String val41 = resultList.get("41").toString();
            bidVolumeLabel.setText(val41);
            com.talrotia.library.android.util.AppHelper.setPairColors(true, portfolioValueLabel, bidVolumeLabel, val41, askPriceValue, bidPriceValue, upColor, downColor);
        }
        if (resultList.containsKey("42")) {
            String val42 = resultList.get("42").toString();
            askVolumeLabel.setText(val42);
            com.talrotia.library.android.util.AppHelper.setPairColors(false, portfolioPctLabel, askVolumeLabel, val42, ask2PriceValue, bid2PriceValue, upColor, downColor);
        }
        // Badges in detailContainer are rebuilt whenever either field changed, passing null for
        // the one that is absent.
        if (resultList.containsKey("41") || resultList.containsKey("42")) {
            com.talrotia.library.android.util.AppHelper.showQuoteBadges(resultList.get("41"), resultList.get("42"), askPriceValue, ask2PriceValue, bidPriceValue, bid2PriceValue, detailContainer);
        }
    }

    // ==================== Message Handlers ====================

    @Override
    public void _refresh(List<DataItem> items) {
        // Parsing runs on the single-thread pool, so batches are merged in arrival order before
        // MSG_QUOTE_UPDATE returns them to the handler.
        QuoteUpdateTask task = new QuoteUpdateTask();
        task.setItems(items);
        com.talrotia.library.android.util.AppHelper.singlePool.execute(task);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Clears all shown data and scrolls back to the top, ready for a new code.
            case 101:
                resetViews();
                scrollView.scrollTo(0, 0);
                break;
            case MSG_QUOTE_UPDATE:
                updateQuote((HashMap<String, Object>) msg.obj);
                break;
            case 104: {
                // Flagged data shows the update time and delay strip; otherwise the delay strip is
                // hidden and the no-data hint shows the time instead. A missing "time" adds
                // nothing.
                HashMap<String, Object> map = StockDisplayUtil.getDataHolder().getExtras();
                if (StockDisplayUtil.getDataHolder().isFlagged()) {
                    delayLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    updateTimeLabel.setText(AppHelper.getString2(StringIds.updateTimePrefix)
                            + (map.get("time") != null ? map.get("time") : ""));
                    delayLabel.setText(AppHelper.getString2(StringIds.delayPrefix) + AppHelper.getCurrentMenuId());
                } else {
                    delayLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    hintLabel.setText(AppHelper.getString2(StringIds.delayedNotice)
                            + (map.get("time") != null ? map.get("time") : ""));
                }
                break;
            }
            // Replays cached state: header timing, holdings from the holder, news rows, dividend
            // rows and a chart redraw, each through its own message; the gauge is also redrawn for
            // inline warrants.
            case MSG_CHART:
                mHandler.sendMessage(Message.obtain(mHandler, 104));
                mHandler.sendEmptyMessage(666666);
                mHandler.sendEmptyMessage(MSG_UI_REFRESH);
                mHandler.sendEmptyMessage(MSG_DIVIDEND);
                mHandler.sendEmptyMessage(MSG_REDRAW);
                if (isInlineWarrant) {
                    chartContainer.invalidate();
                }
                break;
            case 666666: {
                PortfolioItem portfolio;
                // A message from the portfolio query carries the item and it is cached; a replay
                // posts no object and reads the cached item instead.
                if (msg.obj != null) {
                    portfolio = (PortfolioItem) msg.obj;
                    com.talrotia.library.android.util.StockDisplayUtil.getDataHolder().setChartData(portfolio);
                } else {
                    portfolio = com.talrotia.library.android.util.StockDisplayUtil.getDataHolder().getChartData();
                }
                // Commas are stripped before parsing, so "1,000" counts as 1000. A zero or
                // unparsable quantity leaves the holding section as it was.
                if (portfolio != null && StringUtil.parseInt(portfolio.getOnHandQty().replace(",", ""), 0) != 0) {
                    holdingLayout.setVisibility(View.VISIBLE);
                    holdingQtyLabel.setText(portfolio.getOnHandQty());
                    updateAmount();
                }
                break;
            }
            case 7777777:
                // Rebuilds the delay text with the current menu id when the live title changes.
                delayLabel.setText(AppHelper.getString2(StringIds.delayPrefix) + AppHelper.getCurrentMenuId());
                break;
            case 10001: {
                // The view currently in chartLayout, if any, is compared below to decide whether
                // labels need binding again.
                View view = null;
                if (chartLayout.getChildCount() > 0) {
                    view = chartLayout.getChildAt(0);
                }
                View view2 = null;

                // Flags and the underlying code are cleared first so values from the previous
                // stock cannot leak into the layout choice.
                isInlineWarrant = isdtdc = aShare = hasLinkedQuote = false;
                underlyingCode = null;
                if (QuotePageFragment.marketType == 0) {
                    // The assignment stores the plain-code test in isAltStock and picks the layout
                    // in the same step.
                    if (isAltStock = DataLoadScreen.isPlainCode(stockCode)) {
                        view2 = stockViewA;
                    } else {
                        view2 = stockViewB;

                        warrantLayout = (LinearLayout) view2.findViewById(ViewIds.warrantLayout);
                        warrantLayout.setVisibility(hasLoadedFlag ? View.VISIBLE : View.GONE);
                        aShareCode = DataLoadScreen.getNameByCode(stockCode);
                        aShare = !TextUtils.isEmpty(aShareCode);
                        cbbcLayout = (LinearLayout) view2.findViewById(ViewIds.cbbcLayout);
                        cbbcLayout.setVisibility(aShare ? View.VISIBLE : View.GONE);

                        hasLinkedQuote = DataLoadScreen.isInCodeArray(stockCode);
                        kLayout = (LinearLayout) view2.findViewById(ViewIds.kLayout);
                        kLayout.setVisibility(hasLinkedQuote ? View.VISIBLE : View.GONE);

                    }
                    refreshLayout = (LinearLayout) view2.findViewById(ViewIds.refreshLayout);
                    com.talrotia.library.android.util.AppHelper.resizeView(refreshIcon = (ImageView) view2.findViewById(ViewIds.refreshIcon), 15, 15);
                    refreshLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuotePageFragment parentFragment = (QuotePageFragment) getParentFragment();
                            Objects.requireNonNull(parentFragment);
                            parentFragment.selectTabContaining(1);
                        }
                    });
                    // A null mapping hides the related block and disables its handling in
                    // updateQuote.
                    dtdcCode = DataLoadScreen.lookupSymbolMapping(stockCode);
                    dtdcLayout = (LinearLayout) view2.findViewById(ViewIds.dtdcLayout);

                    isdtdc = dtdcCode != null;
                    dtdcLayout.setVisibility(isdtdc ? View.VISIBLE : View.GONE);

                } else {
                    // The inline test uses the active quote code rather than stockCode.
                    if (isInlineWarrant = DataLoadScreen.isWarrantInl(com.talrotia.library.android.util.AppHelper.getActiveQuoteCode())) {
                        view2 = underlyingViewB;
                    } else {
                        view2 = underlyingViewA;
                    }
                    underlyingCode = DataLoadScreen.getUnderlyingCode(stockCode);
                    remarkLayout = (LinearLayout) view2.findViewById(ViewIds.remarkLayout);
                    remarkLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
                }

                // The gauge is shown only for inline warrants, and the same flag decides whether
                // MSG_CHART redraws it.
                if (isInlineWarrant) {
                    chartContainer.setVisibility(View.VISIBLE);
                } else {
                    chartContainer.setVisibility(View.GONE);
                }

                // When the layout is unchanged, the label fields bound for it earlier are still
                // valid and the lookups are skipped; otherwise the new layout replaces the old one
                // in chartLayout.
                if (view != view2) {
                    brokerContainer = (LinearLayout) view2.findViewById(ViewIds.brokerContainer);
                    dealerMarker = view2.findViewById(ViewIds.dealerMarker);
                    brokerMarker = view2.findViewById(ViewIds.brokerMarker);
                    sideMarker = view2.findViewById(ViewIds.sideMarker);

                    if (QuotePageFragment.marketType == 0) {
                        if (isAltStock) {
                            strikeLabel = (TransTextView) view2.findViewById(ViewIds.strike);
                            openInterestLabel = (TransTextView) view2.findViewById(ViewIds.openInterest);
                            impliedVolLabel = (TransTextView) view2.findViewById(ViewIds.impliedVol);
                            titleLabel = (TransTextView) view2.findViewById(ViewIds.title);
                        } else {
                            upperLimitLabel = (TransTextView) view2.findViewById(ViewIds.upperLimit);
                            lowerLimitLabel = (TransTextView) view2.findViewById(ViewIds.lowerLimit);
                            nominalValueLabel = (TransTextView) view2.findViewById(ViewIds.nominalValue);
                            settleLabel = (TransTextView) view2.findViewById(ViewIds.settle);

                            stockTitleLabel = (TransTextView) view2.findViewById(ViewIds.stockTitle);
                            stockTitleLabel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A code starting with "6" opens an "SH." code when panel mode
                                    // two is on; a code matching ^[0,3]\d{5}$ opens an "SZ." code
                                    // when session mode two is on.
                                    if (aShareCode.replace("A.", "").startsWith("6") && AppStateFlags.isPanelModeTwo()) {
                                        com.talrotia.library.android.util.AppHelper.primaryFragment.onCodeSelected("SH." + aShareCode.replace("A.", ""));
                                    }
                                    if (aShareCode.replace("A.", "").matches("^[0,3]\\d{5}$") && AppStateFlags.isSessionModeTwo()) {
                                        com.talrotia.library.android.util.AppHelper.primaryFragment.onCodeSelected("SZ." + aShareCode.replace("A.", ""));
                                    }
                                }
                            });
                            aStatusLabel = (TransTextView) view2.findViewById(ViewIds.aStatus);
                            aNominalLabel = (TransTextView) view2.findViewById(ViewIds.aNominal);
                            aChgArrow = (ImageView) view2.findViewById(ViewIds.aChgArrow);
                            aChgLabel = (TransTextView) view2.findViewById(ViewIds.aChg);
                            aNameLabel = (TransTextView) view2.findViewById(ViewIds.aName);
                            // " #" is added to the title while isValidFlag holds.
                            aNameLabel.setText(AppHelper.getString2(StringIds.aShareTitle) + (StockDisplayUtil.isValidFlag ? " #" : ""));
                            kNominalLabel = (TransTextView) view2.findViewById(ViewIds.kNominal);
                            kChgArrow = (ImageView) view2.findViewById(ViewIds.kChgArrow);
                            kChgLabel = (TransTextView) view2.findViewById(ViewIds.kChg);
                            prevSettleLabel = (TransTextView) view2.findViewById(ViewIds.prevSettle);
                        }
                        openInterestLabel = (TransTextView) view2.findViewById(ViewIds.openInterest);
                        bid1Label = (TransTextView) view2.findViewById(ViewIds.bid1);
                        bid2PriceLabel = (TransTextView) view2.findViewById(ViewIds.bid2Price);
                        bid2Label = (TransTextView) view2.findViewById(ViewIds.bid2);
                        ask2Label = (TransTextView) view2.findViewById(ViewIds.ask2);

                        warrantButton = (TransTextView) view2.findViewById(ViewIds.warrantButton);

                        totalVolumeLabel = (TransTextView) view2.findViewById(ViewIds.totalVolume);
                        weightLabel = (TransTextView) view2.findViewById(ViewIds.weight);
                        peLabel = (TransTextView) view2.findViewById(ViewIds.pe);
                        dividendYieldLabel = (TransTextView) view2.findViewById(ViewIds.dividendYield);
                        lastCloseLabel = (TransTextView) view2.findViewById(ViewIds.lastClose);
                        highPriceLabel = (TransTextView) view2.findViewById(ViewIds.highPrice);
                        lowPriceLabel = (TransTextView) view2.findViewById(ViewIds.lowPrice);
                        avgPriceLabel = (TransTextView) view2.findViewById(ViewIds.avgPrice);

                        dtdcLabel = (TransTextView) view2.findViewById(ViewIds.dtdcCode);
                        dtdcLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the related code in the primary fragment.
                                com.talrotia.library.android.util.AppHelper.primaryFragment.onCodeSelected(dtdcCode);
                            }
                        });
                        dtdcCurrencyLabel = (TransTextView) view2.findViewById(ViewIds.dtdcCurrency);
                        ratioLabel = (TransTextView) view2.findViewById(ViewIds.dtdcRatio);
                        // The ratio label is visible only while isValidFlag holds.
                        ratioLabel.setVisibility(StockDisplayUtil.isValidFlag ? View.VISIBLE : View.GONE);

                        dtdcNominalLabel = (TransTextView) view2.findViewById(ViewIds.dtdcNominal);
                        dtdcChgArrow = (ImageView) view2.findViewById(ViewIds.dtdcChgArrow);
                        dtdcChgLabel = (TransTextView) view2.findViewById(ViewIds.dtdcChg);
                    } else {
                        if (isInlineWarrant) {
                            flagLabel = (TransTextView) view2.findViewById(ViewIds.flag);
                            valueLabel = (TransTextView) view2.findViewById(ViewIds.value);
                        }
                        cumulativeLabel = (TransTextView) view2.findViewById(ViewIds.cumulative);
                        impliedVolLabel = (TransTextView) view2.findViewById(ViewIds.impliedVol);
                        captionLabel1 = (TransTextView) view2.findViewById(ViewIds.caption1);
                        premiumLabel = (TransTextView) view2.findViewById(ViewIds.premium);
                        captionLabel2 = (TransTextView) view2.findViewById(ViewIds.caption2);
                        bidValueLabel = (TransTextView) view2.findViewById(ViewIds.bidValue);
                        captionLabel3 = (TransTextView) view2.findViewById(ViewIds.caption3);
                        askValueLabel = (TransTextView) view2.findViewById(ViewIds.askValue);
                        captionLabel4 = (TransTextView) view2.findViewById(ViewIds.caption4);
                        turnoverValueLabel = (TransTextView) view2.findViewById(ViewIds.turnoverValue);

                        issuerLabel = (TransTextView) view2.findViewById(ViewIds.issuer);
                        issuerLabel2 = (TransTextView) view2.findViewById(ViewIds.issuer2);

                        shareCountLabel = (TransTextView) view2.findViewById(ViewIds.shareCount);
                        dividendLabel = (TransTextView) view2.findViewById(ViewIds.dividend);
                        listingDateLabel = (TransTextView) view2.findViewById(ViewIds.listingDate);
                        maturityDateLabel = (TransTextView) view2.findViewById(ViewIds.maturityDate);
                        lotSizeLabel = (TransTextView) view2.findViewById(ViewIds.lotSize);
                        lastCloseLabel = (TransTextView) view2.findViewById(ViewIds.lastClose);
                        highPriceLabel = (TransTextView) view2.findViewById(ViewIds.highPrice);
                        lowPriceLabel = (TransTextView) view2.findViewById(ViewIds.lowPrice);

                        underlyingCodeLabel = (TextView) view2.findViewById(ViewIds.underlyingCode);

                        // Only numeric underlying codes open a quote; other codes are shown but
                        // ignore taps.
                        underlyingCodeLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(underlyingCode) && underlyingCode.matches("[0-9]+")) {
                                    com.talrotia.library.android.util.AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickUnderlying");
                                    com.talrotia.library.android.util.AppHelper.primaryFragment.onCodeSelected(underlyingCode);
                                }
                            }
                        });

                        underlyingNameLabel = (TextView) view2.findViewById(ViewIds.underlyingName);
                        AppHelper.applyTextSize(underlyingCodeLabel, 16.0F);
                        AppHelper.applyTextSize(underlyingNameLabel, 16.0F);
                        marketLabel = (TransTextView) view2.findViewById(ViewIds.market);
                        unNominalLabel = (TransTextView) view2.findViewById(ViewIds.underlyingNominal);
                        unChgLabel = (TransTextView) view2.findViewById(ViewIds.underlyingChg);
                        unChgArrow = (ImageView) view2.findViewById(ViewIds.underlyingChgArrow);
                    }
                    chartLayout.removeAllViews();
                    chartLayout.addView(view2);
                }

                // marketLabel stays null until a non-stock layout is bound; it is hidden in
                // delayed mode for HSIS underlyings even when isValidFlag is set.
                if (marketLabel != null) {
                    marketLabel.setVisibility(StockDisplayUtil.isValidFlag ? View.VISIBLE : View.GONE);
                    if (AppHelper.isDelayedQuote() && underlyingCode != null && underlyingCode.startsWith("HSIS")) {
                        marketLabel.setVisibility(View.GONE);
                    }
                }

                // The header and side marker appear only under isValidFlag and only when some
                // related code exists for this stock.
                if (StockDisplayUtil.isValidFlag && (hasLinkedQuote || aShare || isdtdc || !TextUtils.isEmpty(underlyingCode))) {
                    headerLabel.setVisibility(View.VISIBLE);
                    sideMarker.setVisibility(View.VISIBLE);
                } else {
                    headerLabel.setVisibility(View.GONE);
                    sideMarker.setVisibility(View.GONE);
                }

                // Caption texts differ by market type; inline warrants keep their layout's own
                // captions.
                if (QuotePageFragment.marketType == 1) {
                    if (!isInlineWarrant) {
                        captionLabel1.setText(AppHelper.getString2(StringIds.typeOneCaption1));
                        captionLabel2.setText(AppHelper.getString2(StringIds.typeOneCaption2));
                        captionLabel3.setText(AppHelper.getString2(StringIds.typeOneCaption3));
                        captionLabel4.setText(AppHelper.getString2(StringIds.typeOneCaption4));
                    }
                } else if (QuotePageFragment.marketType == 2) {
                    captionLabel1.setText(AppHelper.getString2(StringIds.typeTwoCaption1));
                    captionLabel2.setText(AppHelper.getString2(StringIds.typeTwoCaption2));
                    captionLabel3.setText(AppHelper.getString2(StringIds.typeTwoCaption3));
                    captionLabel4.setText(AppHelper.getString2(StringIds.typeTwoCaption4));
                }

                // Set before loadData so the updateQuote call inside it paints the freshly bound
                // labels.
                viewsReady = true;

                if ("0".equals(AppHelper.getCurrentMenuId())) {
                    delayLayout.setVisibility(View.GONE);
                } else {
                    delayLayout.setVisibility(View.VISIBLE);
                    delayLabel.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.delayPrefix) + AppHelper.getCurrentMenuId());
                }

                loadData();
                break;
            }
            case MSG_UI_REFRESH: {
                // The news reply and MSG_CHART both end here, so the loading indicator and the
                // pull-to-refresh spinner are closed once rows are available.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }

                List turnovers = StockDisplayUtil.getDataHolder().getRatios();
                if (turnovers != null) {
                    brokerAdapter.setRows(turnovers, StockDisplayUtil.getDataHolder().getRatio());
                }
                break;
            }
            case MSG_DIVIDEND: {
                ArrayList<HashMap<String, Object>> dividendList = com.talrotia.library.android.util.StockDisplayUtil.getDataHolder().getList();
                // A missing or empty list hides the icon and section and shows the empty label;
                // otherwise only the first entry's four fields are shown.
                if (dividendList == null || dividendList.size() == 0) {
                    hasDividend = false;
                    emptyDividendLabel.setVisibility(View.VISIBLE);
                    dividendIcon.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.GONE);
                } else {
                    hasDividend = true;
                    emptyDividendLabel.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.VISIBLE);
                    dividendIcon.setVisibility(View.VISIBLE);
                    HashMap<String, Object> map_dividend = dividendList.get(0);
                    dividendParticularsLabel.setText((String) map_dividend.get("particulars"));
                    releaseDateLabel.setText((String) map_dividend.get("releasedate"));
                    exDateLabel.setText((String) map_dividend.get("exdate"));
                    payableDateLabel.setText((String) map_dividend.get("payabledate"));
                }
                break;
            }
            case MSG_REDRAW:
                // Repaints the trend chart from whatever its drawable holds.
                trendChartView.invalidate();
                break;
            default:
                break;
        }
    }

    private void resetViews() {
        // Reset data and UI to blank state
        firstLoad = true;
        // Empty strings rather than null, so defaultIfEmpty fallbacks see "no close" until new
        // values arrive.
        closeValue = dtdcCloseValue = unCloseValue = "";

        hasDividend = false;

        askValueUnit = bidValueUnit = "";
        askValue = bidValue = -1.0;

        // Views from layouts never bound are still null, so each entry is checked before use.
        for (View v : new View[]{changeArrow, unChgArrow, aChgArrow, dtdcChgArrow, kChgArrow, statusLabel, sectorLabel, reminderView, detailContainer, noDataLayout, headerLabel, remarkLayout, holdingLayout, delayLayout}) {
            if (v != null) v.setVisibility(View.GONE);
        }

        // Clears the gauge's stored values; the container is hidden for non-inline layouts anyway.
        if (chartDrawable != null) chartDrawable.reset();

        // Same null check as above: this list mixes labels from all four layouts, and only those
        // already bound are cleared.
        for (TransTextView tv : new TransTextView[]{
                statusLabel, reminderView, lastPriceLabel, changeLabel, changePctLabel, bidVolumeLabel,
                askVolumeLabel, openLabel, closeLabel, buyPriceLabel, sellPriceLabel, updateTimeLabel,
                delayLabel, holdingQtyLabel, holdingValueLabel,
                highLabel, lowLabel, prevCloseLabel, volumeLabel, vwapLabel, marketCapLabel, currencyLabel,
                upperLimitLabel, openInterestLabel, lowerLimitLabel, prevSettleLabel, nominalValueLabel, settleLabel, titleLabel,
                strikeLabel, impliedVolLabel,
                bid1Label, bid2PriceLabel, bid2Label, ask2Label,
                weightLabel, totalVolumeLabel, spreadLabel, listingDateLabel,
                cumulativeLabel, premiumLabel, bidValueLabel, askValueLabel, turnoverValueLabel,
                issuerLabel, issuerLabel2, shareCountLabel, dividendLabel, stockTitleLabel, dtdcLabel, aNominalLabel, dtdcNominalLabel, kNominalLabel,
                aChgLabel, dtdcChgLabel, kChgLabel, dtdcCurrencyLabel, hintLabel, dividendParticularsLabel, releaseDateLabel, exDateLabel, payableDateLabel,
                wholeVwapLabel, brokerVwapLabel, lastCloseLabel, highPriceLabel, lowPriceLabel, peLabel, dividendYieldLabel, avgPriceLabel, maturityDateLabel,
                lotSizeLabel, warrantButton}) {
            if (tv != null) tv.setText("");
        }
        // Both reference views are reset even when detached, so old balances do not reappear if a
        // flag turns them on again.
        aReferenceView.reset();
        hkReferenceView.reset();
        if (underlyingNameLabel != null) underlyingNameLabel.setText("");

        for (LinearLayout ll : new LinearLayout[]{detailContainer, dealerContainer, brokerContainer}) {
            if (ll != null) ll.removeAllViews();
        }

        // Null flags keep both reference blocks in updateQuote inactive until fields 525 or 435
        // arrive again.
        aRefFlag = hkRefFlag = null;

        // The queue indicators go back to their titles in upColor, and the turnover list and both
        // ratio bar sets are emptied.
        AppHelper.setTextWithColor(portfolioValueLabel, StringIds.bidQueueTitle, upColor);
        AppHelper.setTextWithColor(portfolioPctLabel, StringIds.askQueueTitle, upColor);
        brokerAdapter.setRows(new ArrayList<>(), 0.0);
        com.talrotia.library.android.util.StockDisplayUtil.bindRatioBars(dealerLabels, null, dealerLayout);
        com.talrotia.library.android.util.StockDisplayUtil.bindRatioBars(brokerLabels, null, brokerLayout);
    }

    @Override
    protected void handleMsg(Object msg) {
        // The payload is URL-encoded JSON; only the "tradeUpdate" message type is handled.
        String message = (String) msg;
        HashMap<String, String> paramMap = JsonMapParser.parseUrlEncodedJson(message);
        String type = paramMap.get("msgType");
        if (type.equals("tradeUpdate")) {
            handlePortfolio(paramMap);
        }
    }

    private void handlePortfolio(HashMap<String, String> map) {
        try {
            String portfolioJson = map.get("portfolio");
            JSONObject jsonObject = new JSONObject(portfolioJson);
            // Updates are ignored unless the account id matches the quote code, at most one code
            // is in the list, the exchange is "HKG" and the security id matches this stock as
            // integers, so "00005" and "5" compare equal.
            if (!jsonObject.getString("accId").equals(MainHelper.getQuoteCode())) {
                return;
            }
            if (MainHelper.getCodeList().size() > 1) {
                return;
            }
            if (!jsonObject.getString("exchangeId").equals("HKG")) {
                return;
            }
            if (Integer.valueOf(jsonObject.getString("secId")).intValue() != Integer.valueOf(StringUtil.padZero(stockCode, 5)).intValue()) {
                return;
            }
            PortfolioItem portfolioItem = new PortfolioItem();
            portfolioItem.setSecId(jsonObject.getString("secId"));
            portfolioItem.setOnHandQty(jsonObject.getString("onHandQty"));
            portfolioItem.setExchangeId(jsonObject.getString("exchangeId"));
            // The item is cached so a later MSG_CHART replay shows the same holding.
            StockDisplayUtil.getDataHolder().setChartData(portfolioItem);
            // Unlike message 666666, a zero quantity here hides the section.
            if (StringUtil.parseInt(portfolioItem.getOnHandQty().replace(",", ""), 0) != 0) {
                holdingLayout.setVisibility(View.VISIBLE);
                holdingQtyLabel.setText(portfolioItem.getOnHandQty());
                updateAmount();
            } else {
                holdingLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ==================== Event Handlers ====================

    private void updateAmount() {
        // Needs both the last price and the holding quantity; it returns early while either label
        // or its text is missing.
        if (lastPriceLabel == null || lastPriceLabel.getText() == null || holdingQtyLabel == null
                || holdingQtyLabel.getText() == null) {
            return;
        }
        // After removing dots and commas both texts must be digits only: "12.34" passes as "1234",
        // while a signed or blank-filler value returns without changing the holding value.
        if (!TextUtils.isDigitsOnly(lastPriceLabel.getText().toString().replace(".", "").replace(",", "")) || !TextUtils.isDigitsOnly(holdingQtyLabel.getText().toString().replace(".", "").replace(",", ""))) {
            return;
        }
        Double result = 0.0;
        try {
            Double mainAmount = Double.valueOf(lastPriceLabel.getText().toString().replace(",", ""));
            Double qty = Double.valueOf(holdingQtyLabel.getText().toString().replace(",", ""));

            // The rate defaults to 1.0; for any currency other than HKD the first exRates entry
            // whose "fromCcy" equals the label text supplies "exRate".
            Double exRate = 1.0;
            JSONArray exRates = MainHelper.getExRates();
            if (exRates != null && !currencyLabel.getText().toString().trim().equals("HKD")) {
                for (int i = 0; i < exRates.length(); i++) {
                    JSONObject jsonObject = exRates.getJSONObject(i);
                    if (currencyLabel.getText().toString().trim().equals(jsonObject.getString("fromCcy"))) {
                        exRate = Double.parseDouble(jsonObject.getString("exRate"));
                        break;
                    }
                    if (i == exRates.length() - 1 && qty != 0.0) {
                        break;
                    }
                }
            }
            // JPY prices are multiplied by 1000 before the product is taken.
            if (currencyLabel.getText().toString().trim().equals("JPY")) {
                mainAmount *= 1000.0;
            }
            // Example: price 12.5, quantity "2,000" and rate 1.0 give 25000.0, shown as "25,000".
            result = mainAmount * qty * exRate;


        } catch (Exception e) {
            // Any parse failure shows a zero amount
            result = 0.0;
        }
        holdingValueLabel.setText(new DecimalFormat("#,##0").format(result));
    }
}
