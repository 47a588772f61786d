/*
 * Shows the detail quote page for the active code, filling one of four inflated summary layouts
 * (plain stock, stock, warrant, CBBC) that is picked from QuotePageFragment.marketType and
 * DataLoadScreen lookups. Control runs through the base handler: message 10001 from sendRequest
 * rebuilds the summary in onTabUpdate and sends every request, 101 clears the page in resetViews,
 * and 102 carries a display map to updateViews. Pushed rows reach _refresh, where QuoteUpdateTask
 * runs on AppHelper.singlePool and turns each QuoteStruct whose code matches the active,
 * underlying, related A-share or dtdc code into formatted strings in one shared map. The parse
 * methods also store raw or formatted values in fields that updateViews reads later, so those
 * fields carry state across updates until resetViews clears them. Trade list, dividend and
 * interval chart data come from separate requests whose callbacks write straight into their own
 * views.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chart4.ChartDrawable;
import app.chart4.PriceLimitDrawable;
import app.chart.fullscreen.QuoteResponseListener;
import app.chart.fullscreen.QuoteHelper;
import model.TimeRange;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LiveDataRegistry;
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

import app.quote7.DataItem;

import app.model2.DataGroup;
import app.model2.QuoteStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.feed.ResponseParser;

import app.model.BrokerQueue;
import k4.VcmData;

import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.portfolio.TurnoverAdapter;

/**
 * Relies on the base class for mHandler, swipe, isRefreshing, isVisible, setLoadingVisibility and
 * createView. Views are written from _refreshUI, click listeners and request callbacks, while
 * parsing of pushed rows runs in QuoteUpdateTask away from them.
 */
public class QuoteFragment extends RefreshContentFragment {
    // quote header
    private LinearLayout quoteBadgeLayout;
    private LinearLayout extraRowLayout;
    private TransTextView subtitleText;
    private TransTextView subtitleValueText;
    private TransTextView statusBadgeText;
    private TransTextView liveBadgeText;
    private TransTextView reminderText;
    private TransTextView nominalText;
    private TransTextView changeText;
    private TransTextView changePercentText;
    private TransTextView bidValueText;
    private TransTextView askValueText;
    private TransTextView openText;
    private TransTextView prevCloseText;
    private TransTextView buyPriceText;
    private TransTextView sellPriceText;
    private TransTextView turnoverText;
    private TransTextView volumeText;
    private TransTextView tradesText;
    private TransTextView lotSizeText;
    private TransTextView spreadText;
    private TransTextView lotValueText;
    private TransTextView currencyText;

    // summary fields
    private TransTextView field5Text;
    private TransTextView field6Text;
    private TransTextView field7Text;
    private TransTextView field8Text;
    private TransTextView field43Text;
    private TransTextView field55Text;
    private TransTextView field57Text;
    private TransTextView field56Text;
    private TransTextView field209Text;
    private TransTextView field44Text;
    private TransTextView field289Text;
    private TransTextView ratioText;
    private TransTextView field9Text;
    private TransTextView field10Text;
    private TransTextView field11Text;
    private TransTextView field12Text;
    private TransTextView field18Text;
    private TransTextView field78Text;
    private TransTextView extraValueText;
    private TransTextView maturityDateText;
    private TransTextView field418Text;
    private TransTextView field419Text;
    private TransTextView field436Text;
    private TransTextView sessionTimeText;
    private TransTextView bidLabelView;
    private TransTextView askLabelView;

    // warrant fields
    private TransTextView primaryValueText;
    private TransTextView firstLabelText;
    private TransTextView firstValueText;
    private TransTextView secondLabelText;
    private TransTextView secondValueText;
    private TransTextView thirdLabelText;
    private TransTextView thirdValueText;
    private TransTextView fourthLabelText;
    private TransTextView fourthValueText;
    private TransTextView field75Text;
    private TransTextView field76Text;
    private TransTextView field22Text;
    private TransTextView field80Text;
    private TransTextView lastTradingDateText;
    private TransTextView field417Text;
    /**
     * Holds whichever of secondValueText and thirdValueText currently carries the highlight colour
     * in the CBBC layout, or null when neither does, so the old one can be set back to downColor
     * when the choice moves or the page is reset.
     */
    private TransTextView highlightedText;
    private TransTextView field504Text;
    private TransTextView field505Text;

    // order entry
    private TransTextView buyOrderLabel;
    private TransTextView sellOrderLabel;
    private LinearLayout buyOrderLayout;
    private LinearLayout sellOrderLayout;

    private LinearLayout summaryLayout;
    private LinearLayout optionalLayout;
    private LinearLayout aShareLayout;
    private LinearLayout dtdcLayout;
    private LinearLayout field90Layout;
    private LinearLayout queueBarLayout;
    private LinearLayout brokerBarLayout;
    private LinearLayout dualListingLayout;
    private LinearLayout dividendInfoLayout;
    private LinearLayout underlyingLayout;
    private LinearLayout dividendLayout;

    // related A share / dtdc / underlying
    private TransTextView aShareCodeText;
    private TransTextView dtdcCodeText;
    private TransTextView aShareNominalText;
    private TransTextView field90LabelText;
    private TransTextView dtdcNominalText;
    private TransTextView field90Text;
    private TransTextView aShareChangeText;
    private TransTextView dtdcChangeText;
    private TransTextView field91Text;
    private TransTextView aShareMarkText;
    private TransTextView dtdcMarkText;
    private TransTextView dtdcCurrencyText;
    private TransTextView underlyingNominalText;
    private TransTextView underlyingChangeText;
    private TransTextView underlyingMarkText;
    private TextView underlyingCodeText;
    private TextView underlyingNameText;

    private ImageView changeArrow;
    private ImageView underlyingArrow;
    private ImageView aShareArrow;
    private ImageView dtdcArrow;
    private ImageView field90Arrow;
    private ImageView dividendIcon;
    private ImageView moreIcon;

    // queue and broker ratio bars
    private TransTextView queueText1;
    private TransTextView queueText2;
    private TransTextView queueText4;
    private TransTextView queueText3;
    private TransTextView wholeVwapText;
    private TransTextView brokerVwapText;
    private TransTextView brokerText1;
    private TransTextView brokerText2;
    private TransTextView brokerText4;
    private TransTextView brokerText3;
    /**
     * Both arrays are ordered 1, 2, 3, 4 whatever order the views were looked up in; bindRatioBars
     * gets queueTexts with the key 88 object and brokerTexts with the key 400 object, and gets
     * null on reset.
     */
    private TransTextView[] queueTexts;
    private TransTextView[] brokerTexts;

    // dividend
    private TransTextView noDividendText;
    private TransTextView particularsText;
    private TransTextView releaseDateText;
    private TransTextView exDateText;
    private TransTextView payableDateText;

    private TransTextView dualListingText;
    private TransTextView footnoteText;
    private TransTextView tipsText;

    private View depthDividerTop;
    private View depthDividerBottom;
    private View footnoteDivider;
    private LinearLayout orderBalanceLayout;
    private LinearLayout orderDetailLayout;
    private LinearLayout moreLayout;

    // balance data
    private String sellBalanceFlag;
    private String buyBalanceFlag;
    /**
     * Last formatted values of keys 425 to 428 and 527 to 530; they are kept in fields because the
     * depth views are always given a full set, even when a push changes only one of the keys.
     */
    private String value427;
    private String value428;
    private String value426;
    private String value425;
    private String value528;
    private String value527;
    private String value530;
    private String value529;
    private SingleBalanceView sellDepthView;
    private SwitchableBalanceView buyDepthView;

    /**
     * Read from the theme in bindViews, falling back to black when an attribute is missing;
     * downColor is also the colour a CBBC value returns to when it loses the highlight.
     */
    private int upColor;
    private int downColor;
    /**
     * Set by the dividend request callback and cleared in resetViews; the dividend layout click
     * does nothing while it is false.
     */
    private boolean hasDividend = false;
    /**
     * Set by QuoteUpdateTask when any struct in a batch matched one of the tracked codes, and
     * cleared once the 102 message has been sent.
     */
    private boolean dataUpdated;

    /**
     * The four summary layouts are inflated once and kept for the life of the view, so swapping
     * them in and out of summaryLayout keeps the child views bound in onTabUpdate valid.
     */
    private View plainStockView;
    private View stockView;
    private View warrantView;
    private View cbbcView;

    /**
     * Stays false until onTabUpdate has bound the summary views; updateViews drops every map
     * before that, since most summary text fields are still null.
     */
    private boolean viewsReady = false;
    /**
     * These flags are recomputed at the start of every onTabUpdate and then steer both parsing and
     * display, so they must match the layout currently in summaryLayout.
     */
    private boolean isCbbc = false;
    private boolean showOptionalLayout = false;
    private boolean isPlainStock = false;
    private boolean hasAShare = false;
    private boolean hasDtdc = false;
    private boolean hasField90 = false;

    // trade list
    private List<String[]> tradeRows = new ArrayList<>();
    /**
     * Largest sum of columns 2 and 3 seen in the last non-empty trade-list response, handed to the
     * adapter with the rows.
     */
    private double maxTradeVolume;
    /**
     * Holds the key 84 value as a long; updateViews multiplies it by the key 34 price to fill
     * lotValueText.
     */
    private long lastTradeVolume;
    private MyListView tradeListView;
    private TurnoverAdapter tradeAdapter;

    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();
    private MyScrollView scrollContainer;
    /**
     * Public; flips with the scroll position and is published on the "quote_panel_change"
     * LiveData, while resetViews sets it back to true without publishing.
     */
    public boolean panelExpanded = true;

    private String underlyingCode;
    /**
     * Related A-share code from DataLoadScreen.getNameByCode, not the page code in
     * QuotePageFragment.stockCode; QuoteUpdateTask compares struct codes against it and the
     * underlying and dtdc codes.
     */
    private String stockCode;
    private String dtdcCode;
    private String requestUrl = "";
    /**
     * Key 85 with a trailing space added when non-empty; parseQuoteData sets it while parsing and
     * updateViews sets it again from the map before prefixing key 436.
     */
    private String currencyPrefix = "";

    private PopupWindow dividendPopup;
    private PopupWindow detailPopup;

    /**
     * Drawn as the background of depthChartView; startChartRefresh gives it the series and key 49
     * gives it the reference price.
     */
    private ChartDrawable depthChart;
    private View depthChartView;

    /**
     * Unformatted strings of keys 78, 420 and 419, empty when the value is null, passed together
     * to applyTurnoverColor when key 227 arrives.
     */
    private String rawField78;
    private String rawField420;
    private String rawField419;
    /**
     * Holds 102, the same message code QuoteUpdateTask sends and _refreshUI treats as a display
     * update.
     */
    private final int updateMessageWhat;
    private TransTextView moreTradesText;
    /**
     * Backs priceLimitView in the CBBC layout and receives the underlying nominal plus keys 495
     * and 494 as its limits; reset with the page.
     */
    private PriceLimitDrawable priceChartSet;
    private View priceLimitView;

    /**
     * Key 210 with a trailing space added when non-empty, written in front of the key 209 and key
     * 44 values in the stock layout; starts as an empty string.
     */
    String field210Prefix;
    /**
     * Formatted keys 9 to 12, kept so the bid and ask colouring and quote badges can compare
     * against them on later pushes that lack these keys.
     */
    String value9;
    String value10;
    String value11;
    String value12;
    /**
     * Fallback strings shown when the matching nominal arrives empty: the main price, the dtdc
     * price and a numeric underlying's price.
     */
    String prevClose;
    String dtdcPrevClose;
    String underlyingPrevClose;
    /**
     * Text suffixes appended after the formatted 499 and 501 values in the CBBC layout.
     */
    private String value500;
    private String value502;
    /**
     * A value of -1.0 means not yet received; the CBBC highlight compares these two only when both
     * are zero or more.
     */
    private double value499;
    private double value501;
    /**
     * Start time of the latest chart request, handed to its listener as the id that a response
     * must match to be drawn.
     */
    private long refreshStartTime;

    public QuoteFragment() {
        updateMessageWhat = 102;
        field210Prefix = "";
        value499 = -1.0;
        value501 = -1.0;
        refreshStartTime = -1L;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and later passed to the base createView, whose result becomes
        // the fragment's view.
        View contentView = inflater.inflate(LayoutIds.quote_fragment, null);
        ViewStub viewStub = (ViewStub) contentView.findViewById(ViewIds.view_stub);
        viewStub.inflate();
        // cbbcView must exist before bindViews because the price limit chart is looked up inside
        // it there.
        plainStockView = inflater.inflate(LayoutIds.quote_plain_stock, null);
        stockView = inflater.inflate(LayoutIds.quote_stock, null);
        warrantView = inflater.inflate(LayoutIds.quote_warrant, null);
        cbbcView = inflater.inflate(LayoutIds.quote_cbbc, null);
        // Both depth views are created here but only attached to orderBalanceLayout later, by
        // updateViews, when the balance flags call for them.
        sellDepthView = new SingleBalanceView(getContext());
        buyDepthView = new SwitchableBalanceView(getContext());
        bindViews(contentView);
        return createView(contentView);
    }

    private void bindViews(View contentView) {
        // Colours are read from the current activity's theme through AppHelper.currentActivity,
        // and the TypedArray is recycled right after the two reads.
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(
                new int[]{AttrIds.up_color, AttrIds.down_color});
        upColor = typedArray.getColor(0, Color.BLACK);
        downColor = typedArray.getColor(1, Color.BLACK);
        typedArray.recycle();

        code108 = new String[]{"4", "9", "19", "40"};
        scrollContainer = (MyScrollView) contentView.findViewById(ViewIds.scroll_container);
        scrollContainer.setOnScrollListener(new MyScrollView.OnVerticalScrollListener() {
            @Override
            public void onVerticalScroll(int scrollEdge) {
                // An edge of 0 expands the panel and any positive edge collapses it, while
                // negative edges change nothing; LiveData is only set when the state actually
                // changes, so repeated scroll events at the same edge send nothing.
                if (scrollEdge == 0) {
                    if (!panelExpanded) {
                        panelExpanded = true;
                        LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(panelExpanded);
                    }
                } else if (scrollEdge > 0) {
                    if (panelExpanded) {
                        panelExpanded = false;
                        LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(panelExpanded);
                    }
                }
            }
        });
        swipe = (PullToRefreshLayout) contentView.findViewById(ViewIds.swipe_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing tells the 102 handler to finish the pull-to-refresh animation once
                // the next display map arrives.
                QuoteFragment.this.isRefreshing = true;
                QuoteFragment.this.performRequest();
            }
        });
        scrollContainer.setSwipe(swipe);

        statusBadgeText = (TransTextView) contentView.findViewById(ViewIds.status_badge);
        liveBadgeText = (TransTextView) contentView.findViewById(ViewIds.live_badge);
        reminderText = (TransTextView) contentView.findViewById(ViewIds.reminder);
        currencyText = (TransTextView) contentView.findViewById(ViewIds.currency);
        quoteBadgeLayout = (LinearLayout) contentView.findViewById(ViewIds.quote_badge_layout);
        nominalText = (TransTextView) contentView.findViewById(ViewIds.nominal);
        changeText = (TransTextView) contentView.findViewById(ViewIds.change);
        changePercentText = (TransTextView) contentView.findViewById(ViewIds.change_percent);
        changeArrow = (ImageView) contentView.findViewById(ViewIds.change_arrow);
        bidValueText = (TransTextView) contentView.findViewById(ViewIds.bid_value);
        askValueText = (TransTextView) contentView.findViewById(ViewIds.ask_value);
        openText = (TransTextView) contentView.findViewById(ViewIds.open);
        prevCloseText = (TransTextView) contentView.findViewById(ViewIds.prev_close);
        buyPriceText = (TransTextView) contentView.findViewById(ViewIds.buy_price);
        sellPriceText = (TransTextView) contentView.findViewById(ViewIds.sell_price);
        buyOrderLabel = (TransTextView) contentView.findViewById(ViewIds.buy_order_label);
        sellOrderLabel = (TransTextView) contentView.findViewById(ViewIds.sell_order_label);
        buyOrderLabel.setText(AppHelper.getString2(StringIds.buy_order));
        sellOrderLabel.setText(AppHelper.getString2(StringIds.sell_order));
        bidLabelView = (TransTextView) contentView.findViewById(ViewIds.bid_label);
        askLabelView = (TransTextView) contentView.findViewById(ViewIds.ask_label);
        extraRowLayout = (LinearLayout) contentView.findViewById(ViewIds.extra_row_layout);
        subtitleText = (TransTextView) contentView.findViewById(ViewIds.subtitle);
        subtitleValueText = (TransTextView) contentView.findViewById(ViewIds.subtitle_value);
        turnoverText = (TransTextView) contentView.findViewById(ViewIds.turnover);
        volumeText = (TransTextView) contentView.findViewById(ViewIds.volume);
        tradesText = (TransTextView) contentView.findViewById(ViewIds.trades);
        lotSizeText = (TransTextView) contentView.findViewById(ViewIds.lot_size);
        spreadText = (TransTextView) contentView.findViewById(ViewIds.spread);
        lotValueText = (TransTextView) contentView.findViewById(ViewIds.lot_value);
        summaryLayout = (LinearLayout) contentView.findViewById(ViewIds.summary_layout);

        queueBarLayout = (LinearLayout) contentView.findViewById(ViewIds.queue_bar_layout);
        brokerBarLayout = (LinearLayout) contentView.findViewById(ViewIds.broker_bar_layout);
        queueText1 = (TransTextView) contentView.findViewById(ViewIds.queue_text_1);
        queueText2 = (TransTextView) contentView.findViewById(ViewIds.queue_text_2);
        queueText4 = (TransTextView) contentView.findViewById(ViewIds.queue_text_4);
        queueText3 = (TransTextView) contentView.findViewById(ViewIds.queue_text_3);
        queueTexts = new TransTextView[]{queueText1, queueText2, queueText3, queueText4};

        wholeVwapText = (TransTextView) contentView.findViewById(ViewIds.whole_vwap);
        brokerVwapText = (TransTextView) contentView.findViewById(ViewIds.broker_vwap);
        brokerText1 = (TransTextView) contentView.findViewById(ViewIds.broker_text_1);
        brokerText2 = (TransTextView) contentView.findViewById(ViewIds.broker_text_2);
        brokerText4 = (TransTextView) contentView.findViewById(ViewIds.broker_text_4);
        brokerText3 = (TransTextView) contentView.findViewById(ViewIds.broker_text_3);
        brokerTexts = new TransTextView[]{brokerText1, brokerText2, brokerText3, brokerText4};

        buyOrderLayout = (LinearLayout) contentView.findViewById(ViewIds.buy_order_layout);
        sellOrderLayout = (LinearLayout) contentView.findViewById(ViewIds.sell_order_layout);
        // quote order entry
        if (MainHelper.isLoggedIn()) {
            buyOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price sent to the order screen is parsed back from the displayed text
                    // with parseDoubleSafe; the buy side uses the key 53 text and the sell side
                    // the key 52 text.
                    QuoteFragment.this.openOrderScreen("B", StringUtil.parseDoubleSafe(buyPriceText.getText().toString()));
                }
            });
            sellOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuoteFragment.this.openOrderScreen("S", StringUtil.parseDoubleSafe(sellPriceText.getText().toString()));
                }
            });
        }

        orderBalanceLayout = (LinearLayout) contentView.findViewById(ViewIds.order_balance_layout);

        dualListingLayout = (LinearLayout) contentView.findViewById(ViewIds.dual_listing_layout);
        // Hidden until the pair request reports codes in onCodesChanged, which makes it visible
        // and fills its text.
        dualListingLayout.setVisibility(View.GONE);
        dualListingText = (TransTextView) contentView.findViewById(ViewIds.dual_listing_text);
        footnoteText = (TransTextView) contentView.findViewById(ViewIds.footnote);
        String footnote = AppHelper.getString2(StringIds.dual_listed_prefix);
        // Drops the last character of the prefix string and puts "# " in front.
        footnoteText.setText("# " + footnote.substring(0, footnote.length() - 1));

        tipsText = (TransTextView) contentView.findViewById(ViewIds.tips);
        // The tips view is always made visible, but its text is only set when the feature is not
        // disabled.
        tipsText.setVisibility(View.VISIBLE);
        if (!AppHelper.isFeatureDisabled()) {
            tipsText.setText(AppHelper.getString2(StringIds.tips));
        }

        dividendIcon = (ImageView) contentView.findViewById(ViewIds.dividend_icon);
        AppHelper.resizeView(dividendIcon, -2, 18);
        dividendLayout = (LinearLayout) contentView.findViewById(ViewIds.dividend_layout);
        dividendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Does nothing until a dividend response has produced entries; it then points the
                // primary QuoteInfoFragment's report at the page code and opens its detail panel.
                if (QuoteFragment.this.hasDividend) {
                    AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickDividend");
                    QuoteInfoFragment fragment = (QuoteInfoFragment) AppHelper.primaryFragment;
                    fragment.reportFragment.code = QuotePageFragment.stockCode;
                    fragment.showDetailPanel();
                }
            }
        });
        noDividendText = (TransTextView) contentView.findViewById(ViewIds.no_dividend);
        dividendInfoLayout = (LinearLayout) contentView.findViewById(ViewIds.dividend_info_layout);

        particularsText = (TransTextView) contentView.findViewById(ViewIds.particulars);
        releaseDateText = (TransTextView) contentView.findViewById(ViewIds.release_date);
        exDateText = (TransTextView) contentView.findViewById(ViewIds.ex_date);
        payableDateText = (TransTextView) contentView.findViewById(ViewIds.payable_date);

        tradeListView = (MyListView) contentView.findViewById(ViewIds.trade_list);

        moreTradesText = (TransTextView) contentView.findViewById(ViewIds.more_trades);

        tradeAdapter = new TurnoverAdapter();
        tradeListView.setAdapter(tradeAdapter);
        tradeListView.setFocusable(false);

        moreTradesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is stored so the next click toggles the same one, and so onDestroyView
                // can dismiss it.
                QuoteFragment.this.dividendPopup = StockDisplayUtil.togglePreviewPopup(getView(), QuoteFragment.this.dividendPopup);
            }
        });

        depthChartView = contentView.findViewById(ViewIds.depth_chart);
        // The depth chart is drawn on a software layer for this view.
        depthChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        depthChart = new ChartDrawable();
        depthChartView.setBackgroundDrawable(depthChart);
        depthChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the back-navigation flag before opening the chart for the active code with
                // the same "I5" interval used by startChartRefresh.
                AppHelper.isChartBackNav = true;
                AppHelper.openChart(AppHelper.currentActivity,
                        AppHelper.getActiveQuoteCode(), "I5");
            }
        });
        // price limit chart of the CBBC summary
        priceLimitView = cbbcView.findViewById(ViewIds.price_limit_chart);
        // priceLimitView is found in cbbcView whether or not that layout is shown; onTabUpdate
        // makes it visible only for CBBC codes.
        AppHelper.resizeView(priceLimitView, 0, PriceLimitDrawable.DEFAULT_SIZE);
        priceChartSet = new PriceLimitDrawable();
        AppHelper.setBackgroundCompat(priceLimitView, priceChartSet);
    }

    private void onTabUpdate() {
        // The layout currently shown is taken before anything changes, so the binding block below
        // runs only when the chosen layout differs from it.
        View targetLayout = this.summaryLayout.getChildCount() > 0 ? this.summaryLayout.getChildAt(0) : null;
        // Every flag and the underlying code are cleared first, so branches that do not set them
        // leave them off; for example a warrant page never keeps hasDtdc from an earlier stock.
        this.isCbbc = false;
        this.hasDtdc = false;
        this.hasAShare = false;
        this.hasField90 = false;
        this.underlyingCode = null;
        View layoutTarget;
        // marketType 0 picks the plain stock or stock layout; every other market type picks the
        // CBBC or warrant layout.
        if (QuotePageFragment.marketType == 0) {
            this.isPlainStock = DataLoadScreen.isPlainCode(AppHelper.getActiveQuoteCode());
            if (isPlainStock) {
                layoutTarget = plainStockView;
            } else {
                layoutTarget = stockView;
                this.optionalLayout = (LinearLayout) layoutTarget.findViewById(ViewIds.optional_layout);
                // The optional section follows showOptionalLayout on every tab update.
                optionalLayout.setVisibility(showOptionalLayout ? View.VISIBLE : View.GONE);
                this.stockCode = DataLoadScreen.getNameByCode(AppHelper.getActiveQuoteCode());
                // The related A-share section is shown only when getNameByCode gives a non-empty
                // code for the active code.
                this.hasAShare = !TextUtils.isEmpty(this.stockCode);
                this.aShareLayout = (LinearLayout) layoutTarget.findViewById(ViewIds.a_share_layout);
                aShareLayout.setVisibility(hasAShare ? View.VISIBLE : View.GONE);

                this.hasField90 = DataLoadScreen.isInCodeArray(AppHelper.getActiveQuoteCode());
                this.field90Layout = (LinearLayout) layoutTarget.findViewById(ViewIds.field90_layout);
                field90Layout.setVisibility(hasField90 ? View.VISIBLE : View.GONE);
            }
            this.moreLayout = (LinearLayout) layoutTarget.findViewById(ViewIds.more_layout);
            this.moreIcon = (ImageView) layoutTarget.findViewById(ViewIds.more_icon);
            AppHelper.resizeView(moreIcon, 15, 15);

            // Selecting tab 1 of the parent QuotePageFragment; requireNonNull makes a detached
            // fragment fail here instead of later.
            this.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    QuotePageFragment fragment = (QuotePageFragment) getParentFragment();
                    Objects.requireNonNull(fragment);
                    fragment.selectTabContaining(1);
                }
            });

            this.dtdcCode = DataLoadScreen.lookupSymbolMapping(AppHelper.getActiveQuoteCode());
            this.dtdcLayout = (LinearLayout) layoutTarget.findViewById(ViewIds.dtdc_layout);
            // A null mapping means no dtdc section; any non-null string, even an empty one, turns
            // it on.
            this.hasDtdc = this.dtdcCode != null;
            dtdcLayout.setVisibility(this.hasDtdc ? View.VISIBLE : View.GONE);
        } else {
            this.isCbbc = DataLoadScreen.isWarrantInl(AppHelper.getActiveQuoteCode());
            if (this.isCbbc) {
                layoutTarget = cbbcView;
            } else {
                layoutTarget = warrantView;
            }
            this.underlyingCode = DataLoadScreen.getUnderlyingCode(AppHelper.getActiveQuoteCode());
            this.underlyingLayout = (LinearLayout) layoutTarget.findViewById(ViewIds.underlying_layout);
            // The underlying section shows only when getUnderlyingCode returns a non-empty code.
            underlyingLayout.setVisibility(TextUtils.isEmpty(this.underlyingCode) ? View.GONE : View.VISIBLE);
        }
        if (isCbbc) {
            priceLimitView.setVisibility(View.VISIBLE);
        } else {
            priceLimitView.setVisibility(View.GONE);
        }
        // Binding runs only when the layout changes. For example, moving from one stock to another
        // keeps stockView and skips all lookups, while moving from a stock to a warrant binds the
        // warrant views and swaps the layout in.
        if (targetLayout != layoutTarget) {
            orderDetailLayout = (LinearLayout) layoutTarget.findViewById(ViewIds.order_detail_layout);
            depthDividerTop = layoutTarget.findViewById(ViewIds.depth_divider_top);
            depthDividerBottom = layoutTarget.findViewById(ViewIds.depth_divider_bottom);
            footnoteDivider = layoutTarget.findViewById(ViewIds.footnote_divider);
            if (QuotePageFragment.marketType == 0) {
                if (this.isPlainStock) {
                    // The plain stock layout binds its own ratio, 289, 55 and 436 views; the
                    // common block below binds 55 again from the same layout.
                    field289Text = (TransTextView) layoutTarget.findViewById(ViewIds.field289);
                    field55Text = (TransTextView) layoutTarget.findViewById(ViewIds.field55);
                    ratioText = (TransTextView) layoutTarget.findViewById(ViewIds.ratio);
                    field436Text = (TransTextView) layoutTarget.findViewById(ViewIds.field436);
                } else {
                    field43Text = (TransTextView) layoutTarget.findViewById(ViewIds.field43);
                    field57Text = (TransTextView) layoutTarget.findViewById(ViewIds.field57);
                    field209Text = (TransTextView) layoutTarget.findViewById(ViewIds.field209);
                    field44Text = (TransTextView) layoutTarget.findViewById(ViewIds.field44);

                    aShareCodeText = (TransTextView) layoutTarget.findViewById(ViewIds.a_share_code);
                    aShareCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The A-share code has its "A." prefix removed. A code starting with
                            // 6, such as 600000, opens "SH.600000" unless panel mode is zero,
                            // while one matching the pattern, such as 000001, opens "SZ.000001"
                            // unless session mode is zero.
                            if (QuoteFragment.this.stockCode.replace("A.", "").startsWith("6")
                                    && !AppStateFlags.isPanelModeZero()) {
                                AppHelper.primaryFragment.onCodeSelected("SH." + QuoteFragment.this.stockCode.replace("A.", ""));
                            }
                            // The character class [0,3] admits a comma as well as 0 and 3 as the
                            // first character.
                            if (QuoteFragment.this.stockCode.replace("A.", "").matches("^[0,3]\\d{5}$")
                                    && !AppStateFlags.isSessionModeZero()) {
                                AppHelper.primaryFragment.onCodeSelected("SZ." + QuoteFragment.this.stockCode.replace("A.", ""));
                            }
                        }
                    });
                    aShareMarkText = (TransTextView) layoutTarget.findViewById(ViewIds.a_share_mark);
                    aShareNominalText = (TransTextView) layoutTarget.findViewById(ViewIds.a_share_nominal);
                    aShareArrow = (ImageView) layoutTarget.findViewById(ViewIds.a_share_arrow);
                    aShareChangeText = (TransTextView) layoutTarget.findViewById(ViewIds.a_share_change);
                    field90LabelText = (TransTextView) layoutTarget.findViewById(ViewIds.field90_label);
                    // A " #" mark is appended to the label in status two, matching the footnote
                    // shown under the summary in that state.
                    field90LabelText.setText(AppHelper.getString2(StringIds.field90_label) + (AppStateFlags.isStatusTwo() ? " #" : ""));
                    field90Text = (TransTextView) layoutTarget.findViewById(ViewIds.field90);
                    field90Arrow = (ImageView) layoutTarget.findViewById(ViewIds.field90_arrow);
                    field91Text = (TransTextView) layoutTarget.findViewById(ViewIds.field91);
                    field56Text = (TransTextView) layoutTarget.findViewById(ViewIds.field56);
                }

                // These views exist in both stock layouts and are bound for either.
                field55Text = (TransTextView) layoutTarget.findViewById(ViewIds.field55);
                field9Text = (TransTextView) layoutTarget.findViewById(ViewIds.field9);
                field10Text = (TransTextView) layoutTarget.findViewById(ViewIds.field10);
                field11Text = (TransTextView) layoutTarget.findViewById(ViewIds.field11);
                field12Text = (TransTextView) layoutTarget.findViewById(ViewIds.field12);
                sessionTimeText = (TransTextView) layoutTarget.findViewById(ViewIds.session_time);
                field78Text = (TransTextView) layoutTarget.findViewById(ViewIds.field78);
                field18Text = (TransTextView) layoutTarget.findViewById(ViewIds.field18);
                field418Text = (TransTextView) layoutTarget.findViewById(ViewIds.field418);
                field419Text = (TransTextView) layoutTarget.findViewById(ViewIds.field419);
                field5Text = (TransTextView) layoutTarget.findViewById(ViewIds.field5);
                field6Text = (TransTextView) layoutTarget.findViewById(ViewIds.field6);
                field7Text = (TransTextView) layoutTarget.findViewById(ViewIds.field7);
                field8Text = (TransTextView) layoutTarget.findViewById(ViewIds.field8);

                dtdcCodeText = (TransTextView) layoutTarget.findViewById(ViewIds.dtdc_code);
                dtdcCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.primaryFragment.onCodeSelected(QuoteFragment.this.dtdcCode);
                    }
                });
                dtdcCurrencyText = (TransTextView) layoutTarget.findViewById(ViewIds.dtdc_currency);

                dtdcMarkText = (TransTextView) layoutTarget.findViewById(ViewIds.dtdc_mark);
                // The dtdc mark follows the status two flag each time the layout is bound, not on
                // every update.
                dtdcMarkText.setVisibility(AppStateFlags.isStatusTwo() ? View.VISIBLE : View.GONE);
                dtdcNominalText = (TransTextView) layoutTarget.findViewById(ViewIds.dtdc_nominal);
                dtdcArrow = (ImageView) layoutTarget.findViewById(ViewIds.dtdc_arrow);
                dtdcChangeText = (TransTextView) layoutTarget.findViewById(ViewIds.dtdc_change);
            } else {
                // Keys 504 and 505 have views only in the CBBC layout, so the warrant layout
                // leaves these fields unbound.
                if (this.isCbbc) {
                    field504Text = (TransTextView) layoutTarget.findViewById(ViewIds.field504);
                    field505Text = (TransTextView) layoutTarget.findViewById(ViewIds.field505);
                }
                primaryValueText = (TransTextView) layoutTarget.findViewById(ViewIds.primary_value);
                ratioText = (TransTextView) layoutTarget.findViewById(ViewIds.ratio);
                firstLabelText = (TransTextView) layoutTarget.findViewById(ViewIds.first_label);
                firstValueText = (TransTextView) layoutTarget.findViewById(ViewIds.first_value);
                secondLabelText = (TransTextView) layoutTarget.findViewById(ViewIds.second_label);
                secondValueText = (TransTextView) layoutTarget.findViewById(ViewIds.second_value);
                thirdLabelText = (TransTextView) layoutTarget.findViewById(ViewIds.third_label);
                thirdValueText = (TransTextView) layoutTarget.findViewById(ViewIds.third_value);
                fourthLabelText = (TransTextView) layoutTarget.findViewById(ViewIds.fourth_label);
                fourthValueText = (TransTextView) layoutTarget.findViewById(ViewIds.fourth_value);
                field75Text = (TransTextView) layoutTarget.findViewById(ViewIds.field75);
                field76Text = (TransTextView) layoutTarget.findViewById(ViewIds.field76);
                field22Text = (TransTextView) layoutTarget.findViewById(ViewIds.field22);
                field80Text = (TransTextView) layoutTarget.findViewById(ViewIds.field80);
                maturityDateText = (TransTextView) layoutTarget.findViewById(ViewIds.maturity_date);
                lastTradingDateText = (TransTextView) layoutTarget.findViewById(ViewIds.last_trading_date);
                field417Text = (TransTextView) layoutTarget.findViewById(ViewIds.field417);
                field5Text = (TransTextView) layoutTarget.findViewById(ViewIds.field5);
                field6Text = (TransTextView) layoutTarget.findViewById(ViewIds.field6);
                field7Text = (TransTextView) layoutTarget.findViewById(ViewIds.field7);
                underlyingCodeText = (TextView) layoutTarget.findViewById(ViewIds.underlying_code);
                underlyingCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only purely numeric underlying codes can be opened, so codes with a
                        // market prefix are shown but not clickable.
                        if (!TextUtils.isEmpty(underlyingCode) && underlyingCode.matches("[0-9]+")) {
                            AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickUnderlying");
                            AppHelper.primaryFragment.onCodeSelected(underlyingCode);
                        }
                    }
                });
                underlyingNameText = (TextView) layoutTarget.findViewById(ViewIds.underlying_name);
                // Both underlying texts get a text size of 16 through AppHelper.applyTextSize.
                AppHelper.applyTextSize(underlyingCodeText, 16.0F);
                AppHelper.applyTextSize(underlyingNameText, 16.0F);

                underlyingMarkText = (TransTextView) layoutTarget.findViewById(ViewIds.underlying_mark);
                underlyingMarkText.setVisibility(AppStateFlags.isStatusTwo() ? View.VISIBLE : View.GONE);

                underlyingNominalText = (TransTextView) layoutTarget.findViewById(ViewIds.underlying_nominal);
                underlyingChangeText = (TransTextView) layoutTarget.findViewById(ViewIds.underlying_change);
                underlyingArrow = (ImageView) layoutTarget.findViewById(ViewIds.underlying_arrow);
            }
            // The chosen layout replaces whatever was in summaryLayout.
            summaryLayout.removeAllViews();
            summaryLayout.addView(layoutTarget);
        }

        // The footnote shows in status two when any related or underlying section is present; in
        // every other case it and its divider are hidden.
        if (AppStateFlags.isStatusTwo() && (this.hasField90 || this.hasAShare || this.hasDtdc || !TextUtils.isEmpty(this.underlyingCode))) {
            footnoteText.setVisibility(View.VISIBLE);
            footnoteDivider.setVisibility(View.VISIBLE);
        } else {
            footnoteText.setVisibility(View.GONE);
            footnoteDivider.setVisibility(View.GONE);
        }

        // Market type 1 sets warrant labels except for CBBC, whose layout keeps its own, while
        // market type 2 sets its labels whether or not isCbbc is true.
        int marketType = QuotePageFragment.marketType;
        if (marketType == 1) {
            if (!this.isCbbc) {
                firstLabelText.setText(AppHelper.getString2(StringIds.warrant_first_label));
                secondLabelText.setText(AppHelper.getString2(StringIds.warrant_second_label));
                thirdLabelText.setText(AppHelper.getString2(StringIds.warrant_third_label));
                fourthLabelText.setText(AppHelper.getString2(StringIds.warrant_fourth_label));
            }
        } else if (marketType == 2) {
            firstLabelText.setText(AppHelper.getString2(StringIds.other_first_label));
            secondLabelText.setText(AppHelper.getString2(StringIds.other_second_label));
            thirdLabelText.setText(AppHelper.getString2(StringIds.other_third_label));
            fourthLabelText.setText(AppHelper.getString2(StringIds.other_fourth_label));
        }
        // viewsReady is set before the requests go out, so data arriving from them is never
        // dropped by updateViews.
        viewsReady = true;

        requestData();
    }

    @Override
    public void _refreshUI(Message msg) {
        // 10001 comes from sendRequest, 102 from QuoteUpdateTask, and 101 resets the page and
        // scrolls it to the top.
        switch (msg.what) {
            case 10001:
                onTabUpdate();
                break;
            case 101:
                resetViews();
                scrollContainer.scrollTo(0, 0);
                break;
            case 102:
                setLoadingVisibility(false);
                // Ends the pull-to-refresh animation on the first display map after a pull,
                // whatever codes the map contains.
                if (this.isRefreshing) {
                    this.isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                updateViews((HashMap) msg.obj);
                break;
            default:
                break;
        }
    }

    private void updateViews(HashMap<String, Object> data) {
        // Maps are dropped until onTabUpdate has bound views, and empty maps are dropped as well.
        if (!viewsReady)
            return;
        if (data.size() == 0)
            return;
        if (data.containsKey("223")) {
            final String status = data.get("223").toString();
            // setDescriptionText reports whether the reminder was shown; only then is the reminder
            // clickable, and the click selects tab 0 of the parent page.
            if (AppHelper.setDescriptionText(true, status, this.reminderText, false)) {
                this.reminderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                        QuotePageFragment fragment = (QuotePageFragment) QuoteFragment.this.getParentFragment();
                        Objects.requireNonNull(fragment);
                        fragment.selectTabContaining(0);
                    }
                });
            } else {
                this.reminderText.setOnClickListener(null);
            }
        }
        if (data.containsKey("286")) {
            AppHelper.setStatusBadge(data.get("286").toString(), this.statusBadgeText);
        }
        if (data.containsKey("85")) {
            this.currencyPrefix = data.get("85").toString();
            this.currencyText.setText(this.currencyPrefix);
        }

        if (data.containsKey("34")) {
            String price = data.get("34").toString();
            // An empty price is shown as the previous close stored by parseQuoteData, but only a
            // non-empty price updates the lot value below.
            String resultPrice = StockDisplayUtil.defaultIfEmpty(price, prevClose);
            nominalText.setText(resultPrice);

            if (!TextUtils.isEmpty(price)) {
                try {
                    // With a key 34 value of 2.5 and a lot size of 1000 in lastTradeVolume, the
                    // lot value is 2500 formatted with 0 decimals; a price that cannot be parsed
                    // is logged and the lot value stays as it was.
                    double resultNum = Double.valueOf(price);
                    // value of one board lot at the nominal price
                    lotValueText.setText(StringUtil.formatFixed4(Double.valueOf(lastTradeVolume * resultNum), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (data.containsKey("40")) {
            String text = data.get("40").toString();
            this.changeText.setText(text);
            // buildPriceStyle returns the text colour at index 0, the arrow drawable at index 1
            // and the arrow visibility at index 2, derived from the change text.
            Object[] priceData = AppHelper.buildPriceStyle(AppHelper.appContext, text);
            nominalText.setTextColor((Integer) priceData[0]);
            changeText.setTextColor((Integer) priceData[0]);
            changePercentText.setTextColor((Integer) priceData[0]);
            AppHelper.resizeView(changeArrow, -2, 20);
            changeArrow.setImageDrawable((Drawable) priceData[1]);
            changeArrow.setVisibility((Integer) priceData[2]);
        }
        if (data.containsKey("36")) {
            this.changePercentText.setText(data.get("36").toString());
        }
        if (data.containsKey("54")) {
            this.openText.setText(data.get("54").toString());
        }
        if (data.containsKey("41")) {
            String value = data.get("41").toString();
            this.bidValueText.setText(value);
            // The bid label and value are coloured by comparing the new bid with the stored key 11
            // and key 9 values, and the ask side uses keys 12 and 10.
            AppHelper.setPairColors(true, bidLabelView, bidValueText, value, value11, value9, upColor, downColor);
        }
        if (data.containsKey("42")) {
            String value = data.get("42").toString();
            this.askValueText.setText(value);
            AppHelper.setPairColors(false, askLabelView, askValueText, value, value12, value10, upColor, downColor);
        }
        if (data.containsKey("41") || data.containsKey("42")) {
            // Runs when either side changes; the side missing from this map is passed as null.
            AppHelper.showQuoteBadges(data.get("41"), data.get("42"), value11, value12,
                    value9, value10, quoteBadgeLayout);
        }
        if (data.containsKey("49")) {
            this.prevCloseText.setText(data.get("49").toString());
            // The depth chart takes key 49 as its reference price and is only redrawn when it
            // already has a series.
            depthChart.setRefPrice(data.get("49").toString());
            if (depthChart.getDataSource() != null)
                depthChartView.invalidate();
        }
        if (data.containsKey("53")) {
            this.buyPriceText.setText(data.get("53").toString());
        }
        if (data.containsKey("52")) {
            this.sellPriceText.setText(data.get("52").toString());
        }
        if (data.containsKey("37")) {
            this.turnoverText.setText(data.get("37").toString());
        }
        if (data.containsKey("38")) {
            this.volumeText.setText(data.get("38").toString());
        }
        if (data.containsKey("39")) {
            this.tradesText.setText(data.get("39").toString());
        }
        if (data.containsKey("84")) {
            this.lotSizeText.setText(data.get("84").toString());
        }
        if (data.containsKey("86")) {
            this.spreadText.setText(data.get("86").toString());
        }
        if (QuotePageFragment.marketType == 0) {
            if (data.containsKey("9")) {
                field9Text.setText(data.get("9").toString());
            }
            if (data.containsKey("10")) {
                field10Text.setText(data.get("10").toString());
            }
            if (data.containsKey("11")) {
                field11Text.setText(data.get("11").toString());
            }
            if (data.containsKey("12")) {
                field12Text.setText(data.get("12").toString());
            }

            if (data.containsKey("227")) {
                // applyTurnoverColor receives the raw 78, 420 and 419 strings; when it returns
                // true, the extended label is used and a tap toggles the tip popup, otherwise any
                // earlier tap handler is removed.
                boolean hasAfterHours = StockDisplayUtil.applyTurnoverColor(sessionTimeText, rawField78, rawField420, rawField419);
                String value = StockDisplayUtil.formatTimeSuffix(data.get("227").toString());
                String label;
                if (hasAfterHours) {
                    label = AppHelper.getString2(StringIds.session_time_label_extended) + value;
                    sessionTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailPopup = StockDisplayUtil.toggleTipPopup(getView(), detailPopup);
                        }
                    });
                } else {
                    label = AppHelper.getString2(StringIds.session_time_label) + value;
                    sessionTimeText.setOnClickListener(null);
                }
                sessionTimeText.setText(label);
            }
            if (data.containsKey("78")) {
                field78Text.setText(data.get("78").toString());
            }
            if (data.containsKey("18")) {
                field18Text.setText(data.get("18").toString());
            }
            if (data.containsKey("55")) {
                field55Text.setText(data.get("55").toString());
            }
            if (data.containsKey("418")) {
                field418Text.setText(data.get("418").toString());
            }
            if (data.containsKey("419")) {
                field419Text.setText(data.get("419").toString());
            }
            if (data.containsKey("5")) {
                field5Text.setText(data.get("5").toString());
            }
            if (data.containsKey("6")) {
                field6Text.setText(data.get("6").toString());
            }
            if (data.containsKey("7")) {
                field7Text.setText(data.get("7").toString());
            }
            if (data.containsKey("8")) {
                field8Text.setText(data.get("8").toString());
            }
            // The plain stock layout has 289, ratio and 436 views while the stock layout has 56,
            // 43, 57, 209 and 44, so the map keys are routed by isPlainStock.
            if (isPlainStock) {
                if (data.containsKey("289")) {
                    field289Text.setText(data.get("289").toString());
                }
                if (data.containsKey("421")) {
                    ratioText.setText(data.get("421").toString());
                }
                if (data.containsKey("436")) {
                    String value = data.get("436").toString();
                    if (!TextUtils.isEmpty(value)) {
                        // Non-empty values get the currency prefix, for example "USD " and "12.34"
                        // become "USD 12.34"; an empty value leaves the previous text.
                        field436Text.setText(currencyPrefix + value);
                    }
                }
            } else {
                if (data.containsKey("56")) {
                    field56Text.setText(data.get("56").toString());
                }
                if (data.containsKey("43")) {
                    field43Text.setText(data.get("43").toString());
                }
                if (data.containsKey("57")) {
                    field57Text.setText(data.get("57").toString());
                }
                if (data.containsKey("209")) {
                    String value = data.get("209").toString();
                    if (!TextUtils.isEmpty(value)) {
                        // Same rule as the currency: an empty value keeps the old text and a
                        // non-empty one gets the key 210 prefix.
                        field209Text.setText(field210Prefix + value);
                    }
                }
                if (data.containsKey("44")) {
                    String value = data.get("44").toString();
                    if (!TextUtils.isEmpty(value)) {
                        field44Text.setText(field210Prefix + value);
                    }
                }
                if (hasAShare) {
                    // The A-share label is rebuilt on every stock update, even without A-share
                    // keys, because it depends only on stockCode and the status flag.
                    String authorizedCode = this.stockCode.replace("A.", "");
                    String stockLabel;
                    // In status two, codes not starting with 6 get the delayed label and the mark;
                    // all other cases get the plain label with the mark hidden.
                    if (AppStateFlags.isStatusTwo() && !authorizedCode.startsWith("6")) {
                        stockLabel = AppHelper.getString2(StringIds.a_share_label_delayed) + " " + authorizedCode;
                        aShareMarkText.setVisibility(View.VISIBLE);
                    } else {
                        stockLabel = AppHelper.getString2(StringIds.a_share_label) + " " + authorizedCode;
                        aShareMarkText.setVisibility(View.GONE);
                    }
                    aShareCodeText.setText(stockLabel);
                    if (data.containsKey("a_nominal")) {
                        aShareNominalText.setText(data.get("a_nominal").toString());
                    }
                    if (data.containsKey("a_chg")) {
                        String a_chg = data.get("a_chg").toString();
                        // The percent is present only when field 36 came in the same struct as
                        // 40; without it the percent part is left blank.
                        String a_chgpre = data.containsKey("a_chgpre") ? data.get("a_chgpre").toString() : "";
                        aShareChangeText.setText(a_chg + a_chgpre);
                        Object[] priceData = AppHelper.buildPriceStyle(AppHelper.appContext, a_chg);
                        aShareNominalText.setTextColor((Integer) priceData[0]);
                        aShareChangeText.setTextColor((Integer) priceData[0]);
                        AppHelper.resizeView(aShareArrow, 13, 11);
                        aShareArrow.setImageDrawable((Drawable) priceData[1]);
                        aShareArrow.setVisibility((Integer) priceData[2]);
                    }
                }

                if (hasField90) {
                    if (data.containsKey("90")) {
                        field90Text.setText(data.get("90").toString());
                    }
                    if (data.containsKey("91")) {
                        String chgText = data.get("91").toString();
                        // An empty change still clears the text, but colours and the arrow only
                        // change for a non-empty one.
                        field91Text.setText("" + chgText);
                        if (!TextUtils.isEmpty(chgText)) {
                            Object[] priceData = AppHelper
                                    .buildPriceStyle(AppHelper.appContext, chgText);
                            field90Text.setTextColor((Integer) priceData[0]);
                            field91Text.setTextColor((Integer) priceData[0]);
                            AppHelper.resizeView(field90Arrow, 13, 11);
                            field90Arrow.setImageDrawable((Drawable) priceData[1]);
                            field90Arrow.setVisibility((Integer) priceData[2]);
                        }
                    }
                }
            }
            if (hasDtdc) {
                // The dtdc code is padded with padLeadingZeros to width 5 on every update.
                dtdcCodeText.setText(StringUtil.padLeadingZeros(dtdcCode, 5));

                if (data.containsKey("dtdc_currency")) {
                    dtdcCurrencyText.setText(data.get("dtdc_currency").toString());
                }
                if (data.containsKey("dtdc_nominal")) {
                    String nominal = data.get("dtdc_nominal").toString();
                    dtdcNominalText.setText(StockDisplayUtil.defaultIfEmpty(nominal, dtdcPrevClose));
                }
                if (data.containsKey("dtdc_chg")) {
                    String dtdcChgText = data.get("dtdc_chg").toString();
                    String dtdcChgPercent = data.containsKey("dtdc_chgpre") ? data.get("dtdc_chgpre").toString() : "";
                    dtdcChangeText.setText(dtdcChgText + dtdcChgPercent);
                    Object[] priceData = AppHelper.buildPriceStyle(AppHelper.appContext, dtdcChgText);
                    dtdcNominalText.setTextColor((Integer) priceData[0]);
                    dtdcChangeText.setTextColor((Integer) priceData[0]);
                    AppHelper.resizeView(dtdcArrow, 13, 11);
                    dtdcArrow.setImageDrawable((Drawable) priceData[1]);
                    dtdcArrow.setVisibility((Integer) priceData[2]);
                }
            }
        }
        // warrant
        else {
            if (data.containsKey("75")) {
                field75Text.setText(data.get("75").toString());
            }
            if (data.containsKey("76")) {
                field76Text.setText(data.get("76").toString());
            }
            if (!TextUtils.isEmpty(underlyingCode)) {
                String displayCode;
                // A code with letters is shown from after its first dot, so "X.ABC" shows as
                // "ABC"; a numeric code is padded with padLeadingZeros to width 5.
                boolean isNumericCode = underlyingCode.matches("[0-9]+");
                if (!isNumericCode) {
                    displayCode = underlyingCode.substring(underlyingCode.indexOf(".") + 1);
                } else {
                    displayCode = StringUtil.padLeadingZeros(underlyingCode, 5);
                }
                underlyingCodeText.setText(displayCode);

                if (data.containsKey("unname")) {
                    underlyingNameText.setText(data.get("unname").toString());
                }
                if (data.containsKey("unnominal")) {
                    String nominalPrice = data.get("unnominal").toString();
                    if (isNumericCode) {
                        // Only a numeric underlying falls back to its previous close when the
                        // nominal is empty; other codes show the empty string.
                        nominalPrice = StockDisplayUtil.defaultIfEmpty(nominalPrice, underlyingPrevClose);
                    }
                    underlyingNominalText.setText(nominalPrice);
                }
                // The underlying change is only shown when the percent key arrives, and the change
                // text is read from "unchg" in the same map.
                if (data.containsKey("unchgpre")) {
                    String underlyingChgText = data.get("unchg").toString();
                    String underlyingChgPercent = data.get("unchgpre").toString();
                    underlyingChangeText.setText(underlyingChgText + underlyingChgPercent);
                    Object[] priceData = AppHelper.buildPriceStyle(AppHelper.appContext, underlyingChgText);
                    underlyingNominalText.setTextColor((Integer) priceData[0]);
                    underlyingChangeText.setTextColor((Integer) priceData[0]);
                    AppHelper.resizeView(underlyingArrow, 13, 11);
                    underlyingArrow.setImageDrawable((Drawable) priceData[1]);
                    underlyingArrow.setVisibility((Integer) priceData[2]);
                }
            }
            if (data.containsKey("22")) {
                field22Text.setText(data.get("22").toString());
            }
            if (data.containsKey("80")) {
                String bonusText = data.get("80").toString();
                // A non-empty value gets a space and the suffix string, while an empty one is
                // shown as it is.
                String displayBonus = TextUtils.isEmpty(bonusText) ? bonusText : bonusText + " " + AppHelper.getString2(StringIds.field80_suffix);
                field80Text.setText(displayBonus);
            }
            if (data.containsKey("70")) {
                // Key 70 arrives as day/month/two-digit year and is shown with a four-digit year;
                // a value that does not parse is logged and the old text stays.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
                try {
                    Date maturityDate = dateFormat.parse(data.get("70").toString());
                    dateFormat.applyPattern("dd/MM/yyyy");
                    maturityDateText.setText(dateFormat.format(maturityDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (data.containsKey("21")) {
                // Key 21 arrives month first and is shown day first with the same four-digit
                // pattern as key 70.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date lastDealingDate = dateFormat.parse(data.get("21").toString());
                    dateFormat.applyPattern("dd/MM/yyyy");
                    lastTradingDateText.setText(dateFormat.format(lastDealingDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (data.containsKey("417")) {
                field417Text.setText(data.get("417").toString());
            }
            if (data.containsKey("5")) {
                field5Text.setText(data.get("5").toString());
            }
            if (data.containsKey("6")) {
                field6Text.setText(data.get("6").toString());
            }
            if (data.containsKey("7")) {
                field7Text.setText(data.get("7").toString());
            }
            if (isCbbc) {
                // highlight the lower of the two values
                if ((this.value499 >= 0.0) && (this.value501 >= 0.0) && (this.value499 != this.value501)) {
                    TransTextView oldCol = highlightedText;
                    TransTextView newCol = (this.value499 < this.value501)
                            ? secondValueText
                            : thirdValueText;
                    highlightedText = newCol;
                    if (newCol != oldCol) {
                        newCol.setTextColor(AppHelper.resolveColor(ColorIds.highlight));
                        if (oldCol != null) {
                            oldCol.setTextColor(downColor);
                        }
                    }
                }
                if (data.containsKey("495")) {
                    primaryValueText.setText(data.get("495").toString());
                }
                if (data.containsKey("494")) {
                    firstValueText.setText(data.get("494").toString());
                }
                if (data.containsKey("499") || data.containsKey("500")) {
                    // The text is rebuilt from the stored fields, so a push carrying only 500
                    // still shows the last 499 value with the new suffix.
                    secondValueText.setText(StockDisplayUtil.formatPriceByMagnitude(this.value499) + (TextUtils.isEmpty(this.value500) ? "" : this.value500));
                }
                if (data.containsKey("501") || data.containsKey("502")) {
                    thirdValueText.setText(StockDisplayUtil.formatPriceByMagnitude(this.value501) + (TextUtils.isEmpty(this.value502) ? "" : this.value502));
                }
                if (data.containsKey("503")) {
                    ratioText.setText(data.get("503").toString());
                }
                if (data.containsKey("498")) {
                    fourthValueText.setText(data.get("498").toString());
                }
                if (data.containsKey("504")) {
                    String mapString = (String) data.get("504");
                    // "Y" and "N" map to the yes and no strings; any other value, including null,
                    // shows an empty text.
                    String expD = "Y".equals(mapString) ? AppHelper.getString2(StringIds.yes) : "N".equals(mapString) ? AppHelper.getString2(StringIds.no) : "";
                    field504Text.setText(expD);
                }
                if (data.containsKey("505")) {
                    field505Text.setText(data.get("505").toString());
                }

                // Each limit that cannot be parsed is passed as NaN, and the chart is redrawn only
                // when at least one of its three keys arrived.
                if (priceChartSet != null) {
                    boolean validData = false;
                    if (data.containsKey("unnominal")) {
                        priceChartSet.setUnderlyingNominal(StringUtil.parseDoubleOrDefault(data.get("unnominal").toString(), Double.NaN));
                        // The chart uses 3 decimals for a numeric underlying code and 2 otherwise,
                        // the same rule as parseUnderlyingData.
                        int volumeDecimals = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
                        priceChartSet.setDecimals(volumeDecimals);
                        validData = true;
                    }
                    if (data.containsKey("495")) {
                        priceChartSet.setUpperLimit(StringUtil.parseDoubleOrDefault(data.get("495").toString(), Double.NaN));
                        validData = true;
                    }
                    if (data.containsKey("494")) {
                        priceChartSet.setLowerLimit(StringUtil.parseDoubleOrDefault(data.get("494").toString(), Double.NaN));
                        validData = true;
                    }
                    if (validData) {
                        priceLimitView.invalidate();
                    }
                }
            } else {
                if (data.containsKey("20")) {
                    primaryValueText.setText(data.get("20").toString());
                }
                if (data.containsKey("79")) {
                    ratioText.setText(data.get("79").toString());
                }
                if (QuotePageFragment.marketType == 1) {
                    if (data.containsKey("64")) {
                        firstValueText.setText(data.get("64").toString());
                    }
                    if (data.containsKey("200")) {
                        secondValueText.setText(data.get("200").toString());
                    }
                    if (data.containsKey("66")) {
                        thirdValueText.setText(data.get("66").toString());
                    }
                    if (data.containsKey("68")) {
                        fourthValueText.setText(data.get("68").toString());
                    }
                } else {
                    if (data.containsKey("28")) {
                        firstValueText.setText(data.get("28").toString());
                    }
                    if (data.containsKey("202")) {
                        thirdValueText.setText(data.get("202").toString());
                    }
                    if (data.containsKey("203")) {
                        // When key 234 equals "1" in the same map, the second value shows the flag
                        // string instead of the key 203 value.
                        if (data.containsKey("234") && "1".equals(data.get("234"))) {
                            secondValueText.setText(AppHelper.getString2(StringIds.field203_flag_text));
                        } else {
                            secondValueText.setText(data.get("203").toString());
                        }
                    }
                    if (data.containsKey("67")) {
                        fourthValueText.setText(data.get("67").toString());
                    }
                }
            }
        }

        if (data.containsKey("88")) {
            StockDisplayUtil.bindRatioBars(queueTexts, (BrokerQueue) data.get("88"), queueBarLayout);
        }
        if (data.containsKey("400")) {
            StockDisplayUtil.bindRatioBars(brokerTexts, (BrokerQueue) data.get("400"), brokerBarLayout);
        }
        if (data.containsKey("wholevwap")) {
            wholeVwapText.setText(data.get("wholevwap").toString());
        }
        if (data.containsKey("brockvwap")) {
            brokerVwapText.setText(data.get("brockvwap").toString());
        }
        if (data.containsKey("422")) {
            VcmData balanceData = (VcmData) data.get("422");
            // Key 422 fills the balance and detail layouts through populateDividendLists, and the
            // dividers show only when it has at least one entry.
            StockDisplayUtil.populateDividendLists(balanceData, orderBalanceLayout, orderDetailLayout);
            if (this.depthDividerTop != null) {
                this.depthDividerTop.setVisibility(balanceData != null && balanceData.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (this.depthDividerBottom != null) {
                this.depthDividerBottom.setVisibility(balanceData != null && balanceData.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (balanceData != null) {
                // The live badge takes the status of the key 422 object, then hideEmptyViews4 is
                // called with both badge views.
                AppHelper.setSpecialBadge(liveBadgeText, balanceData.getStatus(), false);
                AppHelper.hideEmptyViews4(statusBadgeText, null, null, liveBadgeText);
            }
        }
        // The buy depth view is used only while the 525 flag equals "1"; it is attached by
        // replacing all of orderBalanceLayout's children and detached only when a later push
        // carries key 525 with another value.
        if (!StringUtil.isBlankOrNull(buyBalanceFlag) && buyBalanceFlag.equals("1")) {
            if (data.containsKey("526")) {
                buyDepthView.setReferencePrice(data.get("526").toString());
            }
            buyDepthView.setData(value528, value527, value530, value529);
            if (data.containsKey("427") || data.containsKey("428")) {
                buyDepthView.setBalance(value427, value428);
            }
            if (buyDepthView.getParent() == null) {
                orderBalanceLayout.removeAllViews();
                orderBalanceLayout.addView(buyDepthView);
            }
        } else if (data.containsKey("525") && buyDepthView.getParent() != null) {
            orderBalanceLayout.removeView(buyDepthView);
        }
        // Any non-blank 435 flag brings in the sell depth view, attached in the same replacing
        // way; it is removed only when a push carries key 435 blank.
        if (!StringUtil.isBlankOrNull(sellBalanceFlag)) {
            if (data.containsKey("424")) {
                sellDepthView.setReferencePrice(data.get("424").toString());
            }
            if (data.containsKey("426") || data.containsKey("425")) {
                sellDepthView.setInfoText(value426, value425);
            }
            // For flag "1" both balance parts are shown when 427 or 428 arrive; for any other flag
            // the second part is set to an empty string on every update.
            if ("1".equals(sellBalanceFlag)) {
                if (data.containsKey("427") || data.containsKey("428")) {
                    sellDepthView.setBalance(value427, value428);
                }
            } else {
                sellDepthView.setBalance(value427, "");
            }

            if (sellDepthView.getParent() == null) {
                orderBalanceLayout.removeAllViews();
                orderBalanceLayout.addView(sellDepthView);
            }
        } else if (data.containsKey("435") && sellDepthView.getParent() != null) {
            orderBalanceLayout.removeView(sellDepthView);
        }
    }

    /**
     * Returns the page to its empty state: stored fallbacks and CBBC values are cleared, sections
     * are hidden, texts emptied and balance flags nulled, so the next map starts from nothing.
     */
    private void resetViews() {
        underlyingPrevClose = "";
        dtdcPrevClose = "";
        prevClose = "";
        this.hasDividend = false;
        value502 = "";
        value500 = "";
        // -1.0 is the "not received" value the CBBC highlight check looks for.
        value501 = -1.0;
        value499 = -1.0;
        View[] arrayOfView =
                {changeArrow, underlyingArrow, aShareArrow, dtdcArrow, field90Arrow, statusBadgeText, liveBadgeText,
                        reminderText, quoteBadgeLayout, dualListingLayout, footnoteText, underlyingLayout, extraRowLayout};
        // Views of layouts not yet bound are still null, which is why each one is checked before
        // hiding.
        for (int i = 0; i < arrayOfView.length; i++) {
            View view = arrayOfView[i];
            if (view != null)
                view.setVisibility(View.GONE);
        }
        if (priceChartSet != null)
            priceChartSet.reset();

        TransTextView[] arrayOfTransTextView =
                {statusBadgeText, reminderText, nominalText, changeText, changePercentText, bidValueText, askValueText,
                        openText, prevCloseText, buyPriceText, sellPriceText, subtitleText, subtitleValueText,
                        turnoverText, volumeText, tradesText, lotSizeText, spreadText, lotValueText, currencyText,
                        field43Text, field55Text, field57Text, field56Text, field209Text, field44Text, field436Text,
                        field289Text, ratioText, field9Text, field10Text, field11Text, field12Text, field18Text,
                        field78Text, extraValueText, maturityDateText, primaryValueText, firstValueText,
                        secondValueText, thirdValueText, fourthValueText, field75Text, field76Text, field22Text,
                        field80Text, aShareCodeText, dtdcCodeText, aShareNominalText, dtdcNominalText, field90Text,
                        aShareChangeText, dtdcChangeText, field91Text, dtdcCurrencyText, dualListingText,
                        particularsText, releaseDateText, exDateText, payableDateText, wholeVwapText, brokerVwapText,
                        field5Text, field6Text, field7Text, field418Text, field419Text, field504Text, field505Text,
                        field8Text, lastTradingDateText, field417Text, sessionTimeText};

        // The same null check applies to texts, since only the fields of layouts that have been
        // bound are set.
        for (int i = 0; i < arrayOfTransTextView.length; i++) {
            TransTextView label = arrayOfTransTextView[i];
            if (label != null)
                label.setText("");
        }
        sellDepthView.reset();
        buyDepthView.reset();

        if (underlyingNameText != null)
            underlyingNameText.setText("");
        // The highlighted CBBC text gets downColor back, and the field is cleared so the next
        // comparison repaints.
        if (highlightedText != null) {
            highlightedText.setTextColor(downColor);
            highlightedText = null;
        }

        ViewGroup[] viewGroups = {quoteBadgeLayout, orderBalanceLayout, orderDetailLayout};
        for (int i = 0; i < viewGroups.length; i++) {
            ViewGroup vg = viewGroups[i];
            if (vg != null) {
                vg.removeAllViews();
            }
        }
        sellBalanceFlag = null;
        buyBalanceFlag = null;
        // Both bid and ask labels return to upColor with their default strings.
        AppHelper.setTextWithColor(this.bidLabelView, StringIds.bid_label, upColor);
        AppHelper.setTextWithColor(this.askLabelView, StringIds.ask_label, upColor);
        tradeRows.clear();
        // The adapter gets the emptied rows with a maximum of 0.
        tradeAdapter.setRows(tradeRows, 0.0);
        StockDisplayUtil.bindRatioBars(queueTexts, null, queueBarLayout);
        StockDisplayUtil.bindRatioBars(brokerTexts, null, brokerBarLayout);
        panelExpanded = true;
    }

    /**
     * Opens the order screen for QuotePageFragment.stockCode through the quote store, with the
     * side as "B" or "S" and the price given by the caller.
     */
    private void openOrderScreen(String bidAsk, double price) {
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

    private void startChartRefresh(final String code) {
        // The timestamp is taken before the thread starts, so a newer call always replaces the id
        // an older response has to match.
        refreshStartTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                if (QuoteFragment.this.depthChartView == null) {
                    return;
                }
                // The listener is built with the current refreshStartTime as its id; the request
                // asks for up to 200 "I5" close points of a stock-type code.
                QuoteHelper.requestIntervalData(new QuoteResponseListener<List<String>>(QuoteFragment.this.refreshStartTime) {
                    @Override
                    public void handleData(List<String> list) {
                        // drop results of an older request
                        if (id != QuoteFragment.this.refreshStartTime) {
                            return;
                        }
                        // The chart gets the code, its time range and a series built from the
                        // returned strings before it is redrawn.
                        TimeRange timeRange = ChartDataUtil.getTimeRange(code);
                        PriceSeries series = ChartDataUtil.buildSeries(code, list, "I5");
                        QuoteFragment.this.depthChart.setCode(code);
                        QuoteFragment.this.depthChart.setConfig(timeRange);
                        QuoteFragment.this.depthChart.setDataSource(series);
                        QuoteFragment.this.depthChartView.invalidate();
                    }
                }, null, code, "I5", "CLOSE", QuoteHelper.MarketType.Stock, true, 200);
            }
        }.start();
    }

    /**
     * Related A-share values are stored under "a_" keys so they do not overwrite the active code's
     * own 34, 40 and 36 entries in the shared map.
     */
    private void parseAShareData(Map<String, Object> map, Map<String, Object> result) {
        if (map.containsKey("34")) {
            result.put("a_nominal", map.get("34") == null ? "" : StringUtil.formatFixed4(map.get("34"), 2));
        }
        if (map.containsKey("40")) {
            result.put("a_chg", map.get("40") == null ? "" : StringUtil.formatDecimalWithSign(map.get("40"), 2, true));
        }
        if (map.containsKey("36")) {
            // A present but null percent becomes an empty string, and a value becomes "(+x.xx%)"
            // style text with 2 decimals and a sign.
            result.put("a_chgpre", map.get("36") != null ? "(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)" : "");
        }
    }

    /**
     * dtdc values go under "dtdc_" keys in the shared map, while the previous close is kept in a
     * field as the fallback for an empty nominal.
     */
    private void parseDtdcData(Map<String, Object> map, Map<String, Object> result) {
        if (map.containsKey("85")) {
            result.put("dtdc_currency", StockDisplayUtil.getMapStringStripped(map, "85"));
        }
        if (map.containsKey("34")) {
            result.put("dtdc_nominal", StringUtil.formatRounded(map.get("34"), 3));
        }
        if (map.containsKey("49")) {
            dtdcPrevClose = StringUtil.formatRounded(map.get("49"), 3);
        }
        if (map.containsKey("40")) {
            result.put("dtdc_chg", map.get("40") == null ? "" : StringUtil.formatDecimalWithSign(map.get("40"), 3, true));
        }
        if (map.containsKey("36")) {
            result.put("dtdc_chgpre", map.get("36") != null ? "(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)" : "");
        }
    }

    /**
     * Writes display strings for the active code into result under their own keys, and keeps in
     * fields the values that later pushes or other keys need: previous close, keys 9 to 12, lot
     * size, raw turnover keys, prefixes, CBBC values and balance values.
     */
    private void parseQuoteData(Map<String, Object> map, Map<String, Object> result) {
        if (map.containsKey("223")) {
            result.put("223", StockDisplayUtil.getMapString(map, "223"));
        }
        if (map.containsKey("286")) {
            result.put("286", StockDisplayUtil.getMapString(map, "286"));
        }
        if (map.containsKey("85")) {
            // The stripped currency gets a trailing space only when non-empty, so "USD" becomes
            // "USD " and an empty value stays empty.
            currencyPrefix = StockDisplayUtil.getMapStringStripped(map, "85");
            if (!TextUtils.isEmpty(currencyPrefix)) {
                currencyPrefix = currencyPrefix + " ";
            }
            result.put("85", currencyPrefix);
        }
        if (map.containsKey("34")) {
            result.put("34", StringUtil.formatRounded(map.get("34"), 3));
        }
        if (map.containsKey("40")) {
            result.put("40", map.get("40") == null ? "" : StringUtil.formatDecimalWithSign(map.get("40"), 3, true));
        }
        if (map.containsKey("36")) {
            result.put("36", map.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)");
        }
        if (map.containsKey("41")) {
            result.put("41", StringUtil.formatRounded(map.get("41"), 3));
        }
        if (map.containsKey("42")) {
            result.put("42", StringUtil.formatRounded(map.get("42"), 3));
        }
        if (map.containsKey("54")) {
            result.put("54", StringUtil.formatRounded(map.get("54"), 3));
        }
        if (map.containsKey("49")) {
            // The formatted previous close also goes into prevClose, the fallback updateViews
            // shows for an empty price.
            result.put("49", prevClose = StringUtil.formatRounded(map.get("49"), 3));
        }
        if (map.containsKey("9")) {
            result.put("9", value9 = StringUtil.formatRounded(map.get("9"), 3));
        }
        if (map.containsKey("10")) {
            result.put("10", value10 = StringUtil.formatRounded(map.get("10"), 3));
        }
        if (map.containsKey("11")) {
            result.put("11", value11 = StringUtil.formatRounded(map.get("11"), 3));
        }
        if (map.containsKey("12")) {
            result.put("12", value12 = StringUtil.formatRounded(map.get("12"), 3));
        }
        if (map.containsKey("53")) {
            result.put("53", StringUtil.formatRounded(map.get("53"), 3));
        }
        if (map.containsKey("52")) {
            result.put("52", StringUtil.formatRounded(map.get("52"), 3));
        }
        if (map.containsKey("37")) {
            // Keys 37 and 38 are expected as Long values here and formatted with 2 decimals into
            // abbreviated units.
            result.put("37", map.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("37"), 2));
        }
        if (map.containsKey("38")) {
            result.put("38", map.get("38") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("38"), 2));
        }
        // volume weighted average price = turnover / volume
        if (map.containsKey("38") && map.containsKey("37") && map.get("38") != null && !map.get("38").equals("")
                && map.get("37") != null && !map.get("37").equals("")) {
            result.put("wholevwap",
                    StringUtil.formatFixed4(Double.valueOf(map.get("37").toString()) / Double.valueOf(map.get("38").toString()), 3));
        }
        if (map.containsKey("39")) {
            result.put("39", map.get("39") == null ? "" : map.get("39").toString());
        }
        if (map.containsKey("84")) {
            if (map.get("84") != null) {
                // A null lot size leaves lastTradeVolume at its last value while the shown text
                // becomes empty.
                lastTradeVolume = (Long) map.get("84");
            }
            result.put("84", map.get("84") == null ? "" : map.get("84").toString());
        }
        if (map.containsKey("86")) {
            String spread;
            if (map.get("86") != null) {
                // The separator "|" is turned into "/" and the two parts are swapped, so "a|b"
                // shows as "b/a" with each part formatted to 3 decimals, and a single part "a"
                // shows as "/a".
                spread = ((String) map.get("86")).replace("|", "/");
                String[] parts = spread.split("/");
                if (parts.length == 2) {
                    spread = StringUtil.formatFixed4(parts[1], 3) + "/" + StringUtil.formatFixed4(parts[0], 3);
                } else if (parts.length == 1) {
                    spread = "/" + StringUtil.formatFixed4(parts[0], 3);
                }
            } else {
                spread = "";
            }
            result.put("86", spread);
        }
        // Stock-only keys are parsed only for marketType 0, so the same key numbers sent for
        // warrants are ignored here.
        if (QuotePageFragment.marketType == 0) {
            if (map.containsKey("227")) {
                result.put("227", StockDisplayUtil.getMapString(map, "227"));
            }
            if (map.containsKey("78")) {
                // The raw string is kept for applyTurnoverColor while the map gets the abbreviated
                // text.
                rawField78 = map.get("78") == null ? "" : map.get("78").toString();
                result.put("78", map.get("78") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("78"), 2));
            }
            if (map.containsKey("420")) {
                rawField420 = map.get("420") == null ? "" : map.get("420").toString();
                result.put("420", map.get("420") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("420"), 2));
            }
            if (map.containsKey("18")) {
                result.put("18", map.get("18") == null ? "" : StringUtil.formatAbbreviatedUnits((Double) map.get("18"), 2));
            }
            if (map.containsKey("418")) {
                result.put("418", map.get("418") == null ? "" : StringUtil.formatFixed4(map.get("418"), 3));
            }
            if (map.containsKey("419")) {
                rawField419 = map.get("419") == null ? "" : map.get("419").toString();
                result.put("419", map.get("419") == null ? "" : StringUtil.formatFixed4(map.get("419"), 2) + "%");
            }
            if (map.containsKey("5")) {
                result.put("5", map.get("5") == null ? "" : StringUtil.formatFixed4(map.get("5"), 3));
            }
            if (map.containsKey("6")) {
                result.put("6", map.get("6") == null ? "" : StringUtil.formatFixed4(map.get("6"), 3));
            }
            if (map.containsKey("7")) {
                result.put("7", map.get("7") == null ? "" : StringUtil.formatFixed4(map.get("7"), 3));
            }
            if (map.containsKey("8")) {
                result.put("8", map.get("8") == null ? "" : StringUtil.formatFixed4(map.get("8"), 3));
            }
            if (map.containsKey("55")) {
                result.put("55", map.get("55") == null ? "" : StringUtil.formatFixed4(map.get("55"), 2) + "%");
            }
            if (map.containsKey("56")) {
                result.put("56", map.get("56") == null ? "" : StringUtil.formatFixed4(map.get("56"), 2) + "%");
            }
            if (map.containsKey("210")) {
                // The prefix is stored in a field because 209 and 44 may arrive in later pushes
                // without 210.
                field210Prefix = StockDisplayUtil.getMapString(map, "210");
                if (!TextUtils.isEmpty(field210Prefix)) {
                    field210Prefix = field210Prefix + " ";
                }
                result.put("210", field210Prefix);
            }
            if (isPlainStock) {
                if (map.containsKey("289")) {
                    result.put("289", StringUtil.formatRounded(map.get("289"), 3));
                }
                if (map.containsKey("421")) {
                    result.put("421", map.get("421") == null ? "" : StringUtil.formatDecimalWithSign(map.get("421"), 2, true) + "%");
                }
                if (map.containsKey("436")) {
                    result.put("436", map.get("436") == null ? "" : StringUtil.formatFixed4(map.get("436"), 2));
                }
            } else {
                if (map.containsKey("43")) {
                    result.put("43", map.get("43") == null ? "" : StringUtil.formatFixed4(map.get("43"), 2));
                }
                if (map.containsKey("57")) {
                    result.put("57", map.get("57") == null ? "" : StringUtil.formatFixed4(map.get("57"), 2));
                }
                if (map.containsKey("209")) {
                    result.put("209", StringUtil.formatRounded(map.get("209"), 3));
                }
                if (map.containsKey("44")) {
                    result.put("44", map.get("44") == null ? "" : StringUtil.formatFixed4(map.get("44"), 3));
                }
                if (map.containsKey("91")) {
                    result.put("91", map.get("91") == null ? "" : "(" + StringUtil.formatDecimalWithSign(map.get("91"), 2, true) + "%)");
                }
                if (map.containsKey("90")) {
                    result.put("90", StringUtil.formatRounded(map.get("90"), 3));
                }
            }
        } else {
            if (map.containsKey("75")) {
                result.put("75", map.get("75") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("75"), 2));
            }
            if (map.containsKey("76")) {
                result.put("76", map.get("76") == null ? "" : StringUtil.formatFixed4(map.get("76"), 2) + "%");
            }
            if (map.containsKey("22")) {
                result.put("22", map.get("22") == null ? "" : StringUtil.formatFixed4(map.get("22"), 0));
            }
            if (map.containsKey("80")) {
                result.put("80", map.get("80") == null ? "" : map.get("80").toString());
            }
            if (map.containsKey("70")) {
                result.put("70", map.get("70") == null ? "" : map.get("70").toString());
            }
            if (map.containsKey("21")) {
                result.put("21", map.get("21") == null ? "" : map.get("21").toString());
            }
            if (map.containsKey("417")) {
                result.put("417", map.get("417") == null ? "" : StringUtil.formatFixed4(map.get("417"), 3));
            }
            if (map.containsKey("5")) {
                result.put("5", map.get("5") == null ? "" : StringUtil.formatFixed4(map.get("5"), 3));
            }
            if (map.containsKey("6")) {
                result.put("6", map.get("6") == null ? "" : StringUtil.formatFixed4(map.get("6"), 3));
            }
            if (map.containsKey("7")) {
                result.put("7", map.get("7") == null ? "" : StringUtil.formatFixed4(map.get("7"), 3));
            }
            // CBBC and warrant keys split on isCbbc, which onTabUpdate set for the current code.
            if (isCbbc) {
                if (map.containsKey("495")) {
                    result.put("495", StringUtil.formatFixed4(map.get("495"), 3));
                }
                if (map.containsKey("494")) {
                    result.put("494", StringUtil.formatFixed4(map.get("494"), 3));
                }
                if (map.containsKey("499")) {
                    if (map.get("499") != null) {
                        // A null 499 keeps the previous value, and the map gets the stored double,
                        // not a string.
                        value499 = (Double) map.get("499");
                    }
                    result.put("499", value499);
                }
                if (map.containsKey("500")) {
                    result.put("500", value500 = StringUtil.formatDecimalWithSign(map.get("500"), 2, false));
                }
                if (map.containsKey("501")) {
                    if (map.get("501") != null) {
                        value501 = (Double) map.get("501");
                    }
                    result.put("501", value501);
                }
                if (map.containsKey("502")) {
                    result.put("502", value502 = StringUtil.formatDecimalWithSign(map.get("502"), 2, false));
                }
                if (map.containsKey("503")) {
                    // A Double equal to 0.0 shows as "0"; any other value, including a non-Double
                    // one, is formatted with formatPercentWithParens.
                    result.put("503",
                            (map.get("503") instanceof Double ? ((Double) map.get("503")).doubleValue() : -1.0) == 0.0
                            ? "0" : StringUtil.formatPercentWithParens(map.get("503"), 2, false, false));
                }
                if (map.containsKey("498")) {
                    result.put("498", StringUtil.formatPercentWithParens(map.get("498"), 2, false, false));
                }
                if (map.containsKey("504")) {
                    result.put("504", StockDisplayUtil.getMapString(map, "504"));
                }
                if (map.containsKey("505")) {
                    result.put("505", StringUtil.formatFixed4(map.get("505"), 3));
                }
            } else {
                if (map.containsKey("20")) {
                    result.put("20", map.get("20") == null ? "" : StringUtil.formatFixed4(map.get("20"), 3));
                }
                if (map.containsKey("79")) {
                    result.put("79", map.get("79") == null ? "" : StringUtil.formatDecimalWithSign(map.get("79"), 2, true) + "%");
                }
                if (QuotePageFragment.marketType == 1) {
                    if (map.containsKey("64")) {
                        result.put("64", map.get("64") == null ? "" : StringUtil.formatFixed4(map.get("64"), 2) + "%");
                    }
                    if (map.containsKey("200")) {
                        result.put("200", map.get("200") == null ? "" : StringUtil.formatDecimalWithSign(map.get("200"), 2, true) + "%");
                    }
                    if (map.containsKey("66")) {
                        result.put("66", map.get("66") == null ? "" : StringUtil.formatDecimalWithSign(map.get("66"), 3, true));
                    }
                    if (map.containsKey("68")) {
                        result.put("68", map.get("68") == null ? "" : StringUtil.formatFixed4(map.get("68"), 3));
                    }
                } else {
                    if (map.containsKey("28")) {
                        result.put("28", map.get("28") == null ? "" : StringUtil.formatFixed4(map.get("28"), 3));
                    }
                    if (map.containsKey("203")) {
                        result.put("203", map.get("203") == null ? "" : StringUtil.formatFixed4(map.get("203"), 3));
                    }
                    if (map.containsKey("202")) {
                        result.put("202", map.get("202") == null ? "" : StringUtil.formatDecimalWithSign(map.get("202"), 2, true) + "%");
                    }
                    if (map.containsKey("67")) {
                        result.put("67", map.get("67") == null ? "" : StringUtil.formatFixed4(map.get("67"), 3));
                    }
                    if (map.containsKey("234")) {
                        result.put("234", StockDisplayUtil.getMapString(map, "234"));
                    }
                }
            }
        }
        if (map.containsKey("88")) {
            result.put("88", (BrokerQueue) map.get("88"));
        }
        if (map.containsKey("400")) {
            result.put("400", (BrokerQueue) map.get("400"));
        }
        // Broker VWAP divides key 401 by key 402 from their raw strings, formatted to 3 decimals,
        // under the same presence and non-empty checks as the whole VWAP.
        if (map.containsKey("401") && map.containsKey("402") && map.get("402") != null && !map.get("402").equals("")
                && map.get("401") != null && !map.get("401").equals("")) {
            result.put("brockvwap",
                    StringUtil.formatFixed4(Double.valueOf(map.get("401").toString()) / Double.valueOf(map.get("402").toString()),
                    3));
        }
        if (map.containsKey("422")) {
            result.put("422", (VcmData) map.get("422"));
        }
        if (map.containsKey("525")) {
            // Once set, the buy flag keeps letting buy balance keys through on later pushes that
            // omit key 525.
            result.put("525", buyBalanceFlag = StockDisplayUtil.getMapString(map, "525"));
        }
        if (!StringUtil.isBlankOrNull(buyBalanceFlag)) {
            if (map.containsKey("526")) {
                result.put("526", StringUtil.formatRounded(map.get("526"), 3));
            }
            if (map.containsKey("528")) {
                result.put("528", value528 = StringUtil.formatRounded(map.get("528"), 3));
            }
            if (map.containsKey("527")) {
                result.put("527", value527 = StringUtil.formatRounded(map.get("527"), 3));
            }
            if (map.containsKey("530")) {
                result.put("530", value530 = StringUtil.formatRounded(map.get("530"), 3));
            }
            if (map.containsKey("529")) {
                result.put("529", value529 = StringUtil.formatRounded(map.get("529"), 3));
            }
            // Keys 427 and 428 are parsed in both the buy and the sell section into the same
            // fields, so either flag being set fills them.
            if (map.containsKey("427")) {
                result.put("427", value427 = StockDisplayUtil.getMapString(map, "427"));
            }
            if (map.containsKey("428")) {
                String balance;
                if (map.get("428") == null) {
                    balance = "";
                } else {
                    balance = StringUtil.formatAbbreviatedUnits((Long) map.get("428"), 3);
                }
                value428 = balance;
                result.put("428", balance);
            }
        }
        // The sell flag follows the same rule: it stays in force across pushes until key 435
        // arrives again or the page is reset.
        if (map.containsKey("435")) {
            result.put("435", sellBalanceFlag = StockDisplayUtil.getMapString(map, "435"));
        }
        if (!StringUtil.isBlankOrNull(sellBalanceFlag)) {
            if (map.containsKey("424")) {
                result.put("424", StringUtil.formatRounded(map.get("424"), 3));
            }
            if (map.containsKey("425")) {
                result.put("425", value425 = StringUtil.formatRounded(map.get("425"), 3));
            }
            if (map.containsKey("426")) {
                result.put("426", value426 = StringUtil.formatRounded(map.get("426"), 3));
            }
            if (map.containsKey("427")) {
                result.put("427", value427 = StockDisplayUtil.getMapString(map, "427"));
            }
            if (map.containsKey("428")) {
                String balance = "";
                if (map.get("428") != null) {
                    balance = StringUtil.formatAbbreviatedUnits((Long) map.get("428"), 3);
                }
                value428 = balance;
                result.put("428", balance);
            }
        }
    }

    /**
     * Puts the underlying's name, nominal, change and percent under "un" keys and keeps its
     * previous close in a field; prices use 3 decimals for a numeric code and 2 otherwise.
     */
    private void parseUnderlyingData(Map<String, Object> map, Map<String, Object> result) {
        int decimals;
        if (StringUtil.isNumeric(underlyingCode)) {
            decimals = 3;
        } else {
            decimals = 2;
        }
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            // The name is picked from keys 2, 3 and 4 by language and is stored only when
            // non-empty, so an empty result keeps the last name shown.
            String name = AppHelper.pickByLanguage(map.get("2"), map.get("3"), map.get("4"));
            if (!TextUtils.isEmpty(name)) {
                result.put("unname", name);
            }
        }
        if (map.containsKey("34")) {
            result.put("unnominal", map.get("34") == null ? "" : StringUtil.formatFixed4(map.get("34"), decimals));
        }
        if (map.containsKey("49")) {
            underlyingPrevClose = map.get("49") == null ? "" : StringUtil.formatFixed4(map.get("49"), decimals);
        }
        if (map.containsKey("40")) {
            result.put("unchg", map.get("40") == null ? "" : StringUtil.formatDecimalWithSign(map.get("40"), decimals, true));
        }
        if (map.containsKey("36")) {
            result.put("unchgpre", map.get("36") != null ? "(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)" : "");
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the trade rows shared with the adapter and dismisses either popup that is still
        // showing.
        super.onDestroyView();
        tradeRows.clear();
        if (dividendPopup != null && dividendPopup.isShowing()) {
            dividendPopup.dismiss();
        }
        if (detailPopup != null && detailPopup.isShowing()) {
            detailPopup.dismiss();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top, so the caller can handle the request itself;
        // otherwise scrolls smoothly up and returns true.
        if (scrollContainer.getScrollY() == 0)
            return false;
        scrollContainer.smoothScrollTo(0, 0);
        return true;
    }

    @Override
    public void _refresh(List<DataItem> list) {
        // The row list is copied into the task, and parsing runs on AppHelper.singlePool; results
        // come back as message 102.
        QuoteUpdateTask updateTask = new QuoteUpdateTask();
        updateTask.setRows(list);
        AppHelper.singlePool.execute(updateTask);
    }

    @Override
    public void sendRequest() {
        // Routes through the handler so onTabUpdate, and with it requestData, runs as message
        // 10001.
        mHandler.sendEmptyMessage(10001);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation listener is only turned on when the base class marks this page as
        // visible.
        if (isVisible)
            AppHelper.getOrientationListener().enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getOrientationListener().disable();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes turn the orientation listener on or off and log a screen view when
        // the page becomes visible.
        if (isVisibleToUser) {
            AppHelper.getOrientationListener().enable();
            AppHelper.sendScreenView("Quote_Quote");
        } else {
            AppHelper.getOrientationListener().disable();
        }
    }

    private void requestData() {
        final boolean isStatus2 = AppStateFlags.isStatusTwo();
        // The chart series and reference price are cleared before new requests, so data for the
        // previous code is not drawn against the new one.
        depthChart.setDataSource(null);
        depthChart.setRefPrice(null);

        int marketType = QuotePageFragment.marketType;
        if (marketType == 0) {
            if (isPlainStock) {
                // In status two the request string uses contentType, otherwise contentDlType; the
                // request itself is picked by market type, plain stock and CBBC.
                this.requestUrl = AppHelper.getString2(StringIds.request_plain_stock,
                        isStatus2 ? RequestCommand.contentType : RequestCommand.contentDlType);
            } else {
                this.requestUrl = AppHelper.getString2(StringIds.request_stock,
                        isStatus2 ? RequestCommand.contentType : RequestCommand.contentDlType);
            }
        } else if (marketType == 1) {
            this.requestUrl = AppHelper.getString2(isCbbc ? StringIds.request_cbbc : StringIds.request_warrant,
                    isStatus2 ? RequestCommand.contentType : RequestCommand.contentDlType);
        } else {
            this.requestUrl = AppHelper.getString2(StringIds.request_other,
                    isStatus2 ? RequestCommand.contentType : RequestCommand.contentDlType);
        }

        RequestCommand.requestRefreshPair(new RefreshListener() {
            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onCodesChanged(String[] codes) {
                QuoteFragment.this.dualListingLayout.setVisibility(View.VISIBLE);
                // In status two the realtime prefix is used; the text ends with the part of the
                // codes that pickMarketPart selects for "HK".
                String text = isStatus2
                        ? AppHelper.getString2(StringIds.dual_listed_prefix_realtime)
                        : AppHelper.getString2(StringIds.dual_listed_prefix);
                QuoteFragment.this.dualListingText.setText(text + StockDisplayUtil.pickMarketPart(codes, "HK"));
            }
        }, this.requestUrl, AppHelper.getActiveQuoteCode(), "");

        // The extra quote request always uses contentDlType, whatever the status.
        RequestCommand.requestRefreshData(AppHelper.getString2(StringIds.request_quote_extra, RequestCommand.contentDlType),
                AppHelper.getActiveQuoteCode(), mHandler, "", true);
        startChartRefresh(AppHelper.getActiveQuoteCode());
        if (QuotePageFragment.marketType == 0) {
            if (hasAShare) {
                // A-share codes starting with 6 follow the status setting, while all others are
                // requested with contentDlType.
                if (stockCode.replace("A.", "").startsWith("6")) {
                    RequestCommand.requestRefreshData(AppHelper.getString2(StringIds.request_related_stock,
                            isStatus2 ? RequestCommand.contentType : RequestCommand.contentDlType), stockCode,
                            mHandler, "", true);
                } else {
                    RequestCommand.requestRefreshData(AppHelper.getString2(
                            StringIds.request_related_stock, RequestCommand.contentDlType), stockCode, mHandler, "", true);
                }
            }

            if (hasDtdc) {
                RequestCommand.requestRefreshData(AppHelper.getString2(
                        StringIds.request_related_stock, RequestCommand.contentDlType), dtdcCode, mHandler, "", true);
            }
        } else if (!TextUtils.isEmpty(underlyingCode)) {
            // A delayed quote on an underlying starting with "HSIS" requests only the index name,
            // and its listener writes the name into the footnote; every other underlying gets the
            // normal quote request.
            if (AppHelper.isDelayedQuote() && underlyingCode.startsWith("HSIS")) {
                RequestCommand.requestRefreshEightFields(new RefreshListener() {
                    @Override
                    public void onRefreshStart() {
                    }

                    @Override
                    public void onCodesChanged(String[] codes) {
                        QuoteFragment.this.footnoteText.setVisibility(View.VISIBLE);
                        int globalLan = SettingHelper.globalLan;
                        // Language 0 takes codes[2], language 1 codes[3] and every other language
                        // codes[4].
                        if (globalLan == 0) {
                            QuoteFragment.this.footnoteText.setText(codes[2]);
                        } else if (globalLan == 1) {
                            QuoteFragment.this.footnoteText.setText(codes[3]);
                        } else {
                            QuoteFragment.this.footnoteText.setText(codes[4]);
                        }
                    }
                }, AppHelper.getString2(StringIds.request_index_name), underlyingCode, null);
            } else {
                RequestCommand.requestRefreshData(AppHelper.getString2(
                        StringIds.request_underlying, RequestCommand.contentDlType), underlyingCode, mHandler, "", true);
            }
        }
        // Trade list and dividend requests go out after the quote requests on every tab update.
        requestTradeList();
        requestDividend();
    }

    private void requestTradeList() {
        // The URL asks for 5 rows with isDelay set to y, using the guest user id and the normal
        // token.
        String tradeListUrl = AppHelper.getString2(StringIds.url_trade_list)
                + AppHelper.getActiveQuoteCode()
                + "&token=" + AppHelper.getNormalToken()
                + "&uid=" + AppHelper.getGuestUserId()
                + "&limit=5&isDelay=y";

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                tradeRows.clear();
                if (response != null && response.length() > 0) {
                    maxTradeVolume = 0.0;
                    // Each line is split on commas; a row like "a,b,100,50" has more than 3
                    // fields, so its sum of 150 can become the maximum, while shorter rows are
                    // still added without being counted.
                    String[] lineArray = response.split("\\n");
                    if (lineArray != null && lineArray.length > 0) {
                        for (int i = 0; i < lineArray.length; i++) {
                            String line = lineArray[i].toString();
                            String[] fields = line.split("\\,");
                            try {
                                if (fields.length > 3 && (StringUtil.parseDoubleSafe(fields[2])
                                        + StringUtil.parseDoubleSafe(fields[3])) > maxTradeVolume) {
                                    maxTradeVolume = StringUtil.parseDoubleSafe(fields[2])
                                            + StringUtil.parseDoubleSafe(fields[3]);
                                }
                                tradeRows.add(fields);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // An empty or null response leaves the rows empty but hands the adapter the
                // maximum kept from the last non-empty response.
                tradeAdapter.setRows(tradeRows, maxTradeVolume);
            }
        }, new AppHelper.RefreshErrorListener(), tradeListUrl, null);
    }

    private void requestDividend() {
        String url = AppHelper.getString2(StringIds.url_dividend)
                + AppHelper.getActiveQuoteCode()
                + "&lang=" + SettingHelper.getNotificationLanCode();

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseParser parser = new ResponseParser();
                // The parsed list is read at index 2 for the dividend entries; with fewer than 3
                // parts the cleared list stays empty.
                ArrayList<Object> dividendDataArrayList = parser.parseCodeNameResponse(response);
                dividendList.clear();
                if (dividendDataArrayList.size() >= 3) {
                    dividendList = (ArrayList<HashMap<String, Object>>) dividendDataArrayList.get(2);
                }

                // Only the first entry is shown; an empty list marks no dividend and shows the
                // no-dividend text.
                if (dividendList.size() != 0) {
                    hasDividend = true;
                    noDividendText.setVisibility(View.GONE);
                    dividendInfoLayout.setVisibility(View.VISIBLE);
                    dividendIcon.setVisibility(View.VISIBLE);
                    HashMap<String, Object> hashMap = dividendList.get(0);
                    particularsText.setText((String) hashMap.get("particulars"));
                    releaseDateText.setText((String) hashMap.get("releasedate"));
                    exDateText.setText((String) hashMap.get("exdate"));
                    payableDateText.setText((String) hashMap.get("payabledate"));
                } else {
                    hasDividend = false;
                    noDividendText.setVisibility(View.VISIBLE);
                    dividendIcon.setVisibility(View.GONE);
                    dividendInfoLayout.setVisibility(View.GONE);
                }
            }
        }, new AppHelper.RefreshErrorListener(), url, null);
    }

    /**
     * Parses one batch of pushed rows on the single pool thread and, when any code matched, posts
     * the combined map to the handler as message 102.
     */
    class QuoteUpdateTask implements Runnable {
        private List<DataItem> rows;

        private void setRows(List<DataItem> list) {
            // Copies the incoming list so later changes to the caller's list do not affect this
            // run.
            rows = new ArrayList<>(list);
        }

        @Override
        public void run() {
            HashMap<String, Object> map = new HashMap<>();
            for (DataItem item : rows) {
                if (item instanceof DataGroup) {
                    DataGroup group = (DataGroup) item;
                    // Only DataGroup items with at least one struct are read; other DataItem types
                    // are skipped.
                    if (group.getCount() > 0) {
                        for (QuoteStruct struct : group.getItems()) {
                            String code = struct.getCode();
                            Map<String, Object> fields = struct.getFieldValueMap();
                            // A struct is checked against each tracked code independently, so a
                            // code equal to more than one of them is parsed by every matching
                            // method into the same map.
                            if (!TextUtils.isEmpty(code) && code.equals(AppHelper.getActiveQuoteCode())) {
                                QuoteFragment.this.dataUpdated = true;
                                QuoteFragment.this.parseQuoteData(fields, map);
                            }
                            if (!TextUtils.isEmpty(code) && code.equals(QuoteFragment.this.underlyingCode)) {
                                QuoteFragment.this.dataUpdated = true;
                                QuoteFragment.this.parseUnderlyingData(fields, map);
                            }
                            if (!TextUtils.isEmpty(code) && code.equals(QuoteFragment.this.stockCode)) {
                                QuoteFragment.this.dataUpdated = true;
                                QuoteFragment.this.parseAShareData(fields, map);
                            }
                            if (!TextUtils.isEmpty(code) && code.equals(QuoteFragment.this.dtdcCode)) {
                                QuoteFragment.this.dataUpdated = true;
                                QuoteFragment.this.parseDtdcData(fields, map);
                            }
                        }
                    }
                }
            }
            // The map goes out only when something matched, and the flag is cleared afterwards for
            // the next batch.
            if (QuoteFragment.this.dataUpdated) {
                Message message = Message.obtain();
                message.what = 102;
                message.obj = map;
                QuoteFragment.this.mHandler.sendMessage(message);
                QuoteFragment.this.dataUpdated = false;
            }
        }
    }
}
