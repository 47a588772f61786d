/*
 * Shows a detailed quote screen for the active quote code and keeps it updated from pushed quote
 * records. requestData submits the fieldIds and extraFields list for the active code and the
 * orderFields list for a second, linked code from buildDataKey. It also fetches a short trade list
 * over HTTP and starts a chart load for the "I5A" display code. handleQuoteStruct routes each
 * incoming record by code into fillQuoteFields or fillDeltaFields, which write display strings
 * into a shared map that handleUI later passes to updateViews. Strings such as bidStr, flagA,
 * tagFlag and the detail and priceRange fields persist between records, so an update that carries
 * only some fields can still redraw the related views.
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
import android.widget.PopupWindow;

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
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteRequest;
import app.chart.indicator3.ChartDataUtil;
import app.chart4.ChartDrawable;
import app.portfolio.TurnoverAdapter;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;

import model.TimeRange;

import app.model2.QuoteStruct;

import app.model.BrokerQueue;
import k4.VcmData;
import app.model.VwapValue;
import app.model.RatioValue;

/**
 * Requests start when sendRequest posts message 10001 and are released in removeRequest. The
 * codes, fieldList, mHandler, swipe and isNeedRefresh members it uses come from
 * QuoteRefreshFragment.
 */
public class QuoteDetailFragment3 extends QuoteRefreshFragment {
    private MyScrollView scrollView;
    /**
     * All of these are bound in initViews. resetViews clears the value texts but leaves the title,
     * date and order-bid texts as they are, because those hold labels or are managed through
     * orderTexts.
     */
    private TransTextView codeText, rankText, alertText, titleText1, titleText2, titleText3, priceText, changeText, changePctText, bidText, askText, dateText1, dateText2, openText,
            lastText, highText, lowText, prevCloseText, qtyText, vwapText, bidVolText, askVolText, ratioText, ratio2Text, turnoverText, marketCapText, epsText, peText,
            pbText, dividendText, tagText, valueText, shortRatioText, shortRatioPctText, pctText238, pctText239, ask5Text, ask6Text, ask7Text, ask8Text, tradeText,
            moreButton, moreLink, changePreText, linkedPriceText, orderBidText1, orderBidText2, orderBidText3, orderBidText4, vwapText2;
    private LinearLayout marketLayout, layoutA, layoutB, depthContainer;
    private ImageView arrowImage, changeArrowImage;
    /**
     * Holds the four order-bid texts in the order 1, 2, 4, 3, which is the order
     * StockDisplayUtil.bindRatioBars receives them in. Reordering this array changes which text
     * shows which value.
     */
    private TransTextView[] orderTexts;
    private View chartView;
    private LinearLayout orderLayout, orderTextsLayout;
    private LinearLayout tradeContainer;

    /**
     * The fields requested for the linked code in pendingCodes. fillDeltaFields reads exactly
     * these four ids ("34", "40", "36", "49") back out of its records.
     */
    private String[] orderFields = {"34", "40", "36", "49"};
    /**
     * The fields requested for the active code. fillQuoteFields formats each of them when a record
     * contains it, and updateViews maps the formatted value to one view.
     */
    private String[] fieldIds = {"315", "286", "34", "40", "36", "54", "41", "42", "49", "327", "37", "38","325","326","59",
        "18", "43", "84", "86", "5", "6", "7", "8", "237", "323",
        "238", "239", "9", "10", "11", "12", "53", "52", "88", "422","428","427","426","424","435","425"};
    /**
     * These ids are not requested as they stand. buildFieldLists passes them through
     * AppHelper.expandCodes together with the active code and appends the returned entries to
     * fieldList.
     */
    private String[] extraFields = {"324S1","OrderRatioAH"};
    /**
     * Holds at most the one linked code added in requestData. buildFieldLists and removeRequest
     * release it through cacheCodeNameLists before clearing it.
     */
    private List<String> pendingCodes = new ArrayList<>();
    private List<String> pendingFields = new ArrayList<>();
    /**
     * The linked code returned by buildDataKey. When it is empty, divider3 and quoteInfoLayout are
     * hidden. handleQuoteStruct compares incoming codes against it to decide when to call
     * fillDeltaFields.
     */
    private String currentQuoteCode;
    /**
     * Set to the current time each time subscribeQuote runs and passed to
     * chartLoader.loadInBackground. It stays -1 until the first subscription.
     */
    private long lastUpdateTime = -1;
    private QuoteRequest quoteSubscription;
    /**
     * The last non-null value of field "84", read as a Long. updateViews multiplies it by the
     * price in field "34" to fill valueText, and it keeps its old value when a record carries "84"
     * as null.
     */
    private long prevCloseValue;
    /**
     * flagA and tagFlag come from fields "525" and "435" and decide whether the ladder fields are
     * parsed. The detail and priceRange strings are cached here so updateViews can pass complete
     * sets to the ladder views even when a record changes only one of them.
     */
    private String tagFlag, flagA, detailA, detailB, detailC, detailD,priceRange1,priceRange2,priceRange3,priceRange4;
    private int upColor, downColor;
    /**
     * Chart data loaded by ChartDataUtil.loadStock for the subscribed code. It is set as
     * chartLoader's callback and passed to updateRecord for live chart points.
     */
    private TimeRange quoteData;
    DataLoader chartLoader;
    private ChartDrawable depthDrawable;
    /**
     * Both ladder views are created in onCreateView before initViews runs. They are attached to
     * depthContainer only while their flag is set.
     */
    private SingleBalanceView bidLadderView;
    private SwitchableBalanceView askLadderView;
    private PopupWindow popupWindow;
    private View divider1, divider2, divider3;
    private MyListView listView;
    private TurnoverAdapter listAdapter;
    /**
     * Parsed comma-separated trade rows. maxVolume is the largest sum of the third and fourth
     * columns across all rows, and the adapter uses it as the scale.
     */
    private List<String[]> tradeRows = new ArrayList<>();
    private double maxVolume;
    private TransTextView statusText;
    private LinearLayout quoteInfoLayout, hiddenLayout;
    /**
     * Tracks whether the scroll view is at its top. The listener in initViews publishes it on the
     * "quote_panel_change" LiveData only when the value flips, not on every scroll event.
     */
    public boolean isAtTop = true;
    /**
     * These bid, ask, quantity and volume strings are kept between updates because fields "41",
     * "42", "9" to "12" can arrive in separate records. setPairColors and showQuoteBadges always
     * receive the latest known set, which may still be null before the first value arrives.
     */
    String bidStr;
    String askStr;
    String bidVolStr;
    String askVolStr;
    String bidQtyStr;
    String askQtyStr;
    /**
     * The formatted field "49" of the linked code. updateViews shows it in linkedPriceText when
     * "h_nominal" formats to an empty string.
     */
    String lastStr;

    /**
     * Returns the screen to a blank state for message 101: it hides badges and layouts, empties
     * the value texts, resets both ladders and clears the cached flags.
     */
    private void resetViews() {
        lastStr = "";
        // Null checks are needed here because a view may be missing from the inflated layout.
        View[] gone = {arrowImage, changeArrowImage, codeText, rankText, alertText, marketLayout};
        for (View v : gone) {
            if (v != null) v.setVisibility(View.GONE);
        }
        TransTextView[] clear = {codeText, alertText, priceText, changeText, changePctText, bidText, askText, openText,
            lastText, highText, lowText, prevCloseText, qtyText, vwapText, bidVolText, askVolText,
            tradeText, ratioText, ratio2Text, turnoverText, marketCapText, epsText, peText, pbText,
            dividendText, tagText, valueText, shortRatioText, shortRatioPctText, pctText238, pctText239,
            ask5Text, ask6Text, ask7Text, ask8Text, moreButton, linkedPriceText, changePreText, vwapText2};
        for (TransTextView v : clear) {
            if (v != null) v.setText("");
        }
        // These two calls have no null check. They rely on onCreateView having created both ladder
        // views before any message arrives.
        bidLadderView.reset();
        askLadderView.reset();
        // Removing all children of depthContainer also detaches any ladder view, so getParent()
        // returns null and the next updateViews call attaches it again.
        ViewGroup[] clearGroups = {marketLayout, depthContainer, tradeContainer};
        for (ViewGroup g : clearGroups) {
            if (g != null) g.removeAllViews();
        }
        // Clearing both flags keeps the ladders from being redrawn with stale detail strings until
        // fields "525" or "435" arrive again.
        tagFlag = null;
        flagA = null;
        // The bid and ask labels are restored with upColor, because setPairColors may have
        // recoloured them during earlier updates.
        AppHelper.setTextWithColor(dateText1, StringIds.bid_label, upColor);
        AppHelper.setTextWithColor(dateText2, StringIds.ask_label, upColor);
        // A null queue resets the order ratio bars in orderTextsLayout.
        StockDisplayUtil.bindRatioBars(orderTexts, null, orderTextsLayout);
        isAtTop = true;
    }

    /**
     * Issues every request for the active code. The order of steps matters: the chart drawable is
     * cleared first, and buildFieldLists releases the previous linked code before a new one is
     * computed and added to pendingCodes. Because the linked code is only added after
     * buildFieldLists clears pendingCodes, the list holds just the new code when it is submitted.
     */
    private void requestData() {
        depthDrawable.setDataSource(null);
        depthDrawable.setRefPrice(null);
        requestTradeData();
        buildFieldLists();
        RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
        currentQuoteCode = buildDataKey();
        // divider3 is visible only when a linked code exists, matching the quoteInfoLayout rule in
        // updateViews.
        divider3.setVisibility(TextUtils.isEmpty(currentQuoteCode) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(currentQuoteCode)) {
            pendingCodes.add(currentQuoteCode);
            RequestCommand.submitCodeListRequest(pendingCodes, pendingFields, commandType);
        }
        // The chart subscription always follows the active code, whatever the linked code is.
        subscribeQuote(AppHelper.getActiveQuoteCode(), commandType);
    }

    /**
     * Fetches up to five trade rows for the active code. The URL is built by appending the code,
     * token and user id to the base string resource.
     */
    private void requestTradeData() {
        String url = AppHelper.getString2(StringIds.trade_list_url) + AppHelper.getActiveQuoteCode()
                + "&token=" + AppHelper.getActiveToken() + "&uid=" + AppHelper.altUserId + "&limit=5";
        // There is no error listener, so a failed request leaves tradeRows and the list unchanged.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override public void onResponse(String s) {
                // The rows are cleared before parsing. A null or empty body therefore gives the
                // adapter an empty list, while maxVolume keeps its previous value.
                tradeRows.clear();
                if (s != null && s.length() > 0) {
                    maxVolume = 0;
                    String[] lines = s.split("\\n");
                    if (lines != null && lines.length > 0) {
                        for (int i = 0; i < lines.length; i++) {
                            // Each line splits on commas. For the lines "a,b,100,50" and
                            // "c,d,30,200", maxVolume becomes 150 after the first and 230 after
                            // the second. A line with four or fewer parts is still added but never
                            // raises maxVolume.
                            String[] parts = lines[i].toString().split("\\,");
                            try {
                                if (parts.length > 3) {
                                    if (StringUtil.parseDoubleSafe(parts[2]) + StringUtil.parseDoubleSafe(parts[3]) > maxVolume) {
                                        maxVolume = StringUtil.parseDoubleSafe(parts[2]) + StringUtil.parseDoubleSafe(parts[3]);
                                    }
                                }
                                tradeRows.add(parts);
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                }
                listAdapter.setRows(tradeRows, maxVolume);
            }
        }, null, url, null);
    }

    /**
     * Keeps the part of the active code after its first '.', prefixes "A." and looks that key up.
     * For example "X.00700" becomes the key "A.00700". A code with no '.' gives indexOf -1, so the
     * whole code is used.
     */
    private String buildDataKey() {
        return DataLoadScreen.lookupCodeMapping("A." + AppHelper.getActiveQuoteCode().substring(AppHelper.getActiveQuoteCode().indexOf(".") + 1));
    }

    /**
     * Rebuilds the request lists for the active code. It also releases the previous linked code
     * using the old pendingFields, which is why pendingFields is cleared and refilled only after
     * that release.
     */
    private void buildFieldLists() {
        codes.clear();
        codes.add(AppHelper.getActiveQuoteCode());
        fieldList.clear();
        for (String f : fieldIds) fieldList.add(f);
        ArrayList<String> ext = new ArrayList<>();
        for (String e : extraFields) ext.add(e);
        // The expanded extra fields are derived per code, so codes must already hold the active
        // code at this point.
        fieldList.addAll(AppHelper.expandCodes(ext, false, codes));
        if (pendingCodes.size() > 0) {
            RequestCommand.cacheCodeNameLists(pendingCodes, pendingFields);
            pendingCodes.clear();
        }
        pendingFields.clear();
        for (String f : orderFields) pendingFields.add(f);
    }

    private void initViews(View root) {
        // Reads the theme's up and down colours, falling back to black when an attribute is
        // missing. The TypedArray is recycled immediately after reading.
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.up_color, AttrIds.down_color});
        upColor = ta.getColor(0, Color.BLACK);
        downColor = ta.getColor(1, Color.BLACK);
        ta.recycle();
        initPullToRefresh(root);
        code108 = new String[]{"4"};
        scrollView = root.findViewById(ViewIds.scroll_view);
        // The LiveData is written only on a transition: scrolling back to 0 sets isAtTop to true,
        // and the first positive offset sets it to false.
        scrollView.setOnScrollListener(new MyScrollView.OnVerticalScrollListener() {
            @Override public void onVerticalScroll(int scrollY) {
                if (scrollY == 0 && !isAtTop) { isAtTop = true; LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(isAtTop); }
                else if (scrollY > 0 && isAtTop) { isAtTop = false; LiveDataRegistry.getInstance().getLiveData("quote_panel_change").setValue(isAtTop); }
            }
        });
        initPullToRefresh(root);
        // The swipe handler is attached to the scroll view only when it can pull.
        if (swipe.getPullable()) scrollView.setSwipe(swipe);
        codeText = root.findViewById(ViewIds.code_text);
        rankText = root.findViewById(ViewIds.rank_text);
        alertText = root.findViewById(ViewIds.alert_text);
        titleText1 = root.findViewById(ViewIds.title_text1);
        titleText2 = root.findViewById(ViewIds.title_text2);
        titleText3 = root.findViewById(ViewIds.title_text3);
        titleText1.setText(AppHelper.getString2(StringIds.header_first));
        titleText2.setText(AppHelper.getString2(StringIds.header_second));
        titleText3.setText(AppHelper.getString2(StringIds.header_third));
        marketLayout = root.findViewById(ViewIds.market_layout);
        priceText = root.findViewById(ViewIds.price_text);
        changeText = root.findViewById(ViewIds.change_text);
        changePctText = root.findViewById(ViewIds.change_pct_text);
        arrowImage = root.findViewById(ViewIds.arrow_image);
        bidText = root.findViewById(ViewIds.bid_text);
        askText = root.findViewById(ViewIds.ask_text);
        dateText1 = root.findViewById(ViewIds.date_text1);
        dateText2 = root.findViewById(ViewIds.date_text2);
        openText = root.findViewById(ViewIds.open_text);
        lastText = root.findViewById(ViewIds.last_text);
        highText = root.findViewById(ViewIds.high_text);
        lowText = root.findViewById(ViewIds.low_text);
        divider1 = root.findViewById(ViewIds.divider1);
        divider2 = root.findViewById(ViewIds.divider2);
        divider3 = root.findViewById(ViewIds.divider3);
        quoteInfoLayout = root.findViewById(ViewIds.quote_info_layout);
        moreButton = root.findViewById(ViewIds.more_button);
        // Opens the linked code through the primary fragment. currentQuoteCode is read at click
        // time, so it follows the latest requestData.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { AppHelper.primaryFragment.onCodeSelected(currentQuoteCode); }
        });
        linkedPriceText = root.findViewById(ViewIds.linked_price_text);
        changePreText = root.findViewById(ViewIds.change_pre_text);
        changeArrowImage = root.findViewById(ViewIds.change_arrow_image);
        hiddenLayout = root.findViewById(ViewIds.hidden_layout);
        // hiddenLayout starts hidden and is not shown again anywhere else in this class.
        hiddenLayout.setVisibility(View.GONE);
        statusText = root.findViewById(ViewIds.status_text);
        layoutA = root.findViewById(ViewIds.layout_a);
        layoutB = root.findViewById(ViewIds.layout_b);
        depthContainer = root.findViewById(ViewIds.depth_container);
        tradeContainer = root.findViewById(ViewIds.trade_container);
        prevCloseText = root.findViewById(ViewIds.prev_close_text);
        qtyText = root.findViewById(ViewIds.qty_text);
        bidVolText = root.findViewById(ViewIds.bid_vol_text);
        askVolText = root.findViewById(ViewIds.ask_vol_text);
        tradeText = root.findViewById(ViewIds.trade_text);
        ratioText = root.findViewById(ViewIds.ratio_text);
        ratio2Text = root.findViewById(ViewIds.ratio2_text);
        turnoverText = root.findViewById(ViewIds.turnover_text);
        marketCapText = root.findViewById(ViewIds.market_cap_text);
        vwapText = root.findViewById(ViewIds.vwap_text);
        tagText = root.findViewById(ViewIds.tag_text);
        valueText = root.findViewById(ViewIds.value_text);
        marketLayout = root.findViewById(ViewIds.market_layout);
        epsText = root.findViewById(ViewIds.eps_text);
        peText = root.findViewById(ViewIds.pe_text);
        pbText = root.findViewById(ViewIds.pb_text);
        dividendText = root.findViewById(ViewIds.dividend_text);
        shortRatioText = root.findViewById(ViewIds.short_ratio_text);
        shortRatioPctText = root.findViewById(ViewIds.short_ratio_pct_text);
        pctText238 = root.findViewById(ViewIds.pct_text238);
        pctText239 = root.findViewById(ViewIds.pct_text239);
        ask5Text = root.findViewById(ViewIds.ask5_text);
        ask6Text = root.findViewById(ViewIds.ask6_text);
        ask7Text = root.findViewById(ViewIds.ask7_text);
        ask8Text = root.findViewById(ViewIds.ask8_text);
        orderLayout = root.findViewById(ViewIds.order_layout);
        orderLayout.setVisibility(View.VISIBLE);
        orderTextsLayout = root.findViewById(ViewIds.order_texts_layout);
        orderBidText1 = root.findViewById(ViewIds.order_bid_text1);
        orderBidText2 = root.findViewById(ViewIds.order_bid_text2);
        orderBidText3 = root.findViewById(ViewIds.order_bid_text3);
        orderBidText4 = root.findViewById(ViewIds.order_bid_text4);
        // Note the swapped order of the third and fourth texts, which bindRatioBars depends on.
        orderTexts = new TransTextView[]{orderBidText1, orderBidText2, orderBidText4, orderBidText3};
        vwapText2 = root.findViewById(ViewIds.vwap_text2);
        listView = root.findViewById(ViewIds.list_view);
        // The adapter is filled later by requestTradeData. Focus is disabled on the list so it
        // does not take focus inside the scroll view.
        listAdapter = new TurnoverAdapter();
        listAdapter.setShowExtra(false);
        listView.setAdapter(listAdapter);
        listView.setFocusable(false);
        moreLink = root.findViewById(ViewIds.more_link);
        moreLink.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                StockDisplayUtil.togglePreviewPopup(getView(), popupWindow);
            }
        });
        chartView = root.findViewById(ViewIds.chart_view);
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        depthDrawable = new ChartDrawable();
        // The chart is drawn by depthDrawable as the view's background. updateViews invalidates
        // chartView when the reference price changes.
        chartView.setBackgroundDrawable(depthDrawable);
        chartView.setOnClickListener(new View.OnClickListener() {
            // Sets AppHelper.isChartBackNav to true before opening the full chart for the active
            // code with the same "I5A" display code used by the subscription.
            @Override public void onClick(View v) { AppHelper.isChartBackNav = true; AppHelper.openChart(AppHelper.currentActivity, AppHelper.getActiveQuoteCode(), "I5A"); }
        });
        // The loader keeps the view and drawable so background loads can draw into them.
        // subscribeQuote must set its callback before loadInBackground runs.
        chartLoader = new DataLoader(chartView, depthDrawable);
    }

    /**
     * Replaces the previous subscription with a new QuoteRequest and starts loading chart data in
     * the background. The timestamp recorded here is passed on with the load.
     */
    private void subscribeQuote(String code, String type) {
        lastUpdateTime = System.currentTimeMillis();
        quoteSubscription = new QuoteRequest();
        quoteSubscription.setSymbol(code);
        quoteSubscription.setDisplayCode("I5A");
        // quoteData is loaded and registered as the callback before the load starts, so
        // updateRecord in handleQuoteStruct can append points to it.
        quoteData = ChartDataUtil.loadStock(code);
        chartLoader.setCallback(quoteData);
        // Clearing the data source stops updateViews from invalidating the chart with the previous
        // code's data while the new load runs.
        depthDrawable.setDataSource(null);
        depthDrawable.setRefPrice(null);
        chartLoader.loadInBackground(quoteSubscription, type, lastUpdateTime);
    }

    // Fields of the linked quote, shown in the secondary price row.
    private void fillDeltaFields(Map<String, Object> src, Map<String, Object> dst) {
        // Writes the linked quote's values under their own "h_" keys so they do not overwrite the
        // active quote's "34", "40" and "36" in the shared map. "49" updates only lastStr.
        if (src.containsKey("34")) dst.put("h_nominal", StringUtil.formatRounded(src.get("34"), 3));
        if (src.containsKey("40")) dst.put("h_chg", src.get("40") == null ? "" : StringUtil.formatDecimalWithSign(src.get("40"), 3, true));
        if (src.containsKey("36")) dst.put("h_chgpre", src.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(src.get("36"), 2, true) + "%)");
        if (src.containsKey("49")) lastStr = StringUtil.formatRounded(src.get("49"), 3);
    }

    /**
     * Copies each field present in src into dst as a display string, and turns a null value into
     * "" so updateViews can call toString safely. A field missing from src leaves its old dst
     * entry untouched, so only changed views are redrawn.
     */
    private void fillQuoteFields(Map<String, Object> src, Map<String, Object> dst) {
        if (src.containsKey("438")) dst.put("438", StockDisplayUtil.getMapString(src, "438"));
        if (src.containsKey("315")) dst.put("315", StockDisplayUtil.stripTrailingTwo(src));
        if (src.containsKey("286")) dst.put("286", StockDisplayUtil.getMapString(src, "286"));
        if (src.containsKey("34")) dst.put("34", src.get("34") == null ? "" : StringUtil.formatFixed4(src.get("34"), 2));
        if (src.containsKey("40")) dst.put("40", src.get("40") == null ? "" : StringUtil.formatDecimalWithSign(src.get("40"), 2, true));
        if (src.containsKey("36")) dst.put("36", src.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(src.get("36"), 2, true) + "%)");
        if (src.containsKey("41")) dst.put("41", src.get("41") == null ? "" : StringUtil.formatFixed4(src.get("41"), 2));
        if (src.containsKey("42")) dst.put("42", src.get("42") == null ? "" : StringUtil.formatFixed4(src.get("42"), 2));
        if (src.containsKey("54")) dst.put("54", src.get("54") == null ? "" : StringUtil.formatFixed4(src.get("54"), 2));
        if (src.containsKey("49")) { dst.put("49", src.get("49") == null ? "" : StringUtil.formatFixed4(src.get("49"), 2)); }
        if (src.containsKey("327")) dst.put("327", src.get("327") == null ? "" : src.get("327").toString());
        // Fields "9" to "12" are also cached in the bid and ask fields, because setPairColors and
        // showQuoteBadges need them when "41" or "42" arrives in a later record.
        if (src.containsKey("9")) { bidVolStr = src.get("9") == null ? "" : StringUtil.formatFixed4(src.get("9"), 2); dst.put("9", bidVolStr); }
        if (src.containsKey("10")) { askVolStr = src.get("10") == null ? "" : StringUtil.formatFixed4(src.get("10"), 2); dst.put("10", askVolStr); }
        if (src.containsKey("11")) { bidQtyStr = src.get("11") == null ? "" : StringUtil.formatFixed4(src.get("11"), 2); dst.put("11", bidQtyStr); }
        if (src.containsKey("12")) { askQtyStr = src.get("12") == null ? "" : StringUtil.formatFixed4(src.get("12"), 2); dst.put("12", askQtyStr); }
        if (src.containsKey("53")) dst.put("53", src.get("53") == null ? "" : StringUtil.formatFixed4(src.get("53"), 2));
        if (src.containsKey("52")) dst.put("52", src.get("52") == null ? "" : StringUtil.formatFixed4(src.get("52"), 2));
        // Fields "37" and "38" must hold Long values. Any other non-null type throws
        // ClassCastException here.
        if (src.containsKey("37")) dst.put("37", src.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) src.get("37"), 2));
        if (src.containsKey("38")) dst.put("38", src.get("38") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) src.get("38"), 2));
        // Divides field "37" by field "38". For example 5000000 / 2000000 gives 2.5, formatted to
        // two decimals. Both values must parse as numbers, and the division uses doubles, so a
        // zero in "38" gives a non-finite result rather than an exception.
        if (src.containsKey("38") && src.containsKey("37") && src.get("38") != null && !src.get("38").equals("") && src.get("37") != null && !src.get("37").equals("")) {
            dst.put("wholevwap", StringUtil.formatFixed4((Double.valueOf(src.get("37").toString()) / Double.valueOf(src.get("38").toString())), 2));
        }
        if (src.containsKey("43")) dst.put("43", src.get("43") == null ? "" : StringUtil.formatFixed4(src.get("43"), 2));
        if (src.containsKey("84")) {
            // Only a non-null value replaces prevCloseValue, so a null update keeps the last
            // product base.
            if (src.get("84") != null) prevCloseValue = (Long) src.get("84");
            dst.put("84", src.get("84") == null ? "" : src.get("84").toString());
        }
        if (src.containsKey("86")) {
            String s;
            if (src.get("86") != null) {
                // Normalises '|' to '/' and reverses two parts. "a|b" becomes formatted b, then
                // "/", then formatted a. A single part becomes "/" followed by it, and three or
                // more parts keep the string with slashes only.
                s = ((String) src.get("86")).replace("|", "/");
                String[] p = s.split("/");
                if (p.length == 2) s = StringUtil.formatFixed4(p[1], 2) + "/" + StringUtil.formatFixed4(p[0], 2);
                else if (p.length == 1) s = "/" + StringUtil.formatFixed4(p[0], 2);
            } else {
                s = "";
            }
            dst.put("86", s);
        }
        if (src.containsKey("5")) dst.put("5", src.get("5") == null ? "" : StringUtil.formatFixed4(src.get("5"), 2));
        if (src.containsKey("6")) dst.put("6", src.get("6") == null ? "" : StringUtil.formatFixed4(src.get("6"), 2));
        if (src.containsKey("7")) dst.put("7", src.get("7") == null ? "" : StringUtil.formatFixed4(src.get("7"), 2));
        if (src.containsKey("8")) dst.put("8", src.get("8") == null ? "" : StringUtil.formatFixed4(src.get("8"), 2));
        // These four fields get a "%" suffix after two-decimal formatting.
        if (src.containsKey("237")) dst.put("237", src.get("237") == null ? "" : StringUtil.formatFixed4(src.get("237"), 2) + "%");
        if (src.containsKey("323")) dst.put("323", src.get("323") == null ? "" : StringUtil.formatFixed4(src.get("323"), 2) + "%");
        if (src.containsKey("238")) dst.put("238", src.get("238") == null ? "" : StringUtil.formatFixed4(src.get("238"), 2) + "%");
        if (src.containsKey("239")) dst.put("239", src.get("239") == null ? "" : StringUtil.formatFixed4(src.get("239"), 2) + "%");
        if (src.containsKey("325")) dst.put("325", src.get("325") == null ? "" : StringUtil.formatFixed4(src.get("325"), 2));
        if (src.containsKey("326")) dst.put("326", src.get("326") == null ? "" : StringUtil.formatFixed4(src.get("326"), 2));
        if (src.containsKey("59")) dst.put("59", src.get("59") == null ? "" : StringUtil.formatFixed4(src.get("59"), 2));
        if (src.containsKey("OrderRatioAH")) {
            // A null ratio is not stored, so ratioText keeps its previous text.
            if (src.get("OrderRatioAH") != null) dst.put("OrderRatioAH", StringUtil.formatDecimalWithSign(((RatioValue) src.get("OrderRatioAH")).getRatio(), 2, true));
        }
        if (src.containsKey("324S1")) {
            VwapValue p = (VwapValue) src.get("324S1");
            // The stored value is scaled by 100 and shown with three decimals. For example 0.0125
            // becomes 1.25 plus "%". A null value leaves the old text.
            if (p != null) dst.put("324S1", StringUtil.formatFixed4(p.getValue() * 100.0, 3) + "%");
        }
        // Field "18" must be a Double, and "88" and "422" are passed on as objects for updateViews
        // to bind.
        if (src.containsKey("18")) dst.put("18", src.get("18") == null ? "" : StringUtil.formatAbbreviatedUnits((Double) src.get("18"), 2));
        if (src.containsKey("88")) dst.put("88", (BrokerQueue) src.get("88"));
        if (src.containsKey("422")) dst.put("422", src.get("422") == null ? null : (VcmData) src.get("422"));
        // flagA changes only when "525" is present. The ladder fields below are parsed only while
        // it is non-blank, so a record can carry them without "525" if an earlier record set the
        // flag.
        if (src.containsKey("525")) { flagA = StockDisplayUtil.getMapString(src, "525"); dst.put("525", flagA); }
        if (!StringUtil.isBlankOrNull(flagA)) {
            if (src.containsKey("526")) dst.put("526", StringUtil.formatRounded(src.get("526"), 3));
            // Each price range is both stored in dst and cached, because askLadderView.setData
            // always takes all four values at once.
            if (src.containsKey("528")) {  dst.put("528", priceRange1=StringUtil.formatRounded(src.get("528"), 3)); }
            if (src.containsKey("527")) {  dst.put("527", priceRange2=StringUtil.formatRounded(src.get("527"), 3)); }
            if (src.containsKey("530")) {  dst.put("530", priceRange3=StringUtil.formatRounded(src.get("530"), 3)); }
            if (src.containsKey("529")) {  dst.put("529", priceRange4=StringUtil.formatRounded(src.get("529"), 3)); }
            if (src.containsKey("427")) { detailA = StockDisplayUtil.getMapString(src, "427"); dst.put("427", detailA); }
            if (src.containsKey("428")) { detailB = src.get("428") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) src.get("428"), 3); dst.put("428", detailB); }
        }
        // tagFlag gates the bid ladder fields the same way flagA gates the ask ladder. "427" and
        // "428" are parsed in both blocks with the same result.
        if (src.containsKey("435")) { tagFlag = StockDisplayUtil.getMapString(src, "435"); dst.put("435", tagFlag); }
        if (!StringUtil.isBlankOrNull(tagFlag)) {
            if (src.containsKey("424")) dst.put("424", src.get("424") == null ? "" : StringUtil.formatFixed4(src.get("424"), 2));
            if (src.containsKey("425")) { detailD = src.get("425") == null ? "" : StringUtil.formatFixed4(src.get("425"), 2); dst.put("425", detailD); }
            if (src.containsKey("426")) { detailC = src.get("426") == null ? "" : StringUtil.formatFixed4(src.get("426"), 2); dst.put("426", detailC); }
            if (src.containsKey("427")) { detailA = StockDisplayUtil.getMapString(src, "427"); dst.put("427", detailA); }
            if (src.containsKey("428")) { detailB = src.get("428") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) src.get("428"), 3); dst.put("428", detailB); }
        }
    }

    /**
     * Applies one batch of formatted values to the views. Each key is checked separately, so a
     * partial batch updates only its own views.
     */
    private void updateViews(HashMap<String, Object> data) {
        // statusText is visible only when field "438" equals "P".
        if (data.containsKey("438")) statusText.setVisibility("P".equals(data.get("438")) ? View.VISIBLE : View.GONE);
        if (data.containsKey("315")) {
            String code = data.get("315").toString();
            // When setDescriptionText returns true, alertText gets a click handler that logs an
            // event and switches the parent to page 0. Otherwise its listener is cleared. The
            // parent must be a QuotePageFragment, or the cast fails.
            if (AppHelper.setDescriptionText(false, code, alertText, false)) {
                alertText.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickReminder");
                        QuotePageFragment parentFragment = (QuotePageFragment) getParentFragment();
                        Objects.requireNonNull(parentFragment);
                        parentFragment.selectPage(0);
                    }
                });
            } else {
                alertText.setOnClickListener(null);
            }
        }
        if (data.containsKey("286")) AppHelper.setStatusBadge(data.get("286").toString(), codeText);
        if (data.containsKey("34")) {
            String val = data.get("34").toString();
            priceText.setText(val);
            if (!TextUtils.isEmpty(val)) {
                try {
                    // The value is prevCloseValue times the price. For example 1000 × 2.5 gives
                    // 2500, shown with no decimals. It is recomputed only when "34" arrives, so a
                    // later change to "84" alone does not update valueText.
                    double price = Double.valueOf(val);
                    valueText.setText(StringUtil.formatFixed4(Double.valueOf(prevCloseValue * price), 0));
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
        if (data.containsKey("40")) {
            String change = data.get("40").toString();
            changeText.setText(change);
            // buildPriceStyle returns the colour, arrow drawable and visibility at indexes 0, 1
            // and 2, and they are applied to the price, change and arrow views.
            Object[] colorInfo = AppHelper.buildPriceStyle(AppHelper.appContext, change);
            priceText.setTextColor((Integer) colorInfo[0]);
            changeText.setTextColor((Integer) colorInfo[0]);
            changePctText.setTextColor((Integer) colorInfo[0]);
            AppHelper.resizeView(arrowImage, -2, 20);
            arrowImage.setImageDrawable((Drawable) colorInfo[1]);
            arrowImage.setVisibility((Integer) colorInfo[2]);
        }
        if (data.containsKey("36")) changePctText.setText(data.get("36").toString());
        if (data.containsKey("54")) openText.setText(data.get("54").toString());
        if (data.containsKey("41")) {
            bidStr = data.get("41").toString();
            bidText.setText(bidStr);
            // The label colour is derived from the cached quantity and volume strings, which may
            // come from earlier records.
            AppHelper.setPairColors(true, dateText1, bidText, bidStr, bidQtyStr, bidVolStr, upColor, downColor);
        }
        if (data.containsKey("42")) {
            askStr = data.get("42").toString();
            askText.setText(askStr);
            AppHelper.setPairColors(false, dateText2, askText, askStr, askQtyStr, askVolStr, upColor, downColor);
        }
        // Runs after both sides have been stored, so the badges see the newest bid and ask
        // together.
        if (data.containsKey("41") || data.containsKey("42")) {
            AppHelper.showQuoteBadges(bidStr, askStr, bidQtyStr, askQtyStr, bidVolStr, askVolStr, marketLayout);
        }
        if (data.containsKey("49")) {
            String last = data.get("49").toString();
            lastText.setText(last);
            // The drawable gets the new reference price every time, but the view is redrawn only
            // after chart data has loaded.
            depthDrawable.setRefPrice(data.get("49").toString());
            if (depthDrawable.getDataSource() != null) chartView.invalidate();
        }
        if (data.containsKey("9")) epsText.setText(data.get("9").toString());
        if (data.containsKey("10")) peText.setText(data.get("10").toString());
        if (data.containsKey("11")) pbText.setText(data.get("11").toString());
        if (data.containsKey("12")) dividendText.setText(data.get("12").toString());
        // Because this runs after the "40" block, field "327" sets the arrow icon last when both
        // are present in one update.
        if (data.containsKey("327")) QuoteMapper.setChangeIcon(data.get("327").toString(), arrowImage);
        if (data.containsKey("53")) highText.setText(data.get("53").toString());
        if (data.containsKey("52")) lowText.setText(data.get("52").toString());
        if (data.containsKey("37")) prevCloseText.setText(data.get("37").toString());
        if (data.containsKey("38")) qtyText.setText(data.get("38").toString());
        if (data.containsKey("43")) marketCapText.setText(data.get("43").toString());
        if (data.containsKey("84")) vwapText.setText(data.get("84").toString());
        if (data.containsKey("86")) tagText.setText(data.get("86").toString());
        if (data.containsKey("5")) ask5Text.setText(data.get("5").toString());
        if (data.containsKey("6")) ask6Text.setText(data.get("6").toString());
        if (data.containsKey("7")) ask7Text.setText(data.get("7").toString());
        if (data.containsKey("8")) ask8Text.setText(data.get("8").toString());
        if (data.containsKey("237")) shortRatioText.setText(data.get("237").toString());
        if (data.containsKey("323")) shortRatioPctText.setText(data.get("323").toString());
        if (data.containsKey("238")) pctText238.setText(data.get("238").toString());
        if (data.containsKey("239")) pctText239.setText(data.get("239").toString());
        if (data.containsKey("325")) bidVolText.setText(data.get("325").toString());
        if (data.containsKey("326")) askVolText.setText(data.get("326").toString());
        if (data.containsKey("59")) tradeText.setText(data.get("59").toString());
        if (data.containsKey("OrderRatioAH")) ratioText.setText(data.get("OrderRatioAH").toString());
        if (data.containsKey("324S1")) ratio2Text.setText(data.get("324S1").toString());
        if (data.containsKey("18")) turnoverText.setText(data.get("18").toString());
        // The linked section is shown only while a linked code exists. Its button shows the code
        // padded to five digits, so "700" becomes "00700".
        if (!TextUtils.isEmpty(currentQuoteCode)) {
            quoteInfoLayout.setVisibility(View.VISIBLE);
            moreButton.setText(StringUtil.padLeadingZeros(currentQuoteCode, 5));
            if (data.containsKey("h_nominal")) linkedPriceText.setText(StockDisplayUtil.defaultIfEmpty(data.get("h_nominal").toString(), lastStr));
            if (data.containsKey("h_chg")) {
                String chg = data.get("h_chg").toString();
                // "h_chgpre" may be absent when field 40 arrives without field 36, so it then
                // counts as empty.
                String pct = data.containsKey("h_chgpre") ? data.get("h_chgpre").toString() : "";
                changePreText.setText(chg + pct);
                Object[] info = AppHelper.buildPriceStyle(AppHelper.appContext, chg);
                linkedPriceText.setTextColor((Integer) info[0]);
                changePreText.setTextColor((Integer) info[0]);
                // The linked arrow is sized 13 by 11, unlike the main arrow, while using the same
                // style array layout as the "40" block.
                AppHelper.resizeView(changeArrowImage, 13, 11);
                changeArrowImage.setImageDrawable((Drawable) info[1]);
                changeArrowImage.setVisibility((Integer) info[2]);
            }
        } else {
            quoteInfoLayout.setVisibility(View.GONE);
        }
        if (data.containsKey("88")) StockDisplayUtil.bindRatioBars(orderTexts, (BrokerQueue) data.get("88"), orderTextsLayout);
        if (data.containsKey("wholevwap")) vwapText2.setText(data.get("wholevwap").toString());
        if (data.containsKey("422")) {
            VcmData depth = (VcmData) data.get("422");
            StockDisplayUtil.populateDividendLists(depth, depthContainer, tradeContainer);
            // Both dividers show only when the "422" data is non-null and has at least one entry.
            if (divider1 != null) divider1.setVisibility(depth != null && depth.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            if (divider2 != null) divider2.setVisibility(depth != null && depth.getEntries().size() > 0 ? View.VISIBLE : View.GONE);
            if (depth != null) {
                AppHelper.setSpecialBadge(rankText, depth.getStatus(), false);
                AppHelper.hideEmptyViews4(codeText, null, null, rankText);
            }
        }
        // The ask ladder shows only when flagA is exactly "1". It receives all four cached price
        // ranges on every update. If it is detached, attaching it replaces everything in
        // depthContainer, including the lists filled from "422" or the bid ladder.
        if (!StringUtil.isBlankOrNull(flagA) && flagA.equals("1")) {
            if (data.containsKey("526")) { askLadderView.setReferencePrice(data.get("526").toString()); }
            askLadderView.setData(priceRange1,priceRange2,priceRange3,priceRange4);
            if (data.containsKey("427") || data.containsKey("428")) askLadderView.setBalance(detailA, detailB);
            if (askLadderView.getParent() == null) {
                depthContainer.removeAllViews();
                depthContainer.addView(askLadderView);
            }
        } else if (data.containsKey("525") && askLadderView.getParent() != null) {
            depthContainer.removeView(askLadderView);
        }
        // When both flags apply in one call, this block runs last. Its removeAllViews detaches the
        // ask ladder, so bidLadderView ends up as the only child.
        if (!StringUtil.isBlankOrNull(tagFlag)) {
            if (data.containsKey("424")) bidLadderView.setReferencePrice(data.get("424").toString());
            if (data.containsKey("426") || data.containsKey("425")) bidLadderView.setInfoText(detailC, detailD);
            if ("1".equals(tagFlag)) {
                if (data.containsKey("427") || data.containsKey("428")) bidLadderView.setBalance(detailA, detailB);
            } else {
                // For any non-blank tagFlag other than "1", the balance is always reset with an
                // empty second part.
                bidLadderView.setBalance(detailA, "");
            }
            if (bidLadderView.getParent() == null) {
                depthContainer.removeAllViews();
                depthContainer.addView(bidLadderView);
            }
        } else if (data.containsKey("435") && bidLadderView.getParent() != null) {
            depthContainer.removeView(bidLadderView);
        }
    }

    /**
     * Message 10001 comes from sendRequest and runs requestData on the handler. Message 101 blanks
     * the screen and scrolls it to the top. Any other message is handled only by the parent class.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 10001:
                requestData();
                break;
            case 101:
                resetViews();
                scrollView.scrollTo(0, 0);
                break;
        }
    }

    /**
     * A record whose code equals both the active and the linked code is written by both fill
     * methods. Setting isNeedRefresh marks that the data map has changes to show.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> data) {
        String code = quoteStruct.getCode();
        Map<String, Object> fields = quoteStruct.getFieldMap();
        if (!TextUtils.isEmpty(code) && code.equals(AppHelper.getActiveQuoteCode())) {
            isNeedRefresh = true;
            fillQuoteFields(fields, data);
        }
        if (!TextUtils.isEmpty(code) && code.equals(currentQuoteCode)) {
            isNeedRefresh = true;
            fillDeltaFields(fields, data);
        }
        // While the shared code-to-field mapping is empty, the chart symbol and display code are
        // expanded again on every record.
        if (quoteSubscription != null && (RefreshContentFragment.codeFieldMapping.isEmpty())) {
            ArrayList<String> al = new ArrayList<>(1);
            ArrayList<String> al2 = new ArrayList<>(1);
            al.add(quoteSubscription.getSymbol());
            al2.add(quoteSubscription.getDisplayCode());
            AppHelper.expandCodes(al2, false, al);
        }
        // Chart points apply only to records for the subscribed symbol that contain a non-null
        // "I5A" field. Locking on the subscription makes the callback check and the later
        // buffering happen as one step relative to other threads that lock it.
        if (code != null && quoteSubscription != null && code.equals(quoteSubscription.getSymbol())) {
            if (fields.containsKey("I5A")) {
                try {
                    if (fields.get(quoteSubscription.getDisplayCode()) != null) {
                        synchronized (quoteSubscription) {
                            if (quoteSubscription.getCallback() != null) {
                                chartLoader.updateRecord(code, fields, quoteSubscription, quoteData, false);
                            } else {
                                // Chart data not loaded yet; keep the update for later.
                                quoteSubscription.entries.add(fields);
                            }
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Receives the map filled in handleQuoteStruct and applies it to the views.
     */
    @Override
    public void handleUI(HashMap<String, Object> data) {
        updateViews(data);
    }

    /**
     * The ladder views must exist before initViews and any update, because resetViews and
     * updateViews use them without null checks. The root is inflated without a parent and then
     * wrapped by createView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.quote_detail_fragment, null);
        bidLadderView = new SingleBalanceView(getContext());
        askLadderView = new SwitchableBalanceView(getContext());
        initViews(root);
        return createView(root);
    }

    /**
     * The orientation listener is on only while this page is resumed and visible. onResume enables
     * it only when isVisible is true, and setUserVisibleHint toggles it as the page changes.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getOrientationListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) AppHelper.getOrientationListener().enable();
    }

    /**
     * Returns false when the page is already at the top. Otherwise it starts a smooth scroll to
     * the top and returns true.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() == 0) {
            return false;
        } else {
            scrollView.smoothScrollTo(0, 0);
            return true;
        }
    }

    /**
     * Releases the active code's fields and any linked code, then unsubscribes the chart.
     * fieldList is left filled, and buildFieldLists rebuilds it on the next request.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.cacheCodeNameLists(codes, fieldList);
        codes.clear();
        if (pendingCodes.size() > 0) {
            RequestCommand.cacheCodeNameLists(pendingCodes, pendingFields);
            pendingCodes.clear();
        }
        if (quoteSubscription != null) {
            QuoteHelper.unsubscribeQuote(quoteSubscription.getSymbol(), quoteSubscription.getDisplayCode());
        }
    }

    /**
     * Requests are not made directly. The message makes requestData run on the handler's thread
     * through _refreshUI.
     */
    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Each time the page becomes visible it enables the orientation listener and logs the
     * "Quote_Quote" screen view. When hidden, it disables the listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppHelper.getOrientationListener().enable();
            AppHelper.sendScreenView("Quote_Quote");
        } else {
            AppHelper.getOrientationListener().disable();
        }
    }
}
