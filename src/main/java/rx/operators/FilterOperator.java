package rx.operators;

import q7.EventObserver;
import q7.EventSource;
import app.func.ValuePredicate;
import x7.ForwardingObserver;

/**
 * Filters the stream's value.
 * @param <T> The onEvent item's type
 */
public final class FilterOperator<T> extends UpstreamOperator<T, T> {

    /** The predicate to use for filtering the onEvent items */
    final ValuePredicate<? super T> predicate;

    /**
     * Constructor
     * @param source The source sequence of values
     * @param predicate The predicate to use for filtering the onEvent items
     */
    public FilterOperator(EventSource<T> source,
                          ValuePredicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeObserver(EventObserver<? super T> observer) {
        // Each subscriber gets its own FilterObserver sharing the same predicate instance.
        source.subscribe(new FilterObserver<T>(observer, predicate));
    }

    /**
     * Forwards only items the predicate accepts while sourceMode is 0; in any other mode it passes
     * a null signal straight through without testing.
     */
    static final class FilterObserver<T>
            extends ForwardingObserver<T, T> {

        /** The predicate */
        final ValuePredicate<? super T> predicate;

        FilterObserver(EventObserver<? super T> observer, ValuePredicate<? super T> predicate) {
            super(observer);
            this.predicate = predicate;
        }

        @Override
        public void onEvent(T item) {
            if (sourceMode == 0) {
                boolean shouldDiscard;
                try {
                    // A throwing predicate ends the stream through fail instead of escaping to the
                    // upstream caller.
                    shouldDiscard = !predicate.test(item);
                } catch (Throwable e) {
                    fail(e);
                    return;
                }
                if (shouldDiscard) {
                    //skip
                    return;
                } else {
                    downstream.onEvent(item);
                }
            } else {
                // Outside sourceMode 0 the item is not tested here; downstream receives null as a
                // signal rather than a value.
                downstream.onEvent(null);
            }
        }
    }
}
