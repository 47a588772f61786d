/*
 * Defines the integer codes for the streaming feed's events. The constructor passes code, name,
 * market and payload straight to AppEvent. Most codes are looked up once, at class initialisation,
 * through AppEvent.codeOf with an event name. MESSAGE and ERROR are fixed integers instead. Each
 * short name such as CONNECTED holds the same int as its NSS_ counterpart, so either name matches
 * the same event.
 */
package app.analytics;

/**
 * The streaming feed's ("NSS") own events, published per market on NssEventBus: the Nss* codes of
 * AppEvent's table, plus the socket's connection status, message and error.
 */
public class NssEvent extends AppEvent {

    public static final int NSS_CONNECTED = codeOf("NssConnected");
    public static final int NSS_CONNECT = codeOf("NssConnect");
    public static final int NSS_DISCONNECT = codeOf("NssDisconnect");
    public static final int NSS_MAINTENANCE = codeOf("NssMaintenance");
    public static final int NSS_HEARTBEAT_TIMEOUT = codeOf("NssHeartbeatTimeout");
    public static final int NSS_TIME = codeOf("NssTime");
    public static final int NSS_ASA_LOAD = codeOf("NssAsaLoad");
    public static final int NSS_ASA_PROGRESS = codeOf("NssAsaProgress");
    public static final int NSS_CLEANUP = codeOf("NssCleanup");
    public static final int NSS_HEARTBEAT = codeOf("NssHeartbeat");
    public static final int NSS_RECONNECT = codeOf("NssReconnect");
    public static final int NSS_NEWS_LOAD = codeOf("NssNewsLoad");
    public static final int NSS_DATA = codeOf("NssData");
    /** The socket's close/failure status (app.session.Connection.sendResponse) is the disconnect event. */
    public static final int CONNECTION_STATUS = NSS_DISCONNECT;
    /** Not in AppEvent's table: a plain message, an error. */
    public static final int MESSAGE = 114, ERROR = 115;

    /**
     * These fields are not compile-time constants, so static initialisation runs in textual order.
     * The aliases come after the NSS_ fields, so they copy the looked-up values rather than zero.
     */
    public static final int CONNECTED = NSS_CONNECTED, CONNECT = NSS_CONNECT, DISCONNECT = NSS_DISCONNECT,
            MAINTENANCE = NSS_MAINTENANCE, HEARTBEAT_TIMEOUT = NSS_HEARTBEAT_TIMEOUT, TIME = NSS_TIME,
            ASA_LOAD = NSS_ASA_LOAD, ASA_PROGRESS = NSS_ASA_PROGRESS, CLEANUP = NSS_CLEANUP, HEARTBEAT = NSS_HEARTBEAT,
            RECONNECT = NSS_RECONNECT, NEWS_LOAD = NSS_NEWS_LOAD, DATA = NSS_DATA;

    public NssEvent(int ec, String en, String market, Object data) {
        super(ec, en, market, data);
    }
}
