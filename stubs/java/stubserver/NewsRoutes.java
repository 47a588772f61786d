// Stand-in for the news server's lists (news_list, editor_choice, commentary_latest, commentary_topic, bookmark_news) and article content (news_content), written from the market's moves.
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
 * bookmark_news answers the rows of refid_lang ("refId_lang|..."); news_content answers {refId,oldNewsId,language,content},
 * its headline as the article was last listed (the walk may have moved the price since).
 */
final class NewsRoutes {
    private static final Map<String, String> listed = new java.util.concurrent.ConcurrentHashMap<>(); // "refId_lang" -> headline

    static boolean handles(String path) {
        return path.matches("/(news_list|editor_choice|commentary_latest|commentary_topic|bookmark_news|news_content)");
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
        List<Object> rows = new ArrayList<>();
        List<Market.Inst> list = m.category("");
        list.removeIf(s -> !s.type.equals("STK"));
        list.sort((a, b) -> Double.compare(Math.abs(b.pct()), Math.abs(a.pct())));
        String letter = r.path.startsWith("/commentary") ? "C" : section.equals("ECC") ? "E" : section.equals("RUMOURS") ? "U" : section.equals("FEATURES") ? "F" : "R";
        String wanted = r.param("refid_lang", "");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int k = 0; k < list.size(); k++) {
            Market.Inst s = list.get(k);
            if (r.path.equals("/bookmark_news")) {
                for (String b : wanted.split("\\|")) {
                    int u = b.lastIndexOf('_');
                    if (u > 1 && b.substring(1, u).equals(s.code)) rows.add(row(s, b.substring(0, u), b.substring(u + 1), f, k));
                }
            } else {
                rows.add(row(s, letter + s.code, lang, f, k));
            }
        }
        return StandInServer.Reply.json(Json.obj("resultCode", "0", "rows", rows));
    }

    private static Map<String, Object> row(Market.Inst s, String refId, String lang, SimpleDateFormat f, int k) {
        listed.put(refId + "_" + lang, headline(s, lang));
        return Json.obj("refId", refId, "language", lang, "headline", listed.get(refId + "_" + lang), "topic", "", "newsDate", f.format(new Date(System.currentTimeMillis() - k * 7 * 60000L)));
    }

    private static String headline(Market.Inst s, String lang) {
        String pct = Market.num(Math.abs(s.pct()), 2) + "%", up = "EN".equals(lang) ? (s.change() >= 0 ? " up " : " down ") : s.change() >= 0 ? " 升" : " 跌";
        return s.name(lang) + ("EN".equals(lang) ? " at " : " 報 ") + Market.num(s.last, 3) + "," + up + pct;
    }
}
