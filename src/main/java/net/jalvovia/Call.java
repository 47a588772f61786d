/*
 * Contract for one request: run it now for a response, queue it with a callback, or cancel it.
 */
package net.jalvovia;

public interface Call extends Cloneable {
    Response2 execute();

    void enqueue(Callback callback);

    void cancel();
}
