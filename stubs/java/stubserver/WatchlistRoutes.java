// Stand-in for the watchlist's portfolio server (portfolio_query/add/modify/delete/check, WatchlistManager): holdings
// kept per user and portfolio (cpcode) in the order the app last sent; query lines are
// "code,shares,avgPrice,fee,date,remarks,orderNo" (ShareholdingParser), every other reply is "true". Also the trade
// tickets' global securities search (SecuritiesAdapter: POST q, e, d to securities.example/i/sec/query): the market's
// matches as {returnCode, returnMsg, securities: [{secId, name, tcName, scName, currency, lotSize, nominal, prevClose,
// exchangeId, spreadType, ccyUnit}]}. And the US listings' names table (quote.example/ms_ib): {"US.AAPL": "AAPL", ...}.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WatchlistRoutes {
    private static final Map<String, LinkedHashMap<String, String[]>> BOOKS = new ConcurrentHashMap<>();

    static boolean handles(String p) { return p.contains("portfolio_") || p.contains("/i/sec/query") || p.contains("/ms_ib"); }

    static synchronized StandInServer.Reply reply(Market m, StandInServer.Request r, String p) {
        if (p.contains("/i/sec/query")) return securities(m, r);
        if (p.contains("/ms_ib")) return StandInServer.Reply.json(msIb(m));
        String[] codes = r.param("ccode", "").split(",");
        LinkedHashMap<String, String[]> book = BOOKS.computeIfAbsent(r.param("uid", "") + "/" + r.param("cpcode", "1").split(",")[0], k -> new LinkedHashMap<>());
        if (p.contains("portfolio_query")) {
            StringBuilder b = new StringBuilder();
            int n = book.size();
            for (Map.Entry<String, String[]> e : book.entrySet()) b.append(e.getKey()).append(',').append(String.join(",", e.getValue())).append(',').append(--n).append('\n');
            return StandInServer.Reply.text(b.toString());
        }
        if (p.contains("portfolio_add") || p.contains("portfolio_modify")) {
            String[] holding = {r.param("choldingshares", ""), r.param("cavgprice", ""), r.param("chandingfee", ""), r.param("yyyyMMdd", ""), "-"};
            LinkedHashMap<String, String[]> next = new LinkedHashMap<>();
            if (!book.containsKey(codes[0])) next.put(codes[0], holding); // a new holding heads the list, as the app shows it
            next.putAll(book);
            next.replace(codes[0], holding);
            book.clear();
            book.putAll(next);
        } else if (p.contains("portfolio_check")) {
            book.remove(codes[0]);
        } else if (p.contains("portfolio_delete")) {
            // the whole list in its new order (order numbers count down); holdings it doesn't name are dropped
            LinkedHashMap<String, String[]> next = new LinkedHashMap<>();
            for (String c : Arrays.asList(codes)) if (book.containsKey(c)) next.put(c, book.get(c));
            book.clear();
            book.putAll(next);
        }
        return StandInServer.Reply.text("true\n");
    }

    private static StandInServer.Reply securities(Market m, StandInServer.Request r) {
        List<Object> out = new ArrayList<>();
        String e = r.param("e", "");
        for (Market.Inst s : m.search(r.param("q", ""), null)) {
            String ex = s.market.equals("HK") ? "HKG" : s.market.equals("SH") ? "SHA" : s.market.equals("SZ") ? "SZA" : s.market;
            if (!e.isEmpty() && !e.equals(ex) || s.market.equals("FX")) continue;
            String secId = s.market.equals("HK") ? s.code : s.code.replaceFirst("^(US|SH|SZ)\\.?", "");
            out.add(Json.obj("secId", secId, "name", s.en, "tcName", s.tc, "scName", s.sc, "currency", s.ccy, "lotSize", s.lot,
                    "nominal", s.last, "prevClose", s.prevClose, "exchangeId", ex, "spreadType", 1, "ccyUnit", 1));
        }
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "returnMsg", "", "securities", out));
    }

    /** The US listings' display names (DataLoadScreen "MS_IB"): code -> symbol. */
    static Map<String, Object> msIb(Market m) {
        Map<String, Object> names = new LinkedHashMap<>();
        for (Market.Inst s : m.category("US")) names.put(s.code, s.code.substring(3));
        return names;
    }
}
