// Stand-in for the push server's monitored stocks (monitor_select / monitor_add / monitor_del): the settings page's
// watchlist notifications (WatchlistEditFragment).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The codes are kept per pid and uid, in the order added. monitor_add and monitor_del take stock= one code or a comma
 * list (leading zeros kept or dropped); an add keeps the market's HK stocks (the page reads each code as an integer) and
 * answers {resultCode} "0" when it kept one, "-1" when it names none; a delete removes the codes named and answers "0".
 * monitor_select answers {resultCode:"0", totalCount, result:[{stock}]} (JsonResultParser.parseStockList).
 */
final class MonitorRoutes {
    private static final Map<String, List<String>> CODES = new ConcurrentHashMap<>(); // pid/uid -> market codes

    static boolean handles(String path) { return path.matches("/monitor_(select|add|del)"); }

    static synchronized StandInServer.Reply reply(Market m, StandInServer.Request r) {
        List<String> mine = CODES.computeIfAbsent(r.param("pid", "") + "/" + r.param("uid", ""), k -> new ArrayList<>());
        if (r.path.equals("/monitor_select")) {
            List<Object> rows = new ArrayList<>();
            for (String c : mine) rows.add(Json.obj("stock", c));
            return StandInServer.Reply.json(Json.obj("resultCode", "0", "totalCount", String.valueOf(rows.size()), "result", rows));
        }
        boolean add = r.path.equals("/monitor_add"), kept = false;
        for (String c : r.param("stock", "").split(",")) {
            Market.Inst s = m.get(c.trim());
            if (s == null || !"HK".equals(s.market) || !s.code.matches("\\d+")) continue;
            if (!add) mine.remove(s.code);
            else if (!mine.contains(s.code)) mine.add(s.code);
            kept = true;
        }
        return StandInServer.Reply.json(Json.obj("resultCode", !add || kept ? "0" : "-1"));
    }
}
