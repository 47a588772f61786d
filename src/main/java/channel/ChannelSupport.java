/*
 * Holds one lazily created single-thread executor that all callers share, so tasks run one after
 * another in the order they were submitted.
 */
package channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one worker thread that ReplyChannels deliver on; ensureReady() starts it once (NssEventBus
 * calls it before it looks up its streams).
 */
public final class ChannelSupport {
    private static ExecutorService worker;

    private ChannelSupport() {
    }

    public static synchronized ExecutorService ensureReady() {
        // A worker that has been shut down is replaced, so the caller gets one that is running at
        // the time of the call.
        if (worker == null || worker.isShutdown()) {
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "nss-channel");
                // A daemon thread, so the worker does not keep the JVM alive.
                t.setDaemon(true);
                return t;
            });
        }
        return worker;
    }
}
