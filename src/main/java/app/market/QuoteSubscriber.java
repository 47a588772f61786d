/*
 * Bridges a boolean subscription flag to one quote request of the same-named class in app.chart2,
 * which is why that type is written fully qualified.
 */
package app.market;

import android.util.Log;

import java.util.List;

import reactive.Observer;
import disposable.Cancellable;

public class QuoteSubscriber implements Observer {
    public final QuoteSubscriberController controller;
    public final String stockKey;
    public final app.chart2.QuoteSubscriber quoteCallback;

    public QuoteSubscriber(QuoteSubscriberController subscriptionHub, String str, app.chart2.QuoteSubscriber quoteRequest) {
        this.controller = subscriptionHub;
        this.stockKey = str;
        this.quoteCallback = quoteRequest;
    }

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onComplete() {
    }

    /**
     * Stores the cancel handle in the controller's subscriptions under a newQuoteSubscriber- key
     * built from this stock key.
     */
    @Override
    public void onSubscribe(Cancellable cancellable) {
        this.controller.subscriptions.put("newQuoteSubscriber-" + this.stockKey, cancellable);
    }

    /**
     * On true the request starts only when both codes and fields are non-null and non-empty, so an
     * empty list counts as missing, unlike the chart bridge; false stops it.
     */
    @Override
    public void onNext(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            app.chart2.QuoteSubscriber quoteRequest = this.quoteCallback;
            List<String> stockCodes = quoteRequest.stockCodes;
            if (stockCodes == null || quoteRequest.subscribeFields == null || stockCodes.isEmpty() || this.quoteCallback.subscribeFields.isEmpty()) {
                Log.w("QuoteSubscriberController", "StockCodeList or StockSubscribeFieldID is null !!!");
            } else {
                this.quoteCallback.start();
            }
        } else {
            app.chart2.QuoteSubscriber quoteRequest2 = this.quoteCallback;
            if (quoteRequest2 != null) {
                quoteRequest2.stop();
            }
        }
    }
}
