/*
 * Bridges a boolean subscription flag to one chart request: true starts it, false stops it.
 */
package app.market;

import android.util.Log;

import app.chart2.ChartRequest;

import reactive.Observer;
import disposable.Cancellable;

public class ChartSubscriber implements Observer {
    public final ChartSubscriberController controller;
    public final String stockKey;
    public final ChartRequest chartCallback;

    public ChartSubscriber(ChartSubscriberController chartSubscriberController, String str, ChartRequest chartRequest) {
        this.controller = chartSubscriberController;
        this.stockKey = str;
        this.chartCallback = chartRequest;
    }

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onComplete() {
    }

    /**
     * The key matches the one the controller's subscribe and unsubscribe look up, so the handle
     * can be cancelled when the name is resubscribed or dropped.
     */
    @Override
    public void onSubscribe(Cancellable cancellable) {
        this.controller.observers.put("newChartSubscriber-" + this.stockKey, cancellable);
    }

    /**
     * On true the request starts only once both codes and interval are set; otherwise it only logs
     * a warning.
     */
    @Override
    public void onNext(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            if (this.chartCallback.stockCodes == null || this.chartCallback.interval == null) {
                Log.w("ChartSubscriberController", "StockCodeList or Period is null !!!");
            } else {
                this.chartCallback.start();
            }
        } else if (this.chartCallback != null) {
            this.chartCallback.stop();
        }
    }
}
