/*
 * Has no state or defaults; every implementer must supply both callbacks.
 */
package app.heartbeat;

/** Told by HeartbeatManager when the feed's heartbeats are late (a warning) or missed three times (reconnect). */
public interface HeartbeatListener {
    void onReconnect();

    void setHeartbeatWarning(boolean warning);
}
