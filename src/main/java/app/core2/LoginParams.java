/*
 * Keeps the session values in one static, mutable map that all callers share, read through a
 * lookup that tolerates a null map. It also declares the listener interface for market
 * subscription events.
 */
package app.core2;

import app.event.ResponseWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the logged-in session (sessionId, clientName, accountId, loginId, tradeDate,
 * goodTillDates, PUSH_ENABLE_* ...), filled by TfaLoginHelper when a login answer arrives and read
 * by the trade, alert and settings screens.
 */
public class LoginParams {

    /**
     * The map is public and not final, so it can be replaced or set to null; lookupValue guards
     * against the null case.
     */
    public static Map<String, String> valueMap = new HashMap<>();

    /** The value stored under key, or null when there is none (or no login yet). */
    public static String lookupValue(String key) {
        return valueMap == null ? null : valueMap.get(key);
    }

    /** Receives the events of a market subscription (NssCore). */
    public interface RequestListener {
        void onEvent(ResponseWrapper event);
    }
}
