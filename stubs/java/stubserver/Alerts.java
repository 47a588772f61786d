// Stand-in for the push server's price-alert service (alert_list / alert_add / alert_modify / alert_delete), the trade server's chat login and system parameters.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Alerts are kept per uid, at most 20 live ones (status "U" new, "M" modified) per uid: an add that would pass 20
 * answers resultCode "-2" with the live count. alert_add takes comma lists alerttype=53,52,.. and value=v1,v2,..
 * (one alert each). An alert whose condition the moving price meets becomes status "SS" with triggerTime/
 * triggerValue (53 price at or above, 52 at or below, 40 change at or above, 36 % change at or above, 38 and 202
 * volume/turnover at or above). Replies (ResultCodeParser): add {resultCode,totalCount}, modify {resultCode,result,time},
 * delete {resultCode} (-1 unknown aid), list {resultCode,result:[{aid,alerttype,stock,pid,status,time,value,
 * triggerTime,triggerValue}]} (all values strings), "-1" with an empty list when the uid never had one, "0" with an
 * empty list once its alerts are all deleted.
 * Chat login (/i/chat/login): {url,userId,accessToken,sessionId}. System parameters (/i/sysParam, paramIds=2001):
 * {returnCode:"0",returnMsg,sysParams:{key:value}}, keys the SysSettings.SettingKey names.
 */
final class Alerts {
    static final int LIMIT = 20;
    private final Market m;
    private final Map<String, List<Map<String, Object>>> byUid = new LinkedHashMap<>();
    private final AtomicLong seq = new AtomicLong(5000);
    private final Set<List<Map<String, Object>>> emptied = Collections.newSetFromMap(new IdentityHashMap<>()); // lists whose last alert was deleted
    /** System parameters (group 2001, the group TfaRequests asks): key, value. */
    static final String[][] PARAMS = {
            {"PASSWORD_MIN_LENGTH", "8"}, {"PASSWORD_COMPLEXITY", "LUN"}, {"HISTORY_RETENTION_PERIOD", "365"}, {"HISTORY_SEARCHABLE_PERIOD", "90"},
            {"GOOD_TILL_DATE", "5"}, {"SUPPORT_ALGO_ORDER_TYPE", "1,3,5"}, {"ShowCost", "Y"}};

    Alerts(Market m) { this.m = m; }

    static boolean handles(String p) {
        return p.contains("/alert_add") || p.contains("/alert_modify") || p.contains("/alert_delete") || p.contains("/alert_list")
                || p.contains("/chat/login") || p.contains("/sysparam");
    }

    synchronized StandInServer.Reply handle(StandInServer.Request r, String p) {
        if (p.contains("/chat/login")) {
            String uid = r.param("userId", r.param("uid", "C10001"));
            return StandInServer.Reply.json(Json.obj("url", "https://" + r.host + "/i/chat", "userId", uid, "accessToken", Routes.token(uid),
                    "sessionId", "CHAT" + Integer.toHexString(uid.hashCode())));
        }
        if (p.contains("/sysparam")) return sysParams(r);
        trigger();
        if (p.contains("/alert_delete")) {
            for (List<Map<String, Object>> l : byUid.values())
                if (l.removeIf(a -> a.get("aid").equals(r.param("aid")))) { if (l.isEmpty()) emptied.add(l); return StandInServer.Reply.json(Json.obj("resultCode", "0")); }
            return StandInServer.Reply.json(Json.obj("resultCode", "-1"));
        }
        if (p.contains("/alert_modify")) {
            for (List<Map<String, Object>> l : byUid.values())
                for (Map<String, Object> a : l)
                    if (a.get("aid").equals(r.param("aid"))) {
                        a.put("value", r.param("value", (String) a.get("value")));
                        a.put("alerttype", r.param("alerttype", (String) a.get("alerttype")));
                        a.put("status", "M");
                        a.put("time", String.valueOf(System.currentTimeMillis()));
                        return StandInServer.Reply.json(Json.obj("resultCode", "0", "result", a.get("aid"), "time", a.get("time")));
                    }
            return StandInServer.Reply.json(Json.obj("resultCode", "-1", "result", "", "time", String.valueOf(System.currentTimeMillis())));
        }
        List<Map<String, Object>> mine = byUid.computeIfAbsent(r.param("uid", ""), k -> new ArrayList<>());
        if (p.contains("/alert_add")) {
            String[] types = r.param("alerttype", "").split(","), values = r.param("value", "").split(",");
            int n = 0;
            for (String t : types) if (!t.isEmpty()) n++;
            if (live(mine) + n > LIMIT || n == 0) return StandInServer.Reply.json(Json.obj("resultCode", "-2", "totalCount", String.valueOf(live(mine))));
            Market.Inst s = m.get(r.param("code", ""));
            for (int k = 0; k < types.length; k++) {
                if (types[k].isEmpty()) continue;
                mine.add(Json.obj("aid", String.valueOf(seq.incrementAndGet()), "alerttype", types[k], "stock", s != null ? s.code : r.param("code", ""),
                        "pid", r.param("pid", ""), "status", "U", "time", String.valueOf(System.currentTimeMillis()),
                        "value", k < values.length ? values[k] : "", "triggerTime", "", "triggerValue", ""));
            }
            return StandInServer.Reply.json(Json.obj("resultCode", "0", "totalCount", String.valueOf(live(mine))));
        }
        // alert_list
        if (mine.isEmpty()) return StandInServer.Reply.json(Json.obj("resultCode", emptied.contains(mine) ? "0" : "-1", "result", new ArrayList<>()));
        return StandInServer.Reply.json(Json.obj("resultCode", "0", "result", new ArrayList<>(mine)));
    }

    private static int live(List<Map<String, Object>> l) {
        int n = 0;
        for (Map<String, Object> a : l) if ("U".equals(a.get("status")) || "M".equals(a.get("status"))) n++;
        return n;
    }

    /** Marks the live alerts whose condition the current price meets as sent ("SS"). */
    private void trigger() {
        for (List<Map<String, Object>> l : byUid.values())
            for (Map<String, Object> a : l) {
                Market.Inst s = m.get((String) a.get("stock"));
                if (s == null || !("U".equals(a.get("status")) || "M".equals(a.get("status")))) continue;
                double v;
                try { v = Double.parseDouble((String) a.get("value")); } catch (NumberFormatException e) { continue; }
                String t = (String) a.get("alerttype");
                double now = t.equals("53") || t.equals("52") ? s.last : t.equals("40") ? s.change() : t.equals("36") ? s.pct()
                        : t.equals("202") ? s.turnover : s.volume;
                if (t.equals("52") ? now <= v : now >= v) {
                    a.put("status", "SS");
                    a.put("triggerTime", String.valueOf(System.currentTimeMillis()));
                    a.put("triggerValue", String.valueOf(now));
                }
            }
    }

    private StandInServer.Reply sysParams(StandInServer.Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String[] e : PARAMS) out.put(e[0], e[1]);
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "returnMsg", "", "sysParams", out));
    }
}
