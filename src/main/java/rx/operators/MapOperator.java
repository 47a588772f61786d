/*
 * Applies a transformation to each item of a stream. Every downstream subscription gets its own
 * MapObserver, subscribed to the source. The observer runs each item through the mapper and
 * forwards the result. If the mapper throws, or returns null (caught by requireNonNull), the item
 * goes to fail instead and nothing is forwarded for it.
 */
package rx.operators;

import java.util.Objects;

import q7.EventObserver;
import q7.EventSource;
import app.func.ValueTransformer;
import x7.ForwardingObserver;

/**
 * Applies a transformation on the onEvent value.
 * @param <T> The type of the onEvent value
 * @param <U> The type of the transformed value
 */
public final class MapOperator<T, U> extends UpstreamOperator<T, U> {

    /** The transformer */
    final ValueTransformer<? super T, ? extends U> mapper;

    public MapOperator(EventSource<T> source, ValueTransformer<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void subscribeObserver(final EventObserver<? super U> observer) {
        source.subscribe(new MapObserver<T, U>(observer, mapper));
    }

    static final class MapObserver<T, U> extends ForwardingObserver<T, U> {

        /** The transformer */
        final ValueTransformer<? super T, ? extends U> mapper;

        MapObserver(EventObserver<? super U> observer,
                    ValueTransformer<? super T, ? extends U> mapper) {
            super(observer);
            this.mapper = mapper;
        }

        @Override
        public void onEvent(T item) {
            // Once done is set, later items are dropped without calling the mapper.
            if (done) {
                return;
            }
            if (sourceMode == 0) {
                U transformed;
                try {
                    transformed = mapper.apply(item);
                    Objects.requireNonNull(transformed, "The mapper function returned a null value.");
                } catch(Throwable e) {
                    fail(e);
                    return;
                }
                downstream.onEvent(transformed);
            } else {
                // When sourceMode is not 0, null is forwarded in place of the item and the mapper
                // is not called here.
                downstream.onEvent(null);
            }
        }
    }

}
