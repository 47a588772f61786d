/*
 * Keeps subscribers in a copy-on-write list that every view made by onSubscribe shares by
 * reference, so subscribing through a view and emitting through the root reach the same
 * subscribers. subscribe builds a Sink and hands it to this view's hook, then to its direct
 * source's hook, and only then lists it. Hooks therefore see the handle before any event can reach
 * it. Hooks further up a chain of views are not run.
 */
package stream;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.func.ValueConsumer;
import subscription.SubscriptionHandle;

/**
 * A hot stream of events of one type (app.container.Container keeps one per event class): each
 * emitted event reaches the subscribers present at that time. onSubscribe(hook) gives a view of
 * the same stream whose subscribe() hands the new handle to the hook first.
 */
public class EventStream<T> {
    private final EventStream<T> source;
    private final ValueConsumer<? super SubscriptionHandle> hook;
    private final List<Sink<T>> sinks;

    private static final class Sink<T> implements SubscriptionHandle {
        final ValueConsumer<? super T> next;
        final ValueConsumer<? super Throwable> error;
        /**
         * The shared list this sink removes itself from; a second cancel finds nothing left to
         * remove.
         */
        final List<Sink<T>> owner;

        Sink(ValueConsumer<? super T> next, ValueConsumer<? super Throwable> error, List<Sink<T>> owner) {
            this.next = next;
            this.error = error;
            this.owner = owner;
        }

        @Override
        public void cancel() {
            owner.remove(this);
        }
    }

    public EventStream() {
        this.source = null;
        this.hook = null;
        this.sinks = new CopyOnWriteArrayList<>();
    }

    private EventStream(EventStream<T> source, ValueConsumer<? super SubscriptionHandle> hook) {
        this.source = source;
        this.hook = hook;
        this.sinks = source.sinks;
    }

    public EventStream<T> onSubscribe(ValueConsumer<? super SubscriptionHandle> hook) {
        return new EventStream<>(this, hook);
    }

    public SubscriptionHandle subscribe(ValueConsumer<? super T> next, ValueConsumer<? super Throwable> error) {
        Sink<T> sink = new Sink<>(next, error, sinks);
        if (hook != null) hook.accept(sink);
        if (source != null && source.hook != null) source.hook.accept(sink);
        sinks.add(sink);
        return sink;
    }

    /** Hands the event to every subscriber; a subscriber that throws gets the error on its error consumer. */
    public void emit(T event) {
        // The loop walks a snapshot, so a sink added or cancelled during emit counts only from the
        // next emit.
        for (Sink<T> s : sinks) {
            try {
                s.next.accept(event);
            } catch (RuntimeException e) {
                if (s.error != null) s.error.accept(e);
            }
        }
    }
}
