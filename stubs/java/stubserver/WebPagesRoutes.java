// Stand-in for the web pages the app shows in its WebViews: the home tiles' pages (about us, announcements, deposit) and the
// trade tab's pages (E-IPO, fund in/out, e-statement, corporate actions) with the e-statement's PDF, written from market.txt.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Plain HTML pages. The trade pages call the bridges their fragments give them, as the real pages would: prompt("initData")
 * (session, client ids), the "ett:itrade:" links openTicket and addCalendar (E-IPO), the file input uploadCaptureInputFile
 * and readBase64ToFileFromMobile (fund in/out, AndroidFund.uploadFile), AndroidFund.mobileDisplayFile with the month's
 * statement PDF (/i/estmt/statement.pdf?clientId=&month=yyyyMM: the client's positions) and AndroidFund.getSessionId
 * (corporate actions: the dividends, V lines, of the stocks the accounts hold).
 */
final class WebPagesRoutes {
    static boolean handles(String path) {
        return path.matches("/home/(aboutus|announcement|deposit)\\.html|/i/(ipo|acctrans|acctransV2|estmt|corpaction)/main|/i/estmt/statement\\.pdf");
    }

    static StandInServer.Reply reply(StandInServer srv, StandInServer.Request r) {
        Market m = srv.market;
        StringBuilder b = new StringBuilder();
        String day = "yyyy-MM-dd";
        switch (r.path.substring(r.path.indexOf('/', 1) + 1)) {
            case "aboutus.html": {
                Set<String> ex = new LinkedHashSet<>();
                for (String[] x : m.exchanges) ex.add(x[1]);
                b.append("<h1>About us</h1><p>Trading on ").append(String.join(", ", ex)).append("; ").append(m.insts.size()).append(" instruments quoted.</p>");
                return page("About us", b, null);
            }
            case "announcement.html":
                b.append("<h1>Announcements</h1><ul>");
                for (String[] o : srv.trading.ipo.offers) // O|ipoId|stockCode|en|tc|sc|ccy|lot|lower|higher|start|close|listing (days from today)
                    b.append("<li>").append(o[3]).append(" (").append(o[2]).append("): subscription ").append(days(o[10], day)).append(" to ")
                            .append(days(o[11], day)).append(", listing ").append(days(o[12], day)).append("</li>");
                return page("Announcements", b.append("</ul>"), null);
            case "deposit.html": {
                Set<String> ccy = new LinkedHashSet<>();
                for (String[] a : m.accounts) ccy.add(a[6]);
                b.append("<h1>Deposit</h1><p>Accounts take deposits in ").append(String.join(", ", ccy)).append(".</p>");
                return page("Deposit", b, null);
            }
            case "ipo/main":
                b.append("<h1>E-IPO</h1><p id='client'></p><ul>");
                for (String[] o : srv.trading.ipo.offers)
                    b.append("<li>").append(o[3]).append(" (").append(o[2]).append(") ").append(o[6]).append(' ').append(o[8]).append(" - ").append(o[9])
                            .append(" <a href='ett:itrade:{\"action\":\"addCalendar\",\"params\":{\"stockCode\":\"").append(o[2])
                            .append("\",\"eventDesc\":\"Listing\",\"eventDatetime\":\"").append(days(o[12], "yyyyMMdd")).append("093000\"}}'>Add the listing to my calendar</a>")
                            .append(" <a href='ett:itrade:{\"action\":\"openTicket\",\"params\":{\"orderSide\":\"B\",\"stockCode\":\"").append(o[2])
                            .append("\",\"qty\":\"").append(o[7]).append("\",\"exchangeId\":\"HKG\"}}'>Buy</a></li>");
                return page("E-IPO", b.append("</ul>"), "");
            case "acctrans/main": case "acctransV2/main": {
                Set<String> ccy = new LinkedHashSet<>();
                for (String[] a : m.accounts) ccy.add(a[6]);
                b.append("<h1>Fund in / out</h1><p id='client'></p><p>Currencies: ").append(String.join(", ", ccy)).append("</p>")
                        .append("<p>Bank slip: <input type='file' id='uploadCaptureInputFile'> <span id='slip'></span></p>");
                return page("Fund in / out", b, "function readBase64ToFileFromMobile(data, type, name) { document.getElementById('slip').textContent = name; }");
            }
            case "estmt/main": {
                b.append("<h1>e-Statement</h1><p id='client'></p><ul>");
                Calendar c = Calendar.getInstance();
                for (int k = 0; k < 3; k++) {
                    c.add(Calendar.MONTH, -1);
                    String month = new SimpleDateFormat("yyyyMM", Locale.US).format(c.getTime());
                    b.append("<li><a href='javascript:statement(\"").append(month).append("\")'>").append(new SimpleDateFormat("yyyy-MM", Locale.US).format(c.getTime())).append("</a></li>");
                }
                return page("e-Statement", b.append("</ul>"), "function statement(month) { fetch('/i/estmt/statement.pdf?clientId=' + data.clientId + '&month=' + month)"
                        + ".then(function (r) { return r.arrayBuffer(); }).then(function (buf) { AndroidFund.mobileDisplayFile(Array.from(new Uint8Array(buf)), 'application/pdf', 'statement-' + month + '.pdf'); }); }");
            }
            case "corpaction/main": {
                b.append("<h1>Corporate actions</h1><p id='client'></p><ul>");
                Set<String> held = new LinkedHashSet<>();
                for (String[] p : m.positions) held.add(p[2]);
                try {
                    for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.base", ".")).toAbsolutePath().resolve("stubs/data/market.txt"), StandardCharsets.UTF_8)) {
                        String[] v = line.split("\\|", -1); // V|code|particulars|releasedate|exdate|payabledate|...
                        if (v[0].equals("V") && held.contains(v[1])) b.append("<li>").append(v[1]).append(' ').append(v[2]).append(", ex-date ").append(v[4]).append(", payable ").append(v[5]).append("</li>");
                    }
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                return page("Corporate actions", b.append("</ul>"), "AndroidFund.feedbackJSParams(JSON.stringify({sessionId: AndroidFund.getSessionId()}));");
            }
            default: { // estmt/statement.pdf: the client's positions
                String client = r.param("clientId", ""), month = r.param("month", "");
                b.append("Statement ").append(month).append(" client ").append(client).append(':');
                Set<String> accIds = new LinkedHashSet<>();
                for (String[] a : m.accounts) if (a[3].equals(client)) accIds.add(a[4]);
                for (String[] p : m.positions) if (accIds.contains(p[1])) b.append(' ').append(p[2]).append(' ').append(p[4]).append(" @ ").append(p[5]).append(';');
                return ProspectusRoutes.pdf(b.toString());
            }
        }
    }

    /** A date some days from today (the O lines' day counts). */
    private static String days(String fromToday, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(System.currentTimeMillis() + Long.parseLong(fromToday) * 86400000L));
    }

    /** The page: the body, and for the trade pages (script not null) the session data from the app (prompt("initData")) and the page's own script. */
    private static StandInServer.Reply page(String title, StringBuilder body, String script) {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body>" + body
                + (script == null ? "" : "<script>var data = JSON.parse(prompt('initData') || '{}');"
                + " document.getElementById('client').textContent = 'Client ' + data.clientId; " + script + "</script>") + "</body></html>";
        StandInServer.Reply r = StandInServer.Reply.text(html);
        r.type = "text/html; charset=utf-8";
        return r;
    }
}
