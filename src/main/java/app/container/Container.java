/*
 * Maps each event class to one EventStream that is created on first use and then shared by every
 * caller. computeIfAbsent on the concurrent map means that two racing resolve calls for the same
 * class get the same stream.
 */
package app.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stream.EventStream;

/** The app's event streams, one per event class (ServiceLocator): resolve() finds or makes it, post() emits on it. */
public class Container {
    private final Map<Class<?>, EventStream<?>> streams = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> EventStream<T> resolve(Class<T> type) {
        return (EventStream<T>) streams.computeIfAbsent(type, k -> new EventStream<>());
    }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        // Null events are dropped. Otherwise the event's runtime class picks the stream, so an
        // event of a subclass reaches only its own class's stream, not its superclass's stream.
        if (event == null) return;
        ((EventStream<Object>) resolve((Class<Object>) event.getClass())).emit(event);
    }
}
