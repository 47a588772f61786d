/*
 * Two in-process event streams form the bus. Requests go to every handler registered with
 * subscribeForMarket, and each handler keeps only its own market's requests. Answers sent through
 * post go to listeners that match by request name. subscriptions holds one answer listener per
 * name, while disposables collects the market handlers.
 */
package app.market;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core2.LoginParams;
import app.event.ResponseWrapper;
import market.Market2;
import stream.EventStream;
import subscription.DisposableBag;
import subscription.SubscriptionHandle;

/**
 * The request/response bus between the app and the market cores (NssCore): requests
 * (ResponseWrapper QUOTE_/CHART_/SORT_ SUBSCRIBE/RESUBSCRIBE/UNSUBSCRIBE with their parameter map)
 * reach the core of their market through subscribeForMarket; the answers the controllers post
 * reach the listener that subscribeRequest registered under the request's name.
 */
public class CallListener {
    public final Map<String, SubscriptionHandle> subscriptions = new ConcurrentHashMap<>();
    public final DisposableBag disposables = new DisposableBag();
    private final EventStream<ResponseWrapper> requests = new EventStream<>();
    private final EventStream<ResponseWrapper> responses = new EventStream<>();

    /** Hands every request for the market to the listener (the core's request handler). */
    public SubscriptionHandle subscribeForMarket(final Market2 market, final LoginParams.RequestListener listener) {
        SubscriptionHandle handle = requests.subscribe(e -> {
            if (e.getMarketType() == market) listener.onEvent(e);
        }, err -> { });
        disposables.add(handle);
        return handle;
    }

    /**
     * Registers the listener for the answers posted under the request's name (an earlier listener
     * of that name is dropped), then sends the request.
     */
    public SubscriptionHandle subscribeRequest(ResponseWrapper request, final LoginParams.RequestListener listener) {
        final String name = request.getName();
        SubscriptionHandle handle = responses.subscribe(r -> {
            String n = r.getName();
            // Matches the exact name or the name plus a dash suffix. For quote1, the answers
            // quote1 and quote1-2 arrive but quote10 does not; answers without a name are skipped.
            if (n != null && (n.equals(name) || n.startsWith(name + "-"))) listener.onEvent(r);
        }, err -> { });
        // The listener exists before the request is emitted, so no answer can precede it. A
        // listener already filed under the same name is cancelled.
        SubscriptionHandle old = subscriptions.put(name, handle);
        if (old != null) old.cancel();
        requests.emit(request);
        return handle;
    }

    /** Drops the named subscription's listener and sends the matching unsubscribe request. */
    public void unsubscribe(String name, Market2 market) {
        SubscriptionHandle old = subscriptions.remove(name);
        if (old != null) old.cancel();
        // The prefix picks the type: chartData… gives CHART_UNSUBSCRIBE, sort… gives
        // SORT_UNSUBSCRIBE, and any other name gives QUOTE_UNSUBSCRIBE.
        int type = name.startsWith("chartData") ? ResponseWrapper.CHART_UNSUBSCRIBE
                : name.startsWith("sort") ? ResponseWrapper.SORT_UNSUBSCRIBE : ResponseWrapper.QUOTE_UNSUBSCRIBE;
        // A null market is sent as a null market string, and the request carries no parameter map.
        requests.emit(new ResponseWrapper(type, name, market == null ? null : market.toString(), null));
    }

    /** Sends a request as is. */
    public void request(ResponseWrapper request) {
        requests.emit(request);
    }

    /** An answer of a controller: reaches the listener registered under its name. */
    public void post(ResponseWrapper response) {
        responses.emit(response);
    }
}
