// Stand-in for the trade server's user settings (user_setting.do: the notice settings page's trade notification switch).
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NoticeSettingFragment posts sessionId, action GET or SET and settings (a map's printed form, "{tradeNotifEnabled=Y}");
 * the switch is kept per login of the session, "Y" until set. Replies {returnCode:"0",settings:{tradeNotifEnabled}};
 * RTN00003 with no session.
 */
final class SettingRoutes {
    private static final Map<String, String> tradeNotif = new ConcurrentHashMap<>(); // login -> Y/N

    static boolean handles(String path) { return path.endsWith("/user_setting.do"); }

    static StandInServer.Reply reply(StandInServer srv, StandInServer.Request r) {
        String login = srv.trading.sessions.get(r.param("sessionId", ""));
        if (login == null) return StandInServer.Reply.json(Json.obj("returnCode", "RTN00003", "returnMsg", "session expired"));
        Matcher set = Pattern.compile("tradeNotifEnabled=([YN])").matcher(r.param("settings", ""));
        if ("SET".equals(r.param("action")) && set.find()) tradeNotif.put(login, set.group(1));
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "returnMsg", "", "settings", Json.obj("tradeNotifEnabled", tradeNotif.getOrDefault(login, "Y"))));
    }
}
