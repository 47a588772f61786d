/*
 * Routes the two AsaListener onData callbacks into one chain. The two-argument form goes through
 * dispatch with position -1, the three-argument form goes straight to process, and process ends in
 * onResponse, which does nothing here. Subclasses override process or onResponse to handle data,
 * and override setConfig to keep the config; attach is only a second way into setConfig.
 */
package app.chart2;

import app.network.ProcessorConfig;
import listener.AsaListener;
import market.Market2;

/**
 * Base of the core's subscribers (sort, HTTP, quote and chart): owner of the Subscriber that its
 * requests deliver to. A delivery without a position goes to dispatch, which passes it on as
 * position -1; a delivery with one goes to process, which hands it to onResponse.
 */
public abstract class SubscriberBase implements AsaListener {

    @Override
    public void onData(Object data, Market2 market) {
        dispatch(data, market);
    }

    @Override
    public void onData(Object data, Market2 market, int index) {
        process(data, market, index);
    }

    public void dispatch(Object data, Market2 market) {
        process(data, market, -1);
    }

    public void process(Object data, Market2 market, int index) {
        onResponse(data, market, index);
    }

    public void onResponse(Object data, Market2 market, int index) {
    }

    /** Hands the core's config (session, request factory, caches) to the subscriber. */
    public void setConfig(ProcessorConfig config) {
    }

    public void attach(ProcessorConfig config) {
        setConfig(config);
    }
}
