/*
 * A callback contract: onSubscribe hands over the cancel handle, onNext delivers each value, and
 * onError and onComplete carry a failure or the end.
 */
package reactive;

import disposable.Cancellable;

/** Receives a subject.Property's values: onSubscribe first (with the handle that ends it), then each value. */
public interface Observer<T> {
    void onSubscribe(Cancellable cancellable);

    void onNext(T value);

    void onError(Throwable th);

    void onComplete();
}
