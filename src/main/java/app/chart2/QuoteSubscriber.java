/*
 * Holds the codes and fields of a streaming quote subscription, turns them into one batch request
 * through the owner config's request factory, and passes each delivered list of rows to the
 * downstream listener. setConfig must run before start, because subscribe does nothing without an
 * owner. setCodes and setFields store the caller's lists, and prepare copies them into keys and
 * values, so later edits to those lists do not change a request already sent. Every request made
 * is kept in requests so that clearSubscriptions can unsubscribe it; start clears first, so
 * repeated starts leave one live request.
 */
package app.chart2;

import java.util.ArrayList;
import java.util.List;

import app.chart3.BaseRequest;
import app.network.ProcessorConfig;
import app.network.ResultCounter;
import market.Market2;

/**
 * A streaming quote subscription of the core: the codes and the field ids (for a chart request,
 * the period codes) asked for, sent as one BatchRequest through the config's request factory.
 * The result rows go to the callback (the downstream listener). start() prepares and subscribes,
 * stop() drops the subscription; keys and values are the codes and fields of the last prepared
 * request.
 */
public class QuoteSubscriber extends SubscriberBase {

    public final String id;
    public final Subscriber subscriber;
    public ProcessorConfig owner;
    public List<String> stockCodes = new ArrayList<>();
    public List<String> subscribeFields = new ArrayList<>();
    public List<String> updates = new ArrayList<>();
    public List<String> keys;
    public List<String> values;
    public List<BaseRequest> requests = new ArrayList<>();
    /** Several codes' results arrive as one list, each row labelled with its code. */
    public boolean grouped = false;
    public boolean realtime = true;
    public boolean snapshot = false;
    public DataListener callback;

    public QuoteSubscriber(String id) {
        this.id = id;
        // The Subscriber is given this object as its owner, so requests that deliver to
        // subscriber.owner, as SnapshotRequest does, reach the onData methods here.
        this.subscriber = new Subscriber(id, this);
    }

    @Override
    public void setConfig(ProcessorConfig config) {
        this.owner = config;
    }

    public void attach(DataListener listener) {
        setDownstream(listener);
    }

    public void setDownstream(DataListener listener) {
        this.callback = listener;
    }

    public void setCodes(List<String> codes) {
        this.stockCodes = codes;
    }

    public void setFields(List<String> fields) {
        this.subscribeFields = fields;
    }

    public void setUpdates(List<String> updates) {
        this.updates = updates;
    }

    /** The result rows of a delivery go to the listener as they are. */
    @Override
    @SuppressWarnings("unchecked")
    public void process(Object data, Market2 market, int index) {
        // Data that is not a list, or any data arriving while no listener is set, is dropped; the
        // list is handed on through an unchecked cast.
        if (callback != null && data instanceof List) {
            callback.receiveList((List<ResultCounter>) data, market, index);
        }
    }

    public void prepare() {
        keys = new ArrayList<>(stockCodes);
        values = new ArrayList<>(subscribeFields);
    }

    public void subscribe() {
        prepare();
        // Nothing is sent without a config or with an empty code or field list, but keys and
        // values still hold the latest prepare.
        if (owner == null || keys.isEmpty() || values.isEmpty()) {
            return;
        }
        BaseRequest request = owner.getScheduler().requestFactory.newBatchRequest(keys, values);
        requests.add(request);
        subscriber.subscribe(request);
    }

    public void clearSubscriptions() {
        for (BaseRequest request : requests) {
            subscriber.unsubscribe(request);
        }
        // A fresh list replaces the old one, so a caller still holding the previous list sees it
        // unchanged.
        requests = new ArrayList<>();
    }

    public void unsubscribe() {
        clearSubscriptions();
    }

    public void start() {
        clearSubscriptions();
        subscribe();
    }

    public void stop() {
        clearSubscriptions();
    }
}
