/*
 * Defines the integer codes for core login, connection and heartbeat events, each obtained from
 * codeOf with the event's name. The upper-case constants are aliases of these codes grouped by
 * consumer, so several names can share one value. The event class itself only passes its arguments
 * to AppEvent and exposes the payload.
 */
package app.event;

import app.analytics.AppEvent;

public class CoreEvent extends AppEvent {
    /**
     * Aliases such as CODE_UNINITIALIZED and LOGIN_ERROR both equal loginError, and CODE_HEARTBEAT
     * and SERVER_HEARTBEAT both equal serverHeartbeat, so a switch over these aliases cannot list
     * both names of a pair as separate cases.
     */
    public static final int loginSuccess = codeOf("LoginSuccess");
    public static final int authenticationSuccess = codeOf("AuthenticationSuccess");
    public static final int loginInProgress = codeOf("LoginInProgress");
    public static final int authenticationFailed = codeOf("AuthenticationFailed");
    public static final int loginDuplicated = codeOf("LoginDuplicated");
    public static final int loginError = codeOf("LoginError");
    public static final int serverConnected = codeOf("ServerConnected");
    public static final int serverDisconnected = codeOf("ServerDisconnected");
    public static final int serverUnderMaintenance = codeOf("ServerUnderMaintenance");
    public static final int serverConnectionUnstable = codeOf("ServerConnectionUnstable");
    public static final int serverReconnected = codeOf("ServerReconnected");
    public static final int serverHeartbeat = codeOf("ServerHeartbeat");
    public static final int initializeTimeout = codeOf("InitializeTimeout");
    public static final int initializeError = codeOf("InitializeError");
    public static final int subscriptionsError = codeOf("SubscriptionsError");
    public static final int nssAsaLoad = codeOf("NssAsaLoad");
    public static final int error = codeOf("Error");
    public static final int outOfConnectionPeriod = codeOf("OutOfConnectionPeriod");
    public static final int connectionPeriodReached = codeOf("ConnectionPeriodReached");

    /** The codes CoreManager reacts to: the core logged in (initialized), can't go on, heartbeat, other errors, init retries. */
    public static final int CODE_INITIALIZED = loginSuccess, CODE_UNINITIALIZED = loginError, CODE_HEARTBEAT = serverHeartbeat,
            CODE_UNHANDLED = error, CODE_INIT_TIMEOUT = initializeTimeout, CODE_INIT_ERROR = initializeError;
    /** The names NssCore publishes its login and connection events under. */
    public static final int LOGIN_FAILED = authenticationFailed, LOGIN_DUPLICATED = loginDuplicated, LOGIN_ERROR = loginError,
            SERVER_CONNECTED = serverConnected, ASA_LOADED = nssAsaLoad, SERVER_MAINTENANCE = serverUnderMaintenance,
            SERVER_HEARTBEAT = serverHeartbeat, CONNECTION_UNSTABLE = serverConnectionUnstable, SERVER_DISCONNECTED = serverDisconnected;

    /**
     * Passes the time, code name, category and detail straight to AppEvent. The detail becomes the
     * payload that getDataMap returns.
     */
    public CoreEvent(int timeT, String code, String category, Object detail) {
        super(timeT, code, category, detail);
    }

    /**
     * Returns the payload typed as Object, so callers must cast it to the map type they expect.
     */
    public Object getDataMap() {
        return getData();
    }
}
