/*
 * A one-method contract; what cancel stops is up to each implementation.
 */
package disposable;

/** A handle on a running subscription or task; cancel() stops it. */
public interface Cancellable {
    void cancel();
}
