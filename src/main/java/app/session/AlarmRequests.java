/*
 * onHeartbeat stamps the time of each beat and, on its first call, starts a daemon Timer that runs
 * check every TIMEOUT_MS. check publishes the timeout event through the client's stream factory
 * when the gap since the last beat exceeds TIMEOUT_MS. client and enabled are set from outside;
 * until both allow it, check returns without publishing.
 */
package app.session;

import java.util.Timer;
import java.util.TimerTask;

import app.analytics.NssEvent;
import app.network.ProcessorConfig;

/**
 * The heartbeat watch dog of the feed session (SessionManager.pushChannel, NssCore's watchDog):
 * while enabled, a gap of more than TIMEOUT_MS since the last server heartbeat publishes an
 * HEARTBEAT_TIMEOUT event for the market, once per gap length.
 */
public class AlarmRequests {
    public static final long TIMEOUT_MS = 15000L;
    public ProcessorConfig client;
    public volatile boolean enabled;
    private volatile long lastBeat = System.currentTimeMillis();
    private Timer timer;

    public synchronized void onHeartbeat() {
        lastBeat = System.currentTimeMillis();
        // The timer is created only on the first heartbeat and never cancelled here, so later
        // heartbeats only refresh lastBeat.
        if (timer == null) {
            timer = new Timer("nss-watchdog", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    check();
                }
            }, TIMEOUT_MS, TIMEOUT_MS);
        }
    }

    void check() {
        long now = System.currentTimeMillis();
        if (!enabled || client == null || now - lastBeat <= TIMEOUT_MS) return;
        // lastBeat is moved to now before publishing, so another event needs a further full gap;
        // with no beats, events repeat about once per gap rather than on every timer tick.
        lastBeat = now;
        client.getStreamFactory().publishNssEvent(new NssEvent(NssEvent.HEARTBEAT_TIMEOUT, "NssHeartbeatTimeout",
                String.valueOf(client.getUrl()), null));
    }
}
