package rx.operators;

import q7.EventSource;
import q7.EventStream;

/**
 * Base class for pass-through operators between the former and the current
 * {@link EventStream}, this is used to reduce repetition code.
 *
 * @param <T> The type of the source item type
 * @param <U> The type of the current operator
 */
abstract class UpstreamOperator<T, U> extends EventStream<U> {

    /** The source the event, it will be pass to the observer of the current {@link EventStream}. */
    protected final EventSource<T> source;

    /**
     * Constructor
     * @param source The source
     */
    UpstreamOperator(EventSource<T> source) {
        // Holds the upstream so each subclass subscribes to it from subscribeObserver with its own
        // wrapping observer.
        this.source = source;
    }
}
