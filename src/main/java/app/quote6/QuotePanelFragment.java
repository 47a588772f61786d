/*
 * Shows one US stock's quote panel. It subscribes for quote data through the core subscription
 * manager, formats each raw field map and binds it to the views, the chart and the market-status
 * line. Data arrives through responseCallback and through _refresh, whose QuoteRefreshTask runs on
 * AppHelper.workerPool. Both paths build a map keyed by field number with fillQuoteMap and post
 * message 102, while the "US" entry's status code drives applyMarketSession and message 103.
 * _refreshUI handles every message code, so binding, resets (106, 101) and resubscription (10001)
 * all pass through it. A separate string request fills the records behind the dividend button.
 */
package app.quote6;

import static app.core3.UsCoreHelper.toServerCode;
import static com.talrotia.library.android.util.StockDisplayUtil.formatPriceFixed;
import static com.talrotia.library.android.util.StockDisplayUtil.formatPriceOrAmount;
import static com.talrotia.library.android.util.StockDisplayUtil.formatSignedChange;
import static com.talrotia.library.android.util.StockDisplayUtil.formatThreeDecimals;
import static com.talrotia.library.android.util.StockDisplayUtil.formatTrimmedDecimal;
import static com.talrotia.library.android.util.StockDisplayUtil.getMapString;
import static com.talrotia.library.android.util.StockDisplayUtil.getMapStringStripped;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.Resettable;
import app.chart.fullscreen.Session;
import app.core3.UsCoreHelper;
import app.feed.ResponseParser;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.quote2.QuoteSubscriptionManager;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.quote7.DataItem;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import chart.model.ChartInterval;
import chart.model.TimeZoneType;
import market.MarketType;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.event.ResponseWrapper;
import net.torranor.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美股报价详情面板
 *
 * 该Fragment负责展示单只美股的行情数据，
 * 并根据更新类型选择快照请求或定时快照订阅。
 */
public class QuotePanelFragment extends QuoteRefreshFragment implements Resettable {

    // ========== 展示字段区域 ==========
    private ImageView hideImage;
    /**
     * Its click listener is cleared in initViews, so a tap on the banner has no action in this
     * panel.
     */
    private RelativeLayout bannerLayout;

    /**
     * The scroll listener set in initViews keeps panelExpanded in step with this view's vertical
     * offset. Message 101 and refreshChildAndScrollTop bring it back to the top.
     */
    public MyScrollView scrollView;
    // 标记当前滚动状态：true=位于顶部，false=已向下滚动
    public boolean panelExpanded  = true ;


    // ========== 价格展示文本控件 ==========
    private TransTextView lastPriceText;
    private TransTextView priceChangeText;
    private TransTextView changePercentText;
    /**
     * Its drawable and visibility come from statusColors[1] and statusColors[2] on each
     * price-change update, and resetViews hides it again.
     */
    private ImageView statusIcon;
    private TransTextView highPriceText;
    private TransTextView lowPriceText;
    /**
     * setPairColors receives this label together with highPriceText during binding. resetViews
     * restores its string in upColor.
     */
    private TransTextView highLabel;
    private TransTextView lowLabel;
    /**
     * Filled by showQuoteBadges whenever field 41 or 42 arrives. resetViews both hides it and
     * removes all its children.
     */
    private LinearLayout highLowLayout;
    private TransTextView openPriceText;
    /**
     * Shows field 49, and the same string is passed to chartController.updatePrice.
     */
    private TransTextView emptyText;
    private TransTextView peRatioText;
    private TransTextView secondaryText;
    /**
     * Shows field 85, the same text as dividendLayoutText. It is not in resetViews' lists, so it
     * keeps its last text across resets.
     */
    private TransTextView priceTagText;
    /**
     * Set once in initViews from the mode flags. Quote updates and resets never touch it or
     * modeSubtitleText.
     */
    private TransTextView modeTitleText;
    private TransTextView modeSubtitleText;

    // ========== 买卖盘口展示文本控件 ==========
    private TransTextView bidVolumeText;
    /**
     * Holds field 52. The sell button parses this text as the order price, just as the buy button
     * parses bidVolumeText, which holds field 53.
     */
    private TransTextView askVolumeText;
    private TransTextView bidPriceText;
    private TransTextView askPriceText;
    private TransTextView turnoverValueText;
    // 市场状态与更新时间展示
    private TextView countdownText;
    private LinearLayout bottomLayout;
    // 买入按钮区域：点击后进入买入下单页
    private LinearLayout buyButtonLayout;
    // 卖出按钮区域：点击后进入卖出下单页
    private LinearLayout sellButtonLayout;

    // ========== 基本信息展示文本控件 ==========
    private TransTextView timeText;
    private TransTextView lotSizeText;
    private TransTextView issuedText;
    private TransTextView sharesText;
    private TransTextView dividendLayoutText;
    private TransTextView bidText;
    private TransTextView askText;
    private TransTextView lastText;
    private TransTextView lotText;
    /**
     * Shows the raw field 451 string. bindQuoteViews also uses that string to choose between
     * notice fields 470 and 471.
     */
    private TransTextView statusText;
    private TransTextView turnoverText;
    private TransTextView volumeText;

    // ========== 折叠栏展示文本控件 ==========
    private TransTextView eventText;
    private TransTextView suspendText;
    // 无记录时显示的提示文本
    private TransTextView noRecordsText;
    /**
     * Passed to setRatingLabel when field 451 arrives. resetViews hides it.
     */
    private LinearLayout noticeLayout;
    /**
     * Shows field 466. When that field is empty, it shows the no_data string centred with 6-pixel
     * padding instead.
     */
    private TextView noticeText;
    private TextView dividendNoticeText;
    /**
     * Visible only while setRatingLabel returns non-empty text for the chosen notice field.
     */
    private LinearLayout dividendContainer;
    /**
     * Its click opens the detail panel only while hasRecords is true.
     */
    private LinearLayout dividendButtonLayout;
    /**
     * Receives records through fillTopTwoItems after loadRecords gets a non-empty list. It is
     * hidden on an empty result or on error.
     */
    private LinearLayout listLayout;
    /**
     * Shown and hidden together with listLayout in both loadRecords handlers.
     */
    private ImageView arrowImage;

    // ========== 派息信息展示文本控件 ==========
    private TransTextView yieldText;
    private TransTextView dividendYieldText;
    private TransTextView changeText;
    private TransTextView yieldRateText;

    // ========== 颜色资源 ==========
    private int upColor;
    /**
     * upColor and downColor are read from the theme in initViews and passed to setPairColors.
     * upColor is also the reset colour for the high and low labels.
     */
    private int downColor;

    // ========== 图表控制 ==========
    private ChartController chartController;
    /**
     * Read at construction and again in onCreateView before initViews, so the ChartController gets
     * the flag as it stands when the view is created.
     */
    private boolean isModeTwo = AppStateFlags.isModeTwo();

    // ========== 数据存储 ==========
    private ArrayList<HashMap<String, Object>> records = new ArrayList<>();
    // 是否存在有效记录（用于控制提示文本显示）
    private boolean hasRecords = false;
    // 最近一次接收到的市场状态码（C/N/O/P/R）
    private String marketCode = "";
    // 数据快照缓存：保存事件、停牌与高低价等数据
    private Map<String, Object> cacheMap;
    /**
     * Three-element array from buildPriceStyle: colour at index 0, drawable at index 1, visibility
     * at index 2. Message 10001 sets it back to null.
     */
    private Object[] statusColors;
    /**
     * Set by QuoteRefreshTask when its map gained any field, and cleared after the 102 message is
     * posted. It is one instance field shared by every task run.
     */
    private boolean hasDividend;

    /**
     * Formatted field 9, written by fillQuoteMap as a side effect. Because it persists between
     * updates, a later update carrying only 41 or 42 still colours against the last known value.
     */
    String prevCloseText;
    /**
     * Formatted field 10, written by fillQuoteMap and passed with the low-price colouring and the
     * high/low badges.
     */
    String turnoverValue;
    /**
     * Formatted field 11, written by fillQuoteMap and compared with the new high in setPairColors
     * and showQuoteBadges.
     */
    String highValue;
    /**
     * Formatted field 12, written by fillQuoteMap and used with the low-price colouring and the
     * badges.
     */
    String lowValue;
    /**
     * Second comma-separated part of the "US" entry's serverTimestamps. Message 103 formats it
     * into the update-time line, and resetViews empties it.
     */
    private String selectedCode = "";
    /**
     * Receives the same string as selectedCode whenever serverTimestamps is parsed.
     */
    private String serverTimestamp;

    // 核心返回的报价或图表数据回调
    private ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(ResponseWrapper response) {
            // Scans quote responses by code. The active code's map is formatted into quoteMap, the
            // "US" entry supplies the server time and market status, and other keys are ignored.
            // This path passes UsCoreHelper.isNotSupported() to fillQuoteMap, while
            // QuoteRefreshTask passes false.
            if (response != null && response.getData() != null) {
                if (response.getType() == ResponseWrapper.TYPE_QUOTE) {
                    Map<String, Object> quoteMap = new HashMap<>();
                    Map<String, Object> data = (Map<String, Object>) response.getData();
                    boolean hasQuoteData = false;
                    for (String key : data.keySet()) {
                        Map<String, Object> codeMap = (Map<String, Object>) data.get(key);
                        if (key.equals(AppHelper.getActiveQuoteCode())) {
                            fillQuoteMap(codeMap, quoteMap, UsCoreHelper.isNotSupported());
                            // hasQuoteData comes from quoteMap's size, so an update that carries
                            // none of the known fields posts no 102 message.
                            hasQuoteData = quoteMap.size() > 0;
                            continue;
                        }
                        if ("US".equals(key)) {
                            if (codeMap.containsKey("serverTimestamps")) {
                                String timestamps = (String) codeMap.get("serverTimestamps");
                                if (!TextUtils.isEmpty(timestamps)) {
                                    // For example, a value "a,b,c" splits into three parts, and
                                    // selectedCode becomes "b". A value without a comma leaves
                                    // selectedCode and serverTimestamp unchanged.
                                    String[] parts = timestamps.split(",");
                                    if (parts != null && parts.length > 1) {
                                        selectedCode = parts[1];
                                        serverTimestamp = selectedCode;
                                    }
                                }
                            }
                            // The status key is the server name mapped from "302" by toServerCode.
                            // The value goes into marketCode and UsCoreHelper.tradeStatus before
                            // the chart session is switched and message 103 rebuilds the status
                            // line.
                            if (codeMap.containsKey(toServerCode("302", UsCoreHelper.isNotSupported()))) {
                                marketCode = getMapString(codeMap, toServerCode("302", UsCoreHelper.isNotSupported()));
                                UsCoreHelper.tradeStatus = marketCode;
                                applyMarketSession(marketCode);
                                mHandler.sendEmptyMessage(103);
                            }
                        }
                    }
                    // The formatted map travels as msg.obj. Case 102 in _refreshUI casts it to
                    // HashMap, which holds because quoteMap is created as one above.
                    if (hasQuoteData) {
                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = quoteMap;
                        mHandler.sendMessage(msg);
                    }
                    return;
                }
                // For chart responses, only the active code's "5I" entry is checked. When it is
                // present, the MIN_5 interval's time zone is set from the active quote code.
                if (response.getType() == ResponseWrapper.TYPE_CHART) {
                    Map<String, Object> data = (Map<String, Object>) response.getData();
                    for (String key : data.keySet()) {
                        if (key.equals(AppHelper.getActiveQuoteCode())) {
                            Map<String, Object> chartMap = (Map<String, Object>) data.get(key);
                            if (chartMap.containsKey("5I")) {
                                List chartList = (List) chartMap.get("5I");
                                ChartInterval.MIN_5.setTimeZone(TimeZoneType.fromCode(AppHelper.getActiveQuoteCode()));
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Undoes whichever subscription subscribeQuotes made, chosen by the same isUpdateTypeOne test:
     * named unsubscription for type one, cancelled auto snapshot otherwise. The chart then reloads
     * history for its current symbol, if it has one.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        QuoteSubscriptionManager quoteSubscriptionManager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteSubscriptionManager.unsubscribeQuoteByName(UsFieldKeys.QUOTE_PANEL, MarketType.US_CORE);
        } else {
            quoteSubscriptionManager.cancelAutoSnapshot(UsFieldKeys.QUOTE_PANEL);
        }

        if (chartController != null) {
            if (!TextUtils.isEmpty(chartController.getSymbol())) {
                chartController.loadHistory(chartController.getSymbol());
            }
        }
    }

    /**
     * Returns the panel to its empty state by clearing the chart, hiding badges and notices,
     * blanking every listed text view and emptying highLowLayout and bottomLayout. Clearing
     * selectedCode and marketCode means the next 103 message shows neither the old time nor the
     * old status.
     */
    private void resetViews() {
        if (chartController != null) {// 先清除图表上的数据
            chartController.reset();
        }
        View[] imageViews = {this.statusIcon, this.suspendText, this.eventText, this.noticeLayout, highLowLayout};
        for (View view : imageViews) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        TransTextView[] textViews = {this.suspendText, this.eventText, this.lastPriceText, this.priceChangeText, this.changePercentText, this.highPriceText, this.lowPriceText, this.openPriceText, this.emptyText, this.bidVolumeText, this.askVolumeText, this.bidPriceText, this.askPriceText, this.turnoverValueText, this.peRatioText, this.timeText, this.lotSizeText, this.issuedText, this.sharesText, this.dividendLayoutText, this.bidText, this.askText, this.lastText, this.lotText, this.statusText, this.turnoverText, this.volumeText, this.yieldText, this.changeText, this.yieldRateText, this.dividendYieldText};
        for (TransTextView text : textViews) {
            if (text != null) {
                text.setText("");
            }
        }
        ViewGroup[] layouts = {highLowLayout, bottomLayout};
        for (ViewGroup layout : layouts) {
            if (layout != null) {
                layout.removeAllViews();
            }
        }
        // setPairColors may recolour these labels while binding, so both get their fixed strings
        // back here, in upColor.
        AppHelper.setTextWithColor(highLabel, StringIds.label_high, upColor);
        AppHelper.setTextWithColor(lowLabel, StringIds.label_low, upColor);
        selectedCode = "";
        marketCode = "";
        panelExpanded = true; // 重置
    }


    /**
     * 订阅美股报价数据
     * 将当前股票代码和美股标识添加到订阅列表，按更新类型向 Core 发送请求，然后加载记录列表
     */
    private void subscribeQuotes() {
        // 准备代码列表（当前代码和美股标识）
        prepareCodes();

        // 获取 Core 报价订阅管理器引用
        QuoteSubscriptionManager quoteSubscriptionManager = CoreManager.getInstance().getCore();

        // The update-type test chooses a one-off snapshot request or a timed snapshot
        // subscription. removeRequest and reset apply the same test, so each path is undone or
        // repeated the same way it was started.
        if (UsCoreHelper.isUpdateTypeOne()) {
            // Any earlier subscription under the QUOTE_PANEL name is released before the snapshot
            // is requested again with the fresh two-entry codes list.
            quoteSubscriptionManager.unsubscribeQuoteByName(UsFieldKeys.QUOTE_PANEL, MarketType.US_CORE);
            // 向 Core 发送报价快照请求
            quoteSubscriptionManager.requestQuoteSnapshot(UsFieldKeys.QUOTE_PANEL, responseCallback, MarketType.US_CORE, codes, Arrays.asList(UsCoreHelper.dlssSymbolCodes));
        }
        else {
            // Whatever getUpdateTypeCode returns is passed unchanged to subscribeChartSnapshot as
            // its refresh period.
            int refreshPeriod = UsCoreHelper.getUpdateTypeCode();
            // Streaming or account mode reads through the quoteUs API, and any other mode through
            // quoteUsDl. The key is resolved by SnapshotApiRegistry.
            String dataFieldName = (UsCoreHelper.isStreamingOrAccount()) ? QuoteFieldKeys.quoteUs : QuoteFieldKeys.quoteUsDl;
            // 向 Core 订阅定时报价快照
            quoteSubscriptionManager.cancelAutoSnapshot(UsFieldKeys.QUOTE_PANEL);
            quoteSubscriptionManager.subscribeChartSnapshot(UsFieldKeys.QUOTE_PANEL, responseCallback, MarketType.US_CORE, SnapshotApiRegistry.getApi(dataFieldName), codes, new HashMap<>(), refreshPeriod);
        }

        // The records request runs after both branches, so each subscription also reloads the list
        // behind the dividend button.
        loadRecords();
    }

    /**
     * Builds the request URL from the records_url string, the active code's encoded display name
     * and the notification language code. Both the success and the error handler set hasRecords,
     * which gates the dividend button's click.
     */
    private void loadRecords() {
        // The display name is percent-encoded as UTF-8, with spaces encoded as %20.
        String url = AppHelper.getString2(StringIds.records_url)
                + Uri.encode(DataLoadScreen.getDisplayName(AppHelper.getActiveQuoteCode())) + "&lang="
                + SettingHelper.getNotificationLanCode();
        Response.Listener<String> response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<Object> arrayList = new ResponseParser().parseCodeResponse(response);
                records.clear();
                // The parser's result must hold at least three elements, and element 2 becomes
                // records by reference. With fewer elements, records stays empty after the clear
                // above; a two-element result therefore shows noRecordsText.
                if (arrayList.size() >= 3) {
                    records = (ArrayList<HashMap<String, Object>>) arrayList.get(2);
                }
                if (records.size() != 0) {
                    hasRecords = true;
                    noRecordsText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                    // The whole records list stays in the records field, while listLayout is
                    // filled by fillTopTwoItems.
                    StockDisplayUtil.fillTopTwoItems(listLayout, records, true);
                } else {
                    hasRecords = false;
                    noRecordsText.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                }
            }

        };
        // A failed request is shown the same way as an empty result: the hint is visible, the list
        // and arrow are hidden, and hasRecords is false.
        AppHelper.RefreshErrorListener error = new AppHelper.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hasRecords = false;
                noRecordsText.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
            }
        };
        RequestCommand.send4StringData(response, error, url, null);
    }

    /**
     * Leaves codes holding exactly two entries, the active quote code and then "US". The "US"
     * entry is what brings back the market status and server time in responseCallback and
     * QuoteRefreshTask. fieldList is emptied here and not refilled.
     */
    private void prepareCodes() {
        codes.clear();
        codes.add(AppHelper.getActiveQuoteCode());
        codes.add("US");
        fieldList.clear();
    }


    /**
     * 初始化面板中的所有 View 组件
     * 此方法负责用 findViewById 查找布局中的所有控件，并进行必要的初始化设置
     */
    private void initViews(View view) {
        // ========== 第一部分：获取 Theme 属性并保存颜色常量 ==========
        TypedArray obtainStyledAttributes = AppHelper.currentActivity.obtainStyledAttributes(
                new int[] { AttrIds.color_up, AttrIds.color_down }
        );
        // Indexes 0 and 1 follow the order of the attribute array above. If the theme lacks an
        // attribute, the fallback int is used. The TypedArray is recycled right after both reads.
        this.upColor = obtainStyledAttributes.getColor(0, -16777216);
        this.downColor = obtainStyledAttributes.getColor(1, -16777216);
        obtainStyledAttributes.recycle();

        // ========== 第二部分：初始化滚动容器和下拉刷新 ==========
        MyScrollView myScrollView = (MyScrollView) view.findViewById(ViewIds.scroll_view);
        this.scrollView = myScrollView;
        myScrollView.setOnScrollListener(new MyScrollView.OnVerticalScrollListener() {
            @Override
            public void onVerticalScroll(int i) {
                // Broadcasts only on transitions. Scrolling from 0 to 40 sets panelExpanded to
                // false and posts false once; further positive offsets post nothing until the view
                // returns to 0, which posts true. Negative values change nothing.
                if (i == 0 && !QuotePanelFragment.this.panelExpanded) {
                    QuotePanelFragment.this.panelExpanded = true;
                    LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(QuotePanelFragment.this.panelExpanded);
                } else if (i > 0 && QuotePanelFragment.this.panelExpanded) {
                    QuotePanelFragment.this.panelExpanded = false;
                    LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(QuotePanelFragment.this.panelExpanded);
                }
            }
        });
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(ViewIds.pull_to_refresh);
        this.swipe = pullToRefreshLayout;
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing marks the refresh as started by the pull, so case 102 in _refreshUI
                // can finish the pull-to-refresh layout with REFRESH_SUCCEED. The reload itself
                // goes through AppHelper.primaryFragment.refresh().
                QuotePanelFragment.this.isRefreshing = true;
                AppHelper.primaryFragment.refresh();
            }
        });
        // The scroll view is handed the refresh layout only after swipe has been assigned above,
        // so this line must stay below that assignment.
        this.scrollView.setSwipe(this.swipe);
        this.suspendText = (TransTextView) view.findViewById(ViewIds.suspend_text);
        this.eventText = (TransTextView) view.findViewById(ViewIds.event_text);
        this.noticeLayout = (LinearLayout) view.findViewById(ViewIds.notice_layout);
        this.priceTagText = (TransTextView) view.findViewById(ViewIds.price_tag_text);
        this.modeTitleText = (TransTextView) view.findViewById(ViewIds.mode_title_text);
        this.modeSubtitleText = (TransTextView) view.findViewById(ViewIds.mode_subtitle_text);
        // Either mode flag selects the alternate title pair. The same two flags pick the status
        // header in case 103.
        if (AppStateFlags.isModeTwo() || AppStateFlags.isModeOne()) {
            this.modeTitleText.setText(AppHelper.getString2(StringIds.mode_title_alt));
            this.modeSubtitleText.setText(AppHelper.getString2(StringIds.mode_subtitle_alt));
        } else {
            this.modeTitleText.setText(AppHelper.getString2(StringIds.mode_title_default));
            this.modeSubtitleText.setText(AppHelper.getString2(StringIds.mode_subtitle_default));
        }
        this.highLowLayout = (LinearLayout) view.findViewById(ViewIds.high_low_layout);
        this.lastPriceText = (TransTextView) view.findViewById(ViewIds.last_price_text);
        this.priceChangeText = (TransTextView) view.findViewById(ViewIds.price_change_text);
        this.changePercentText = (TransTextView) view.findViewById(ViewIds.change_percent_text);
        this.statusIcon = (ImageView) view.findViewById(ViewIds.status_icon);
        this.highPriceText = (TransTextView) view.findViewById(ViewIds.high_price_text);
        this.lowPriceText = (TransTextView) view.findViewById(ViewIds.low_price_text);
        this.highLabel = (TransTextView) view.findViewById(ViewIds.high_label);
        this.lowLabel = (TransTextView) view.findViewById(ViewIds.low_label);
        this.openPriceText = (TransTextView) view.findViewById(ViewIds.open_price_text);
        this.emptyText = (TransTextView) view.findViewById(ViewIds.empty_text);
        this.secondaryText = (TransTextView) view.findViewById(ViewIds.secondary_text);
        this.bidVolumeText = (TransTextView) view.findViewById(ViewIds.bid_volume_text);
        this.askVolumeText = (TransTextView) view.findViewById(ViewIds.ask_volume_text);
        TextView textView = (TextView) view.findViewById(ViewIds.countdown_text);
        this.countdownText = textView;
        AppHelper.applyTextSize(textView, 13.0f);
        this.bottomLayout = (LinearLayout) view.findViewById(ViewIds.bottom_layout);
        this.buyButtonLayout = (LinearLayout) view.findViewById(ViewIds.buy_button_layout);
        this.sellButtonLayout = (LinearLayout) view.findViewById(ViewIds.sell_button_layout);
        // The buy and sell listeners are attached only if the user is logged in when the view is
        // created. A later login does not add them until onCreateView runs initViews again.
        if (MainHelper.isLoggedIn()) {
            this.buyButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Buy passes the number parsed from bidVolumeText, which holds field 53 as
                    // formatted by formatThreeDecimals, as the order price.
                    QuotePanelFragment.this.openOrderPage("B",
                            StringUtil.parseDoubleSafe(QuotePanelFragment.this.bidVolumeText.getText().toString()));
                }
            });
            this.sellButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    QuotePanelFragment.this.openOrderPage("S",
                            StringUtil.parseDoubleSafe(QuotePanelFragment.this.askVolumeText.getText().toString()));
                }
            });
        }
        this.bidPriceText = (TransTextView) view.findViewById(ViewIds.bid_price_text);
        this.askPriceText = (TransTextView) view.findViewById(ViewIds.ask_price_text);
        this.turnoverValueText = (TransTextView) view.findViewById(ViewIds.turnover_value_text);
        this.peRatioText = (TransTextView) view.findViewById(ViewIds.pe_ratio_text);
        this.dividendLayoutText = (TransTextView) view.findViewById(ViewIds.dividend_layout_text);
        this.highLowLayout = (LinearLayout) view.findViewById(ViewIds.high_low_layout);
        this.timeText = (TransTextView) view.findViewById(ViewIds.time_text);
        this.lotSizeText = (TransTextView) view.findViewById(ViewIds.lot_size_text);
        this.issuedText = (TransTextView) view.findViewById(ViewIds.issued_text);
        this.sharesText = (TransTextView) view.findViewById(ViewIds.shares_text);
        this.bidText = (TransTextView) view.findViewById(ViewIds.bid_text);
        this.askText = (TransTextView) view.findViewById(ViewIds.ask_text);
        this.lastText = (TransTextView) view.findViewById(ViewIds.last_text);
        this.lotText = (TransTextView) view.findViewById(ViewIds.lot_text);
        this.statusText = (TransTextView) view.findViewById(ViewIds.status_text);
        this.turnoverText = (TransTextView) view.findViewById(ViewIds.turnover_text);
        this.volumeText = (TransTextView) view.findViewById(ViewIds.volume_text);
        this.yieldText = (TransTextView) view.findViewById(ViewIds.yield_text);
        this.changeText = (TransTextView) view.findViewById(ViewIds.change_text);
        this.yieldRateText = (TransTextView) view.findViewById(ViewIds.yield_rate_text);
        this.dividendYieldText = (TransTextView) view.findViewById(ViewIds.dividend_yield_text);
        this.dividendContainer = (LinearLayout) view.findViewById(ViewIds.dividend_container);
        TextView textView2 = (TextView) view.findViewById(ViewIds.dividend_notice_text);
        this.dividendNoticeText = textView2;
        AppHelper.applyTextSize(textView2, 15.0f);
        TextView textView3 = (TextView) view.findViewById(ViewIds.notice_text);
        this.noticeText = textView3;
        AppHelper.applyTextSize(textView3, 15.0f);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.arrow_image);
        this.arrowImage = imageView;
        AppHelper.resizeView(imageView, -2, 18);
        ImageView imageView2 = (ImageView) view.findViewById(ViewIds.hide_image);
        this.hideImage = imageView2;
        AppHelper.resizeView(imageView2, -2, 18);
        this.bannerLayout = (RelativeLayout) view.findViewById(ViewIds.banner_layout);
        this.hideImage.setVisibility(View.GONE);
        // Passing null removes any click handling from the banner.
        this.bannerLayout.setOnClickListener((View.OnClickListener) null);
        this.dividendButtonLayout = (LinearLayout) view.findViewById(ViewIds.dividend_button_layout);
        this.dividendButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Does nothing until loadRecords has found records. QuoteInfoFragment gets the
                // active quote code, while QuoteFragment2 gets QuotePageFragment.stockCode. Any
                // other primary fragment is ignored.
                if (QuotePanelFragment.this.hasRecords) {
                    AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickDividend");
                    BaseFragment baseFragment = AppHelper.primaryFragment;
                    if (baseFragment instanceof QuoteInfoFragment) {
                        QuoteInfoFragment quoteInfoFragment = (QuoteInfoFragment) baseFragment;
                        quoteInfoFragment.reportFragment.code = AppHelper.getActiveQuoteCode();
                        quoteInfoFragment.showDetailPanel();
                    } else if (baseFragment instanceof QuoteFragment2) {
                        QuoteFragment2 quoteFragment2 = (QuoteFragment2) baseFragment;
                        quoteFragment2.detailChild.code = QuotePageFragment.stockCode;
                        quoteFragment2.showDetailPanel();
                    }
                }
            }
        });
        this.noRecordsText = (TransTextView) view.findViewById(ViewIds.no_records_text);
        this.listLayout = (LinearLayout) view.findViewById(ViewIds.list_layout);

        // The extra_panel and a_share_block views of the inflated layout are hidden for this
        // panel.
        view.findViewById(ViewIds.extra_panel).setVisibility(View.GONE);
        view.findViewById(ViewIds.a_share_block).setVisibility(View.GONE);

        // 初始化图表
        LayerChartView chartView = (LayerChartView) view.findViewById(ViewIds.chart_view);
        chartView.setVisibility(View.VISIBLE);

        // Built with the fixed "I5US" string and MarketType.US. applyMarketSession,
        // bindQuoteViews, resetViews and removeRequest all use this instance and skip their chart
        // work while it is null.
        ChartController controller = new ChartController(chartView, "I5US", ChartController.MarketType.US, this.isModeTwo);
        this.chartController = controller;

    }

    /**
     * 打开订单页面
     * 根据买卖类型和价格，跳转到下单页面
     *
     * @param bidAsk 买卖类型："B" = 买入，"S" = 卖出
     * @param price 下单价格
     */
    private void openOrderPage(String bidAsk, double price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // For example, "US.XYZ" becomes "XYZ". replace removes every "US." occurrence, and a code
        // that starts with "US" but has no "US." passes through unchanged.
        String stockCode = QuotePageFragment.stockCode;
        // 以 "US" 开头的代码去掉 "US." 前缀
        if (stockCode.startsWith("US")) {
            stockCode = QuotePageFragment.stockCode.replace("US.", "");
        }
        // The order screen is opened through startWithExtras with this fragment. The action is
        // "N", the exchange is "US", and SET_NOMINAL_PRICE is false.
        bundle.putBoolean("SHOW_TAB", true);
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putString("BID_ASK", bidAsk);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putDouble("PRICE", price);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putString("EXCHANGE_CODE", "US");
        intent.putExtras(bundle);
        AppHelper.getQuoteStore().startWithExtras(intent, this);
    }

    /**
     * 根据市场状态码切换图表的交易时段
     * "R" 使用盘前时段，其余状态码使用核心时段
     *
     * @param marketCode 市场状态码
     */
    private void applyMarketSession(String marketCode) {
        // An empty code returns early, so a blank status never reloads the chart. Only "R" selects
        // PRE_MARKET; "C", "N", "O", "P" and any unknown code use CORE. The chart reloads on every
        // status update, even when the session is the same.
        if (TextUtils.isEmpty(marketCode)) return;
        if (chartController != null) {
            Session newSession;
            switch (marketCode) {
                case "R":
                    newSession = Session.PRE_MARKET;
                    break;
                default:
                    newSession = Session.CORE;
                    break;
            }
            chartController.loadChart(AppHelper.getActiveQuoteCode(), newSession);

        }
    }

    /**
     * 从原始报价Map中提取并格式化关键字段到目标Map
     * 源数据按服务器字段名读取，目标Map以字段编号为键
     *
     * @param source 接收到的原始报价数据
     * @param target 用于存储格式化后字段的Map
     * @param isDLUpdate 传给 toServerCode 用于确定服务器字段名
     */
    private void fillQuoteMap(Map<String, Object> source, Map<String, Object> target, boolean isDLUpdate) {
        // Each field is copied only if its server-named key is present, so target holds just the
        // fields this update carried, and bindQuoteViews touches only those views. The fields with
        // an explicit null check turn a present-but-null value into "".
        String priceChange;
        try {
            // toServerCode maps each field number to the key used in source, depending on
            // isDLUpdate. target always uses the plain number, which is what bindQuoteViews reads.
            if (source.containsKey(toServerCode("223", isDLUpdate))) {
                target.put("223", getMapString(source, toServerCode("223", isDLUpdate)));
            }
            if (source.containsKey(toServerCode("286", isDLUpdate))) {
                target.put("286", getMapString(source, toServerCode("286", isDLUpdate)));
            }
            if (source.containsKey(toServerCode("466", isDLUpdate))) {
                target.put("466", getMapString(source, toServerCode("466", isDLUpdate)));
            }

            if (source.containsKey(toServerCode("451", isDLUpdate))) {
                target.put("451", getMapString(source, toServerCode("451", isDLUpdate)));
            }

            if (source.containsKey(toServerCode("470", isDLUpdate))) {
                target.put("470", getMapString(source, toServerCode("470", isDLUpdate)));
            }
            if (source.containsKey(toServerCode("471", isDLUpdate))) {
                target.put("471", getMapString(source, toServerCode("471", isDLUpdate)));
            }

            if (source.containsKey(toServerCode("85", isDLUpdate))) {
                target.put("85", getMapStringStripped(source, toServerCode("85", isDLUpdate)));
            }
            if (source.containsKey(toServerCode("34", isDLUpdate))) {
                target.put("34", formatPriceFixed(source.get(toServerCode("34", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("40", isDLUpdate))) {
                target.put("40", formatSignedChange(source.get(toServerCode("40", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("36", isDLUpdate))) {
                target.put("36", StringUtil.formatPercent(source.get(toServerCode("36", isDLUpdate)), 2, true));
            }
            if (source.containsKey(toServerCode("41", isDLUpdate))) {
                target.put("41", formatTrimmedDecimal(source.get(toServerCode("41", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("42", isDLUpdate))) {
                target.put("42", formatTrimmedDecimal(source.get(toServerCode("42", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("54", isDLUpdate))) {
                target.put("54", formatTrimmedDecimal(source.get(toServerCode("54", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("49", isDLUpdate))) {
                target.put("49", formatTrimmedDecimal(source.get(toServerCode("49", isDLUpdate))));
            }

            // Fields 9 to 12 are also kept in instance fields, so colouring in bindQuoteViews can
            // use the newest values even when a later update omits them.
            if (source.containsKey(toServerCode("9", isDLUpdate))) {
                prevCloseText = formatTrimmedDecimal(source.get(toServerCode("9", isDLUpdate)));
                target.put("9", prevCloseText);
            }
            if (source.containsKey(toServerCode("10", isDLUpdate))) {
                turnoverValue = formatTrimmedDecimal(source.get(toServerCode("10", isDLUpdate)));
                target.put("10", turnoverValue);
            }
            if (source.containsKey(toServerCode("11", isDLUpdate))) {
                highValue = formatTrimmedDecimal(source.get(toServerCode("11", isDLUpdate)));
                target.put("11", highValue);
            }
            if (source.containsKey(toServerCode("12", isDLUpdate))) {
                lowValue = formatTrimmedDecimal(source.get(toServerCode("12", isDLUpdate)));
                target.put("12", lowValue);
            }
            if (source.containsKey(toServerCode("53", isDLUpdate))) {
                target.put("53", formatThreeDecimals(source.get(toServerCode("53", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("52", isDLUpdate))) {
                target.put("52", formatThreeDecimals(source.get(toServerCode("52", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("37", isDLUpdate))) {
                // Field 37 is parsed to a double and abbreviated with two decimals. A null value
                // gives "".
                String bidPriceValue = source.get(toServerCode("37", isDLUpdate)) == null ? "" : StringUtil.formatAbbreviatedUnits(StringUtil.parseDoubleOrNull(source.get(toServerCode("37", isDLUpdate))), 2);
                target.put("37", bidPriceValue);
            }
            if (source.containsKey(toServerCode("38", isDLUpdate))) {
                String askPriceValue = StringUtil.formatShortNumber(StringUtil.parseDoubleOrNull(source.get(toServerCode("38", isDLUpdate))), 2);
                target.put("38", askPriceValue);
            }

            if (source.containsKey(toServerCode("43", isDLUpdate))) {
                target.put("43", source.get(toServerCode("43", isDLUpdate)) == null ? "" : StringUtil.formatFixed4(source.get(toServerCode("43", isDLUpdate)), 2));
            }

            if (source.containsKey(toServerCode("55", isDLUpdate))) {
                target.put("55", source.get(toServerCode("55", isDLUpdate)) == null ? "" : StringUtil.formatFixed4(source.get(toServerCode("55", isDLUpdate)), 2));
            }

            if (source.containsKey(toServerCode("5", isDLUpdate))) {
                target.put("5", formatPriceOrAmount(source.get(toServerCode("5", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("6", isDLUpdate))) {
                target.put("6", formatPriceOrAmount(source.get(toServerCode("6", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("7", isDLUpdate))) {
                target.put("7", formatPriceOrAmount(source.get(toServerCode("7", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("18", isDLUpdate))) {
                target.put("18", source.get(toServerCode("18", isDLUpdate)) == null ? "" : StringUtil.formatAbbreviatedUnits(StringUtil.parseDoubleOrNull(source.get(toServerCode("18", isDLUpdate))), 2));
            }
            if (source.containsKey(toServerCode("461", isDLUpdate))) {
                target.put("461", source.get(toServerCode("461", isDLUpdate)) == null ? "" : StringUtil.formatFixed4(source.get(toServerCode("461", isDLUpdate)), 2));
            }
            if (source.containsKey(toServerCode("459", isDLUpdate))) {
                target.put("459", formatPriceOrAmount(source.get(toServerCode("459", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("462", isDLUpdate))) {
                // Fields 462 and 463 cast the raw value directly to Double. A value of another
                // type throws, and the catch below stops filling: earlier fields stay in target
                // and later ones are left out.
                target.put("462", source.get(toServerCode("462", isDLUpdate)) == null ? "" : StringUtil.formatAbbreviatedUnits((Double) source.get(toServerCode("462", isDLUpdate)), 2));
            }
            if (source.containsKey(toServerCode("463", isDLUpdate))) {
                String priceChange2 = source.get(toServerCode("463", isDLUpdate)) == null ? "" : StringUtil.formatAbbreviatedUnits((Double) source.get(toServerCode("463", isDLUpdate)), 2);
                target.put("463", priceChange2);
            }
            if (source.containsKey(toServerCode("460", isDLUpdate))) {
                target.put("460", formatPriceOrAmount(source.get(toServerCode("460", isDLUpdate))));
            }

            if (source.containsKey(toServerCode("45", isDLUpdate))) {
                target.put("45", formatPriceOrAmount(source.get(toServerCode("45", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("465", isDLUpdate))) {
                target.put("465", formatPriceOrAmount(source.get(toServerCode("465", isDLUpdate))));
            }
            if (source.containsKey(toServerCode("320", isDLUpdate))) {
                priceChange = getMapString(source, toServerCode("320", isDLUpdate));
                target.put("320", priceChange);
            }
        } catch (Exception e) {
            // Any exception stops the copy at that field. The caller still decides from target's
            // size whether to post message 102.
            e.printStackTrace();
        }
    }

    /**
     * 将格式化后的报价数据绑定到 UI 视图元素
     *
     * @param map 以字段编号为键的报价数据
     */
    @SuppressLint("RtlHardcoded")
    private void bindQuoteViews(HashMap<String, Object> map) {
        // Only keys present in map change views, so a partial update leaves other fields showing
        // their previous values. The cacheMap puts require message 10001 to have created cacheMap;
        // otherwise they throw, and the catch skips the rest of the bind.
        try {
            if (map.containsKey("223")) {
                String hEvent = getMapString(map, "223");
                this.cacheMap.put("H_EVENT", hEvent);
                if (AppHelper.setDescriptionText(true, hEvent, this.eventText, false)) {
                    this.eventText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                        }
                    });
                } else {
                    this.eventText.setOnClickListener((View.OnClickListener) null);
                }
            }
            if (map.containsKey("286")) {
                String suspendStatus = getMapString(map, "286");
                this.cacheMap.put("SUSPEND", suspendStatus);
                AppHelper.setStatusBadge(suspendStatus, this.suspendText);
            }
            if (map.containsKey("466")) {
                String notice = getMapString(map, "466");
                if (TextUtils.isEmpty(notice)) {
                    this.noticeText.setGravity(Gravity.CENTER_HORIZONTAL);
                    this.noticeText.setPadding(6, 6, 6, 6);
                    this.noticeText.setText(AppHelper.getString2(StringIds.no_data));

                } else {
                    this.noticeText.setGravity(Gravity.START);
                    this.noticeText.setPadding(0, 0, 0, 0);
                    this.noticeText.setText(notice);
                }
            }
            if (map.containsKey("451")) {
                String marketType = getMapString(map, "451");
                this.statusText.setText(marketType);

                // For example, a field 451 value of "NASDAQ" reads the notice from field 470, and
                // any other value, including empty, reads from 471. An empty setRatingLabel result
                // hides dividendContainer and centres no_data.
                String hNoticeKey = "NASDAQ".equals(marketType) ? "470" : "471";
                String hNotice = AppHelper.setRatingLabel(this.noticeLayout, map.get(hNoticeKey), true);
                if (TextUtils.isEmpty(hNotice)) {
                    this.dividendContainer.setVisibility(View.GONE);
                    this.dividendNoticeText.setGravity(Gravity.CENTER_HORIZONTAL);
                    this.dividendNoticeText.setText(AppHelper.getString2(StringIds.no_data));
                } else {
                    this.dividendContainer.setVisibility(View.VISIBLE);
                    this.dividendNoticeText.setGravity(Gravity.START);
                    this.dividendNoticeText.setText(hNotice);
                }
            }
            if (map.containsKey("34")) {
                String str3 = getMapString(map, "34");
                this.lastPriceText.setText(str3);

            }
            if (map.containsKey("40")) {
                String priceChange = getMapString(map, "40");
                this.priceChangeText.setText(priceChange);
                // buildPriceStyle works from the formatted change string. Its colour is shared by
                // the change, last-price and percent texts, while the drawable and visibility go
                // to statusIcon, as the casts below require.
                this.statusColors = AppHelper.buildPriceStyle(AppHelper.appContext, priceChange);


                this.priceChangeText.setTextColor(((Integer) this.statusColors[0]).intValue());
                this.lastPriceText.setTextColor(((Integer) this.statusColors[0]).intValue());
                this.changePercentText.setTextColor(((Integer) this.statusColors[0]).intValue());
                AppHelper.resizeView(this.statusIcon, -2, 20);
                this.statusIcon.setImageDrawable((Drawable) this.statusColors[1]);
                this.statusIcon.setVisibility(((Integer) this.statusColors[2]).intValue());

            }
            if (map.containsKey("36")) {
                String val = getMapString(map, "36");
                this.changePercentText.setText(val);

            }
            if (map.containsKey("54")) {
                this.openPriceText.setText(getMapString(map, "54"));

            }
            if (map.containsKey("41")) {
                String val = getMapString(map, "41");
                this.highPriceText.setText(val);
                // The high pair is coloured by comparing the new value with highValue and
                // prevCloseText. The low call below passes lowValue and turnoverValue in the same
                // positions.
                AppHelper.setPairColors(true, this.highLabel, this.highPriceText, val, highValue,
                        this.prevCloseText, this.upColor, this.downColor);
            }
            if (map.containsKey("42")) {
                String val2 = getMapString(map, "42");
                this.lowPriceText.setText(val2);
                AppHelper.setPairColors(false, this.lowLabel, this.lowPriceText, val2, lowValue, turnoverValue,
                        this.upColor, this.downColor);
            }
            // HIGH_LOW keeps the order 41, 42, highValue, lowValue, prevCloseText, turnoverValue.
            // A missing 41 or 42 stores null in its slot.
            if (map.containsKey("41") || map.containsKey("42")) {
                this.cacheMap.put("HIGH_LOW", new Object[]{map.get("41"), map.get("42"),
                        highValue, lowValue, prevCloseText, turnoverValue});
                AppHelper.showQuoteBadges(map.get("41"), map.get("42"), highValue, lowValue, prevCloseText, turnoverValue, this.highLowLayout);

            }
            if (map.containsKey("49")) {
                this.emptyText.setText(getMapString(map, "49"));
                // The chart's price is updated only if the controller exists; the text view is set
                // either way.
                if (this.chartController != null) {
                    this.chartController.updatePrice(getMapString(map, "49"));
                }
            }
            if (map.containsKey("9")) {
                this.timeText.setText(getMapString(map, "9"));
            }
            if (map.containsKey("10")) {
                this.lotSizeText.setText(getMapString(map, "10"));
            }
            if (map.containsKey("11")) {
                this.issuedText.setText(getMapString(map, "11"));
            }
            if (map.containsKey("12")) {
                this.sharesText.setText(getMapString(map, "12"));
            }
            if (map.containsKey("53")) {
                this.bidVolumeText.setText(getMapString(map, "53"));
            }
            if (map.containsKey("52")) {
                this.askVolumeText.setText(getMapString(map, "52"));
            }
            if (map.containsKey("37")) {
                this.bidPriceText.setText(getMapString(map, "37"));
            }
            if (map.containsKey("38")) {
                this.askPriceText.setText(getMapString(map, "38"));
            }
            if (map.containsKey("43")) {
                this.peRatioText.setText(getMapString(map, "43"));
            }
            if (map.containsKey("55")) {
                this.lotText.setText(getMapString(map, "55"));
            }
            // Field 85 goes to two views, dividendLayoutText and priceTagText, in the same step.
            if (map.containsKey("85")) {
                this.dividendLayoutText.setText(getMapString(map, "85"));
                this.priceTagText.setText(getMapString(map, "85"));
            }
            if (map.containsKey("5")) {
                this.bidText.setText(getMapString(map, "5"));
            }
            if (map.containsKey("6")) {
                this.askText.setText(getMapString(map, "6"));
            }
            if (map.containsKey("7")) {
                this.lastText.setText(getMapString(map, "7"));
            }
            if (map.containsKey("18")) {
                this.turnoverValueText.setText(getMapString(map, "18"));
            }
            if (map.containsKey("45")) {
                this.turnoverText.setText(getMapString(map, "45"));
            }
            if (map.containsKey("465")) {
                this.volumeText.setText(getMapString(map, "465"));
            }
            if (map.containsKey("461")) {
                this.yieldText.setText(getMapString(map, "461"));
            }
            if (map.containsKey("463")) {
                this.changeText.setText(getMapString(map, "463"));
            }
            if (map.containsKey("459")) {
                this.yieldRateText.setText(getMapString(map, "459"));
            }
            if (map.containsKey("460")) {
                this.dividendYieldText.setText(getMapString(map, "460"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void _refresh(List<DataItem> list) {
        // Copies the list into a QuoteRefreshTask and runs it on AppHelper.workerPool, so
        // formatting happens off the caller's thread. The child fragment, when set, receives the
        // same list directly.
        QuoteRefreshTask task = new QuoteRefreshTask();
        task.setItems(list);
        AppHelper.workerPool.execute(task);
        if (child != null) {
            child._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message message) {
        // The message codes are: 106 and 101 reset the views, 10001 starts a fresh subscription,
        // 102 binds a formatted quote map, and 103 rebuilds the status line.
        switch (message.what) {
            case 106:
                resetViews();
                if (child != null) {
                    child.performRequest();
                }
                break;
            case 10001:
                // cacheMap and statusColors are replaced before subscribeQuotes, so every 102
                // message from the new subscription binds into fresh state.
                cacheMap = new HashMap<>();
                statusColors = null;
                subscribeQuotes();
                break;
            case 101:
                resetViews();
                scrollView.scrollTo(0, 0);
                break;
            case 102:
                setLoadingVisibility(false);
                // isRefreshing is only true after a pull gesture. The first quote map that arrives
                // finishes that refresh, and later ones only bind.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                bindQuoteViews((HashMap<String, Object>) message.obj);
                break;
            case 103: {
                // countdownText exists only after initViews, so a 103 that arrives earlier is
                // dropped.
                if (countdownText == null) {
                    return;
                }
                // 根据市场状态码选择状态名称
                String statusName = AppHelper.getString2(StringIds.market_status_default);
                if (!TextUtils.isEmpty(marketCode)) {
                    switch (marketCode) {
                        case "C":
                            statusName = AppHelper.getString2(StringIds.market_status_c);
                            break;
                        case "N":
                            statusName = AppHelper.getString2(StringIds.market_status_n);
                            break;
                        case "O":
                            statusName = AppHelper.getString2(StringIds.market_status_o);
                            break;
                        case "P":
                            statusName = AppHelper.getString2(StringIds.market_status_p);
                            break;
                        case "R":
                            statusName = AppHelper.getString2(StringIds.market_status_r);
                            break;
                        default:
                            break;
                    }
                }
                String header = !AppStateFlags.isModeTwo() && !AppStateFlags.isModeOne()
                        ? AppHelper.getString2(StringIds.status_header_default) + "\n"
                        : AppHelper.getString2(StringIds.status_header_alt) + "\n";
                // For example, selectedCode "a b c" splits into three tokens, so the suffix is
                // "c". With "a b", or with the empty string left by resetViews, the suffix is "".
                // The line is header, update-time label, formatted time, suffix and the status
                // name in brackets.
                String suffix = selectedCode.split(" ").length > 2 ? selectedCode.split(" ")[2] : "";
                String content = header + AppHelper.getString2(StringIds.update_time) + ": "
                        + UsCoreHelper.formatTimestamp(selectedCode) + " " + suffix + "(" + statusName + ")";
                countdownText.setText(content);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
    }

    @Override
    public void handleUI(HashMap<String, Object> paramid) {
    }


    // ========== Fragment 生命周期回调 ==========

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.quote_panel, null);
        // Re-read here because initViews, called next, passes this flag to the new
        // ChartController.
        this.isModeTwo = AppStateFlags.isModeTwo();
        //初始化视图
        initViews(view);
        // Half a second after creation, the panel is scrolled back to the top unless it is already
        // there.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuotePanelFragment.this.refreshChildAndScrollTop();
            }
        }, 500);
        return createView(view);
    }

    // ========== Fragment 生命周期管理 ==========

    @Override
    public void onPause() {
        super.onPause();
        // The orientation listener is off while paused. onResume turns it back on only if
        // isVisible, matching setUserVisibleHint below.
        AppHelper.getOrientationListener().disable();
    }

    /**
     * Fragment 恢复时的处理
     *
     * 当 Fragment 从后台返回前台时，重新启用界面方向监听器
     */
    @Override
    public void onResume() {
        super.onResume();
        // 如果 Fragment 可见，启用屏幕旋转监听
        if (isVisible) {
            AppHelper.getOrientationListener().enable();
        }
    }

    /**
     * 更新类型为一时重新向 Core 发送报价快照请求
     */
    @Override
    public void reset() {
        // 获取 Core 报价订阅管理器引用
        QuoteSubscriptionManager quoteSubscriptionManager = CoreManager.getInstance().getCore();
        // Only snapshot mode resends here; with the timed subscription, reset does nothing. It
        // reuses the codes from the last prepareCodes call, so it assumes subscribeQuotes has
        // already run.
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteSubscriptionManager.requestQuoteSnapshot(UsFieldKeys.QUOTE_PANEL, responseCallback, MarketType.US_CORE, codes, Arrays.asList(UsCoreHelper.dlssSymbolCodes));
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when the view is already at the top, and true after starting a smooth
        // scroll there.
        if (this.scrollView.getScrollY() == 0) {
            return false;
        }
        this.scrollView.smoothScrollTo(0, 0);
        return true;
    }


    @Override
    public void sendRequest() {
        // The subscription work runs in _refreshUI as message 10001, not here. startMyTimer takes
        // the same route.
        mHandler.sendEmptyMessage(10001);
    }


    /**
     * 设置 Fragment 的可见性回调
     *
     * 当 Fragment 变为可见时：启用屏幕旋转监听、发送页面统计并重置界面
     * 当 Fragment 变为不可见时：禁用屏幕旋转监听
     *
     * @param isVisibleToUser true 表示 Fragment 现在可见，false 表示现在不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible posts 106, which resets the views and asks the child to request again.
        // The quote subscription itself is started only through message 10001.
        if (isVisibleToUser) {
            AppHelper.getOrientationListener().enable();
            AppHelper.sendScreenView("Quote_Quote");
            mHandler.sendEmptyMessage(106);
        } else {
            AppHelper.getOrientationListener().disable();
        }
    }

    @Override
    public void startMyTimer() {
        sendRequest();
    }

    /**
     * Counterpart of responseCallback for data pushed through _refresh. It reads raw field keys
     * (isDLUpdate false, "302" unmapped) and, unlike the callback, never updates selectedCode.
     */
    class QuoteRefreshTask implements Runnable {
        private List<DataItem> items;

        private void setItems(List<DataItem> list) {
            // Copies the list, so changes to the caller's list after _refresh returns do not reach
            // this task.
            items = new ArrayList<>(list);
        }

        @Override
        public void run() {
            String code;
            Map<String, Object> map;
            Map<String, Object> mapFill = new HashMap<>();
            for (DataItem item : items) {
                if (item instanceof DataGroup) {
                    DataGroup dataGroup = (DataGroup) item;
                    if (dataGroup.getCount() > 0) {
                        for (QuoteStruct quoteStruct : dataGroup.getItems()) {
                            code = quoteStruct.getCode();
                            if (TextUtils.isEmpty(code)) {
                                // An empty code ends the whole run, not just this item. No 102
                                // message is then posted, even if the active code's map was
                                // already filled.
                                return;
                            }
                            map = quoteStruct.getFieldMap();
                            if (code.equals(AppHelper.getActiveQuoteCode())) {
                                // 填充报价数据
                                fillQuoteMap(map, mapFill, false);
                                // Reads mapFill's size after each fill, so a later empty fill
                                // cannot lower the count of fields already gathered.
                                hasDividend = mapFill.size() > 0;
                                continue;
                            }
                            if ("US".equals(code) && map.containsKey("302")) {
                                marketCode = getMapString(map, "302");
                                UsCoreHelper.tradeStatus = marketCode;
                                applyMarketSession(marketCode);
                                mHandler.sendEmptyMessage(103);
                            }
                        }
                    }
                }
            }
            if (hasDividend) {
                // 发送UI更新消息
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = mapFill;
                mHandler.sendMessage(msg);
                // Cleared after posting, so the next run starts from false. A run whose
                // active-code map gained no fields posts nothing.
                hasDividend = false;
            }
        }
    }

}
