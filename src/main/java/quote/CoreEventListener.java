/*
 * A single-method callback that the quote core calls with each connection or login event.
 */
package quote;

import app.event.CoreEvent;

/**
 * Receives the quote core's connection and login events (codes 200-299).
 */
public interface CoreEventListener {
    void onCoreEvent(CoreEvent event);
}
