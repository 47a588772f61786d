// Stand-in for the dividend lists (the quote tab's dividend block, url_dividend, and under the new layout url_details2;
// the dividend page, hkDividendUrl):
// a code's V lines of market.txt as the JSON that ResponseParser.parseCodeNameResponse reads (code, names, content rows);
// and the dividend calendar (dividendCalendarUrl), every V line a page at a time; a US code's dividends (usDividendUrl and
// the US quote panel's records_url, q= the display name) as ResponseParser.parseCodeResponse reads them.
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class DividendRoutes {
    static boolean handles(StandInServer.Request r, String p) { return (p.contains("dividend") || p.contains("details2")) && (r.params.containsKey("code") || p.contains("dividend_calendar") || p.contains("us_dividend")); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        if (r.path.contains("dividend_calendar")) return calendar(m, r);
        boolean us = r.path.contains("us_dividend");
        Market.Inst s = m.get(us ? r.param("q") : r.param("code"));
        List<Object> rows = new ArrayList<>();
        for (String[] f : m.dividends)
            if (s != null && f[1].equals(s.code)) rows.add(us ? Json.obj("particulars", f[2], "anndate", f[3], "exdate", f[4], "paydate", f[5], "recorddate", f[6])
                    : Json.obj("particulars", f[2], "releasedate", f[3], "exdate", f[4], "payabledate", f[5], "bkclsfrm", f[6], "bkclsto", f[7], "finyear", f[8]));
        if (us) return StandInServer.Reply.json(Json.obj("code", r.param("q"), "name", s == null ? "" : s.en, "content", rows));
        return StandInServer.Reply.json(Json.obj("code", r.param("code"), "namechi", s == null ? "" : s.tc, "nameeng", s == null ? "" : s.en, "content", rows));
    }

    /**
     * The dividend calendar (dividendCalendarUrl, DividendCalendarFragment): every V line but the US codes', latest ex-date first, 20 a
     * page, as {pageno, noofpage, content: [{code, namechi, nameeng, particulars, anndate, exdate, paydate, bclsdatefrom,
     * bclsdatelo, finyear}]} (ResponseParser.parsePagedResponse; the row keys as the fragment reads them).
     */
    static StandInServer.Reply calendar(Market m, StandInServer.Request r) {
        List<String[]> all = new ArrayList<>();
        for (String[] f : m.dividends) if (!f[1].startsWith("US.")) all.add(f); // the HK codes' (a US code's have their own page)
        all.sort((a, b) -> b[4].compareTo(a[4]));
        int page = Integer.parseInt(r.param("page", "1")), size = 20;
        List<Object> rows = new ArrayList<>();
        for (String[] f : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
            Market.Inst s = m.get(f[1]);
            rows.add(Json.obj("code", f[1], "namechi", s == null ? "" : "sc".equalsIgnoreCase(r.param("lang")) ? s.sc : s.tc, "nameeng", s == null ? "" : s.en,
                    "particulars", f[2], "anndate", f[3], "exdate", f[4], "paydate", f[5], "bclsdatefrom", f[6], "bclsdatelo", f[7], "finyear", f[8]));
        }
        return StandInServer.Reply.json(Json.obj("pageno", String.valueOf(page), "noofpage", String.valueOf(Math.max(1, (all.size() + size - 1) / size)), "content", rows));
    }
}
