// Stand-in routes for the dashboard's news (the realtime headlines, news_feed, and the columnists' lists, news_authors,
// both computed from the market's moves) and the market pages' index lists (index_json: local, China and global indices).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class QuoteRoutes {
    static boolean handles(String p) { return p.contains("news_feed") || p.contains("news_authors") || p.contains("index_json"); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r, String p) {
        if (p.contains("index_json")) return indexLists(m);
        List<Market.Inst> movers = new ArrayList<>();
        synchronized (m) {
            for (Market.Inst s : m.insts.values()) if (s.type.equals("STK")) movers.add(s);
        }
        movers.sort(Comparator.comparingDouble((Market.Inst s) -> -Math.abs(s.pct())));
        String lang = r.param("lang", "TC");
        List<Object> rows = new ArrayList<>();
        for (Market.Inst s : movers) rows.add(Json.obj("headline", headline(s, lang), "newsDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(s.updated)),
                "refid", s.code, "language", lang.toLowerCase(Locale.ROOT)));
        if (p.contains("news_feed")) {
            int limit = Integer.parseInt(r.param("limitno", "10"));
            return StandInServer.Reply.json(Json.obj("rows", rows.subList(0, Math.min(limit, rows.size()))));
        }
        // news_authors?lang=tc|sc: [{lang: [{industry: [{author, title, image, share_url}]}]}]
        Map<String, Object> sections = new java.util.LinkedHashMap<>();
        for (Market.Inst s : movers) {
            @SuppressWarnings("unchecked") List<Object> list = (List<Object>) sections.computeIfAbsent(s.industry, k -> new ArrayList<>());
            list.add(Json.obj("author", s.market, "title", headline(s, lang), "image", "", "share_url", "http://news.example/" + s.code));
        }
        List<Object> byType = new ArrayList<>();
        for (Map.Entry<String, Object> e : sections.entrySet()) byType.add(Json.obj(e.getKey(), e.getValue()));
        List<Object> reply = new ArrayList<>();
        reply.add(Json.obj(lang.toLowerCase(Locale.ROOT), byType));
        return StandInServer.Reply.json(reply);
    }

    private static String headline(Market.Inst s, String lang) {
        return s.name(lang) + " " + Market.num(s.last, 2) + " " + (s.pct() >= 0 ? "+" : "") + Market.num(s.pct(), 2) + "%";
    }

    /** [{tc|sc|eng: {local|china|global: {items: [{code, name, longName, header, hasDetail, realtime}]}}}] from the market's indices. */
    private static StandInServer.Reply indexLists(Market m) {
        Map<String, Object> langs = new java.util.LinkedHashMap<>();
        for (String lang : new String[]{"tc", "sc", "eng"}) {
            Map<String, Object> groups = new java.util.LinkedHashMap<>();
            for (String g : new String[]{"local", "china", "global"}) groups.put(g, Json.obj("items", new ArrayList<>()));
            synchronized (m) {
                for (Market.Inst s : m.insts.values()) {
                    if (!s.type.equals("IDX")) continue;
                    String g = s.market.equals("HK") ? "local" : s.market.equals("SH") || s.market.equals("SZ") ? "china" : "global";
                    String name = s.name(lang.equals("eng") ? "EN" : lang);
                    @SuppressWarnings("unchecked") List<Object> items = (List<Object>) ((Map<String, Object>) groups.get(g)).get("items");
                    items.add(Json.obj("code", s.code, "name", name, "longName", name, "header", "", "hasDetail", "Y", "realtime", "Y"));
                }
            }
            langs.put(lang, groups);
        }
        List<Object> reply = new ArrayList<>();
        reply.add(langs);
        return StandInServer.Reply.json(reply);
    }
}
