/*
 * Renders a live quote page for one stock: price and change, bid and ask with their colours, a
 * ten-level depth list, recent broker entries, two ratio bars and per-level bid and ask broker
 * rows. Handler messages reach _refreshUI, which reads the data holder's extras map from
 * StockDisplayUtil. It passes that map first to applyData, which caches formatted values and
 * rebuilds derived data, and then to updateViews, which writes everything to widgets and adapters.
 * Depth levels build up in rtssLevels across updates, while the bid and ask row lists are rebuilt
 * each time key "83" arrives. Tapping the buy or sell price opens an order screen once a stock
 * code is known.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.touch.TouchScrollListener;

import app.solvotor.BrokerRequestHelper;
import app.log.Logger;
import app.portfolio.SummaryAdapter;
import app.portfolio.TopTenAdapter;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import marketdata.BrokerSearchResult;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.model.BrokerQueue;
import k4.TransactionQueue;
import k4.VcmData;
import app.model.DepthEntry;
import app.model.DepthSlots;
import app.model.LabelPair;
import app.model.LabelSet;
import k4.OrderEntry;
import app.model.RangeValue;

/**
 * Every widget is looked up once in initViews, so onCreateView must run before any message reaches
 * _refreshUI.
 */
public class QuoteInfoFragment3 extends RefreshContentFragment {
    private View rootView;
    private LayoutInflater inflater;

    private TransTextView titleText;
    private TransTextView statusText;
    private TransTextView reminderText;
    private TransTextView nameText;
    private LinearLayout indicatorLayout;

    private ImageView arrowImage;
    private TransTextView priceText;
    private TransTextView changeText;
    private TransTextView percentText;
    private TransTextView turnoverText;

    private TransTextView nominalText;
    private TransTextView bidText;
    private TransTextView askText;
    private TransTextView bidBarText;
    private TransTextView askBarText;

    private TransTextView sellText;
    private TransTextView buyText;
    private LinearLayout barLayout;
    private TransTextView bidBar;
    private TransTextView askBar;
    private TransTextView askBarValueText;
    private TransTextView bidBarValueText;
    private LinearLayout depthLayout;
    private TransTextView depthText1;
    private TransTextView depthText2;
    private TransTextView depthText3;
    private TransTextView depthText4;
    private TransTextView[] depthTexts;

    private MyListViewItemNoMove bidList;
    private MyListViewItemNoMove askList;
    private MyListViewItemNoMove rtssList;
    private MyListViewItemNoMove brokerList;
    private TopTenAdapter rtssAdapter;
    private SummaryAdapter brokerAdapter;

    private RowAdapter bidAdapter;
    private RowAdapter askAdapter;

    private TransTextView timeText;
    private TransTextView updateText;
    private LinearLayout timeLayout;

    /**
     * These values are kept between messages because an update may carry only some keys;
     * showQuoteBadges and addLevelRows read whatever was cached most recently.
     */
    private String buyValue;
    private String sellValue;
    private String bidValue;
    private String askValue;
    private String bidRefValue;
    private String askRefValue;
    private String bidVolumeValue;
    private String askVolumeValue;
    private String rtssCurrency;
    private String priceFormat;

    /**
     * Row height in pixels, shared by the depth and broker adapters and by RowAdapter so all four
     * lists line up.
     */
    private int itemHeight;
    private int upColor;
    private int downColor;

    /**
     * Stays empty until key "1" arrives; the buy and sell click handlers ignore taps until then.
     */
    private String stockCode = "";

    // RTSS 级别数据：key=level, value=DepthEntry（累积合并）
    private Map<Integer, DepthEntry> rtssLevels = new HashMap<>();

    // 经纪级别数据：key=level, value=该级经纪列表
    private Map<Integer, String[]> bidLevelRows;
    /**
     * Both maps are created lazily in fillLevels, and an entry is replaced only when its level
     * appears again. A level missing from a later LabelSet keeps its earlier broker rows.
     */
    private Map<Integer, String[]> askLevelRows;
    /**
     * Cleared and refilled by applyData and read by updateViews, both under synchronized(this);
     * RowAdapter.setRows copies the elements, so the adapters never hold these lists.
     */
    private List<String> bidRows = new ArrayList<>();
    private List<String> askRows = new ArrayList<>();

    /**
     * 10001 is the code sendRequest posts and takes the same redraw path as dataWhat and
     * updateWhat; 7777777 only rewrites the update label.
     */
    public final int refreshWhat = 102;
    public final int dataWhat = 200;
    public final int updateWhat = 104;
    /**
     * Shared cap: addLevelRows stops adding once a list passes it, and RowAdapter.getCount never
     * reports more rows than this.
     */
    private final int maxRows = 40;
    /**
     * Extras key holding the TransactionQueue that applyData trims into the "82S1" list.
     */
    private final String brokerQueueKey = "161";

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case refreshWhat:
                // The refresh payload is merged into the shared extras, so keys it omits keep
                // their older values.
                HashMap<String, Object> ref = (HashMap<String, Object>) msg.obj;
                StockDisplayUtil.getDataHolder().getExtras().putAll(ref);
                // Scrolling all four lists back to the top keeps a fresh load from opening at the
                // old scroll offsets.
                rtssList.setSelection(0);
                brokerList.setSelection(0);
                bidList.scrollTo(0, 0);
                askList.scrollTo(0, 0);
                // 继续执行下面的界面刷新
            case 10001:
            case dataWhat:
            case updateWhat:
                // applyData must run first: updateViews reads the values it caches and the "82S1"
                // and "adapter" keys it writes into the same map.
                setLoadingVisibility(false);
                applyData(StockDisplayUtil.getDataHolder().getExtras());
                updateViews(StockDisplayUtil.getDataHolder().getExtras());
                HashMap<String, Object> caHashMap = StockDisplayUtil.getDataHolder().getExtras();
                // The time row is filled only when the holder is flagged; a missing "time" value
                // shows the label alone.
                if (StockDisplayUtil.getDataHolder().isFlagged()) {
                    timeLayout.setVisibility(View.VISIBLE);
                    timeText.setText(AppHelper.getString2(StringIds.timeLabel) + (caHashMap.get("time") != null ? caHashMap.get("time") : ""));
                    updateText.setText(AppHelper.getString2(StringIds.updateLabel) + AppHelper.getCurrentMenuId());
                }
                break;

            // Touches only the update label, leaving all quote data as it is.
            case 7777777:
                updateText.setText(AppHelper.getString2(StringIds.updateLabel) + AppHelper.getCurrentMenuId());
                break;
            default:
                break;
        }
    }

    public void initPullToRefresh(View parentView) {
        // swipe is inherited. Assigning it here, before initViews builds the TouchScrollListener,
        // gives that listener the layout; pulling is turned off either way.
        swipe = (PullToRefreshLayout) parentView.findViewById(ViewIds.pullToRefresh);
        if (swipe != null) {
            swipe.setPullable(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent; createView receives the root and returns the view the
        // fragment shows.
        rootView = inflater.inflate(ResourceIds.quoteInfoLayout, null, false);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        // Theme colours for rising and falling values, with black as the fallback when the theme
        // does not define them.
        TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.upColor, AttrIds.downColor});
        upColor = a.getColor(0, Color.BLACK);
        downColor = a.getColor(1, Color.BLACK);
        a.recycle();

        initPullToRefresh(rootView);
        titleText = (TransTextView) rootView.findViewById(ViewIds.titleText);
        statusText = (TransTextView) rootView.findViewById(ViewIds.statusText);
        reminderText = (TransTextView) rootView.findViewById(ViewIds.reminderText);
        nameText = (TransTextView) rootView.findViewById(ViewIds.nameText);
        indicatorLayout = (LinearLayout) rootView.findViewById(ViewIds.indicatorLayout);

        arrowImage = (ImageView) rootView.findViewById(ViewIds.arrowImage);

        priceText = (TransTextView) rootView.findViewById(ViewIds.priceText);
        changeText = (TransTextView) rootView.findViewById(ViewIds.changeText);
        percentText = (TransTextView) rootView.findViewById(ViewIds.percentText);
        turnoverText = (TransTextView) rootView.findViewById(ViewIds.turnoverText);

        nominalText = (TransTextView) rootView.findViewById(ViewIds.nominalText);
        bidText = (TransTextView) rootView.findViewById(ViewIds.bidText);
        askText = (TransTextView) rootView.findViewById(ViewIds.askText);
        bidBarText = (TransTextView) rootView.findViewById(ViewIds.bidBarText);
        askBarText = (TransTextView) rootView.findViewById(ViewIds.askBarText);

        sellText = (TransTextView) rootView.findViewById(ViewIds.sellText);
        buyText = (TransTextView) rootView.findViewById(ViewIds.buyText);

        barLayout = (LinearLayout) rootView.findViewById(ViewIds.barLayout);
        bidBar = (TransTextView) rootView.findViewById(ViewIds.bidBar);
        askBar = (TransTextView) rootView.findViewById(ViewIds.askBar);
        askBarValueText = (TransTextView) rootView.findViewById(ViewIds.askBarValueText);
        bidBarValueText = (TransTextView) rootView.findViewById(ViewIds.bidBarValueText);

        depthLayout = (LinearLayout) rootView.findViewById(ViewIds.depthLayout);
        depthText1 = (TransTextView) rootView.findViewById(ViewIds.depthText1);
        depthText2 = (TransTextView) rootView.findViewById(ViewIds.depthText2);
        depthText3 = (TransTextView) rootView.findViewById(ViewIds.depthText3);
        depthText4 = (TransTextView) rootView.findViewById(ViewIds.depthText4);
        // The array holds the four depth views in the order 1, 2, 4, 3, and bindRatioBars receives
        // them in that order.
        depthTexts = new TransTextView[]{depthText1, depthText2, depthText4, depthText3};

        bidList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.bidList);
        askList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.askList);
        rtssList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.rtssList);
        brokerList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.brokerList);

        // Scales a 20 dp row by the font scale; for example, font scale 1.0 at density 2.0 gives
        // 40 px, so the depth list below is 400 px tall for ten rows.
        itemHeight = (int) (AppHelper.getFontScale() * 20f * AppHelper.density);
        rtssAdapter = new TopTenAdapter(inflater, itemHeight);
        brokerAdapter = new SummaryAdapter(inflater, itemHeight, false);
        rtssList.getLayoutParams().height = itemHeight * 10;
        rtssList.setAdapter(rtssAdapter);
        brokerList.setAdapter(brokerAdapter);

        bidAdapter = new RowAdapter(inflater, AppHelper.resolveColor(ColorIds.bidTitleColor));
        askAdapter = new RowAdapter(inflater, AppHelper.resolveColor(ColorIds.askTitleColor));
        bidList.setAdapter(bidAdapter);
        askList.setAdapter(askAdapter);

        // The touch listener is attached to all four lists only when SettingHelper.updateType is
        // 0.
        if (SettingHelper.updateType == 0) {
            TouchScrollListener touchScrollListener = new TouchScrollListener(swipe);
            rtssList.setOnTouchListener(touchScrollListener);
            brokerList.setOnTouchListener(touchScrollListener);
            bidList.setOnTouchListener(touchScrollListener);
            askList.setOnTouchListener(touchScrollListener);
        }

        timeLayout = (LinearLayout) rootView.findViewById(ViewIds.timeLayout);
        timeLayout.setVisibility(View.VISIBLE);
        timeText = (TransTextView) rootView.findViewById(ViewIds.timeText);
        updateText = (TransTextView) rootView.findViewById(ViewIds.updateText);
        // Menu id "0" hides the time row; any other id shows it with that id appended to the
        // update label.
        if ("0".equals(AppHelper.getCurrentMenuId())) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            updateText.setText(AppHelper.getString2(StringIds.updateLabel) + AppHelper.getCurrentMenuId());
        }


        // The order price is parsed back from the text on screen, which updateViews fills from key
        // "53" (buy) and key "52" (sell).
        buyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(stockCode)) {
                    sendOrder("B", StringUtil.parseDoubleSafe(buyText.getText().toString()));
                }
            }
        });
        sellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(stockCode)) {
                    sendOrder("S", StringUtil.parseDoubleSafe(sellText.getText().toString()));
                }
            }
        });
    }

    @Override
    public void sendRequest() {
        // Reuses the redraw path: 10001 falls into the same case as dataWhat, so the current
        // extras are re-rendered.
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Each key is handled only if present, so absent keys leave earlier cached values unchanged.
     * Besides caching values, this writes the derived keys "82S1" and "adapter" back into the map
     * it is given.
     */
    private void applyData(Map<String, Object> fields) {

        if (fields.containsKey("49")) {
            // Each value is passed through StringUtil.formatRounded with 3 before it is cached;
            // buyValue and sellValue are later parsed as numbers by fillLevels.
            priceFormat = StringUtil.formatRounded(fields.get("49"), 3);
        }
        if (fields.containsKey("9")) {
            bidRefValue = StringUtil.formatRounded(fields.get("9"), 3);
        }
        if (fields.containsKey("10")) {
            askRefValue = StringUtil.formatRounded(fields.get("10"), 3);
        }
        if (fields.containsKey("11")) {
            bidVolumeValue = StringUtil.formatRounded(fields.get("11"), 3);
        }
        if (fields.containsKey("12")) {
            askVolumeValue = StringUtil.formatRounded(fields.get("12"), 3);
        }
        if (fields.containsKey("53")) {
            buyValue = StringUtil.formatRounded(fields.get("53"), 3);
        }
        if (fields.containsKey("52")) {
            sellValue = StringUtil.formatRounded(fields.get("52"), 3);
        }
        if (fields.containsKey("241") && fields.get("241") != null && fields.get("241") instanceof DepthSlots) {
            DepthSlots rtssData = (DepthSlots) fields.get("241");
            // Only levels 0 to 9 are read, and levels the slot object does not report are left as
            // they are in rtssLevels.
            for (int i = 0; i < 10; i++) {
                if (rtssData.hasLevel(i)) {
                    Logger.debug("RTSS_level_field", i + " = " + rtssData.getLevel(i));
                    mergeRtssLevel(i, rtssData.getLevel(i));
                }
            }
        }
        // "82S1" is written whenever the key is present, even as an empty list when the value is
        // null or not a TransactionQueue, so the broker list is then cleared.
        if (fields.containsKey(brokerQueueKey)) {
            int index = 0;
            List<OrderEntry> newOrderSubJan = new ArrayList<>();
            if (fields.get(brokerQueueKey) != null && fields.get(brokerQueueKey) instanceof TransactionQueue) {
                TransactionQueue brokerQueue2 = (TransactionQueue) fields.get(brokerQueueKey);
                if (brokerQueue2 != null && brokerQueue2.getEntries() != null) {
                    Vector<OrderEntry> orderVector = brokerQueue2.getEntries();
                    if (orderVector != null) {
                        // Walks from the end of the vector and stops after ten entries. For 15
                        // entries this takes indexes 14 down to 5, last entry first.
                        for (int i = (orderVector.size() - 1); i >= 0; i--) {
                            newOrderSubJan.add(orderVector.get(i));
                            index++;
                            if (index == 10) {
                                break;
                            }
                        }
                    }
                }
            }
            fields.put("82S1", newOrderSubJan);
        }

        if (fields.containsKey("201")) {
            // A null currency becomes "", which is then passed to applySpreads for every header
            // row.
            rtssCurrency = fields.get("201") == null ? "" : ((String) fields.get("201"));
        }
        if (fields.containsKey("83")) {
            // Clearing and refilling happen under the same lock updateViews holds while handing
            // the lists to the adapters.
            synchronized (this) {
                bidRows.clear();
                askRows.clear();
                if (fields.get("83") != null && fields.get("83") instanceof LabelSet) {
                    fillLevels((LabelSet) fields.get("83"));
                }
            }
            // Marker key whose presence alone tells updateViews to push the rebuilt rows; its
            // value is not read.
            fields.put("adapter", "");
        }

        if (fields.containsKey("87") && fields.get("87") != null && fields.get("87") instanceof RangeValue) {
            RangeValue rangeValue = (RangeValue) fields.get("87");
        }
        if (fields.containsKey("422")) {
            VcmData depthData = (VcmData) fields.get("422");

        }
    }

    /**
     * Like applyData, this acts only on keys present in the map, so each widget keeps its last
     * text until its key arrives again.
     */
    private void updateViews(HashMap<String, Object> fields) {
        if (fields.containsKey("223")) {
            // The click listener is set only when setDescriptionText returns true and is removed
            // otherwise, so a hidden reminder does not stay clickable.
            if (AppHelper.setDescriptionText(true, fields.get("223").toString(), reminderText, false)) {
                reminderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                        ((QuotePageFragment) getParentFragment()).selectPage(0);
                    }
                });
            } else {
                reminderText.setOnClickListener(null);
            }
        }

        // Title/status badges
        if (fields.containsKey("286")) {
            AppHelper.setStatusBadge(fields.get("286").toString(), titleText);
        }
        if (fields.containsKey("85")) {
            nameText.setText(fields.get("85").toString());
        }

        if (fields.containsKey("34")) {
            String p = fields.get("34").toString();
            // priceFormat, cached by applyData from key "49", is passed as the second argument
            // alongside the raw price.
            priceText.setText(StockDisplayUtil.defaultIfEmpty(p, priceFormat));
        }
        if (fields.containsKey("40")) {
            String ch = fields.get("40").toString();
            changeText.setText(ch);
            // By the casts below, slot 0 is a colour shared by price, change and percent, slot 1
            // the arrow drawable and slot 2 the arrow visibility.
            Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, ch);
            priceText.setTextColor((Integer) styles[0]);
            changeText.setTextColor((Integer) styles[0]);
            percentText.setTextColor((Integer) styles[0]);

            AppHelper.resizeView(arrowImage, -2, 20);
            arrowImage.setImageDrawable((Drawable) styles[1]);
            arrowImage.setVisibility((Integer) styles[2]);
        }
        if (fields.containsKey("36")) {
            percentText.setText(fields.get("36").toString());
        }
        if (fields.containsKey("54")) {
            turnoverText.setText(fields.get("54").toString());
        }
        // bid/ask side colors
        if (fields.containsKey("41")) {
            bidValue = fields.get("41").toString();
            bidText.setText(bidValue);

            // Uses the volume and reference values applyData cached in this same pass or in an
            // earlier one.
            AppHelper.setPairColors(true, bidBarText, bidText, bidValue, bidVolumeValue, bidRefValue, upColor, downColor);
        }

        if (fields.containsKey("42")) {
            askValue = fields.get("42").toString();
            askText.setText(askValue);

            AppHelper.setPairColors(false, askBarText, askText, askValue, askVolumeValue, askRefValue, upColor, downColor);
        }

        // Runs when either side changes, using the cached value for the other side so badges
        // always see both.
        if (fields.containsKey("41") || fields.containsKey("42")) {
            AppHelper.showQuoteBadges(bidValue, askValue, bidVolumeValue, askVolumeValue, bidRefValue, askRefValue, indicatorLayout);
        }

        // nominal
        if (fields.containsKey("49")) {
            nominalText.setText(fields.get("49").toString());
        }
        // buy/sell
        if (fields.containsKey("53")) {
            buyText.setText(fields.get("53").toString());
        }
        if (fields.containsKey("1")) {
            // Taken from this update; the buy and sell handlers pass it on to sendOrder.
            stockCode = fields.get("1").toString();
        }
        if (fields.containsKey("52")) {
            sellText.setText(fields.get("52").toString());
        }
        if (fields.containsKey("241")) {
            // Passes the whole accumulated cache, so levels missing from this update still show
            // their earlier values.
            rtssAdapter.setData(rtssLevels);
        }
        if (fields.containsKey("82S1")) {
            // The cast holds because applyData only ever stores an ArrayList of OrderEntry under
            // this key.
            brokerAdapter.setData((List<OrderEntry>) fields.get("82S1"));
        }

        if (fields.containsKey("adapter")) {
            synchronized (this) {
                // Read under the lock applyData holds while rebuilding these lists.
                bidAdapter.setRows(bidRows);
                askAdapter.setRows(askRows);
            }

        }
        if (fields.containsKey("88")) {
            StockDisplayUtil.bindRatioBars(depthTexts, (BrokerQueue) fields.get("88"), depthLayout);
        }

        if (fields.containsKey("87") && fields.get("87") != null && fields.get("87") instanceof RangeValue) {
            RangeValue rangeValue = (RangeValue) fields.get("87");
            double buyRatio = rangeValue.getBidRatio();
            double sellRatio = rangeValue.getAskRatio();
            // A width of 0 means the bar layout has not been measured yet, which falls to the hide
            // branch, as do ratios that are both zero or less.
            double bidMax = barLayout.getWidth();
            if (bidMax > 0 && (buyRatio > 0 || sellRatio > 0)) {
                bidBar.setVisibility(View.VISIBLE);
                askBar.setVisibility(View.VISIBLE);
                // The "0%" pattern multiplies by 100 and rounds, so a ratio of 0.35 shows as
                // "35%".
                NumberFormat fmt = new DecimalFormat("0%");
                String bValue = fmt.format(buyRatio);
                String sValue = fmt.format(sellRatio);
                bidBarValueText.setText(" " + bValue);
                askBarValueText.setText(sValue + " ");
                // Bar length is the ratio times the layout width; at width 600, ratios 0.35 and
                // 0.65 give bars of 210 and 390 px.
                bidBar.setBarSize((int) (bidMax * buyRatio), bidBarValueText.getHeight());
                askBar.setBarSize((int) (bidMax * sellRatio), askBarValueText.getHeight());
            } else {
                bidBar.setVisibility(View.GONE);
                askBar.setVisibility(View.GONE);
                askBarValueText.setText("");
                bidBarValueText.setText("");
            }
        }

        if (fields.containsKey("422")) {
            VcmData depthData = (VcmData) fields.get("422");
            if (depthData != null) {
                // Skipped for a null value, which leaves the status badge as it was.
                AppHelper.setSpecialBadge(statusText, depthData.getStatus(), false);
                AppHelper.hideEmptyViews4(titleText, null, null, statusText);
            }
        }

    }

    // 合并 RTSS 单级数据到本地缓存
    private void mergeRtssLevel(int level, DepthEntry newData) {
        // Merges field by field: non-null fields of newData overwrite the cached ones, and null
        // fields keep the cached values, so partial updates add up.
        DepthEntry cached = rtssLevels.get(level);
        if (cached != null) {
            // A null update for a level that is already cached changes nothing.
            if (newData == null) return;
            if (newData.getBidPrice() != null) cached.setBidPrice(newData.getBidPrice());
            if (newData.getAskPrice() != null) cached.setAskPrice(newData.getAskPrice());
            if (newData.getBidVolume() != null) cached.setBidVolume(newData.getBidVolume());
            if (newData.getAskVolume() != null) cached.setAskVolume(newData.getAskVolume());
            if (newData.getBidCount() != null) cached.setBidCount(newData.getBidCount());
            if (newData.getAskCount() != null) cached.setAskCount(newData.getAskCount());
        } else {
            // The first update stores the given object itself in the map, so later merges modify
            // that same instance; a null first update stores an empty DepthEntry.
            rtssLevels.put(level, newData != null ? newData : new DepthEntry());
        }
    }

    /**
     * Rewrites the array in place and returns it: each entry becomes the formatted code, a space
     * and a name. When no stock detail is found the name is empty, leaving a trailing space that
     * RowAdapter later trims.
     */
    private String[] appendPrices(String[] selectedData) {
        if (selectedData == null) {
            return null;
        }

        String tmpName = "";
        for (int i = 0; i < selectedData.length; i++) {
            tmpName = "";
            String lot = BrokerRequestHelper.formatCode(selectedData[i]);
            BrokerSearchResult stockValue = DataLoadScreen.getStockDetail(lot, false);
            if (stockValue != null) {
                if (SettingHelper.checkLan(SettingHelper.TC)) {
                    tmpName = stockValue.getTcName();
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    tmpName = stockValue.getScName();
                } else {
                    tmpName = stockValue.getEngName();
                }
                // An empty or null Chinese name falls back to the English name.
                if (tmpName == null || tmpName.equals("")) {
                    tmpName = stockValue.getEngName();
                }
            }
            selectedData[i] = lot + " " + tmpName;
        }
        return selectedData;
    }


    /**
     * Rebuilds the level maps from the LabelSet, then turns them into flat row lists. The bid side
     * is keyed off buyValue and the ask side off sellValue.
     */
    private void fillLevels(LabelSet indexData) {
        if (bidLevelRows == null) {
            bidLevelRows = new HashMap<Integer, String[]>();
        }
        if (askLevelRows == null) {
            askLevelRows = new HashMap<Integer, String[]>();
        }
        // Only levels present in this LabelSet are replaced; the broker codes in both arrays are
        // rewritten by appendPrices before they are stored.
        for (Integer k : indexData.getLevels().keySet()) {
            String[] bidQueues = ((LabelPair) (indexData.getLevels().get(k))).getBidColumns();
            bidQueues = appendPrices(bidQueues);
            String[] askQueues = ((LabelPair) (indexData.getLevels().get(k))).getAskColumns();
            askQueues = appendPrices(askQueues);
            bidLevelRows.put(k, bidQueues);
            askLevelRows.put(k, askQueues);
        }

        int askHighestLevel = indexData.getAskLevel();
        int bidHighestLevel = indexData.getBidLevel();
        // A null or empty cached value gives 0 as the base quote for the spread prices.
        addLevelRows(bidLevelRows, bidRows, bidHighestLevel, "-", buyValue == null || buyValue.equals("") ? 0 : Double.valueOf(buyValue.equals("") ? "0" : buyValue));
        addLevelRows(askLevelRows, askRows, askHighestLevel, "+", sellValue == null || sellValue.equals("") ? 0 : Double.valueOf(sellValue.equals("") ? "0" : sellValue));
    }

    // 各价位标题行以 "|titleTag" 结尾，由 RowAdapter 以标题底色显示
    private void addLevelRows(Map<Integer, String[]> levelRows, List<String> rowsList, int highestLevel, String sign, Double lastQuote) {
        // Builds rows for levels 0 to highestLevel. Level 0 adds its broker rows without a header,
        // and each higher level adds a header row followed by its brokers, or by one blank row
        // when the level has none. A negative highestLevel adds nothing.
        for (int i = 0; i <= highestLevel; i++) {
            // The check runs before adding, so a list can end up a little over maxRows;
            // RowAdapter.getCount hides the extra rows.
            if (rowsList.size() > maxRows) {
                return;
            }
            String value = "";


            if (levelRows.get(i) != null) {
                // Level 0 has no header row; its entries go straight in.
                if (i == 0) {
                    rowsList.addAll(Arrays.asList((levelRows.get(i))));
                } else {
                    // The step passed to applySpreads is negative on the "-" side, so bid level 2
                    // asks for the price two steps below lastQuote and ask level 2 for two steps
                    // above.
                    if (DataLoadScreen.applySpreads(rtssCurrency, lastQuote, sign.equals("-") ? -1 * i : i) != null) {
                        value = StringUtil.formatFixed4(DataLoadScreen.applySpreads(rtssCurrency, lastQuote, sign.equals("-") ? -1 * i : i), 3);
                    }
                    // For example, bid level 2 gives "-2s  <price>|titleTag". With no spread price
                    // the text after the two spaces is empty, but the tag still marks the row as a
                    // header.
                    rowsList.add(sign + i + "s  " + value + "|titleTag");
                    if (levelRows.get(i) != null) {
                        rowsList.addAll(Arrays.asList((levelRows.get(i))));
                    }
                }

            } else {
                // A missing level 0 still takes one blank row so the header of level 1 sits below
                // it.
                if (i == 0) {
                    rowsList.add(" ");
                    continue;
                }
                if (DataLoadScreen.applySpreads(rtssCurrency, lastQuote, sign.equals("-") ? -1 * i : i) != null) {
                    value = StringUtil.formatFixed4(DataLoadScreen.applySpreads(rtssCurrency, lastQuote, sign.equals("-") ? -1 * i : i), 3);
                }
                rowsList.add(sign + i + "s  " + value + "|titleTag");
                rowsList.add(" ");
            }
        }
    }

    /**
     * The first argument goes in as "BID_ASK"; the handlers pass "B" from buyText and "S" from
     * sellText. The order screen is started through the quote store with the current stockCode, so
     * callers check that the code is non-empty first.
     */
    private void sendOrder(String lot, double price) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("STOCK_CODE", stockCode);
        extras.putString("BID_ASK", lot);
        extras.putBoolean("SET_NOMINAL_PRICE", false);
        extras.putDouble("PRICE", price);
        extras.putString("ORDER_ACTION", "N");
        extras.putInt("SRC", 1);
        intent.putExtras(extras);
        AppHelper.getQuoteStore().startWithExtras(intent);
    }

    /**
     * Shows one side's level rows as single text lines. Rows ending in "|titleTag" get the header
     * colour passed in, and all others the themed row colour.
     */
    public class RowAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> rows;
        int titleColor;
        int textColor;
        int rowColor;

        public RowAdapter(LayoutInflater inflater, int titleColor) {
            super();
            this.inflater = inflater;
            rows = new ArrayList<String>();
            this.titleColor = titleColor;
            // Text and row background colours come from the theme, with white as the fallback for
            // both.
            TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.rowTextColor, AttrIds.rowBackgroundColor});
            textColor = a.getColor(0, Color.WHITE);
            rowColor = a.getColor(1, Color.WHITE);
            a.recycle();
        }

        /**
         * Copies the elements into the adapter's own list, so later changes to the caller's list
         * do not show until setRows is called again.
         */
        public void setRows(List<String> rows) {
            this.rows.clear();
            this.rows.addAll(rows);
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            if (rows == null) return 0;
            // Caps the visible rows at maxRows; for example, 43 rows show as 40.
            return rows.size() <= maxRows ? rows.size() : maxRows;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row text; getView reads rows directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views keep their TextView in the tag. The background is set on every call
         * because a recycled view may have been either a header or a plain row before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // New views are forced to itemHeight so these lists match the row height of the other
            // lists.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceIds.levelRowLayout, parent, false);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = itemHeight;
                convertView.setLayoutParams(params);
                convertView.requestLayout();
                textView = (TextView) convertView.findViewById(ViewIds.rowText);

                textView.setTextColor(textColor);
                AppHelper.applyTextSize(textView, 15);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            String str = "";
            if (rows.get(position) != null) {
                str = rows.get(position);
            }
            // Only the text after the last "|" is compared, so a header row loses its tag and
            // keeps the "sign, level, s, price" text before it.
            if (str.lastIndexOf("|") >= 0 && str.substring(str.lastIndexOf("|") + 1).equals("titleTag")) {
                str = str.substring(0, str.lastIndexOf("|"));
                convertView.setBackgroundColor(titleColor);
            } else {
                convertView.setBackgroundColor(rowColor);
            }
            // Trimming turns the " " filler rows into empty lines and drops the trailing space
            // appendPrices leaves when no name is found.
            textView.setText(str.trim());
            return convertView;
        }

    }
}
