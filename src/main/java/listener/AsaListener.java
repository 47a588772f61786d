/*
 * Callback interface with two delivery overloads; the data arrives untyped as Object, together
 * with the Market2 it belongs to.
 */
package listener;

import market.Market2;

/**
 * Owner of an app.chart2.Subscriber: receives the data that the subscriber's requests deliver for
 * a market (asa.AsaInitiator's ASA blocks, the chart and sort subscribers' rows).
 */
public interface AsaListener {
    void onData(Object data, Market2 market);

    /** The same delivery for one position of a paged or indexed request. */
    void onData(Object data, Market2 market, int index);
}
