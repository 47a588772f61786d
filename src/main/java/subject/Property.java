/*
 * Keeps the current value in a volatile field and the observers in a copy-on-write list. emit
 * writes the value before notifying, so an observer that calls get() inside onNext sees the new
 * value. register adds the observer, calls onSubscribe, and only then sends the current value if
 * the observer is still listed, so one that cancels inside onSubscribe gets nothing. add does
 * exactly what register does.
 */
package subject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import disposable.Cancellable;
import reactive.Observer;

/**
 * A value that observers follow: a new observer gets the current value at once, and every emit()
 * sets the value and hands it to all observers registered at that time.
 */
public class Property<T> {
    private volatile T value;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public Property(T initial) {
        this.value = initial;
    }

    public static <T> Property<T> of(T initial) {
        return new Property<>(initial);
    }

    public T get() {
        return value;
    }

    public void emit(T v) {
        value = v;
        for (Observer o : observers) o.onNext(v);
    }

    /** Registers the observer; cancelling the handle passed to its onSubscribe removes it. */
    public Cancellable register(final Observer observer) {
        observers.add(observer);
        Cancellable handle = new Cancellable() {
            @Override
            public void cancel() {
                observers.remove(observer);
            }
        };
        observer.onSubscribe(handle);
        if (observers.contains(observer)) observer.onNext(value);
        return handle;
    }

    public Cancellable add(Observer observer) {
        return register(observer);
    }
}
