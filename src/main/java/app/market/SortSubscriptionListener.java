/*
 * Observer of the subscribed flag: onSubscribe files its cancellable with the controller, and
 * onNext turns each Boolean into a subscribe or an unsubscribeAll call. Errors and completion
 * leave the current subscription state as it is.
 */
package app.market;

import android.util.Log;

import app.chart2.SortQuoteSubscriber;
import app.chart2.SortSubscriber;
import disposable.Cancellable;
import reactive.Observer;

/**
 * Follows the shared subscribed flag for one sort subscription, like QuoteSubscriber and
 * ChartSubscriber: true sends the sort (and its quote) subscription, false drops it.
 */
public class SortSubscriptionListener implements Observer {
    public final SortSubscriberController controller;
    public final String name;
    public final SortSubscriber sortRequest;
    public final SortQuoteSubscriber subscriber;

    public SortSubscriptionListener(SortSubscriberController controller, String name, SortSubscriber sortRequest, SortQuoteSubscriber subscriber) {
        this.controller = controller;
        this.name = name;
        this.sortRequest = sortRequest;
        this.subscriber = subscriber;
    }

    @Override
    public void onSubscribe(Cancellable cancellable) {
        // Keyed by the listener's name, so the controller can find this subscription's cancellable
        // later.
        this.controller.pendingTasks.put("newSortQuoteSubscriber-" + this.name, cancellable);
    }

    @Override
    public void onNext(Object obj) {
        // Cast without a check: a non-Boolean item throws ClassCastException and a null item
        // throws NullPointerException. On true, nothing is sent while sortRequest is null; only a
        // warning is logged.
        if (((Boolean) obj).booleanValue()) {
            if (this.sortRequest == null) {
                Log.w("SortSubscriberController", "SortSubscriber is null !!!");
            } else {
                this.subscriber.subscribe();
            }
        } else if (this.subscriber != null) {
            this.subscriber.unsubscribeAll();
        }
    }

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onComplete() {
    }
}
