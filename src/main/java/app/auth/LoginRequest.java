/*
 * Holds the fields of a login command and turns them into two parallel lists, getNames and
 * getValues, whose entries pair up by position. The three fixed entries come first, then one entry
 * per preference key, then clientInfo when it is present. Both methods walk the same keySet, so
 * the pairs line up only while the map is not changed between the two calls.
 */
package app.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.network.ConnectionInfo;

/**
 * The US feed's login command (event 1): user id and token of the HTTP login (ConnectionInfo, as
 * NssCore builds it from the login's userId, token, token, host, region), the market, and the
 * client's preference values and client info as further name/value pairs.
 */
public class LoginRequest {
    public static final int EVENT_LOGIN = 1;
    public final ConnectionInfo user;
    /** The market's name (ProcessorConfig.getUrl(): US_CORE, US_PRE, HK), sent as the region. */
    public final String market;
    public final Map<String, String> preferences;
    public final Object clientInfo;

    public LoginRequest(ConnectionInfo user, String market, Map<String, String> preferences, Object clientInfo) {
        this.user = user;
        this.market = market;
        this.preferences = preferences;
        this.clientInfo = clientInfo;
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        names.add("userId");
        names.add("token");
        names.add("region");
        if (preferences != null) names.addAll(preferences.keySet());
        if (clientInfo != null) names.add("clientInfo");
        return names;
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        values.add(user.getHost());
        values.add(user.getEndpoint());
        // A null market is sent as the text "null" rather than being left out.
        values.add(String.valueOf(market));
        if (preferences != null) for (String k : preferences.keySet()) values.add(String.valueOf(preferences.get(k)));
        // clientInfo is converted with String.valueOf, so its toString text is what gets sent.
        if (clientInfo != null) values.add(String.valueOf(clientInfo));
        return values;
    }
}
