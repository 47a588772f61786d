// Stand-in for the news server's lists (news_list, editor_choice, commentary_latest, commentary_topic, bookmark_news), article content (news_content) and the notification centre's list (notification_list), written from the market's moves.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One article per stock of the market, biggest move first, in the language asked (lang TC/SC/EN): its refId is the
 * section's letter and the code (R real-time, E editor's choice, U rumours, F features, C commentary), its newsDate a few
 * minutes apart from now. Lists answer {rows:[{refId,language,headline,topic,newsDate}]} (NewsParser.parseNewsRows);
 * a news_list with a pseudocategory lists the codes of market.txt's "M|pseudocategory|codes" line (none: no rows);
 * a commentary's topic is "《column－author》": the stock's industry and one of the market's brokers, and commentary_topic
 * lists the rows whose column is the topicprefix asked; bookmark_news answers the rows of refid_lang ("refId_lang|...");
 * news_content answers {refId,oldNewsId,language,content} (oldNewsId: the id the share link names), its headline as the article was last listed (the walk may have moved
 * the price since). notification_list answers {result:[{date,typeId,msgTC,msgSC,msgEng:{msg,refId,lang}}]} of the
 * messageTypeIDs asked: 001 the indices' moves, 002 the E-IPO offerings' listing days (O lines), 205 the news.
 */
final class NewsRoutes {
    private static final Map<String, String> listed = new java.util.concurrent.ConcurrentHashMap<>(); // "refId_lang" -> headline

    static boolean handles(String path) {
        return path.matches("/(news_list|editor_choice|commentary_latest|commentary_topic|bookmark_news|news_content|notification_list)");
    }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        String lang = r.param("lang", "TC"), section = r.param("markid", r.param("section", "REALTIME"));
        if (r.path.equals("/news_content")) {
            String refId = r.param("refId", "");
            Market.Inst s = m.get(refId.length() > 1 ? refId.substring(1) : "");
            if (s == null) return StandInServer.Reply.json(Json.obj("refId", refId, "language", lang, "content", ""));
            return StandInServer.Reply.json(Json.obj("refId", refId, "oldNewsId", s.code, "language", lang, "content", "<p>" + listed.getOrDefault(refId + "_" + lang, headline(s, lang)) + "</p><p>"
                    + s.name(lang) + " " + Market.num(s.prevClose, 3) + " &rarr; " + Market.num(s.last, 3) + ", " + s.volume + "</p>"));
        }
        if (r.path.equals("/notification_list")) return notifications(m, r);
        List<Object> rows = new ArrayList<>();
        String pseudo = r.param("pseudocategory", "");
        List<Market.Inst> list = m.category(pseudo);
        if (pseudo.isEmpty()) list.removeIf(s -> !s.type.equals("STK"));
        list.sort((a, b) -> Double.compare(Math.abs(b.pct()), Math.abs(a.pct())));
        String letter = r.path.startsWith("/commentary") ? "C" : section.equals("ECC") ? "E" : section.equals("RUMOURS") ? "U" : section.equals("FEATURES") ? "F" : "R";
        String wanted = r.param("refid_lang", "");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int k = 0; k < list.size(); k++) {
            Market.Inst s = list.get(k);
            if (r.path.equals("/bookmark_news")) {
                for (String b : wanted.split("\\|")) {
                    int u = b.lastIndexOf('_');
                    if (u > 1 && b.substring(1, u).equals(s.code)) rows.add(row(s, b.substring(0, u), b.substring(u + 1), f, k, ""));
                }
            } else if (!r.path.equals("/commentary_topic") || column(m, s, lang).equals(r.param("topicprefix"))) {
                rows.add(row(s, letter + s.code, lang, f, k, letter.equals("C") ? "《" + column(m, s, lang) + "－" + m.brokers.get(Math.abs(s.code.hashCode()) % m.brokers.size())[LANGS.indexOf(lang) + 2] + "》" : ""));
            }
        }
        return StandInServer.Reply.json(Json.obj("resultCode", "0", "rows", rows));
    }

    private static final List<String> LANGS = java.util.Arrays.asList("TC", "SC", "EN"); // a K line's names: K|id|tc|sc|en

    /** A commentary's column and a related news row's topic: the stock's industry, named in the language asked where a G line names it. */
    static String column(Market m, Market.Inst s, String lang) {
        for (String[] g : m.groups.values()) if (g[0].equals("G") && g[2].equals(s.industry)) return "EN".equals(lang) ? g[4] : "SC".equals(lang) ? g[3] : g[2];
        return s.industry;
    }

    private static StandInServer.Reply notifications(Market m, StandInServer.Request r) {
        List<String> types = java.util.Arrays.asList(r.param("messageTypeID", "").split("\\|"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<Object> out = new ArrayList<>();
        List<Market.Inst> list = m.category("");
        list.sort((a, b) -> Double.compare(Math.abs(b.pct()), Math.abs(a.pct())));
        int k = 0;
        for (Market.Inst s : list) {
            if (s.type.equals("IDX") && types.contains("001")) out.add(message("001", f, k++, null, l -> headline(s, l)));
            if (s.type.equals("STK") && types.contains("205")) out.add(message("205", f, k++, "R" + s.code, l -> headline(s, l)));
        }
        if (types.contains("002")) {
            for (String[] o : StandInServer.get().trading.ipo.offers) { // O|ipoId|stockCode|en|tc|sc|...|listing (days from today)
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + Long.parseLong(o[12]) * 86400000L));
                out.add(message("002", f, k++, null, l -> ("EN".equals(l) ? o[3] + " (" + o[2] + ") lists on " : ("SC".equals(l) ? o[5] : o[4]) + "（" + o[2] + "）上市日 ") + day));
            }
        }
        return StandInServer.Reply.json(Json.obj("resultCode", "0", "result", out));
    }

    private static Map<String, Object> message(String type, SimpleDateFormat f, int k, String refId, java.util.function.Function<String, String> text) {
        Map<String, Object> msg = Json.obj("date", f.format(new Date(System.currentTimeMillis() - k * 11 * 60000L)), "typeId", type);
        for (String[] l : new String[][]{{"msgTC", "TC"}, {"msgSC", "SC"}, {"msgEng", "EN"}}) {
            Map<String, Object> body = Json.obj("msg", text.apply(l[1]), "lang", l[1]);
            if (refId != null) { body.put("refId", refId); listed.put(refId + "_" + l[1], (String) body.get("msg")); }
            msg.put(l[0], body);
        }
        return msg;
    }

    private static Map<String, Object> row(Market.Inst s, String refId, String lang, SimpleDateFormat f, int k, String topic) {
        listed.put(refId + "_" + lang, headline(s, lang));
        return Json.obj("refId", refId, "language", lang, "headline", listed.get(refId + "_" + lang), "topic", topic, "newsDate", f.format(new Date(System.currentTimeMillis() - k * 7 * 60000L)));
    }

    private static String headline(Market.Inst s, String lang) {
        String pct = Market.num(Math.abs(s.pct()), 2) + "%", up = "EN".equalsIgnoreCase(lang) ? (s.change() >= 0 ? " up " : " down ") : s.change() >= 0 ? " 升" : " 跌";
        return s.name(lang) + ("EN".equalsIgnoreCase(lang) ? " at " : "SC".equalsIgnoreCase(lang) ? " 报 " : " 報 ") + Market.num(s.last, 3) + "," + up + pct;
    }
}
