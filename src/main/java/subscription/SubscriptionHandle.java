package subscription;

import disposable.Cancellable;

/** The handle an EventStream subscription returns; cancel() stops the delivery to that subscriber. */
public interface SubscriptionHandle extends Cancellable {
}
