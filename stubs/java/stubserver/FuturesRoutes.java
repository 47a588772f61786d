// Stand-in for the futures tables and list: computed from the market's futures contracts (FUT rows coded "root.yyMM").
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The futures products are the roots of the contract codes. As the app's parsers (DataLoadScreen.GroupParser,
 * AliasParser, GroupMemberParser, ProsticksChartParser) read them: 37 contracts "root:root.yyMM|...$...", 39 aliases
 * "root|otherRoot|enName#..." (roots on the same index), 41 index groups "HSI:HSI|MHI$..." and future_json.
 */
final class FuturesRoutes {
    static String table(Market m, String code) {
        Map<String, List<Market.Inst>> roots = roots(m);
        Map<String, List<String>> byIndex = new LinkedHashMap<>();
        for (String root : roots.keySet()) byIndex.computeIfAbsent(roots.get(root).get(0).underlying.replaceFirst(".*\\.", ""), k -> new ArrayList<>()).add(root);
        StringBuilder b = new StringBuilder();
        if (code.equals("37")) {
            for (Map.Entry<String, List<Market.Inst>> e : roots.entrySet()) {
                List<String> codes = new ArrayList<>();
                for (Market.Inst s : e.getValue()) codes.add(s.code);
                b.append(b.length() == 0 ? "" : "$").append(e.getKey()).append(':').append(String.join("|", codes));
            }
        } else if (code.equals("39")) {
            for (List<String> same : byIndex.values()) for (String alias : same.subList(1, same.size()))
                b.append(b.length() == 0 ? "" : "#").append(String.join("|", same.get(0), alias, roots.get(alias).get(0).en));
        } else {
            for (Map.Entry<String, List<String>> e : byIndex.entrySet())
                b.append(b.length() == 0 ? "" : "$").append(e.getKey()).append(':').append(String.join("|", e.getValue()));
        }
        return b.toString();
    }

    /** future_json: names, code and display code (the root) and the spot month's code per product. */
    static StandInServer.Reply futureList(Market m) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Market.Inst>> e : roots(m).entrySet()) {
            Market.Inst s = e.getValue().get(0);
            out.add(Json.obj("tcname", s.tc, "scname", s.sc, "enname", s.en, "code", e.getKey(), "displayCode", e.getKey(), "prosticksCode", e.getKey() + "1"));
        }
        return StandInServer.Reply.json(out);
    }

    static boolean handlesMode(Market m, StandInServer.Request r) { return r.path.equals("/quote") && roots(m).containsKey(r.param("code", "")); }

    /**
     * quote_url?code=root (QuoteListFragment): a list whose last row "root,mode" is the page the futures rows show first
     * (MarketUtil.parseLastCount): 0, the product itself, while its session (the R line naming the root) runs, else 1, its alias.
     */
    static StandInServer.Reply mode(Market m, StandInServer.Request r) {
        int now = Integer.parseInt(java.time.LocalTime.now(java.time.ZoneId.of("Asia/Hong_Kong")).format(java.time.format.DateTimeFormatter.ofPattern("HHmm"))), mode = 1; // the sessions' Hong Kong times
        for (String[] s : m.sessions)
            if (java.util.Arrays.asList(s[2].split(",")).contains(r.param("code"))
                    && (now >= Integer.parseInt(s[3]) && now < Integer.parseInt(s[4]) || now >= Integer.parseInt(s[5]) && now < Integer.parseInt(s[6]))) mode = 0;
        return StandInServer.Reply.text("1\n" + Market.time() + "\n" + r.param("code") + "," + mode + "\n");
    }

    /** Contracts by root, in the market's order. */
    static Map<String, List<Market.Inst>> roots(Market m) {
        Map<String, List<Market.Inst>> roots = new LinkedHashMap<>();
        synchronized (m) {
            for (Market.Inst s : m.insts.values()) if (s.type.equals("FUT")) roots.computeIfAbsent(s.code.replaceFirst("\\..*", ""), k -> new ArrayList<>()).add(s);
        }
        return roots;
    }
}
