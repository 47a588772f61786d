/*
 * Keeps chart2 QuoteSubscriber instances by subscription name and turns their callbacks into one
 * posted answer per batch. subscribe builds a subscriber once and registers it on the shared
 * isSubscribed flag; later calls restart it with new lists. subscribeSnapshot runs a throwaway
 * subscriber that removes itself after one answer. Both paths end in onQuoteDataReceived, which
 * keeps only the entries tagged with the subscription's id.
 */
package app.market;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart2.QuoteSubscriber;
import app.event.ResponseWrapper;
import app.network.ResultCounter;
import app.network.SubscriptionEntry;
import disposable.Cancellable;
import fieldmap.FieldNameMap;
import market.Market2;

/**
 * Owns one quote subscriber (app.chart2.QuoteSubscriber) per subscription name, like the chart and
 * sort controllers: each follows the shared subscribed flag (app.market.QuoteSubscriber) and its
 * results are posted on the core's CallListener as quoteDataReceived, keyed by the name, with the
 * data as code -> field name -> value.
 */
public class QuoteSubscriberController {
    /**
     * Keyed by id; subscriptions is read under newQuoteSubscriber-<id> keys.
     */
    public final Map<String, QuoteSubscriber> subscribers = new HashMap<>();
    public final Map<String, Cancellable> subscriptions = new HashMap<>();
    public final NssCore repository;
    public final SubscriptionState helper;
    /**
     * Set in the constructor; while false, both subscribe methods return at once.
     */
    public boolean active;

    public QuoteSubscriberController(NssCore core) {
        this.repository = core;
        this.helper = core.getSubscribers();
        this.active = true;
    }

    /** Creates or updates the named subscriber and starts it once the session is subscribed. */
    public void subscribe(String id, List<String> codes, String domain, String path, List<String> fields, String extraInfo, boolean isSnapshot) {
        if (!this.active) {
            return;
        }
        QuoteSubscriber subscriber = this.subscribers.get(id);
        if (subscriber == null) {
            subscriber = new QuoteSubscriber(id);
            subscriber.setConfig(this.repository.nssClient);
            // One flag registration per name: an earlier one is cancelled first.
            Cancellable old = this.subscriptions.get("newQuoteSubscriber-" + id);
            if (old != null) {
                old.cancel();
            }
            this.subscribers.put(id, subscriber);
            // The callback carries the id, so each batch is filtered and posted under this
            // subscription's name.
            subscriber.callback = (list, market, page) -> onQuoteDataReceived(id, list, market, page);
            if (codes != null) subscriber.setCodes(codes);
            if (fields != null) subscriber.setFields(fields);
            this.helper.isSubscribed.register(new app.market.QuoteSubscriber(this, id, subscriber));
            // The first call for an id ends here without start(); later calls take the restart
            // path below.
            return;
        }
        // The subscriber is stopped, given any non-null new codes or fields, and started again; a
        // null list keeps what it had.
        subscriber.stop();
        if (codes != null) subscriber.setCodes(codes);
        if (fields != null) subscriber.setFields(fields);
        subscriber.start();
    }

    /** A one-off request of the quotes: the subscriber is sent once and dropped after its first answer. */
    public void subscribeSnapshot(String id, List<String> codes, String domain, String path, List<String> fields, String extraInfo, boolean isSnapshot) {
        if (!this.active) {
            return;
        }
        final QuoteSubscriber subscriber = new QuoteSubscriber(id);
        subscriber.setConfig(this.repository.nssClient);
        subscriber.setCodes(codes);
        subscriber.setFields(fields);
        subscriber.callback = (list, market, page) -> {
            onQuoteDataReceived(id, list, market, page);
            subscriber.stop();
            // The two-argument remove drops the entry only while it still maps to this subscriber,
            // so an entry put later under the same id survives.
            this.subscribers.remove(id, subscriber);
        };
        this.subscribers.put(id, subscriber);
        subscriber.start();
    }

    /**
     * Files each result under its code (the result's label) and field name, for the entries that
     * belong to this subscription ("...@id"), and posts them as one quoteDataReceived.
     */
    private void onQuoteDataReceived(String id, List<ResultCounter> results, Market2 market, int page) {
        Map<String, Map<String, Object>> data = new HashMap<>();
        try {
            for (ResultCounter r : results) {
                for (SubscriptionEntry entry : r.getTasks()) {
                    // The id is the part after the last @: ABC@quote1 yields quote1, and a name
                    // without @ is compared whole.
                    String[] parts = entry.getPayload().name.split("@");
                    if (!id.equals(parts[parts.length - 1])) continue;
                    Map<String, Object> fields = data.get(r.getLabel());
                    // Results sharing a label merge into one field map, and a repeated field name
                    // keeps the later value.
                    if (fields == null) data.put(r.getLabel(), fields = new HashMap<>());
                    fields.put(FieldNameMap.lookupFieldName(r.getResponse().getFieldId()), r.getResponse().getValue());
                    // Only the first matching task of a result is used, so each result adds at
                    // most one field.
                    break;
                }
            }
        } catch (Exception e) {
            // A failure mid-loop is logged, and the entries gathered before it are still posted
            // below.
            Log.e("QuoteSubscriberController", "onQuoteDataReceived", e);
        }
        // Nothing is posted when no entry matched, for example a batch meant only for other ids.
        if (!data.isEmpty()) {
            // A null market is sent as the string null; the page number passes through unchanged.
            this.repository.nssClient.getListener().post(new ResponseWrapper(ResponseWrapper.quoteDataReceived, id, String.valueOf(market), data, page));
        }
    }
}
