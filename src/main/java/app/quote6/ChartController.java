/*
 * Drives a small area chart for one symbol. The constructor sets up the view according to the
 * market type and fetches the data core only for US. `loadChart` then builds a 5-minute data
 * container and a receiver whose callbacks push spread, display intervals and bars into the shared
 * `overlayManager`, and it subscribes through the core. `loadChart` returns early while
 * `usChartApi` is null, so only a US controller receives bars. `loadHistory` reuses the `session`
 * chosen by the last `loadChart`, while `updatePrice` and `reset` keep `lastValue` and
 * `priceRange` in step with the view's spread.
 */
package app.quote6;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import candle.CandleData;
import chart.adapter.ChartDataAdapter;
import chart.adapter.ChartLayoutManager;
import chart.model.ChartInterval;
import chart.model.ChartType;
import chart.model.TimeZoneType;
import chart.data.ChartDataContainer;
import chart.data.OriginalChartValues;
import app.chart.layout.ChartLayoutConfig;
import app.chart.layout.HighlightValue;
import app.chart.layout.SectionHighlight;
import app.chart.layout.TimeModel;
import app.chart.layout.TimeRange;
import app.chart.range.ChartRangeBuilder;
import app.chart.indicator2.ChartTheme;
import app.chart.style.ChartStyle;
import app.chart.indicator3.ChartDataUtil;
import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.Session;
import app.marketdata.ChartDataReceiver;
import app.marketdata.CoreManager;
import app.marketdata.UsFieldKeys;
import market.Market2;
import app.quote2.QuoteSubscriptionManager;
import app.core3.UsCoreHelper;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class ChartController {
    private String symbol;
    /**
     * Replaced with a new container on every `loadChart`; `applyLastValue` reads its last display
     * value.
     */
    private ChartDataContainer series;
    private ChartDataAdapter overlayManager = new ChartDataAdapter();
    private LayerChartView chartView;
    /**
     * False for INDEX and US, true for HK and ASHARE; when false, no spread is derived from
     * prices.
     */
    private boolean autoScale = true;
    private String source;
    private boolean streaming;
    private MarketType market;
    private ArrayList<Map<String, Object>> records = new ArrayList<>();
    private QuoteSubscriptionManager usChartApi;
    private Market2 session;
    private QuoteHelper.MarketType instrumentType = QuoteHelper.MarketType.Stock;
    /**
     * NaN means no spread has been derived yet, which lets `updatePrice` set it from the next
     * valid price.
     */
    private Double lastValue = Double.NaN;
    private PriceScale priceRange = new PriceScale();

    public ChartController(LayerChartView chartView, String source, MarketType type, boolean streaming) {
        this.chartView = chartView;
        // The click opens the detail chart using the `symbol` field as it is at click time, and
        // `source` as the chart type.
        chartView.setOnClickListener(v -> openDetail(source, v));
        this.source = source;
        this.streaming = streaming;
        this.market = type;
        if (this.chartView != null) {
            this.chartView.setShape(ChartType.AREA);
            ChartLayoutConfig settings = null;
            if (type == MarketType.INDEX) {
                autoScale = false;
                instrumentType = QuoteHelper.MarketType.Index;
                settings = new ChartLayoutConfig.ChartLayoutConfigBuilder()
                        .setLeftYAxis(false)
                        .setShowXAxis(false)
                        .setShowYAxis(false)
                        .build();
            } else {
                autoScale = type != MarketType.US;
                settings = new ChartLayoutConfig.ChartLayoutConfigBuilder()
                        .setWidthPercent(0.8f)
                        .build();
            }
            if (type == MarketType.US)
                usChartApi = CoreManager.getInstance().getCore();

            // Spread mode is switched on exactly when auto-scaling is off.
            this.chartView.setSpreadModeAndRefresh(!autoScale, false);
            this.chartView.setNumberFormat("0.000", true);
            this.chartView.setColumnSizeAndRefresh(3, false);
            this.chartView.setChartLayoutConfig(settings);
            ChartLayoutManager mg = new ChartLayoutManager();
            this.chartView.setChartDataAdapter(overlayManager);
            ChartStyle theme = ChartTheme.defaultTheme();
            mg.setDataSource(theme);
            this.chartView.setChartLayoutManager(mg);
        }
    }

    private void openDetail(String type, View v) {
        AppHelper.openChart(AppHelper.currentActivity, symbol, type);
    }

    /**
     * Takes the close of the last displayed bar, looks up a spread for that price and pushes it to
     * both `priceRange` and the view. If the close is null or NaN, `lastValue` keeps its previous
     * value. A null lookup falls back to the minimum spread.
     */
    private void applyLastValue() {
        if (!autoScale) {
            return;
        }
        if (series != null && series.getDefaultDataPair() != null && series.getDefaultDataPair().getDisplayData() != null) {
            OriginalChartValues data = series.getDefaultDataPair().getDisplayData().getLastValue();
            if (data != null) {
                Double value = data.getClose();
                if (value != null && !Double.isNaN(value)) {
                    lastValue = DataLoadScreen.getSpreadFor(symbol, value.toString());
                }
                if (lastValue == null) lastValue = DataLoadScreen.getMinSpread();
                priceRange.spread = lastValue == null ? Double.NaN : lastValue.doubleValue();
                chartView.setSpreadAndRefresh(lastValue != null ? lastValue : Double.NaN, false);
            }
        }
    }

    /**
     * Afterwards `lastValue` is NaN again, so the next valid `updatePrice` derives a fresh spread.
     */
    public void reset() {
        this.lastValue = Double.NaN;
        priceRange.spread = Double.NaN;
        priceRange.price = Double.NaN;
        chartView.setSpreadAndRefresh(this.lastValue, false);
        overlayManager.reset();
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * For a non-empty US symbol, requests a snapshot under the US chart key with the session
     * stored by `loadChart`; mode two uses `chartSubscribeSnapshot`, other modes
     * `subscribeSnapshotOnce`. For other markets on a streaming controller it only drops the quote
     * subscription.
     */
    public void loadHistory(String symbol) {
        if (!TextUtils.isEmpty(symbol) && market == MarketType.US) {
            if (AppStateFlags.isModeTwo()) {
                usChartApi.chartSubscribeSnapshot(UsFieldKeys.usQuoteChartPrefix + symbol,
                        session);
            } else {
                usChartApi.subscribeSnapshotOnce(UsFieldKeys.usQuoteChartPrefix + symbol,
                        session);
            }
        } else if (streaming) {
            QuoteHelper.unsubscribeQuote(symbol, source);
        }
    }

    public void loadChart(String symbol, Session currentSession) {
        // Stored before the early return, so `getSymbol` and the click handler see it even when no
        // data is loaded.
        this.symbol = symbol;
        if (TextUtils.isEmpty(symbol) || usChartApi == null) return;
        ChartInterval.fromCode(source);
        int[] filterHoursByInterval = null;
        if (Session.ALL == currentSession) {
            // In the ALL session the x-axis intervals are filtered to these even hours, 10:00
            // through 20:00.
            int[] marketHours = {10, 12, 14, 16, 18, 20};
            filterHoursByInterval = marketHours;
        }
        model.TimeRange range = ChartDataUtil.loadStock(symbol);
        // After-hours data is requested for every session except PRE_MARKET.
        boolean includeAfterHoursData = currentSession != Session.PRE_MARKET;
        // The trading day is fixed at 9:30 to 16:00 with the midday break times cleared; the
        // `TimeModel` below is built from these values.
        range.setOpenTime("930");
        range.setMorningCloseTime(null);
        range.setAfternoonOpenTime(null);
        range.setCloseTime("1600");
        TimeModel timeModel = new TimeModel(StringUtil.parseIntOrDefault(range.getOpenTime(), 0),
                StringUtil.parseIntOrDefault(range.getMorningCloseTime(), 0),
                StringUtil.parseIntOrDefault(range.getAfternoonOpenTime(), 0),
                StringUtil.parseIntOrDefault(range.getCloseTime(), 0)
        );
        series = null;
        String daysFrameCode = streaming ? "STREAM_SNAP" : "SNAP";
        boolean isIntraday = false;
        // Effectively final copy, needed because the anonymous listener below captures it and the
        // original variable is assigned twice.
        int[] finalFilterHoursByInterval = filterHoursByInterval;
        // US_PRE survives only for sessions other than PRE_MARKET, CORE and ALL, which all map to
        // US_CORE; ALL additionally marks the request as intraday.
        session = Market2.US_PRE;
        if (currentSession == Session.PRE_MARKET) {
            session = Market2.US_CORE;
        } else if (currentSession == Session.CORE) {
            session = Market2.US_CORE;
        } else if (currentSession == Session.ALL) {
            session = Market2.US_CORE;
            isIntraday = true;
        }
        series = new ChartDataContainer(symbol, ChartInterval.MIN_5, TimeZoneType.fromCode(symbol));
        series.setDateFormat(ChartInterval.MIN_5.getPattern());
        series.setExportDateFormat("HH");

        if (ChartDataUtil.isUsStock(symbol)) {
            LinkedList<SectionHighlight> highlights = new LinkedList<>();
            // Pre-market (4:00–9:30) and after-hours (16:00–20:00) bands are shaded light grey at
            // alpha 51 of 255, about 20% opacity.
            highlights.add(new SectionHighlight(new TimeRange(400, 930), Color.argb(51, 210, 210, 210)));
            highlights.add(new SectionHighlight(new TimeRange(1600, 2000), Color.argb(51, 210, 210, 210)));
            overlayManager.setOptions(new HighlightValue(new LinkedList<>(), highlights, ChartInterval.MIN_5), false);
        }
        ChartDataReceiver dataReceiver = new ChartDataReceiver(series, new ChartDataReceiver.ChartDataListener() {

            @Override
            public void onChartUpdated(ChartDataContainer series) {
                // Each update first refreshes the spread, then rebuilds the display intervals from
                // the updated series, and finally hands the bars to the adapter.
                applyLastValue();
                overlayManager.setDisplayTimes(ChartRangeBuilder.buildIntervals(series,
                        ChartInterval.MIN_5, timeModel, finalFilterHoursByInterval), false);
                overlayManager.setData(series, true, true);
            }

            @Override
            public boolean accepts(CandleData item) {
                // In the ALL session, bars before the opening time are skipped
                if (currentSession == Session.ALL && null != item) {
                    try {
                        int marketStartTime = StringUtil.parseIntOrDefault(range.getOpenTime(), 930);
                        DateFormat format = ChartInterval.MIN_5.getDateFormat(TimeZoneType.defaultZone());
                        String time = format.format(new Date(item.getTime()));
                        // Reads the last four characters of the formatted time as a number: a time
                        // ending in 0905 gives 905, which is below 930 and rejected, while 0930 is
                        // kept.
                        int timeInt = StringUtil.parseIntOrDefault(time.substring(time.length() - 4), 0);
                        if (timeInt < marketStartTime) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }, currentSession == Session.ALL);
        // Mode two subscribes once using the frame code chosen from `streaming`; other modes start
        // a repeating snapshot timer with the same key, session, quote code and period.
        if (AppStateFlags.isModeTwo()) {
            usChartApi.subscribeChartOnce(UsFieldKeys.usQuoteChartPrefix + symbol, dataReceiver,
                    session, Arrays.asList(AppHelper.getActiveQuoteCode()),
                    UsCoreHelper.getPeriodCode(series.getInterval()), 200, daysFrameCode, isIntraday,
                    includeAfterHoursData, null);

        } else {
            usChartApi.startSnapshotTimer(UsFieldKeys.usQuoteChartPrefix + symbol, dataReceiver,
                    session, Arrays.asList(AppHelper.getActiveQuoteCode()),
                    UsCoreHelper.getPeriodCode(series.getInterval()), 200, isIntraday,
                    includeAfterHoursData, AppStateFlags.isModeZero(), 0);
        }
    }

    public void updatePrice(String last) {
        Double price = StringUtil.parseDoubleOrDefault(last, Double.NaN);
        // The spread is taken from the first valid price only while none is set; later prices
        // leave it unchanged until `reset` or `applyLastValue` replaces it.
        if (autoScale && !Double.isNaN(price) && (lastValue == null || Double.isNaN(lastValue))) {
            lastValue = DataLoadScreen.getSpreadFor(symbol, last);
            priceRange.spread = lastValue == null ? Double.NaN : lastValue.doubleValue();
            chartView.setSpreadAndRefresh(lastValue != null ? lastValue : Double.NaN, false);
        }
        // Stored and pushed to the adapter even when unparsable, in which case it is NaN.
        priceRange.price = price;
        overlayManager.setScale(price, true);
    }

    public enum MarketType {
        HK, ASHARE, INDEX, US;
    }
}
