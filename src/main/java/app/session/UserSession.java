/*
 * Holds the login fields a feed session needs, built either from a login JSON string or from a
 * map. Both paths go through fill, which copies only the keys it finds and keeps the existing
 * defaults for the rest, turning each value into text with String.valueOf. Getters then return
 * plain values with no further parsing.
 */
package app.session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The streaming-quote login a market's feed connects with: the user id and token the HTTP login
 * (net.dortavik.LoginClient, the H5 login JSON) hands out, the feed host and region, the market it is for
 * and whether it renews an earlier session.
 */
public class UserSession {
    /**
     * Fields start as "" so a getter returns "" for any field the input lacks instead of null.
     */
    private String userId = "", token = "", host = "", region = "", market = "";
    private boolean reconnecting;

    public UserSession() {
    }

    /** From the login JSON; the command names the market when the JSON does not. */
    public UserSession(String json, String command) throws Exception {
        // Text that is not a valid JSON object makes JSONObject throw, and the constructor passes
        // that exception on.
        JSONObject o = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        // Every top-level key is copied, nested objects included, but fill reads only six of them;
        // a JSON null becomes the text "null" through String.valueOf.
        for (Iterator<String> k = o.keys(); k.hasNext(); ) {
            String key = k.next();
            map.put(key, o.get(key));
        }
        fill(this, map);
        // Example: JSON without market and command "HK" gives market "HK"; a JSON market of "" is
        // also replaced, since the check is on emptiness.
        if (market.isEmpty() && command != null) market = command;
    }

    public static UserSession fromMap(Map<String, Object> map) {
        return fill(new UserSession(), map);
    }

    private static UserSession fill(UserSession s, Map<String, Object> map) {
        // A null map leaves every default in place, so fromMap(null) yields a session with empty
        // fields and reconnecting false.
        if (map == null) return s;
        s.userId = str(map.get("userId"), s.userId);
        s.token = str(map.get("token"), s.token);
        s.host = str(map.get("host"), s.host);
        s.region = str(map.get("region"), s.region);
        s.market = str(map.get("market"), s.market);
        // reconnecting is reset on every fill: a missing key gives false, and only text equal to
        // "true", ignoring case, gives true.
        s.reconnecting = Boolean.parseBoolean(str(map.get("reconnecting"), "false"));
        return s;
    }

    private static String str(Object v, String def) {
        return v == null ? def : String.valueOf(v);
    }

    public String getUserId() { return userId; }

    public String getToken() { return token; }

    public String getHost() { return host; }

    public String getRegion() { return region; }

    public String getMarket() { return market; }

    public boolean isReconnecting() { return reconnecting; }
}
