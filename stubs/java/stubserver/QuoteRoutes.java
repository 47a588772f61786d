// Stand-in routes for the dashboard's news (the realtime headlines, news_feed, and the columnists' lists, news_authors,
// both computed from the market's moves), the market pages' index lists (index_json: local, China and global indices) and
// the quote pages' static tables 4, 8, 9, 19 and 40 (A+H pairs, warrants by underlying, HK codes with a US listing, HK funds,
// RMB counters; instruments of one issuer paired by name), the trade list (volume by price), a code's related news and the
// dashboard index block's, the market page's index tabs' and the index bar's delayed eight-line quote list (eight_fields,
// index_refresh, index_request_delayed).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class QuoteRoutes {
    static boolean handles(String p) { return p.contains("news_feed") || p.contains("news_authors") || p.contains("index_json") || p.contains("trade_list") || p.contains("related_news") || p.contains("eight_fields") || p.contains("index_refresh") || p.contains("index_request_delayed"); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r, String p) {
        if (p.contains("index_json")) return indexLists(m);
        if (p.contains("trade_list")) return tradeList(m, r);
        if (p.contains("related_news")) return relatedNews(m, r);
        if (p.contains("eight_fields") || p.contains("index_refresh") || p.contains("index_request_delayed")) return eightFields(m, r);
        List<Market.Inst> movers = new ArrayList<>();
        synchronized (m) {
            for (Market.Inst s : m.insts.values()) if (s.type.equals("STK")) movers.add(s);
        }
        movers.sort(Comparator.comparingDouble((Market.Inst s) -> -Math.abs(s.pct())));
        String lang = r.param("lang", "TC");
        List<Object> rows = new ArrayList<>();
        for (Market.Inst s : movers) rows.add(Json.obj("headline", headline(s, lang), "newsDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(s.updated)),
                "refid", s.code, "language", lang.toLowerCase(Locale.ROOT), "topic", ""));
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

    /**
     * Static table 4, 8, 9, 19 or 40 from the market (instruments of one issuer share the name before "－"), 60/70 the SH/SZ
     * A shares "code,A,name,short code,enName", and the US ones: 94_US "code,tcName,scName,enName,exchange", MS_IB, us_etf_sort
     * (the US ETFs' codes); null for other codes.
     */
    static String table(Market m, String code) {
        if (code.matches("90(_US)?")) return MoverRoutes.table(m);
        if (code.equals("MS_IB")) return Json.write(WatchlistRoutes.msIb(m));
        if (code.matches("60|70|94(_US)?|us_etf_sort")) {
            List<String> rows = new ArrayList<>();
            for (Market.Inst s : m.category(code.equals("60") ? "SH" : code.equals("70") ? "SZ" : "US")) {
                if (code.equals("us_etf_sort")) { if (s.type.equals("ETF")) rows.add(s.code); }
                else if (code.startsWith("94")) rows.add(String.join(",", s.code, s.tc, s.sc, s.en, s.exchange));
                else if (s.type.equals("STK")) rows.add(String.join(",", s.code, "A", s.tc, s.code.substring(3), s.en));
            }
            return String.join(code.equals("us_etf_sort") ? "," : "|", rows);
        }
        if (!code.matches("4|8|9|19|40")) return MarketPagesRoutes.table(m, code);
        List<String> out = new ArrayList<>();
        Map<String, StringBuilder> byUnderlying = new java.util.LinkedHashMap<>();
        synchronized (m) {
            for (Market.Inst w : m.insts.values()) { // 8: "1|700,10001 CALL,...|HSI,60001 BULL" (HK stocks, their warrants, an inline warrant WAR_INL; codes as the app writes them)
                if (w.market.equals("HK") && w.ccy.equals("HKD") && w.type.matches("STK|ETF")) byUnderlying.computeIfAbsent(w.code.replaceFirst("^0+", ""), StringBuilder::new);
                if (!w.type.equals("WAR") && !w.type.equals("CBBC")) continue;
                String u = w.underlying.matches("\\d+") ? w.underlying.replaceFirst("^0+", "") : w.underlying.replaceFirst(".*\\.", "");
                byUnderlying.computeIfAbsent(u, StringBuilder::new).append(',').append(w.code).append(' ')
                        .append(w.type.equals("CBBC") ? (w.en.contains("BEAR") ? "BEAR" : "BULL") : w.upper > 0 ? "WAR_INL" : w.en.endsWith(" P") ? "PUT" : "CALL");
            }
            if (code.equals("8")) return String.join("|", byUnderlying.values());
            for (Market.Inst h : m.insts.values()) {
                if (!h.market.equals("HK") || !h.ccy.equals("HKD")) continue;
                if (code.equals("19")) { if (h.type.equals("ETF")) out.add(h.code); continue; }
                if (!h.type.equals("STK")) continue;
                for (Market.Inst o : m.insts.values()) {
                    if (o == h || !o.type.equals("STK") || !issuer(o).equals(issuer(h))) continue;
                    if (code.equals("4") && (o.market.equals("SH") || o.market.equals("SZ"))) out.add(h.code + ",A." + o.code.substring(3) + "," + (o.market.equals("SH") ? "SSE" : "SZSE"));
                    if (code.equals("9") && o.market.equals("US")) out.add(h.code);
                    if (code.equals("40") && o.market.equals("HK")) out.add(h.code + "|" + h.en + "|" + o.code + "|" + o.ccy);
                }
            }
        }
        return String.join(code.equals("40") ? "#" : "|", out);
    }

    /** trade_list?code=&limit=: the day's volume by price, highest price first: HHmm of the last trade, price, volume on upticks, on downticks. */
    private static StandInServer.Reply tradeList(Market m, StandInServer.Request r) {
        java.util.TreeMap<Double, long[]> byPrice = new java.util.TreeMap<>(Comparator.reverseOrder());
        Market.Inst s = m.get(r.param("code", ""));
        StringBuilder b = new StringBuilder();
        synchronized (m) {
            double prev = s == null ? 0 : s.prevClose;
            for (double[] bar : s == null ? new ArrayList<double[]>() : s.intraday) {
                long[] v = byPrice.computeIfAbsent(bar[1], k -> new long[3]);
                v[0] = (long) bar[0];
                v[bar[1] >= prev ? 1 : 2] += (long) bar[2];
                prev = bar[1];
            }
            int limit = Integer.parseInt(r.param("limit", "10"));
            for (Map.Entry<Double, long[]> e : byPrice.entrySet()) {
                if (limit-- <= 0) break;
                b.append(String.format(Locale.US, "%04d", e.getValue()[0])).append(',').append(Market.num(e.getKey(), m.dp(s)))
                        .append(',').append(e.getValue()[1]).append(',').append(e.getValue()[2]).append('\n');
            }
        }
        return StandInServer.Reply.text(b.toString());
    }

    /** related_news?relatedcode=: {rows: [{refId, language, headline, topic, newsDate}]}, the code's and its issuer's other listings' moves. */
    private static StandInServer.Reply relatedNews(Market m, StandInServer.Request r) {
        Market.Inst s = m.get(r.param("relatedcode", ""));
        String lang = r.param("lang", "TC");
        List<Object> rows = new ArrayList<>();
        synchronized (m) {
            for (Market.Inst o : m.insts.values()) {
                if (s == null || !o.type.equals("STK") || !issuer(o).equals(issuer(s))) continue;
                rows.add(Json.obj("refId", "R" + o.code, "language", lang.toLowerCase(Locale.ROOT), "headline", headline(o, lang), "topic", NewsRoutes.column(m, o, lang),
                        "newsDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(o.updated))));
            }
        }
        return StandInServer.Reply.json(Json.obj("rows", rows));
    }

    /**
     * eight_fields?code=: eight header lines (row count; time; the HK trading sessions as the status line in tc, sc, en; the
     * update time in tc, sc, en), then the field ids and one row per code, field 1 as asked.
     */
    private static StandInServer.Reply eightFields(Market m, StandInServer.Request r) {
        String hours = "";
        for (String[] x : m.sessions) if (x[1].equals("HK")) hours = "HK " + x[3] + "-" + x[4] + " " + x[5] + "-" + x[6];
        StringBuilder rows = new StringBuilder();
        int n = 0;
        for (String c : r.param("code", "").split(",")) {
            Market.Inst s = m.get(c.trim());
            if (s == null) continue;
            rows.append(c.trim()).append(m.row(s, Routes.QUOTE_FIELDS).substring(s.code.length())).append('\n');
            n++;
        }
        String t = Market.time();
        return StandInServer.Reply.text(n + "\n" + t + "\n" + hours + "\n" + hours + "\n" + hours + "\n" + t + "\n" + t + "\n" + t + "\n"
                + String.join(",", Routes.QUOTE_FIELDS) + "\n" + rows);
    }

    private static String issuer(Market.Inst s) { return s.tc.split("－")[0]; }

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
