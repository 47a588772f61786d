/*
 * Shows one quote item's price chart, with an optional index overlay, inside a given layout.
 * setItem is the entry point. If a load is already running, the item is queued. Otherwise it
 * unsubscribes the old item, resolves indexCode, calls bindItem to set up the chart and labels,
 * then calls loadQuotes. loadQuotes runs on the worker pool: it requests interval data for the
 * item and, for valid items, the index. It waits on the two volatile flags, then posts the series
 * to the chart through the Handler. Streaming records from onQuoteEvent are applied to bundle or
 * indexBundle, or buffered in rows and indexRows, under lock.
 */
package app.chart;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;

import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.QuoteResponseListener;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;
import app.model2.QuoteStruct;
import com.android.volley.VolleyError;
import model.TimeRange;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PricePanel {

    private LinearLayout container;
    private LinearLayout changeView;
    private TransTextView[] labels;
    private TimeChartDrawable priceRowView;
    private LinearLayout extraView;
    public QuoteItem item;
    private List<QuoteItem> items = new ArrayList<QuoteItem>();
    /**
     * Field key passed to every quote request and series build, and used to filter streaming
     * records: applyOrQueue drops any record that lacks this key or holds null under it.
     */
    private String priceField = "I5";

    /**
     * Time ranges loaded in bindItem, one for the item code and one for indexCode, and handed to
     * the chart and to applyOrQueue.
     */
    private TimeRange priceInfo;
    private TimeRange indexPriceInfo;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public PricePanel(LinearLayout container, ItemSelectListener listener) {
        // When container is null the constructor returns at once, leaving the views, listener and
        // updateCode null; redraw and updatePrice check priceRowView for null because of this.
        this.container = container;
        if (this.container == null)
            return;

        changeView = (LinearLayout) this.container.findViewById(ViewIds.chartLayout);
        labels = new TransTextView[]{(TransTextView) this.container.findViewById(ViewIds.symbolText), (TransTextView) this.container.findViewById(ViewIds.remarkText)};

        priceRowView = new TimeChartDrawable();
        AppHelper.setBackgroundCompat(changeView,priceRowView);

        extraView = (LinearLayout) this.container.findViewById(ViewIds.extraLayout);
        this.listener= listener;
        // updateCode is fixed here from SettingHelper.updateType, "0" for 1 and "1" for any other
        // value, and setItem later passes it to loadQuotes as the update mode for quote
        // subscriptions.
        if(SettingHelper.updateType==1){
            updateCode="0";
        }else{
            updateCode="1";
        }
    }

    private void bindItem(final QuoteItem quoteItem) {
        if (quoteItem == null)
            return;
        String code = quoteItem.getCode();
        if (TextUtils.isEmpty(code))
            return;
        // indexCode must already be set when this runs; setItem assigns it just before calling
        // bindItem.
        priceInfo = ChartDataUtil.loadStock(quoteItem.getCode());
        indexPriceInfo = ChartDataUtil.loadStock(indexCode);
        // With pattern "0" a price of 123.456 formats as "123"; codes starting with "VHS" use
        // "0.00" and show "123.46".
        String pattern = "0";
        if (code.startsWith("VHS"))
            pattern = "0.00";

        DecimalFormat formatter = new DecimalFormat(pattern);
        priceRowView.setNumberFormat(formatter);
        priceRowView.setUseDates(!quoteItem.getValid());
        priceRowView.setReferenceText(null);
        priceRowView.setRanges(priceInfo, indexPriceInfo);
        // Clears the previous item's series so the old chart is not drawn while the new data
        // loads.
        priceRowView.setData(null,null);
        // Label and invalidate calls are posted to the Handler because they touch views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeView.invalidate();
                // The title is "F" plus the remark, with "*" appended when the item is not valid.
                String title = quoteItem.getValid()?"F" + quoteItem.getRemark() : "F" + quoteItem.getRemark() + "*";

                // Keeps the part after the first dot, so "ABC.DEF" shows "DEF"; without a dot
                // indexOf returns -1, the start becomes 0 and the whole symbol is shown.
                labels[0].setText(quoteItem.getSymbol() == null ? "" : quoteItem.getSymbol().substring(quoteItem.getSymbol().indexOf(".") + 1));
                labels[1].setText(title);
            }
        });
    }
    private String indexCode;
    private Double closePrice, lastPrice;
    private PriceSeries bundle;
    private PriceSeries indexBundle;
    /**
     * Builds a series with empty lists, used in place of a null build result when
     * AppHelper.useNewLayout is set, so the chart gets an empty series instead of null.
     */
    private PriceSeries newBundle() {
        PriceSeries bundle = new PriceSeries();
        bundle.setNames(new ArrayList<String>());
        bundle.setOpens(new ArrayList<Double>());
        bundle.setHighs(new ArrayList<Double>());
        bundle.setLows(new ArrayList<Double>());
        bundle.setCloses(new ArrayList<Double>());
        bundle.setVolumes(new ArrayList());
        return bundle;
    }

    /**
     * Set false by loadQuotes and set true by the success or error callback of each request; the
     * worker thread polls them, so they are volatile.
     */
    volatile boolean quoteLoaded, indexLoaded;

    private void loadQuotes(final String updateMode) {
        // The flags are reset on the calling thread, before the task is queued, so the wait loop
        // cannot see results from a previous load.
        selfRef.quoteLoaded = false;
        selfRef.indexLoaded = false;

        AppHelper.workerPool.execute(new Runnable() {

            @Override
            public void run() {
                // If the code is empty the task returns here, before any request or redraw is
                // made.
                final String code = item.getCode();
                if (TextUtils.isEmpty(code))
                    return;
                if (subscribed) {
                    QuoteHelper.requestQuote(code, priceField, updateMode);
                }
                // Empties the item buffer so that only records arriving for this load are replayed
                // once the series is built.
                rows.clear();
                QuoteHelper.requestIntervalData(new QuoteResponseListener<List<String>>() {

                    @Override
                    public void handleData(List<String> response) {
                        bundle = ChartDataUtil.buildSeriesData(code, response, priceField);
                        if (AppHelper.useNewLayout && bundle == null) {
                            bundle = newBundle();
                        }

                        // Records that onQuoteEvent queued while bundle was null are replayed into
                        // the new series under lock, so they cannot interleave with live records,
                        // and are then discarded.
                        synchronized (lock) {
                            if (!rows.isEmpty()) {
                                for (int i = 0; i < rows.size(); i++) {
                                    applyRecord(code, rows.get(i),bundle,priceInfo);
                                }
                                rows.clear();
                            }
                        }
                        selfRef.quoteLoaded = true;
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error still sets the flag so the wait loop ends; bundle keeps
                        // whatever value it had.
                        selfRef.quoteLoaded = true;
                    }
                }, code, priceField,"CLOSE", QuoteHelper.MarketType.Future, true, 200);

                indexRows.clear();
                // Index data is requested only for valid items; otherwise the reference text is
                // computed here and indexLoaded is set at once, since no index callback will come.
                if (item.getValid()) {
                    if (subscribed) {
                        QuoteHelper.requestQuote(indexCode, priceField,updateMode);
                    }

                    QuoteHelper.requestIntervalData(new QuoteResponseListener<List<String>>() {

                        @Override
                        public void handleData(List<String> response) {
                            indexBundle = ChartDataUtil
                                    .buildSeriesData(indexCode, response, priceField);
                            if (AppHelper.useNewLayout && indexBundle == null) {
                                indexBundle = newBundle();
                            }

                            synchronized (lock) {
                                if (!indexRows.isEmpty()) {
                                    for (int i = 0; i < indexRows.size(); i++) {
                                        applyRecord(indexCode, indexRows.get(i),indexBundle,indexPriceInfo);
                                    }
                                    indexRows.clear();
                                }
                            }
                            selfRef.indexLoaded = true;
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            selfRef.indexLoaded = true;
                        }
                    }, indexCode, priceField, "CLOSE",QuoteHelper.MarketType.Index, true, 200);
                    // lastPrice comes from getPrevCloseValue in setItem; if it is null, string
                    // concatenation makes the text "null".
                    priceText = "" + lastPrice;
                } else {
                    priceText = "";
                    // When displayModeLast equals displayModeFirst the previous close is used.
                    // Otherwise getLastValue is used, and the previous close only if that is null.
                    // For example, closePrice 101.5 gives "101.5".
                    if (MarketUtil.displayModeLast == MarketUtil.displayModeFirst) {
                        priceText = lastPrice != null ? ("" + lastPrice) : "";
                    } else {
                        if (closePrice != null) {
                            priceText = "" + closePrice;
                        } else {
                            priceText = lastPrice != null ? ("" + lastPrice) : "";
                        }
                    }
                    selfRef.indexLoaded = true;
                }

                // wait until both requests have answered before redrawing
                while (!selfRef.indexLoaded || !selfRef.quoteLoaded) {
                    // Polls every 100 ms on the worker thread; an interrupt is printed and the
                    // loop keeps waiting.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Results are applied on the Handler's thread under lock. loading is cleared
                // there, and then the item that setItem queued during the load, if any, is passed
                // to the listener.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            priceRowView.setReferenceText(priceText);
                            priceRowView.setData(bundle,indexBundle);
                            changeView.invalidate();
                            loading = false;
                        }
                        if (items.size() > 0) {
                            int index = items.size();
                            listener.onItemSelected(items.get(index - 1));
                        }
                    }
                });
            }
        });

    }

    private boolean loading;
    private Handler handler = new Handler();
    private PricePanel selfRef = this;
    public ItemSelectListener listener;
    public String priceText;

    private ArrayList<Map<String, Object>> indexRows = new ArrayList<>();
    private ArrayList<Map<String, Object>> rows = new ArrayList<>();
    private Object lock = new Object();
    String updateCode;
    /**
     * A record is applied to the series at once when it exists; otherwise it is kept in the given
     * buffer until loadQuotes builds the series and replays it.
     */
    private void applyOrQueue(String symbol, Map<String, Object> record, PriceSeries bundle, ArrayList<Map<String, Object>> rows, TimeRange range,
                              boolean twap) {
        if (!record.containsKey(priceField) || record.get(priceField) == null)
            return;
        synchronized (lock) {
            if (bundle != null) {
                applyRecord(symbol, record,bundle,range);
            } else {
                rows.add(record);
            }
        }
    }

    private void applyRecord(String code,Map<String, Object> record, PriceSeries bundle, TimeRange range) {
        ChartDataUtil.fillSeries(record, priceField, code, bundle, false);
    }

    /**
     * Pushes the current series to the chart again and invalidates it; it does nothing when the
     * panel was built without a container.
     */
    public void redraw() {
        synchronized (lock) {
            if (priceRowView != null) {
                priceRowView.setData(bundle,indexBundle);
                changeView.invalidate();
            }
        }
    }

    /**
     * Only acts when subscribed; the index quote is released only for valid items, because
     * loadQuotes requests it only for them.
     */
    public void unsubscribe() {
        if (subscribed && item != null) {
            QuoteHelper.unsubscribeQuote(item.getCode(), priceField);
            if (item.getValid())
                QuoteHelper.unsubscribeQuote(indexCode, priceField);
        }
    }

    public void onQuoteEvent(QuoteStruct state) {

        if (state == null || item == null || TextUtils.isEmpty(item.getCode()))
            return;
        String symbol = state.getCode();
        if (TextUtils.isEmpty(symbol))
            return;
        // The item is matched by suffix, so item code "ABC" accepts "X.ABC", while the index needs
        // an exact match; a symbol that matches both goes to the item.
        if (symbol.endsWith(item.getCode())) {
            applyOrQueue(symbol,state.getFields(), bundle, rows,priceInfo, true);
        } else if (symbol.equals(indexCode)) {
            applyOrQueue(symbol,state.getFields(), indexBundle, indexRows,indexPriceInfo, false);
        }

    }

    /**
     * Reloads the current item through setItem; during a load this only queues it.
     */
    public void refresh() {
        if (item == null)
            return;
        setItem(item);
    }
    /**
     * Recomputes the reference text from the item's current values. It returns true only when the
     * text changed and the chart exists. It sets the text but does not invalidate, so drawing is
     * left to the caller.
     */
    public boolean updatePrice(){
        if (item == null)
            return false;
        boolean shouldRedraw=false;
        String oriPriceText=priceText;
        lastPrice = item.getPrevCloseValue();
        closePrice = item.getLastValue();

        priceText = "";
        // Same choice as in loadQuotes: valid items use the previous close, and other items follow
        // the display mode.
        if (!item.getValid()) {
            if (MarketUtil.displayModeLast == MarketUtil.displayModeFirst) {
                priceText = lastPrice != null ? ("" + lastPrice) : "";
            } else {
                if (closePrice != null) {
                    priceText = "" + closePrice;
                } else {
                    priceText = lastPrice != null ? ("" + lastPrice) : "";
                }
            }
        } else {
            priceText = lastPrice != null ? ("" + lastPrice) : "";
        }
        if(priceText!=null&&!priceText.equals(oriPriceText)){
            shouldRedraw=true;

        }
        if(priceText==null){
            shouldRedraw=false;
        }
        if(shouldRedraw&&priceRowView!=null){
            priceRowView.setReferenceText(priceText);
            return true;
        }else{
            return false;
        }
    }
    /***
     * Reset instance variable so that it can be reused
     */
    public void reset() {
        loading = false;
        items.clear();
    }

    /**
     * Gates both requestQuote in loadQuotes and unsubscribe; false at construction.
     */
    boolean subscribed = false;

    /**
     * Sets the item to be displayed; while a load is running the item is queued instead.
     */
    public void setItem(QuoteItem item) {
        if (item == null)
            return;
        // Only the latest item is kept while loading, so several calls during one load leave just
        // the last one to be replayed.
        items.clear();
        if (loading) {
            items.add(item);
        } else {
            // The old item's subscriptions are released before the item field is replaced, since
            // unsubscribe reads it.
            unsubscribe();
            this.item = item;
            lastPrice = item.getPrevCloseValue();
            closePrice = item.getLastValue();

            // The item's symbol is used as the index code, falling back to
            // MarketUtil.getExchangeCode of the item code when it is empty.
            indexCode = item.getSymbol();
            final String code = item.getCode();

            if (TextUtils.isEmpty(indexCode))
                indexCode = MarketUtil.getExchangeCode(code);
            // bindItem runs before the empty check, so the labels and formats update even when no
            // data load starts.
            bindItem(item);
            if (TextUtils.isEmpty(indexCode) || TextUtils.isEmpty(code))
                return;
            // Set before loadQuotes so that a setItem call arriving during the load is queued; the
            // posted redraw clears it.
            loading = true;
            loadQuotes(updateCode);
        }
    }
}
