/*
 * Couples a sort subscription with a quote subscription. The constructor builds or reuses a
 * SortSubscriber, creates a QuoteSubscriber and registers this object as listener of both.
 * subscribe() turns the SortSubscriber's public fields into a SortRequest and registers that
 * subscriber's inner Subscriber on it. Sort results come back through SortSubscriber.onResponse
 * into onSortUpdate here, which forwards them and adjusts the quote subscription using the list
 * held in codes. setConfig must run before subscribe, because the request factory is read from the
 * config it stores, and unsubscribeAll removes every tracked request and clears the quote
 * subscriptions.
 */
package app.chart2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.chart3.SortRequest;
import market.Market2;
import app.network.KeyValueList;
import app.network.ProcessorConfig;
import app.network.ProgressTracker;
import app.network.ResultCounter;
import app.session.RequestFactory;

public class SortQuoteSubscriber
        extends SubscriberBase
        implements DataListener, DataCallback {
    public SortSubscriber sortSubscriber;
    public QuoteSubscriber quoteSubscriber;

    public boolean sortEnabled = true;

    public DataListener listListener;
    public DataCallback quoteListener;

    /**
     * Codes handed to the quote subscriber on each sort update; while this list is empty,
     * onSortUpdate changes no quote subscription, and unsubscribeAll resets it to empty.
     */
    public List<String> codes = new ArrayList<>();

    /**
     * Set from the constructor's useFallback argument; when true, sort updates are still forwarded
     * to quoteListener but never change the quote subscription.
     */
    public boolean skipSort = false;

    public SortQuoteSubscriber(String tag, SortSubscriber sortSubscriber, boolean sortEnabled, boolean useFallback, boolean sorted) {
        if (sortSubscriber == null) {
            this.sortSubscriber = new SortSubscriber((new StringBuilder()).append("SortSubscriber@").append(tag).toString());
        } else {
            this.sortSubscriber = sortSubscriber;
        }
        quoteSubscriber = new QuoteSubscriber((new StringBuilder()).append("QuoteSubscriber@").append(tag).toString());
        quoteSubscriber.attach(this);
        // Registering as listener routes every sort response of the SortSubscriber here, replacing
        // any listener a shared instance had before.
        this.sortSubscriber.setListener(this);
        this.sortSubscriber.setSorted(sorted);
        this.sortEnabled = sortEnabled;
        skipSort = useFallback;
    }

    @Override
    public void receiveList(List<ResultCounter> counters, Market2 market, int to) {
        if (listListener != null)
            listListener.receiveList(counters, market, to);
    }

    @Override
    public void onData(Object obj, Market2 market) {
    }

    @Override
    public void onSortUpdate(ProgressTracker progressTracker, Market2 market, int to) {
        if (quoteListener != null) {
            quoteListener.onSortUpdate(progressTracker, market, to);
        }
        if (sortEnabled && !skipSort) {
            // The three filter lists are read as removed, added and updated codes; a null list and
            // an empty list both count as no change.
            List<String> rem = progressTracker.getFilters().getTags();
            List<String> add = progressTracker.getFilters().getExcludes();
            List<String> updates = progressTracker.getFilters().getIncludes();
            if (codes.size() > 0) {
                // On removals the quote subscriptions are cleared and the codes and updates
                // stored, but subscribe is not called in this branch; a new subscription follows
                // only if the add list is also non-empty.
                if (rem != null && rem.size() > 0) {
                    quoteSubscriber.clearSubscriptions();
                    Log.i("SortQuoteSubscriber", (new StringBuilder()).append("remove codes: ").append(String.join(",", rem)).toString());
                    quoteSubscriber.setCodes(codes);
                    quoteSubscriber.setUpdates(updates);
                }
                if (add != null && add.size() > 0) {
                    quoteSubscriber.setCodes(codes);
                    quoteSubscriber.setUpdates(updates);
                    quoteSubscriber.subscribe();
                    String.join(",", add);
                    String.join(",", codes);
                }
            }
        }
    }

    @Override
    public void setConfig(ProcessorConfig procesorConfig) {
        sortSubscriber.setConfig(procesorConfig);
        quoteSubscriber.setConfig(procesorConfig);
    }

    public void subscribe() {
        // Example: an option "abcd" becomes key "ab" with value "cd"; an option shorter than two
        // characters makes substring throw, which the catch below turns into a log line and no
        // request.
        KeyValueList keyValues = new KeyValueList();
        try {
            for (String option : sortSubscriber.options) {
                // the last two characters of an option are stored as its value
                keyValues.addEntry(option.substring(0, option.length() - 2), option.substring(option.length() - 2));
            }
            if (sortSubscriber.depth != null) {
                RequestFactory factory = sortSubscriber.quote.getScheduler().requestFactory;
                int depth = sortSubscriber.depth;
                SortRequest request = new SortRequest(sortSubscriber.sorted ? 1 : 2, sortSubscriber.symbol, sortSubscriber.codes, factory.region);
                request.host = factory.client;
                request.filter = sortSubscriber.sortKey;
                request.start = sortSubscriber.pageSize;
                request.end = sortSubscriber.sequence;
                request.sessionId = depth;
                request.sorts = keyValues;
                if (sortSubscriber.extraCodes != null) {
                    request.conditions = sortSubscriber.extraCodes;
                }
                if (sortSubscriber.extraOptions != null) {
                    request.fallbacks = sortSubscriber.extraOptions;
                }
                // The request is recorded before registering so that unsubscribeAll can find and
                // remove it later.
                sortSubscriber.requests.add(request);
                sortSubscriber.subscriber.subscribe(request);
            }
        } catch (Exception e) {
            Log.e("SortSubscriber", e.toString());
        }
    }

    public void unsubscribeAll() {
        // Any exception ends the rest of the try block, so the steps after a failing call do not
        // run.
        try {
            codes = new ArrayList<String>();
            List<SortRequest> requests = sortSubscriber.requests;
            if (requests != null && requests.size() > 0) {
                for (SortRequest request : sortSubscriber.requests) {
                    sortSubscriber.subscriber.unsubscribe(request);
                }
            }
            sortSubscriber.requests = new ArrayList<>();
            quoteSubscriber.clearSubscriptions();
        } catch (Exception e) {
            Log.e("unsubscribe error: ", e.toString());
        }
    }

}
