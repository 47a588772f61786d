package rx.operators;

import q7.EventObserver;
import q7.EventStream;
import app.func.SimpleAction;
import app.func.ValueConsumer;
import x7.LifecycleObserver;

/**
 * Subscribes each observer through a wrapper that runs the given callbacks
 * on subscription and on dispose.
 *
 * @param <T> The onEvent item's type
 */
public final class DoOnLifecycle<T> extends UpstreamOperator<T, T> {

    /** Receives the handle when an observer subscribes */
    private final ValueConsumer<? super r7.Cancellable> onSubscribe;

    /** Runs when the subscription is disposed */
    private final SimpleAction onDispose;

    /**
     * Constructor.
     * @param source The source
     * @param onSubscribe The onSubscribe consumer
     * @param onDispose The dispose consumer
     */
    public DoOnLifecycle(EventStream<T> source,
                         ValueConsumer<? super r7.Cancellable> onSubscribe,
                         SimpleAction onDispose) {
        // The source must be an EventStream here, narrower than the EventSource the base class
        // accepts.
        super(source);
        this.onSubscribe = onSubscribe;
        this.onDispose = onDispose;
    }

    @Override
    protected void subscribeObserver(EventObserver<? super T> observer) {
        // A new wrapper is made per subscriber, so onSubscribe and onDispose run once for each
        // observer, not once per stream.
        source.subscribe(new LifecycleObserver<>(observer, onSubscribe, onDispose));
    }
}
