/*
 * A one-method listener whose implementers supply their own reconnect action.
 */
package connection;

/**
 * Told when the HK/A feed has to be reconnected (the daily reconnect notice).
 */
public interface ReconnectCallback {
    void onReconnect();
}
