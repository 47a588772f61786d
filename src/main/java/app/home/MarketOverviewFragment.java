/*
 * Shows live quotes and small charts for "HSIS.HSI", plus either "CSI.000001" or a futures code,
 * chosen by AppHelper.isFeatureDisabled(). sendRequest submits code and field lists through
 * RequestCommand and starts one QuoteLoadThread per chart to fetch interval data.
 * handleQuoteStruct takes each pushed quote and formats its fields into per-code maps through
 * updateQuoteMap. Quotes for the chart code go to applyQuoteData, or are queued in
 * QuoteRequest.entries until the series loads, with the request object as the shared lock.
 * handleUI then copies the formatted strings into the views. onCreateView must run first, because
 * initViews creates the views and chart drawables that every other method uses.
 */
package app.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;

import app.chart.MarketUtil;
import app.chart.QuoteItem;
import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteRequest;
import app.chart.fullscreen.QuoteResponseListener;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;
import model.TimeRange;
import app.model2.QuoteStruct;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketOverviewFragment extends QuoteRefreshFragment {
    /**
     * Static reference to the fragment whose view was created most recently; onCreateView
     * overwrites it each time.
     */
    public static MarketOverviewFragment instance;
    private String indexPrefix = "";
    /**
     * Field keys sent with every code list; "36" appears twice. updateQuoteMap reads only some of
     * these keys, and which ones depends on the code.
     */
    private String[] hsiFields = {"36", "40", "36", "34", "41", "42", "49", "409", "37"};
    /**
     * The one field key sent with the "HSI" request; handleQuoteStruct reads "292" from that quote
     * to choose the futures group.
     */
    private String[] csiFields = {"292"};
    /**
     * Empty until the first "HSI" quote sets it to the prefix, a dot and the first symbol of the
     * chosen group.
     */
    private String futuresCode = "";
    /**
     * After initQuoteLists this holds the contents of csiFields; it is the field list for the
     * "HSI" code request and cache calls.
     */
    private List<String> hsiCodes = new ArrayList<String>();
    /**
     * Codes submitted instead of the three-code list when the feature is enabled; filled with
     * "HSIS.HSI" and "HSIS.AOI".
     */
    private List<String> csiCodes = new ArrayList<String>();
    private View rootView;
    private View hsiChartView, csiChartView, futuresChartView;
    /**
     * Created only on the enabled path of initViews and null otherwise, which is why handleUI
     * checks it before use.
     */
    private ChartDrawable csiChart;
    private ChartDrawable hsiChart;
    private TransTextView hsiPriceText,
            hsiChangeText,
            hsiPercentText, hsiRangeText,
            csiPriceText,
            csiChangeText,
            csiPercentText, csiRangeText,
            futuresPriceText,
            futuresChangeText,
            futuresPercentText,
            futuresRangeText,
            futuresSettlementText, csiVolumeText, aoiVolumeText;
    private ImageView hsiArrowIcon, csiArrowIcon, futuresArrowIcon;
    private TransTextView hsiHeaderText, hsiTitleText, csiHeaderText, statusText;
    /**
     * Parsed from field "292", defaulting to 0. It is compared with MarketUtil.displayModeFirst to
     * pick the "HSI" or "HS1" prefix and to decide whether the title gets a "*".
     */
    private int marketType;
    /**
     * Last formatted "41" and "42" strings per chart, kept outside codeMap so a range can be built
     * when an update carries only one bound.
     */
    private HashMap<String, Object> hsiValues  = new HashMap<String, Object>();
    private HashMap<String, Object> csiValues  = new HashMap<String, Object>();
    private HashMap<String, Object> futuresValues = new HashMap<String, Object>();
    /**
     * Time range from ChartDataUtil.loadStock, reloaded by each sendRequest and applied to the
     * drawable once the series arrives.
     */
    TimeRange hsiQuoteData;
    TimeRange csiQuoteData;

    /**
     * Besides the symbol and display code, this object is the lock that guards its entries queue
     * and its loaded series.
     */
    private QuoteRequest hsiRequest;
    private QuoteRequest csiRequest;

    /**
     * Rebuilds every subscription list from scratch on each requestQuotes, so repeated refreshes
     * never grow them. A futures code added earlier by handleQuoteStruct is dropped here until the
     * next "HSI" quote adds it back.
     */
    private void initQuoteLists() {
        fieldList.clear();
        codes.clear();

        // Assigns a new list rather than filling the cleared one, so fieldList refers to a
        // different object after this call.
        fieldList = StockDisplayUtil.arrayToList(hsiFields);
        hsiCodes = StockDisplayUtil.arrayToList(csiFields);
        codes.add("HSIS.HSI");
        codes.add("HSIS.AOI");
        codes.add("CSI.000001");
        csiCodes.clear();
        csiCodes.add("HSIS.HSI");
        csiCodes.add("HSIS.AOI");
    }

    /**
     * Hands RequestCommand the same lists that requestQuotes submitted on each branch of the
     * feature check, then unsubscribes the chart quotes. The CSI request is unsubscribed only when
     * the feature is enabled, which matches sendRequest, the only place that creates it.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (AppHelper.isFeatureDisabled()) {
            RequestCommand.cacheCodeNameLists(codes, fieldList);
            RequestCommand.cacheCodeNames("HSI", hsiCodes);
        } else {
            RequestCommand.cacheCodeNameLists(csiCodes, fieldList);
        }

        // Null until sendRequest has run once.
        if (hsiRequest!= null) {
            QuoteHelper.unsubscribeQuote(hsiRequest.getSymbol(), hsiRequest.getDisplayCode());
        }
        if (!AppHelper.isFeatureDisabled()) {
            if (csiRequest != null) {
                QuoteHelper.unsubscribeQuote(csiRequest.getSymbol(), csiRequest.getDisplayCode());
            }
        }
    }

    @Override
    public void sendRequest() {
        // List requests go out first; the two chart loads below then run on their own threads.
        requestQuotes();

        hsiRequest = new QuoteRequest();
        hsiRequest.setSymbol("HSIS.HSI");
        // The display code is also the field key that handleQuoteStruct looks up in pushed quotes
        // to decide whether a quote feeds the chart.
        hsiRequest.setDisplayCode("I5");
        hsiQuoteData = ChartDataUtil.loadStock("HSIS.HSI");
        // Clearing data and marker leaves the chart empty until the new series is posted, instead
        // of showing the previous line.
        hsiChart.setChartData(null);
        hsiChart.setMarker(null);
        startQuoteLoad("HSIS.HSI", true, hsiRequest, hsiQuoteData, hsiChart, hsiChartView);

        // The CSI chart is loaded only when the feature is enabled, the same condition under which
        // initViews creates csiChart.
        if (!AppHelper.isFeatureDisabled()) {
            csiRequest = new QuoteRequest();
            csiRequest.setSymbol("CSI.000001");
            csiRequest.setDisplayCode("I5A");
            csiQuoteData = ChartDataUtil.loadStock("CSI.000001");
            csiChart.setChartData(null);
            csiChart.setMarker(null);
            startQuoteLoad("CSI.000001", true, csiRequest, csiQuoteData, csiChart, csiChartView);
        }
    }

    /**
     * With the feature disabled, submits "HSI" with field "292" and the three-code list. With it
     * enabled, submits the two-code list and registers a refresh pair for "CSI.000001" whose
     * listener updates the status line.
     */
    private void requestQuotes() {
        initQuoteLists();
        if (AppHelper.isFeatureDisabled()) {
            RequestCommand.submitCodeRequest("HSI", hsiCodes, commandType);
            RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
        } else {
            RequestCommand.submitCodeListRequest(csiCodes, fieldList, commandType);
            RequestCommand.requestRefreshPair(new RefreshContentFragment.RefreshListener() {
                @Override
                public void onRefreshStart() {
                }

                @Override
                public void onCodesChanged(String[] currentCodes) {
                    // Hides the loading indicator and clears isRefreshing once the codes change.
                    // The status line is the prefix string followed by the part of the current
                    // codes that StockDisplayUtil picks for "SH".
                    setLoadingVisibility(false);
                    isRefreshing = false;
                    statusText.setText(AppHelper.getString2(StringIds.status_prefix) + StockDisplayUtil.pickMarketPart(currentCodes, "SH"));
                }
            }, AppHelper.getString2(StringIds.csi_request_path, (RequestCommand.contentDlType)), "CSI.000001", "");
        }
    }

    /**
     * Only the CSI header uses type 2. The numeric module arguments go unchanged to
     * ModuleManager.changeMainMenuByChild.
     */
    private void bindClickListeners() {
        bindClick(hsiHeaderText, 80, 0, 0);
        bindClick(hsiTitleText, 60, 0, 0);
        bindClick(csiHeaderText, 80, 0, 2);
    }

    /**
     * Each click logs the same analytics event. Type 2 sets AppHelper.pendingMenuIndex to 1 before
     * the menu switch; every other type leaves it untouched.
     */
    private void bindClick(View view, final int moduleStr, final int subMenuStr, final int type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
                if (type == 2)
                    AppHelper.pendingMenuIndex = 1;
                ModuleManager.changeMainMenuByChild(moduleStr, subMenuStr);
            }
        });
    }

    /**
     * Finds and sizes the header and value views, then shows either the futures area or the CSI
     * chart area. Each visible chart view gets a ChartDrawable as its background and a click that
     * opens the full chart for its code and display code.
     */
    private void initViews() {
        LinearLayout head = (LinearLayout) rootView.findViewById(ViewIds.home_index_header);
        AppHelper.resizeView(head, ViewGroup.LayoutParams.MATCH_PARENT, 170);
        hsiHeaderText = (TransTextView) rootView.findViewById(ViewIds.hsi_header);
        hsiTitleText = (TransTextView) rootView.findViewById(ViewIds.hsi_title);
        csiHeaderText = (TransTextView) rootView.findViewById(ViewIds.csi_header);
        futuresChartView = (View) rootView.findViewById(ViewIds.futures_chart);
        csiChartView = (View) rootView.findViewById(ViewIds.csi_chart);
        // With the feature disabled, the CSI chart view is hidden and csiChart is never created.
        if (AppHelper.isFeatureDisabled()) {
            futuresChartView.setVisibility(View.VISIBLE);
            csiChartView.setVisibility(View.GONE);
        } else {
            futuresChartView.setVisibility(View.GONE);
            csiChartView.setVisibility(View.VISIBLE);

            csiChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            csiChart = new ChartDrawable();
            AppHelper.setBackgroundCompat(csiChartView, csiChart);

            csiChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.sendAnalyticsEvent("Click", "Home_click");
                    // Sets AppHelper.isChartBackNav before opening the chart, as the HSI chart
                    // click also does.
                    AppHelper.isChartBackNav = true;
                    AppHelper.openChart(AppHelper.currentActivity, "CSI.000001", "I5A");
                }
            });
        }


        // hsi chart
        hsiChartView = (View) rootView.findViewById(ViewIds.hsi_chart);
        hsiChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The HSI chart is created on both paths, unlike the CSI chart.
        hsiChart = new ChartDrawable();
        AppHelper.setBackgroundCompat(hsiChartView, hsiChart);
        hsiChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
                AppHelper.isChartBackNav= true;
                AppHelper.openChart(AppHelper.currentActivity, "HSIS.HSI", "I5");
            }
        });

        // The header takes focus so that focus starts on it once the view is built.
        head.setFocusable(true);
        head.setFocusableInTouchMode(true);
        head.requestFocus();

        aoiVolumeText = (TransTextView) rootView.findViewById(ViewIds.aoi_volume);
        hsiPriceText = (TransTextView) rootView.findViewById(ViewIds.hsi_price);
        hsiChangeText = (TransTextView) rootView.findViewById(ViewIds.hsi_change);
        hsiPercentText = (TransTextView) rootView.findViewById(ViewIds.hsi_percent);
        hsiRangeText = (TransTextView) rootView.findViewById(ViewIds.hsi_range);
        hsiArrowIcon = (ImageView) rootView.findViewById(ViewIds.hsi_arrow);
        futuresPriceText = (TransTextView) rootView.findViewById(ViewIds.futures_price);
        futuresChangeText = (TransTextView) rootView.findViewById(ViewIds.futures_change);
        futuresPercentText = (TransTextView) rootView.findViewById(ViewIds.futures_percent);
        futuresRangeText = (TransTextView) rootView.findViewById(ViewIds.futures_range);
        futuresSettlementText = (TransTextView) rootView.findViewById(ViewIds.futures_settlement);
        futuresArrowIcon = (ImageView) rootView.findViewById(ViewIds.futures_arrow);
        csiVolumeText = (TransTextView) rootView.findViewById(ViewIds.csi_volume);
        csiPriceText = (TransTextView) rootView.findViewById(ViewIds.csi_price);
        csiChangeText = (TransTextView) rootView.findViewById(ViewIds.csi_change);
        csiPercentText = (TransTextView) rootView.findViewById(ViewIds.csi_percent);
        csiRangeText = (TransTextView) rootView.findViewById(ViewIds.csi_range);
        csiArrowIcon = (ImageView) rootView.findViewById(ViewIds.csi_arrow);
        AppHelper.resizeView(hsiArrowIcon, 17, ViewGroup.LayoutParams.MATCH_PARENT);
        AppHelper.resizeView(futuresArrowIcon, 17, ViewGroup.LayoutParams.MATCH_PARENT);
        AppHelper.resizeView(csiArrowIcon, 17, ViewGroup.LayoutParams.MATCH_PARENT);
        statusText = (TransTextView) rootView.findViewById(ViewIds.status_text);
        // The status line is shown only when the feature is enabled, the only path where
        // onCodesChanged writes it.
        if (AppHelper.isFeatureDisabled()) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With useNewLayout, commandType "2" and the HSI code, also subscribes the quote with field
     * "0". When retry is set, which every caller here passes, it clears the queue and starts the
     * background load.
     */
    private void startQuoteLoad(String code, boolean retry, QuoteRequest request, TimeRange timeRange, ChartDrawable chartDrawable, View chartView) {
        if (AppHelper.useNewLayout && commandType == "2" && code.equals("HSIS.HSI")) {
            QuoteHelper.requestQuote(code, request.getDisplayCode(), "0");
        }

        if (retry) {
            // Clearing before the thread starts means only quotes pushed after this point are
            // replayed when the series arrives.
            request.entries.clear();
            QuoteLoadThread loadThread = new QuoteLoadThread(chartView, code, request, timeRange, chartDrawable);
            loadThread.start();
        }
    }

    /**
     * Carries one chart's request, range, drawable and view into the interval-data request, and
     * through the nested callback onto the UI handler.
     */
    class QuoteLoadThread extends Thread {
        final ChartDrawable chartDrawable;
        final QuoteRequest request;
        final TimeRange timeRange;
        final View chartView;
        final String code;

        QuoteLoadThread(View view, String code, QuoteRequest request, TimeRange timeRange, ChartDrawable chartDrawable) {
            this.chartView = view;
            this.code = code;
            this.request = request;
            this.timeRange = timeRange;
            this.chartDrawable = chartDrawable;
        }

        @Override
        public void run() {
            // With no view nothing is requested, and the chart keeps the empty state set in
            // sendRequest.
            if (chartView == null)
                return;

            // Requests "CLOSE" interval data for an index. The response arrives in
            // QuoteLoadCallback.handleData, which holds this thread's fields.
            QuoteLoadCallback callback = new QuoteLoadCallback(this);
            QuoteHelper.requestIntervalData(callback, null, code, request.getDisplayCode(), "CLOSE", QuoteHelper.MarketType.Index, true, 200);
        }

        /**
         * Turns the returned strings into a PriceSeries, stores it on the request and replays
         * queued quotes into it. It then posts the range, the data and a redraw to the UI handler.
         */
        class QuoteLoadCallback extends QuoteResponseListener<List<String>> {
            final QuoteLoadThread loadThread;

            QuoteLoadCallback(QuoteLoadThread thread) {
                loadThread = thread;
            }

            @Override
            public void handleData(List<String> value) {
                PriceSeries series = ChartDataUtil.buildSeriesData(loadThread.code, value, loadThread.request.getDisplayCode());
                if (AppHelper.useNewLayout) {
                    // With useNewLayout a missing series becomes an empty one with empty lists, so
                    // the chart gets a non-null series. Otherwise a null result is stored as it
                    // is.
                    if (series == null) {
                        series = new PriceSeries();
                        series.setNames(new ArrayList<String>());
                        series.setOpens(new ArrayList<Double>());
                        series.setHighs(new ArrayList<Double>());
                        series.setLows(new ArrayList<Double>());
                        series.setCloses(new ArrayList<Double>());
                        series.setVolumes(new ArrayList<Long>());
                    }
                }
                // Stored before the replay so that, from the next locked check on,
                // handleQuoteStruct applies live quotes directly instead of queueing them.
                loadThread.request.setCallback(series);

                // Quotes that arrived before the series was loaded are applied now
                synchronized (loadThread.request) {
                    if (!loadThread.request.entries.isEmpty()) {
                        if (series != null) {
                            // Sets the shared ChartDataUtil.lastDate from series.getSymbol()
                            // before the replay, only when a series exists and there are entries
                            // to replay.
                            ChartDataUtil.lastDate = series.getSymbol();
                        }
                        for (int j = 0; j < loadThread.request.entries.size(); j++) {
                            // Replayed quotes pass true as the last argument; live quotes in
                            // handleQuoteStruct pass false.
                            MarketOverviewFragment.this.applyQuoteData(loadThread.code, loadThread.request.entries.get(j), loadThread.request, loadThread.timeRange, loadThread.chartDrawable, loadThread.chartView, true);
                        }
                        // Cleared inside the lock, so handleQuoteStruct cannot add to the list
                        // between the replay and the clear.
                        loadThread.request.entries.clear();
                    }
                }
                // The drawable and view updates are posted to mHandler rather than done in this
                // callback.
                MarketOverviewFragment.this.mHandler.post(new QuoteUpdateRunnable(this, series));
            }

            class QuoteUpdateRunnable implements Runnable {
                final QuoteLoadCallback callback;
                final PriceSeries series;

                QuoteUpdateRunnable(QuoteLoadCallback callback, PriceSeries series) {
                    this.callback = callback;
                    this.series = series;
                }

                @Override
                public void run() {
                    // The range is set before the series and the redraw, using the TimeRange
                    // loaded in sendRequest.
                    callback.loadThread.chartDrawable.setRange(callback.loadThread.timeRange);
                    callback.loadThread.chartDrawable.setChartData(series);
                    callback.loadThread.chartView.invalidate();
                }
            }
        }
    }

    //region Implement Quote Data
    public void updateQuoteMap(String code, Map<String, Object> quoteMap, HashMap<String, Object> codeMap) {
        // Converts one code's raw field values into display strings stored under that code in
        // codeMap, creating the inner map the first time the code is seen. Only keys present in
        // the update are written, so earlier values survive partial updates. A null value becomes
        // "" for text fields, or "0" for "37".
        if (!codeMap.containsKey(code)) {
            codeMap.put(code, new HashMap<String, Object>());
        }
        HashMap<String, Object> currentMap = (HashMap<String, Object>) codeMap.get(code);
        // "37" is kept as the plain string of the number, because handleUI parses it back with
        // Long.parseLong.
        if ("HSIS.AOI".equals(code) && quoteMap.containsKey("37")) {
            currentMap.put("37", (quoteMap.get("37") == null ? 0 : quoteMap.get("37")).toString());
        } else if ("HSIS.HSI".equals(code)) {
            // For HSI, "36" becomes a signed value with two decimals wrapped as "(…%)", "40"
            // becomes a signed value with two decimals, "34", "41" and "42" get two decimals, and
            // "49" gets three.
            if (quoteMap.containsKey("36")) {
                currentMap.put("36", quoteMap.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(quoteMap.get("36"), 2, true) + "%)");
            }
            if (quoteMap.containsKey("34")) {
                currentMap.put("34", quoteMap.get("34") == null ? "" : StringUtil.formatFixed4(quoteMap.get("34"), 2));
            }
            if (quoteMap.containsKey("40")) {
                currentMap.put("40", quoteMap.get("40") == null ? "" : StringUtil.formatDecimalWithSign(quoteMap.get("40"), 2, true));
            }
            if (quoteMap.containsKey("41")) {
                // "41" and "42" are also copied into hsiValues so handleUI can build the range
                // from both bounds.
                hsiValues.put("41", quoteMap.get("41") == null ? "" : StringUtil.formatFixed4(quoteMap.get("41"), 2));
                currentMap.put("41", hsiValues.get("41"));
            }
            if (quoteMap.containsKey("42")) {
                hsiValues.put("42", quoteMap.get("42") == null ? "" : StringUtil.formatFixed4(quoteMap.get("42"), 2));
                currentMap.put("42", hsiValues.get("42"));
            }
            if (quoteMap.containsKey("49")) {
                currentMap.put("49", quoteMap.get("49") != null ? StringUtil.formatFixed4(quoteMap.get("49"), 3) : "");
            }
        } else if ("CSI.000001".equals(code)) {
            if (quoteMap.containsKey("37")) {
                currentMap.put("37", (quoteMap.get("37") == null ? 0 : quoteMap.get("37")).toString());
            }
            if (quoteMap.containsKey("36")) {
                currentMap.put("36", quoteMap.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(quoteMap.get("36"), 2, true) + "%)");
            }
            if (quoteMap.containsKey("34")) {
                currentMap.put("34", quoteMap.get("34") == null ? "" : StringUtil.formatFixed4(quoteMap.get("34"), 2));
            }
            if (quoteMap.containsKey("40")) {
                currentMap.put("40", quoteMap.get("40") == null ? "" : StringUtil.formatDecimalWithSign(quoteMap.get("40"), 2, true));
            }
            if (quoteMap.containsKey("41")) {
                csiValues.put("41", quoteMap.get("41") == null ? "" : StringUtil.formatFixed4(quoteMap.get("41"), 2));
                currentMap.put("41", csiValues.get("41"));
            }
            if (quoteMap.containsKey("42")) {
                csiValues.put("42", quoteMap.get("42") == null ? "" : StringUtil.formatFixed4(quoteMap.get("42"), 2));
                currentMap.put("42", csiValues.get("42"));
            }
            if (quoteMap.containsKey("49")) {
                csiValues.put("49", quoteMap.get("49") == null ? "" : StringUtil.formatFixed4(quoteMap.get("49"), 3));
                currentMap.put("49", csiValues.get("49"));
            }
        } else if (code.contains(futuresCode) && AppHelper.isFeatureDisabled()) {
            if (quoteMap.containsKey("36")) {
                currentMap.put("36", quoteMap.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(quoteMap.get("36"), 2, true) + "%)");
            }
            if (quoteMap.containsKey("34")) {
                currentMap.put("34", quoteMap.get("34") == null ? "" : StringUtil.formatFixed4(quoteMap.get("34"), 0));
            }
            if (quoteMap.containsKey("40")) {
                currentMap.put("40", quoteMap.get("40") == null ? "" : StringUtil.formatDecimalWithSign(quoteMap.get("40"), 0, true));
            }
            if (quoteMap.containsKey("41")) {
                futuresValues.put("41", quoteMap.get("41") == null ? "" : StringUtil.formatFixed4(quoteMap.get("41"), 0));
                currentMap.put("41", futuresValues.get("41"));
            }
            if (quoteMap.containsKey("42")) {
                futuresValues.put("42", quoteMap.get("42") == null ? "" : StringUtil.formatFixed4(quoteMap.get("42"), 0));
                currentMap.put("42", futuresValues.get("42"));
            }
            if (quoteMap.containsKey("409")) {
                currentMap.put("409", quoteMap.get("409") != null ? StringUtil.formatDecimalWithSign(quoteMap.get("409"), 0, true) : "");
            }
        }
    }

    /**
     * An "HSI" quote reselects the futures code from its "292" field. Any other non-empty code in
     * codes is formatted into codeMap and marks the fragment for refresh. When the shared
     * codeFieldMapping is empty the chart codes are registered again, and last of all chart-field
     * quotes are applied or queued.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> codeMap) {
        String code = quoteStruct.getCode();
        Map<String, Object> quoteMap = quoteStruct.getFieldMap();
        if ("HSI".equals(code)) {
            // Switch the futures subscription to the first code of the selected index group
            if (!TextUtils.isEmpty(futuresCode) && codes.contains(futuresCode)) {
                // The old futures code is removed from codes before the new one is chosen, so at
                // most one futures code stays subscribed through this list.
                codes.remove(futuresCode);
                RequestCommand.cacheCodeNames(futuresCode, fieldList);
            }
            String cc = (String) quoteMap.get("292");
            // A missing or non-numeric "292" parses to 0.
            marketType = StringUtil.parseInt(cc, 0);
            if(marketType == MarketUtil.displayModeFirst){
                indexPrefix = "HSI";
            }else {
                indexPrefix = "HS1";
            }
            isNeedRefresh = true;
            // A null entry under "HSI" makes handleUI visit its title branch, which reads only
            // marketType and not the value.
            codeMap.put("HSI", null);
            if (MarketUtil.getSymbolGroups() != null) {
                if (MarketUtil.getSymbolGroups().containsKey(indexPrefix)) {
                    List<String> list = MarketUtil.getSymbolGroups().get(indexPrefix);
                    if (list.size() > 0) {
                        // For example, prefix "HSI" and a first group entry " ABC " give
                        // "HSI.ABC", which is added to codes and submitted with fieldList.
                        futuresCode = indexPrefix + "." + list.get(0).trim();
                        codes.add(futuresCode);
                        RequestCommand.submitCodeRequest(futuresCode, fieldList, commandType);
                    }
                }
            }

        } else if (!TextUtils.isEmpty(code)) {
            // Quotes for codes outside codes are ignored, so a futures code is only formatted once
            // the "HSI" branch has added it.
            if (codes.contains(code)) {
                updateQuoteMap(code, quoteMap, codeMap);
                isNeedRefresh = true;
            }
        }

        if (hsiRequest != null) {
            // The HSI symbol and display code, plus the CSI pair when its request exists, go to
            // AppHelper.expandCodes only while the shared mapping is empty.
            if (RefreshContentFragment.codeFieldMapping.isEmpty()) {
                ArrayList<String> requestCodes = new ArrayList<String>(1);
                ArrayList<String> requestFields = new ArrayList<String>(1);
                requestCodes.add(hsiRequest.getSymbol());
                requestFields.add(hsiRequest.getDisplayCode());

                if (csiRequest != null) {
                    requestCodes.add(csiRequest.getSymbol());
                    requestFields.add(csiRequest.getDisplayCode());
                }

                AppHelper.expandCodes(requestFields, false, requestCodes);
            }
        }

        // Live quotes for the chart code go to the chart only once its series is loaded. Earlier
        // ones are queued in entries and replayed by QuoteLoadCallback, which is why this
        // check and the add happen under the request lock.
        if (code != null && hsiRequest != null && code.equals(hsiRequest.getSymbol())) {
            // Only quotes that carry a non-null value under the display code feed the chart.
            if (quoteMap.containsKey(hsiRequest.getDisplayCode())) {
                try {
                    if (quoteMap.get(hsiRequest.getDisplayCode()) != null) {
                        synchronized (hsiRequest) {
                            // A loaded series means the quote is merged at once; otherwise it
                            // waits in entries for the callback's replay.
                            if (hsiRequest.getCallback() != null) {
                                applyQuoteData(code, quoteMap, hsiRequest, hsiQuoteData, hsiChart, hsiChartView, false);
                            } else {
                                hsiRequest.entries.add(quoteMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures while applying are printed and not rethrown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges one quote into the request's series through ChartDataUtil.fillSeries and sets it on
     * the drawable. The redraw is posted to mHandler, and only happens when a series exists. Both
     * callers hold the request's lock, so this runs in step with queueing and replay.
     */
    public void applyQuoteData(String code, Map<String, Object> quoteMap, QuoteRequest request, TimeRange timeRange, ChartDrawable chartDrawable, View chartView, boolean isAp) {
        PriceSeries last = request.getCallback();
        ChartDataUtil.fillSeries(quoteMap, request.getDisplayCode(), code, last, isAp);
        if (last != null) {
            chartDrawable.setChartData(last);
            final View view = chartView;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.invalidate();
                }
            });
        }
    }


    /**
     * Copies the strings that updateQuoteMap built for each code into that code's views.
     * buildPriceStyle on the "40" string returns a text color, an arrow drawable and a visibility
     * value, in that order, which price, change and percent text all share.
     */
    @Override
    public void handleUI(HashMap<String, Object> codeMap) {
        for (Map.Entry<String, Object> entry : codeMap.entrySet()) {
            String code = entry.getKey();
            HashMap<String, Object> quoteMap = (HashMap<String, Object>) entry.getValue();
            if ("HSIS.HSI".equals(code)) {
                if (quoteMap.containsKey("40")) {
                    Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, (String) quoteMap.get("40"));
                    hsiPriceText.setTextColor((Integer) styles[0]);
                    hsiChangeText.setTextColor((Integer) styles[0]);
                    hsiPercentText.setTextColor((Integer) styles[0]);
                    hsiArrowIcon.setImageDrawable((Drawable) styles[1]);
                    hsiArrowIcon.setVisibility((Integer) styles[2]);
                    hsiChangeText.setText(((String) quoteMap.get("40")));
                }
                if (quoteMap.containsKey("36")) {
                    hsiPercentText.setText(((String) quoteMap.get("36")).toString());
                }
                if (quoteMap.containsKey("34")) {
                    hsiPriceText.setText(((String) quoteMap.get("34")));
                }
                if (quoteMap.containsKey("41") || quoteMap.containsKey("42")) {
                    // Both bounds are read from hsiValues, so an update with only one bound is
                    // shown next to the last known other bound.
                    hsiRangeText.setText(AppHelper.formatRange(hsiValues.get("42").toString(), hsiValues.get("41").toString()));
                }

                if (quoteMap.containsKey("49")) {
                    String indexValue = (String) quoteMap.get("49");
                    double marKValue = StringUtil.parseDouble(indexValue);
                    // The marker is reset only when the parsed "49" differs from the current one,
                    // and the view is redrawn only after chart data has arrived.
                    if (marKValue != hsiChart.getMarkerValue()) {
                        hsiChart.setMarker(indexValue);
                        if (hsiChart.getChartData() != null)
                            hsiChartView.invalidate();
                    }
                }
            } else if (futuresCode.equals(code) && AppHelper.isFeatureDisabled()) {
                if (quoteMap.containsKey("40")) {
                    Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, (String) quoteMap.get("40"));
                    futuresPriceText.setTextColor((Integer) styles[0]);
                    futuresChangeText.setTextColor((Integer) styles[0]);
                    futuresPercentText.setTextColor((Integer) styles[0]);
                    futuresArrowIcon.setImageDrawable((Drawable) styles[1]);
                    futuresArrowIcon.setVisibility((Integer) styles[2]);
                    futuresChangeText.setText(((String) quoteMap.get("40")));
                }

                if (quoteMap.containsKey("36")) {
                    futuresPercentText.setText((String) quoteMap.get("36"));
                }
                if (quoteMap.containsKey("34")) {
                    futuresPriceText.setText(((String) quoteMap.get("34")));
                }
                if (quoteMap.containsKey("41") || quoteMap.containsKey("42")) {
                    futuresRangeText.setText(AppHelper.formatRange(futuresValues.get("42").toString(), futuresValues.get("41").toString()));
                }
                QuoteItem quoteKey = null;
                // Settlement text is written only when futuresCode contains "HSI" or "HS1", which
                // are the only prefixes handleQuoteStruct sets.
                if (futuresCode.contains("HSI")) {
                    quoteKey = new QuoteItem(true, futuresCode);
                } else if (futuresCode.contains("HS1")) {
                    quoteKey = new QuoteItem(false, futuresCode);
                }
                String settltValue;

                if (quoteKey != null) {
                    if (quoteMap.containsKey("409")) {
                        String mktStatus = ((String) quoteMap.get("409")).toString();
                        if (mktStatus != null && !TextUtils.isEmpty(mktStatus)) {
                            Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, "" + mktStatus);

                            // With "eng" the signed value is shown as it is; otherwise the sign is
                            // stripped. For example, "+120" becomes the positive label followed by
                            // " 120".
                            if ("eng".equals(SettingHelper.getNotificationLanCode())) {
                                if (StringUtil.parseDouble(mktStatus) > 0) {
                                    settltValue = AppHelper.getString2(StringIds.settlement_positive) + " " + mktStatus;
                                    futuresSettlementText.setText(settltValue);
                                } else if (StringUtil.parseDouble(mktStatus) == 0) {
                                    settltValue = AppHelper.getString2(StringIds.settlement_zero) + " " + mktStatus;
                                    futuresSettlementText.setText(settltValue);
                                } else {
                                    settltValue = AppHelper.getString2(StringIds.settlement_negative) + " " + mktStatus;
                                    futuresSettlementText.setText(settltValue);
                                }
                            } else {
                                if (StringUtil.parseDouble(mktStatus) > 0) {
                                    settltValue = AppHelper.getString2(StringIds.settlement_positive) + " " + mktStatus.replace("+", "");
                                    futuresSettlementText.setText(settltValue);
                                } else if (StringUtil.parseDouble(mktStatus) == 0) {
                                    settltValue = AppHelper.getString2(StringIds.settlement_zero) + " " + mktStatus;
                                    futuresSettlementText.setText(settltValue);
                                } else {
                                    settltValue = AppHelper.getString2(StringIds.settlement_negative) + " " + mktStatus.replace("-", "");
                                    futuresSettlementText.setText(settltValue);
                                }
                            }
                            // The settlement color comes from buildPriceStyle on the settlement
                            // value itself, not on "40".
                            futuresSettlementText.setTextColor((Integer) styles[0]);
                        }
                    }
                }

            } else if ("CSI.000001".equals(code)) {
                if (quoteMap.containsKey("37")) {
                    String vv = (String) quoteMap.get("37");
                    // The volume text is still set when the value is zero or less, but it is
                    // hidden in that case. English uses abbreviated units; other languages use
                    // Chinese units, both with two decimals.
                    long vvd = Long.parseLong(vv);
                    if (vvd > 0) {
                        csiVolumeText.setVisibility(View.VISIBLE);
                    } else {
                        csiVolumeText.setVisibility(View.GONE);
                    }
                    if (SettingHelper.globalLan == SettingHelper.ENG)
                        csiVolumeText.setText(AppHelper.getString2(StringIds.volume_label) + " " + StringUtil.formatAbbreviatedUnits(vvd, 2));
                    else
                        csiVolumeText.setText(AppHelper.getString2(StringIds.volume_label) + " " + StringUtil.formatChineseUnits(vvd, 2));
                }
                if (quoteMap.containsKey("40")) {
                    Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, (String) quoteMap.get("40"));
                    csiPriceText.setTextColor((Integer) styles[0]);
                    csiChangeText.setTextColor((Integer) styles[0]);
                    csiPercentText.setTextColor((Integer) styles[0]);
                    csiArrowIcon.setImageDrawable((Drawable) styles[1]);
                    csiArrowIcon.setVisibility((Integer) styles[2]);
                    csiChangeText.setText(((String) quoteMap.get("40")));
                }
                if (quoteMap.containsKey("36")) {
                    csiPercentText.setText((String) quoteMap.get("36"));
                }

                if (quoteMap.containsKey("34")) {
                    csiPriceText.setText(((String) quoteMap.get("34")));
                }

                // Unlike HSI and futures, the CSI range checks for non-null values rather than for
                // present keys.
                if (quoteMap.get("41") != null || quoteMap.get("42") != null) {
                    csiRangeText.setText(AppHelper.formatRange(csiValues.get("42").toString(), csiValues.get("41").toString()));
                }

                if (quoteMap.containsKey("49")) {
                    String indexValue = (String) quoteMap.get("49");
                    // csiChart is null when the feature is disabled.
                    if (csiChart != null) {
                        if ((StringUtil.parseDouble(indexValue)) != csiChart.getMarkerValue()) {
                            csiChart.setMarker(indexValue);
                            if (csiChart.getChartData() != null)
                                csiChartView.invalidate();
                        }
                    }

                }

            } else if ("HSIS.AOI".equals(code)) {
                if (quoteMap.containsKey("37")) {
                    String vv = (String) quoteMap.get("37");
                    // AOI shows only a volume line, formatted the same way as the CSI volume.
                    long vvd = Long.parseLong(vv);
                    if (vvd > 0) {
                        aoiVolumeText.setVisibility(View.VISIBLE);
                    } else {
                        aoiVolumeText.setVisibility(View.GONE);
                    }
                    if (SettingHelper.globalLan == SettingHelper.ENG)
                        aoiVolumeText.setText(AppHelper.getString2(StringIds.volume_label) + " " + StringUtil.formatAbbreviatedUnits(vvd, 2));
                    else
                        aoiVolumeText.setText(AppHelper.getString2(StringIds.volume_label) + " " + StringUtil.formatChineseUnits(vvd, 2));
                }
            } else if ("HSI".equals(code)) {
                // Any mode other than displayModeFirst, which is the "HS1" prefix, appends "*" to
                // the title.
                if (marketType == MarketUtil.displayModeFirst) {
                    hsiTitleText.setText(AppHelper.getString2(StringIds.hsi_title));
                } else {
                    hsiTitleText.setText(AppHelper.getString2(StringIds.hsi_title) + "*");
                }
            }
        }
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Inflated without a parent; createView receives the root and returns the view that is
        // actually used.
        rootView = inflater.inflate(ResourceIds.home_market_overview, null);

        instance = this;

        // initViews must run before bindClickListeners, which attaches listeners to the header
        // views it finds.
        initViews();
        bindClickListeners();

        return createView(rootView);
    }
}
