/*
 * Shows the quote panel for the active stock code: last price, bid/ask, volume, session, market
 * cap, the linked sector quote, two kinds of depth balance view and a small intraday chart.
 * sendRequest posts message 10001, and _refreshUI answers it by picking the request type and
 * calling requestQuote, which subscribes to pushes for the code and its sector and loads the chart
 * on a new thread. Pushed items reach _refresh and are copied into a QuoteUpdateTask run on
 * AppHelper.singlePool. That task formats the fields into a map and posts message 102, whose
 * handler calls applyQuoteData on the handler's thread. The ladder strings, bid strings,
 * totalShares and preCloseValue are fields written by the task and read by applyQuoteData, so
 * their values carry over from one push to the next.
 */
package app.quote6;

import com.talrotia.library.components.PullToRefreshLayout;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteResponseListener;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;
import app.chart4.ChartDrawable;
import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;

import app.quote7.DataItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.SingleBalanceView;
import com.talrotia.library.components.SwitchableBalanceView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import model.TimeRange;

import app.model2.DataGroup;
import app.model2.QuoteStruct;

import k4.VcmData;
import app.model.VwapValue;
import app.model.RatioValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 報價面板：報價資料、買賣盤深度及走勢圖。
 */
public class QuotePanelFragment2 extends RefreshContentFragment {

    /**
     * Its scroll callback drives panelExpanded, and setSwipe lets the pull-to-refresh start only
     * when this view is at the top.
     */
    private MyScrollView scrollView;
    /**
     * Flipped by the scroll listener, which posts each change to the "quote_panel_change"
     * LiveData; resetViews sets it back to true without posting.
     */
    public boolean panelExpanded = true;

    private TransTextView stockNameText, hLastPriceText, hChangeText, hChangePercentText,
            hRatioText, hPreCloseText, hLotSizeText, hListSizeText, hTotalVolumeText, hTotalTurnover,
            hTimeText, hNominalText, hNominalChangeText, hRelatedStockText, hStateText,
            relatedStockCodeText,
            priceText, highText, lowText, brokerText, reminderIcon, bidText, askText,
            bidDiffText, askDiffText, ratio325Text, ratio326Text, extraText, orderRatioText, ratio324Text,
            timeText, sessionText, marketCapText,
            highLabelText, lowLabelText, bid1Text, bid2Text, bid3Text, bid4Text,
            reminderText, explainText, yieldText, turnoverRateText, openText, closeText;
    /**
     * ladderContainateLayout holds at most one of the two balance views at a time, because
     * applyQuoteData clears it before adding either one.
     */
    private LinearLayout bidAskLinearLayout, ladderContainateLayout, ladderItemLayout, sectorQuoteLayout;
    private View depthTopLine, depthBottomLine, sectorItemLayout;
    private ImageView hChangeImageIcon, hNominalImageIcon;

    private View chartView;
    private ChartDrawable chartDrawable;

    /**
     * Timestamp of the latest loadChart call; a chart listener whose id differs from it drops its
     * data.
     */
    private long requestId = -1;
    /**
     * Sent as extra request fields by addRequestFields; their values come back under the same keys
     * and are read at the end of fillQuoteFields.
     */
    private final String[] requestPairArray = {"324S1", "OrderRatioAH"};

    /**
     * Empty until the first 10001 message, which sets it from QuotePageFragment.marketType before
     * requestQuote uses it in the pair request string.
     */
    private String requestType = "";
    /**
     * Previous close of the sector code, rounded to 3 decimals; applyQuoteData shows it when the
     * sector's nominal price is empty.
     */
    private String preCloseValue;
    /**
     * Set from field "84" and multiplied by the last price to get the market cap; it starts at 0,
     * resetViews does not clear it, and a null "84" keeps the old value.
     */
    private long totalShares;
    /**
     * Set by QuoteUpdateTask when its field map is not empty and cleared once the 102 message has
     * been sent.
     */
    private boolean hasPendingUpdate;
    /**
     * Read from the current theme in initViews and passed to the bid/ask colouring and to the
     * reset of the diff texts.
     */
    private int upColor, downColor;
    /**
     * Built in code, not taken from the layout, and added to ladderContainateLayout only when a
     * push carries a non-blank ladder type.
     */
    private SingleBalanceView bidBalanceView;
    private SwitchableBalanceView askBalanceView;
    private TransTextView indexLabel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View common = inflater.inflate(LayoutIds.quote_panel, null);
        // Both balance views are created before initViews because resetViews calls reset on them,
        // and a 101 message can arrive at any time after the view exists.
        bidBalanceView = new SingleBalanceView(getContext());
        askBalanceView = new SwitchableBalanceView(getContext());

        initViews(common);
        // createView, from the base class, receives the inflated tree after initViews has bound
        // every field.
        return createView(common);
    }

    /**
     * Binds each view the panel updates and installs the listeners for scrolling, pull-to-refresh,
     * the sector link and the chart.
     */
    private void initViews(View common) {
        // theme color
        TypedArray type = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.up_color, AttrIds.down_color
        });
        // Color.BLACK is used when the theme does not define the attribute; recycle must come
        // after both reads.
        upColor = type.getColor(0, Color.BLACK);
        downColor = type.getColor(1, Color.BLACK);
        type.recycle();

        code108 = new String[]{"4"};
        scrollView = common.findViewById(ViewIds.scroll_view);
        // Only the transitions post a value, so observers see one event for each collapse or
        // expand: 0 expands a collapsed panel, a positive value collapses an expanded one, and any
        // negative value is ignored.
        scrollView.setOnScrollListener(new MyScrollView.OnVerticalScrollListener() {
            @Override
            public void onVerticalScroll(int updown) {
                // 收合或展開
                if (updown == 0 && !panelExpanded) {
                    panelExpanded = true;
                    LiveDataRegistry.getInstance().getLiveData("quote_panel_change")
                            .setValue(panelExpanded);
                } else if (updown > 0 && panelExpanded) {
                    panelExpanded = false;
                    LiveDataRegistry.getInstance().getLiveData("quote_panel_change")
                            .setValue(panelExpanded);
                }
            }
        });
        swipe = common.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing tells the 102 branch of _refreshUI to end the pull animation once
                // the next data map arrives.
                isRefreshing = true;
                performRequest();
            }
        });
        // 當MyScrollView在頂部時，SwipeRefreshLayout能下拉刷新
        scrollView.setSwipe(swipe);
        // The layout is shared with the US panel (QuotePanelFragment), whose views come first: an
        // A-share code shows none of them.
        common.findViewById(ViewIds.us_layout).setVisibility(View.GONE);
        stockNameText = common.findViewById(ViewIds.stock_name);
        brokerText = common.findViewById(ViewIds.broker);
        reminderIcon = common.findViewById(ViewIds.reminder_icon);
        indexLabel = common.findViewById(ViewIds.index_label);
        highLabelText = common.findViewById(ViewIds.high_label);
        lowLabelText = common.findViewById(ViewIds.low_label);
        // Market type 102 takes the first set of label strings and every other value takes the
        // second; _refreshUI repeats this choice for indexLabel on each request.
        if (QuotePageFragment.marketType == 102) {
            indexLabel.setText(AppHelper.getString2(StringIds.index_label_sh));
            highLabelText.setText(AppHelper.getString2(StringIds.high_label_sh));
            lowLabelText.setText(AppHelper.getString2(StringIds.low_label_sh));
        } else {
            indexLabel.setText(AppHelper.getString2(StringIds.index_label_sz));
            highLabelText.setText(AppHelper.getString2(StringIds.high_label_sz));
            lowLabelText.setText(AppHelper.getString2(StringIds.low_label_sz));
        }
        bidAskLinearLayout = common.findViewById(ViewIds.bid_ask_layout);
        hLastPriceText = common.findViewById(ViewIds.last_price);
        hChangeText = common.findViewById(ViewIds.change);
        hChangePercentText = common.findViewById(ViewIds.change_percent);
        hChangeImageIcon = common.findViewById(ViewIds.change_icon);
        bidText = common.findViewById(ViewIds.bid);
        askText = common.findViewById(ViewIds.ask);
        bidDiffText = common.findViewById(ViewIds.bid_diff);
        askDiffText = common.findViewById(ViewIds.ask_diff);
        hRatioText = common.findViewById(ViewIds.ratio);
        hPreCloseText = common.findViewById(ViewIds.pre_close);
        hLotSizeText = common.findViewById(ViewIds.lot_size);
        hListSizeText = common.findViewById(ViewIds.list_size);
        depthTopLine = common.findViewById(ViewIds.depth_top_line);
        depthBottomLine = common.findViewById(ViewIds.depth_bottom_line);
        sectorItemLayout = common.findViewById(ViewIds.sector_item);
        sectorQuoteLayout = common.findViewById(ViewIds.sector_quote_layout);
        relatedStockCodeText = common.findViewById(ViewIds.related_stock_code);
        relatedStockCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sectorCode is only set in requestQuote, so before the first request this click
                // passes null.
                AppHelper.primaryFragment.onCodeSelected(sectorCode);
            }
        });
        hNominalText = common.findViewById(ViewIds.nominal);
        hNominalChangeText = common.findViewById(ViewIds.nominal_change);
        hNominalImageIcon = common.findViewById(ViewIds.nominal_icon);
        hRelatedStockText = common.findViewById(ViewIds.related_stock);
        hStateText = common.findViewById(ViewIds.state);
        ladderContainateLayout = common.findViewById(ViewIds.ladder_container);
        ladderItemLayout = common.findViewById(ViewIds.ladder_item);
        hTotalVolumeText = common.findViewById(ViewIds.total_volume);
        hTotalTurnover = common.findViewById(ViewIds.total_turnover);
        ratio325Text = common.findViewById(ViewIds.ratio_325);
        ratio326Text = common.findViewById(ViewIds.ratio_326);
        extraText = common.findViewById(ViewIds.extra);
        orderRatioText = common.findViewById(ViewIds.order_ratio);
        ratio324Text = common.findViewById(ViewIds.ratio_324);
        priceText = common.findViewById(ViewIds.price);
        hTimeText = common.findViewById(ViewIds.h_time);
        timeText = common.findViewById(ViewIds.time);
        sessionText = common.findViewById(ViewIds.session);
        marketCapText = common.findViewById(ViewIds.market_cap);
        bidAskLinearLayout = common.findViewById(ViewIds.bid_ask_layout);
        bid1Text = common.findViewById(ViewIds.bid_1);
        bid2Text = common.findViewById(ViewIds.bid_2);
        bid3Text = common.findViewById(ViewIds.bid_3);
        bid4Text = common.findViewById(ViewIds.bid_4);
        reminderText = common.findViewById(ViewIds.reminder);
        explainText = common.findViewById(ViewIds.explain);
        yieldText = common.findViewById(ViewIds.yield_rate);
        turnoverRateText = common.findViewById(ViewIds.turnover_rate);
        openText = common.findViewById(ViewIds.open);
        highText = common.findViewById(ViewIds.high);
        lowText = common.findViewById(ViewIds.low);
        closeText = common.findViewById(ViewIds.close);
        // The chart is drawn as this view's background by chartDrawable; loadChart and
        // applyQuoteData feed it data and a reference price and then invalidate the view.
        chartView = common.findViewById(ViewIds.chart);
        // 圖表使用軟體繪製
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        chartDrawable = new ChartDrawable();
        chartView.setBackgroundDrawable(chartDrawable);
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the full chart opens, with the same "I5A" interval that
                // loadChart uses for the preview.
                AppHelper.isChartBackNav = true;
                AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), "I5A");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation listener is enabled only while the fragment is visible; onPause and
        // setUserVisibleHint(false) disable it again.
        if (isVisible) {
            AppHelper.getOrientationListener().enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getOrientationListener().disable();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppHelper.getOrientationListener().enable();
            // A screen-view event is sent every time the page becomes visible, not only the first
            // time.
            AppHelper.sendScreenView("Quote_Quote");
        } else {
            AppHelper.getOrientationListener().disable();
        }
    }

    @Override
    public void sendRequest() {
        // The request is not built here: message 10001 routes it through _refreshUI, which runs
        // requestQuote on the handler's thread.
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Kept between pushes because updates are partial: the two type strings decide whether the
     * other ladder fields are parsed, and applyQuoteData rebuilds the balance views from these
     * cached values.
     */
    String ladder1Type, ladder1Amount, ladder1Ratio;
    String ladder2Type, ladder2Price, ladder2Bid, ladder2Ask, ladder2Extra, ladder2Value, ladder2Amount;
    /**
     * Formatted values of fields 9 to 12, kept so that bid/ask colouring and badges can compare
     * against them when a push carries only "41" or "42".
     */
    String bid1str, bid2str, bid3str, bid4str;

    /**
     * Clears every text, hides the icons and badges, and empties the depth containers. Only the
     * two ladder type strings are nulled, so later pushes skip the ladder fields until a type
     * arrives again. The other cached ladder and bid strings keep their old values.
     */
    private void resetViews() {
        // reset textview
        preCloseValue = "";
        for (View v : new View[] {hChangeImageIcon, hNominalImageIcon, stockNameText, brokerText,
                reminderIcon, bidAskLinearLayout}) {
            // The null checks let this run when a layout lacks one of these views.
            if (v != null) v.setVisibility(View.GONE);
        }

        for (TransTextView tv : new TransTextView[] {stockNameText, reminderIcon, hLastPriceText,
                hChangeText, hChangePercentText, bidText, askText, hRatioText, hPreCloseText,
                hLotSizeText, hListSizeText, hTotalVolumeText, hTotalTurnover, timeText,
                ratio325Text, ratio326Text, extraText, orderRatioText, ratio324Text, priceText,
                hTimeText, bid1Text, bid2Text, bid3Text, bid4Text, sessionText, marketCapText,
                reminderText, explainText, yieldText, turnoverRateText, openText, highText,
                lowText, closeText, relatedStockCodeText, hNominalText, hNominalChangeText,
                hRelatedStockText}) {
            if (tv != null) tv.setText("");
        }

        bidBalanceView.reset();
        askBalanceView.reset();

        // Emptying ladderContainateLayout detaches whichever balance view it held, so getParent()
        // returns null again and applyQuoteData adds the view back on the next push.
        for (ViewGroup vg : new ViewGroup[] {bidAskLinearLayout, ladderContainateLayout, ladderItemLayout}) {
            if (vg != null) vg.removeAllViews();
        }
        ladder1Type = null;
        ladder2Type = null;

        // reset quote info
        AppHelper.setTextWithColor(bidDiffText, StringIds.bid_diff_default, upColor);
        // The diff texts go back to their default strings in the up colour, not to empty, until
        // setPairColors recolours them.
        AppHelper.setTextWithColor(askDiffText, StringIds.ask_diff_default, upColor);

        panelExpanded = true;
    }

    private String sectorCode;
    /**
     * Clears the chart's old data and reference price, subscribes to the active code with the
     * fields from addRequestFields, then subscribes to the sector code if one exists, and finally
     * starts the chart load.
     */
    private void requestQuote() {
        chartDrawable.setRefPrice(null);
        chartDrawable.setDataSource(null);
        // codes and fieldList must be filled before requestRefreshPair is called, since the
        // request is built from them.
        addRequestFields();
        RequestCommand.requestRefreshPair(new RefreshListener() {
            @Override
            public void onRefreshStart() {}

            @Override
            public void onCodesChanged(String[] codes) {
                // The related-stock text uses the market part of the returned codes, "SH" for
                // market 102 and "SZ" otherwise, after a prefix for that market.
                if (QuotePageFragment.marketType == 102) {
                    String preStr = AppHelper.getString2(StringIds.related_prefix_sh);
                    hRelatedStockText.setText(preStr + StockDisplayUtil.pickMarketPart(codes, "SH"));
                } else {
                    String preStr = AppHelper.getString2(StringIds.related_prefix_sz);
                    hRelatedStockText.setText(preStr + StockDisplayUtil.pickMarketPart(codes, "SZ"));
                }
            }
        }, AppHelper.getString2(StringIds.pair_request, requestType), AppHelper.getActiveQuoteCode(), "");

        // sectorCode must be set before any push is processed, because QuoteUpdateTask matches
        // incoming codes against it and applyQuoteData shows or hides the sector block by it.
        sectorCode = getSectorCode();
        sectorItemLayout.setVisibility(TextUtils.isEmpty(sectorCode) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(sectorCode)) {
            RequestCommand.requestRefreshData(AppHelper.getString2(StringIds.sector_request, RequestCommand.contentType),
                    sectorCode, mHandler, "", true);
        }

        loadChart(AppHelper.getActiveQuoteCode());
    }

    /**
     * Takes the text after the first '.' of the active code and looks up "A." plus that text; for
     * "XY.123" it looks up "A.123". A code with no '.' gives an indexOf of -1, so the whole code
     * is used. An empty result means no sector.
     */
    private String getSectorCode() {
        String mainCode = AppHelper.getActiveQuoteCode().substring(AppHelper.getActiveQuoteCode().indexOf(".") + 1);
        return DataLoadScreen.lookupCodeMapping("A." + mainCode);
    }

    private void addRequestFields() {
        // Both inherited lists are rebuilt from scratch so fields from an earlier code are not
        // requested again.
        codes.clear();
        codes.add(AppHelper.getActiveQuoteCode());
        fieldList.clear();
        for (String field : requestPairArray) {
            fieldList.add(field);
        }
        AppHelper.expandCodes(fieldList, false, codes);
    }

    private void loadChart(String currentQuoteCode) {
        // Each call stamps a new id, so a response that belongs to an earlier load fails the id
        // check in handleData and is ignored.
        requestId = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                // The thread may run after the view is gone; nothing is requested then.
                if (chartView == null) return;

                QuoteResponseListener<List<String>> linstener = new QuoteResponseListener<List<String>>(requestId) {
                    @Override
                    public void handleData(List<String> ii) {
                        // id is the value given to this listener; a later loadChart has replaced
                        // requestId, so a late response for an old code cannot overwrite the
                        // chart.
                        if (id != requestId) return;

                        TimeRange range = ChartDataUtil.loadStock(currentQuoteCode);
                        PriceSeries source = ChartDataUtil.buildSeriesData(currentQuoteCode, ii, "I5A");
                        chartDrawable.setCode(currentQuoteCode);
                        chartDrawable.setConfig(range);
                        // The code and time range are set before the data source so the drawable
                        // has both when it is drawn after the invalidate.
                        chartDrawable.setDataSource(source);
                        chartView.invalidate();
                    }
                };
                QuoteHelper.requestIntervalData(linstener, null,
                        currentQuoteCode, "I5A", "CLOSE",
                        QuoteHelper.MarketType.Stock, true, 200);
            }
        }.start();
    }

    /**
     * Writes the sector code's price, change and percent under "h_" keys so they cannot collide
     * with the numeric keys of the main code in the same map. Price and change are rounded to 3
     * decimals, while the percent keeps 2 and is wrapped as "(...%)". Previous close goes to
     * preCloseValue, not into the map.
     */
    private void fillSectorFields(Map<String, Object> update, Map<String, Object> fieldCache) {
        if (update.containsKey("34")) {
            fieldCache.put("h_nominal", StringUtil.formatRounded(update.get("34"), 3));
        }

        if (update.containsKey("49")) {
            preCloseValue = StringUtil.formatRounded(update.get("49"), 3);
        }

        if (update.containsKey("40")) {
            fieldCache.put("h_chg", update.get("40") == null ? "" :
                    StringUtil.formatDecimalWithSign(update.get("40"), 3, true));
        }
        if (update.containsKey("36")) {
            fieldCache.put("h_chgpre", update.get("36") == null ? "" :
                    "(" + StringUtil.formatDecimalWithSign(update.get("36"), 2, true) + "%)");
        }
    }

    /**
     * Each field present in the push is formatted into fieldCache under its own key. A null value
     * becomes "" so the view is blanked, while an absent key leaves the view untouched. Most
     * prices use 2 decimals.
     */
    private void fillQuoteFields(Map<String, Object> update, Map<String, Object> fieldCache) {
        if (update.containsKey("438")) {
            fieldCache.put("438", StockDisplayUtil.getMapString(update, "438"));
        }
        if (update.containsKey("315")) {
            // stripTrailingTwo receives the whole update map, not just this field's value.
            fieldCache.put("315", StockDisplayUtil.stripTrailingTwo(update));
        }
        if (update.containsKey("286")) {
            fieldCache.put("286", StockDisplayUtil.getMapString(update, "286"));
        }
        if (update.containsKey("34")) {
            fieldCache.put("34", update.get("34") == null ? "" :
                    StringUtil.formatFixed4(update.get("34"), 2));
        }
        if (update.containsKey("40")) {
            fieldCache.put("40", update.get("40") == null ? "" :
                    StringUtil.formatDecimalWithSign(update.get("40"), 2, true));
        }
        if (update.containsKey("36")) {
            fieldCache.put("36", update.get("36") == null ? "" :
                    "(" + StringUtil.formatDecimalWithSign(update.get("36"), 2, true) + "%)");
        }
        if (update.containsKey("41")) {
            fieldCache.put("41", update.get("41") == null ? "" :
                    StringUtil.formatFixed4(update.get("41"), 2));
        }
        if (update.containsKey("42")) {
            fieldCache.put("42", update.get("42") == null ? "" :
                    StringUtil.formatFixed4(update.get("42"), 2));
        }
        if (update.containsKey("54")) {
            fieldCache.put("54", update.get("54") == null ? "" :
                    StringUtil.formatFixed4(update.get("54"), 2));
        }
        if (update.containsKey("49")) {
            fieldCache.put("49", update.get("49") == null ? "" :
                    StringUtil.formatFixed4(update.get("49"), 2));
        }
        if (update.containsKey("327")) {
            fieldCache.put("327", update.get("327") == null ? "" :
                    update.get("327").toString());
        }
        // Fields 9 to 12 are also kept in bid1str..bid4str so the bid/ask colouring can use them
        // on later pushes that carry only one side.
        if (update.containsKey("9")) {
            bid1str = update.get("9") == null ? "" :
                    StringUtil.formatFixed4(update.get("9"), 2);
            fieldCache.put("9", bid1str);
        }
        if (update.containsKey("10")) {
            bid2str = update.get("10") == null ? "" :
                    StringUtil.formatFixed4(update.get("10"), 2);
            fieldCache.put("10", bid2str);
        }
        if (update.containsKey("11")) {
            bid3str = update.get("11") == null ? "" :
                    StringUtil.formatFixed4(update.get("11"), 2);
            fieldCache.put("11", bid3str);
        }
        if (update.containsKey("12")) {
            bid4str = update.get("12") == null ? "" :
                    StringUtil.formatFixed4(update.get("12"), 2);
            fieldCache.put("12", bid4str);
        }
        if (update.containsKey("53")) {
            fieldCache.put("53", update.get("53") == null ? "" :
                    StringUtil.formatFixed4(update.get("53"), 2));
        }
        if (update.containsKey("52")) {
            fieldCache.put("52", update.get("52") == null ? "" :
                    StringUtil.formatFixed4(update.get("52"), 2));
        }
        if (update.containsKey("37")) {
            // These fields are cast to Long and field "18" to Double; a value of another type
            // throws ClassCastException in the pool task.
            fieldCache.put("37", update.get("37") == null ? "" :
                    StringUtil.formatAbbreviatedUnits((Long) update.get("37"), 2));
        }
        if (update.containsKey("38")) {
            fieldCache.put("38", update.get("38") == null ? "" :
                    StringUtil.formatAbbreviatedUnits((Long) update.get("38"), 2));
        }
        if (update.containsKey("43")) {
            fieldCache.put("43", update.get("43") == null ? "" :
                    StringUtil.formatFixed4(update.get("43"), 2));
        }
        if (update.containsKey("84")) {
            // A null share count clears the text but keeps the last totalShares, so the market cap
            // still uses the old count.
            if (update.get("84") != null)
                totalShares = (Long) update.get("84");
            fieldCache.put("84", update.get("84") == null ? "" :
                    update.get("84").toString());
        }
        // '|' is first turned into '/', and two parts are then printed in reverse order: "a|b"
        // becomes b/a, each part with 2 decimals. One part becomes "/a", three or more parts keep
        // the raw slash-joined text, and null becomes "".
        if (update.containsKey("86")) {
            String session;
            if (update.get("86") != null) {
                session = ((String) update.get("86")).replace("|", "/");
                String[] sessions = session.split("/");
                if (sessions.length == 2) {
                    session = StringUtil.formatFixed4(sessions[1], 2) + "/" + StringUtil.formatFixed4(sessions[0], 2);
                } else if (sessions.length == 1) {
                    session = "/" + StringUtil.formatFixed4(sessions[0], 2);
                }
            } else {
                session = "";
            }
            fieldCache.put("86", session);
        }
        if (update.containsKey("5")) {
            fieldCache.put("5", update.get("5") == null ? "" :
                    StringUtil.formatFixed4(update.get("5"), 2));
        }
        if (update.containsKey("6")) {
            fieldCache.put("6", update.get("6") == null ? "" :
                    StringUtil.formatFixed4(update.get("6"), 2));
        }
        if (update.containsKey("7")) {
            fieldCache.put("7", update.get("7") == null ? "" :
                    StringUtil.formatFixed4(update.get("7"), 2));
        }
        if (update.containsKey("8")) {
            fieldCache.put("8", update.get("8") == null ? "" :
                    StringUtil.formatFixed4(update.get("8"), 2));
        }
        // Fields 237, 323, 238 and 239 get a "%" suffix after 2-decimal formatting.
        if (update.containsKey("237")){
            fieldCache.put("237", update.get("237") == null ? "" :
                    StringUtil.formatFixed4(update.get("237"), 2) + "%");
        }
        if (update.containsKey("323")){
            fieldCache.put("323", update.get("323") == null ? "" :
                    StringUtil.formatFixed4(update.get("323"), 2) + "%");
        }
        if (update.containsKey("238")){
            fieldCache.put("238", update.get("238") == null ? "" :
                    StringUtil.formatFixed4(update.get("238"), 2) + "%");
        }
        if (update.containsKey("239")){
            fieldCache.put("239", update.get("239") == null ? "" :
                    StringUtil.formatFixed4(update.get("239"), 2) + "%");
        }
        if (update.containsKey("325")){
            fieldCache.put("325", update.get("325") == null ? "" :
                    StringUtil.formatFixed4(update.get("325"), 2));
        }
        if (update.containsKey("326")){
            fieldCache.put("326", update.get("326") == null ? "" :
                    StringUtil.formatFixed4(update.get("326"), 2));
        }
        if (update.containsKey("59")){
            fieldCache.put("59", update.get("59") == null ? "" :
                    StringUtil.formatFixed4(update.get("59"), 2));
        }
        // Unlike the other fields, a null ratio puts nothing into the map, so the view keeps its
        // previous text.
        if (update.containsKey("OrderRatioAH")) {
            if (update.get("OrderRatioAH") != null) {
                double value = ((RatioValue) update.get("OrderRatioAH")).getRatio();
                fieldCache.put("OrderRatioAH", StringUtil.formatDecimalWithSign(value, 2, true));
            }
        }

        if (update.containsKey("324S1")) {
            if (update.get("324S1") != null) {
                double value = ((VwapValue) update.get("324S1")).getValue();
                // The value is scaled to a percent with 3 decimals; for example, 0.01234 is
                // multiplied by 100 to give 1.234 plus "%".
                fieldCache.put("324S1", StringUtil.formatFixed4(value * 100, 3) + "%");
            }
        }

        if (update.containsKey("18")) {
            fieldCache.put("18", update.get("18") == null ? ""
                    : StringUtil.formatAbbreviatedUnits((Double) update.get("18"), 2));
        }

        if (update.containsKey("422")) {
            // The depth object is stored as it is, possibly null, and applyQuoteData uses it
            // directly.
            fieldCache.put("422", (VcmData) update.get("422"));
        }

        // The type persists in ladder2Type, so the fields below are parsed on later pushes as
        // well, even when this push has no "525".
        if (update.containsKey("525")){
            ladder2Type = StockDisplayUtil.getMapString(update, "525");
            fieldCache.put("525", ladder2Type);
        }
        if (!StringUtil.isBlankOrNull(ladder2Type)) {
            // Ladder fields are parsed only when the type is known; while the type is blank,
            // values sent for them are dropped.
            if (update.containsKey("526")) {
                fieldCache.put("526", StringUtil.formatRounded(update.get("526"), 3));
            }
            if (update.containsKey("528")) {
                ladder2Price = StringUtil.formatRounded(update.get("528"), 3);
                fieldCache.put("528", ladder2Price);
            }
            if (update.containsKey("527")) {
                ladder2Bid = StringUtil.formatRounded(update.get("527"), 3);
                fieldCache.put("527", ladder2Bid);
            }
            if (update.containsKey("530")) {
                ladder2Ask = StringUtil.formatRounded(update.get("530"), 3);
                fieldCache.put("530", ladder2Ask);
            }
            if (update.containsKey("529")) {
                ladder2Extra = StringUtil.formatRounded(update.get("529"), 3);
                fieldCache.put("529", ladder2Extra);
            }
            if (update.containsKey("427")) {
                ladder2Value = StockDisplayUtil.getMapString(update, "427");
                fieldCache.put("427", ladder2Value);
            }
            if (update.containsKey("428")) {
                ladder2Amount = update.get("428") == null ? "" :
                        StringUtil.formatAbbreviatedUnits((Long) update.get("428"), 3);
                fieldCache.put("428", ladder2Amount);
            }
        }
        // Same pattern for the second ladder. Fields "427" and "428" are parsed here too, so when
        // both types are set they are formatted twice with the same result.
        if (update.containsKey("435")){
            ladder1Type = StockDisplayUtil.getMapString(update, "435");
            fieldCache.put("435", ladder1Type);
        }
        if (!StringUtil.isBlankOrNull(ladder1Type)) {
            if (update.containsKey("424")) {
                fieldCache.put("424", update.get("424") == null ? "" :
                        StringUtil.formatRounded(update.get("424"), 3));
            }
            if (update.containsKey("425")) {
                ladder1Amount = update.get("425") == null ? "" :
                        StringUtil.formatRounded(update.get("425"), 3);
                fieldCache.put("425", ladder1Amount);
            }
            if (update.containsKey("426")) {
                ladder1Ratio = update.get("426") == null ? "":
                        StringUtil.formatRounded(update.get("426"), 3);
                fieldCache.put("426", ladder1Ratio);
            }
            if (update.containsKey("427")) {
                ladder2Value = StockDisplayUtil.getMapString(update, "427");
                fieldCache.put("427", ladder2Value);
            }
            if (update.containsKey("428")) {
                ladder2Amount = update.get("428") == null ? "" :
                        StringUtil.formatAbbreviatedUnits((Long) update.get("428"), 3);
                fieldCache.put("428", ladder2Amount);
            }
        }
    }

    // update views
    private void applyQuoteData(HashMap<String, Object> map) {
        // Runs on the handler's thread with the map built by QuoteUpdateTask, and touches only the
        // views whose keys are present, except the sector block, which is shown or hidden on every
        // call.
        if (map.containsKey("438")) {
            // The state label is shown only for the value "P".
            boolean isBookBuild = "P".equals(map.get("438"));
            hStateText.setVisibility(isBookBuild ? View.VISIBLE : View.GONE);
        }

        if (map.containsKey("315")) {
            // When setDescriptionText returns true, the reminder becomes clickable and switches
            // the parent QuotePageFragment to its first tab; requireNonNull throws if there is no
            // parent fragment.
            if (AppHelper.setDescriptionText(false, map.get("315").toString(),
                    reminderIcon, false)) {
                reminderIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                        ((QuotePageFragment)Objects.requireNonNull(getParentFragment())).selectTabContaining(0);
                    }
                });
            } else {
                reminderIcon.setOnClickListener(null);
            }
        }

        if (map.containsKey("286")) {
            AppHelper.setStatusBadge(map.get("286").toString(), stockNameText);
        }

        // 最新價
        if (map.containsKey("34")) {
            String quoteNum = map.get("34").toString();
            hLastPriceText.setText(quoteNum);
            // Market cap is totalShares times the last price with no decimals; for example,
            // 1000000 shares at "12.34" gives 12340000. If the text does not parse as a number,
            // the exception is printed and the cap keeps its old text.
            if (!TextUtils.isEmpty(quoteNum)) {
                try {
                    double price = Double.valueOf(quoteNum);
                    double value = totalShares * price;
                    marketCapText.setText(StringUtil.formatFixed4(Double.valueOf(value), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 漲跌額
        if (map.containsKey("40")) {
            String changeNum = map.get("40").toString();
            hChangeText.setText(changeNum);
            // As used here, styles holds the text colour at 0, the arrow drawable at 1 and the
            // arrow's visibility at 2; one colour is applied to the price, change and percent
            // texts.
            Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, changeNum);
            hLastPriceText.setTextColor((int)styles[0]);
            hChangeText.setTextColor((int)styles[0]);
            hChangePercentText.setTextColor((int)styles[0]);
            AppHelper.resizeView(hChangeImageIcon, -2, 20);
            hChangeImageIcon.setImageDrawable((Drawable) styles[1]);
            hChangeImageIcon.setVisibility((int)styles[2]);
        }
        // 漲跌幅
        if (map.containsKey("36")) {
            hChangePercentText.setText(map.get("36").toString());
        }
        if (map.containsKey("54")) {
            hRatioText.setText(map.get("54").toString());
        }
        // 買入
        if (map.containsKey("41")) {
            String quoteNum = map.get("41").toString();
            bidText.setText(quoteNum);
            // The bid is coloured by comparing it with bid3str and bid1str. These were updated by
            // fillQuoteFields for this same push, or were cached from an earlier one.
            AppHelper.setPairColors(true, bidDiffText, bidText, quoteNum, bid3str, bid1str, upColor, downColor);
        }
        // 賣出
        if (map.containsKey("42")) {
            String quoteNum = map.get("42").toString();
            askText.setText(quoteNum);
            AppHelper.setPairColors(false, askDiffText, askText, quoteNum, bid4str, bid2str, upColor, downColor);
        }
        // When only one side is in the push, the other argument is null.
        if (map.containsKey("41") || map.containsKey("42")) {
            AppHelper.showQuoteBadges(map.get("41"),
                    map.get("42"), bid3str, bid4str, bid1str, bid2str, bidAskLinearLayout);
        }
        // 前收
        if (map.containsKey("49")) {
            hPreCloseText.setText(map.get("49").toString());
            // The chart draws against the previous close; if its data has not arrived yet, the
            // invalidate in the chart listener picks up this value instead.
            chartDrawable.setRefPrice(map.get("49").toString());
            if (chartDrawable.getDataSource() != null)
                chartView.invalidate();
        }
        if (map.containsKey("9")) {
            bid1Text.setText(map.get("9").toString());
        }
        if (map.containsKey("10")) {
            bid2Text.setText(map.get("10").toString());
        }
        if (map.containsKey("11")) {
            bid3Text.setText(map.get("11").toString());
        }
        if (map.containsKey("12")) {
            bid4Text.setText(map.get("12").toString());
        }
        // 漲跌圖示
        if (map.containsKey("327")) {
            QuoteMapper.setChangeIcon(map.get("327").toString(), hChangeImageIcon);
        }
        // 每手股數
        if (map.containsKey("53")) {
            hLotSizeText.setText(map.get("53").toString());
        }
        // 流通股數
        if (map.containsKey("52")) {
            hListSizeText.setText(map.get("52").toString());
        }
        // 成交量
        if (map.containsKey("37")) {
            hTotalVolumeText.setText(map.get("37").toString());
        }
        // 成交額
        if (map.containsKey("38")) {
            hTotalTurnover.setText(map.get("38").toString());
        }
        if (map.containsKey("43")) {
            hTimeText.setText(map.get("43").toString());
        }
        if (map.containsKey("84")) {
            timeText.setText(map.get("84").toString());
        }
        // 交易時段
        if (map.containsKey("86")) {
            sessionText.setText(map.get("86").toString());
        }
        // 開市
        if (map.containsKey("5")) {
            openText.setText(map.get("5").toString());
        }
        // 最高(高)
        if (map.containsKey("6")) {
            highText.setText(map.get("6").toString());
        }
        // 最低(低)
        if (map.containsKey("7")) {
            lowText.setText(map.get("7").toString());
        }
        // 收市
        if (map.containsKey("8")) {
            closeText.setText(map.get("8").toString());
        }
        if (map.containsKey("237")) {
            reminderText.setText(map.get("237").toString());
        }
        if (map.containsKey("323")) {
            explainText.setText(map.get("323").toString());
        }
        if (map.containsKey("238")) {
            yieldText.setText(map.get("238").toString());
        }
        if (map.containsKey("239")) {
            turnoverRateText.setText(map.get("239").toString());
        }
        if (map.containsKey("325")) {
            ratio325Text.setText(map.get("325").toString());
        }
        if (map.containsKey("326")) {
            ratio326Text.setText(map.get("326").toString());
        }
        if (map.containsKey("59")) {
            extraText.setText(map.get("59").toString());
        }
        if (map.containsKey("OrderRatioAH")) {
            orderRatioText.setText(map.get("OrderRatioAH").toString());
        }
        if (map.containsKey("324S1")) {
            ratio324Text.setText(map.get("324S1").toString());
        }
        if (map.containsKey("18")) {
            priceText.setText(map.get("18").toString());
        }

        // 行業
        if (!TextUtils.isEmpty(sectorCode)) {
            sectorQuoteLayout.setVisibility(View.VISIBLE);
            relatedStockCodeText.setText(StringUtil.padLeadingZeros(sectorCode, 5));
            if (map.containsKey("h_nominal")) {
                String nominalNum = map.get("h_nominal").toString();
                // An empty nominal price falls back to the sector's previous close in
                // preCloseValue.
                hNominalText.setText(StockDisplayUtil.defaultIfEmpty(nominalNum, preCloseValue));
            }
            if (map.containsKey("h_chg")) {
                String changeNum = map.get("h_chg").toString();
                // "h_chgpre" may be missing from a partial push; the percent part is then left
                // blank.
                String percent = map.containsKey("h_chgpre") ? map.get("h_chgpre").toString() : "";
                hNominalChangeText.setText(changeNum + percent);
                Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, changeNum);
                hNominalText.setTextColor((int)styles[0]);
                hNominalChangeText.setTextColor((int)styles[0]);
                AppHelper.resizeView(hNominalImageIcon, 13, 11);
                hNominalImageIcon.setImageDrawable((Drawable) styles[1]);
                hNominalImageIcon.setVisibility((int)styles[2]);
            }
        } else {
            sectorQuoteLayout.setVisibility(View.GONE);
        }

        // 更新買賣盤
        if (map.containsKey("422")) {
            VcmData depthData = (VcmData) map.get("422");
            StockDisplayUtil.populateDividendLists(depthData, ladderContainateLayout, ladderItemLayout);
            if (depthTopLine != null)
                depthTopLine.setVisibility(depthData != null && depthData.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            if (depthBottomLine != null)
                depthBottomLine.setVisibility(depthData != null && depthData.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            if (depthData != null) {
                AppHelper.setSpecialBadge(brokerText, depthData.getStatus(), false);
                AppHelper.hideEmptyViews4(stockNameText, null, null, brokerText);
            }
        }

        // bid & ask depth data
        if (!StringUtil.isBlankOrNull(ladder2Type) && (ladder2Type.equals("1"))) {
            if (map.containsKey("526"))
                askBalanceView.setReferencePrice(map.get("526").toString());
            askBalanceView.setData(ladder2Price, ladder2Bid, ladder2Ask, ladder2Extra);
            if (map.containsKey("427") || map.containsKey("428")) {
                askBalanceView.setBalance(ladder2Value, ladder2Amount);
            }
            // Adding a balance view first clears the container, which also removes the other
            // balance view if it was there.
            if (askBalanceView.getParent() == null) {
                ladderContainateLayout.removeAllViews();
                ladderContainateLayout.addView(askBalanceView);
            }
        } else {
            // The view is removed only when this push carries a new "525", that is, when the type
            // itself changed to something other than "1".
            if (map.containsKey("525") && askBalanceView.getParent() != null)
                ladderContainateLayout.removeView(askBalanceView);
        }
        if (!StringUtil.isBlankOrNull(ladder1Type)) {
            if (map.containsKey("424"))
                bidBalanceView.setReferencePrice(map.get("424").toString());
            if (map.containsKey("426") || map.containsKey("425"))
                bidBalanceView.setInfoText(ladder1Ratio, ladder1Amount);
            // For type "1" the balance shows the cached ladder2 value and amount; any other type
            // shows the value with an empty amount.
            if ("1".equals(ladder1Type)) {
                if (map.containsKey("427") || map.containsKey("428"))
                    bidBalanceView.setBalance(ladder2Value, ladder2Amount);
            } else {
                bidBalanceView.setBalance(ladder2Value, "");
            }
            if (bidBalanceView.getParent() == null) {
                ladderContainateLayout.removeAllViews();
                ladderContainateLayout.addView(bidBalanceView);
            }
        } else {
            if (map.containsKey("435") && bidBalanceView.getParent() != null)
                ladderContainateLayout.removeView(bidBalanceView);
        }

    }

    @Override
    public void _refresh(List<DataItem> ii) {
        // The list is copied inside the task and formatted on AppHelper.singlePool; the views are
        // touched only later, through message 102.
        QuoteUpdateTask groupedQuoteModels = new QuoteUpdateTask();
        groupedQuoteModels.setData(ii);
        AppHelper.singlePool.execute(groupedQuoteModels);
    }

    @Override
    public void _refreshUI(Message msg) {
        // 10001 chooses the request type and starts the requests, 102 applies a formatted map to
        // the views, and 101 clears the panel and scrolls it to the top.
        if (msg.what == 10001) {
            if (QuotePageFragment.marketType == 102) {
                requestType = RequestCommand.contentType;
                indexLabel.setText(AppHelper.getString2(StringIds.index_label_sh));
            } else {
                requestType = RequestCommand.contentDlType;
                indexLabel.setText(AppHelper.getString2(StringIds.index_label_sz));
            }
            requestQuote();
        } else if (msg.what == 102) {
            // The object is the HashMap that QuoteUpdateTask put into the message.
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            setLoadingVisibility(false);

            if (isRefreshing) {
                isRefreshing = false;
                // The pull animation ends on the first data map after a manual refresh, not on the
                // response of a particular request.
                swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
            }
            applyQuoteData(map);
        } else if (msg.what == 101) {
            resetViews();
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true when it scrolled the panel back up, and false when the panel was already at
        // the top.
        if (scrollView.getScrollY() != 0) {
            scrollView.smoothScrollTo(0, 0);
            return true;
        } else
            return false;
    }

    /**
     * Builds one field map from a batch of pushed items and hands it to the handler as message
     * 102.
     */
    class QuoteUpdateTask implements Runnable {

        private List<DataItem> items;

        private void setData(List<DataItem> ii) {
            // The copy keeps the batch fixed even if the caller's list changes while the task
            // waits in the pool.
            items = new ArrayList<>(ii);
        }

        @Override
        public void run() {
            // Each run starts with an empty map, so a message carries only the fields of its own
            // batch.
            Map<String, Object> fieldCache = new HashMap<>();
            for (DataItem data : items) {
                // Only groups with items are read; every other kind of DataItem is skipped.
                if (data instanceof DataGroup && ((DataGroup) data).getCount() > 0) {
                    DataGroup ii = (DataGroup) data;
                    for (QuoteStruct update : ii.getItems()) {
                        String code = update.getCode();
                        Map<String, Object> fields = update.getFields();
                        // An update can match both the active code and sectorCode when they are
                        // equal, and then it is written under both key sets.
                        if (!TextUtils.isEmpty(code) && code.equals(AppHelper.getActiveQuoteCode())) {
                            fillQuoteFields(fields, fieldCache);
                            hasPendingUpdate = fieldCache.size() > 0;
                        }
                        if (!TextUtils.isEmpty(code) && code.equals(sectorCode)) {
                            fillSectorFields(fields, fieldCache);
                            hasPendingUpdate = fieldCache.size() > 0;
                        }
                    }
                }
            }
            // No message is sent when nothing matched, so an unrelated batch leaves the views as
            // they are.
            if (hasPendingUpdate) {
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = fieldCache;
                mHandler.sendMessage(msg);
                hasPendingUpdate = false;
            }
        }
    }
}
