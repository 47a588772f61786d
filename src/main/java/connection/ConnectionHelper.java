/*
 * Runs ConnectionManager.reconnect on a fresh named thread after an optional delay, so the caller,
 * such as a socket callback, never blocks on it.
 */
package connection;

/**
 * Reconnects the HK/A feed off the caller's thread, e.g. when a request finds it not ready.
 */
public class ConnectionHelper {

    /** Reopens the feed socket after delaySeconds (0 = at once) on a new thread. */
    public static void reconnect(final int delaySeconds) {
        new Thread("feed-reconnect") {
            @Override
            public void run() {
                try {
                    // The long literal keeps the multiplication from overflowing int; an interrupt
                    // during the wait cancels the reconnect.
                    Thread.sleep(delaySeconds * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                ConnectionManager.reconnect();
            }
        }.start();
    }
}
