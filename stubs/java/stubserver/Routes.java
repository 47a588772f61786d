// Stand-in for the app's HTTP servers (quote lists, sorted lists, names, search, broker flow, Stock Connect ranking, login, push, trade API, company check) and the dispatch of its WebSockets.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Routes by what a request carries (the app's URL strings name hosts and paths the stand-in doesn't rely on):
 * the company check, push registration, the trade API (by its parameters), search (q=), sorted lists (reqID=),
 * broker flow (brokerType=) and the broker list (quote_request code=5), the futures list (future_json), Stock Connect
 * ranking (minType=), trading days (commonList code=17/65/75/87), spread tables (code=7), quote and name lists (code=),
 * quote-server login (loginName=), session (uid=&token=), the US feed's login JSON (H5_Login) and asset files, images. Lists use the app's layout: line 0 status,
 * line 1 update time(s), line 2 the field ids, then one CSV row per code.
 */
final class Routes {
    static final List<String> QUOTE_FIELDS = Arrays.asList("1", "2", "3", "4", "34", "40", "36", "37", "38", "41", "42", "49", "54", "52", "53", "84", "85", "131", "9", "10", "11", "12");
    static final List<String> NAME_FIELDS = Arrays.asList("1", "2", "3", "4");

    private final StandInServer srv;
    private final Market m;
    /** Push registrations: token -> {product, uid, lang, clientChannel, messageTypeID -> status}. */
    final Map<String, Map<String, String>> pushTokens = new ConcurrentHashMap<>();
    final Alerts alerts;
    /** The real-time quotes a quote login grants (its "quotecount"), and those each user took (userId -> count). */
    static final int QUOTE_COUNT = 100;
    private final Map<String, Integer> quotesUsed = new ConcurrentHashMap<>();

    Routes(StandInServer srv) {
        this.srv = srv;
        this.m = srv.market;
        this.alerts = new Alerts(m);
    }

    WebSocket.Listener socket(StandInServer.Request req, WebSocket ws) {
        String p = req.path.toLowerCase(Locale.ROOT);
        if (p.contains("hkfeed")) return srv.feeds.hk(req, ws);
        if (p.contains("websocket")) return srv.feeds.us(req, ws);
        return srv.trading.socket(req, ws);
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        // The trade API's paths come as a query (trade_url ends in "?q="), so the path and query are read together.
        String p = (r.path + "?" + r.query).toLowerCase(Locale.ROOT);
        if (ProspectusRoutes.handles(r.path)) return ProspectusRoutes.reply(srv, r.path);
        if (WebPagesRoutes.handles(r.path)) return WebPagesRoutes.reply(srv, r);
        if (ScreenerRoutes.handles(r.path)) return ScreenerRoutes.reply(m, r);
        if (LoginRoutes.handlesQuoteServer(r)) return LoginRoutes.quoteServer(srv); // before the company check: it posts a company too
        if (p.contains("verifycompany") || p.contains("verify_company")) {
            // The company kill switch stays in force: the stand-in always answers "blocked".
            return StandInServer.Reply.json(Json.obj("company", r.param("company", ""), "status", "T", "mobile", "T"));
        }
        if (VersionRoutes.handles(r.path)) return VersionRoutes.reply(m, r);
        if (p.contains("cs_phone")) return StandInServer.Reply.json(Json.obj("cs_hotline", m.contacts.getOrDefault("cs_hotline", ""))); // Welcome: the CS hotline
        if (p.contains("quote_snapshot") || p.contains("quote_info") || p.contains("rt_user_count")) return sessionQuote(r);
        if (p.contains("mobileinfoservlet") || p.contains("deletedeviceservlet") || p.contains("changepricealertservlet")) return push(r, p);
        if (Alerts.handles(p)) return alerts.handle(r, p);
        if (MonitorRoutes.handles(r.path)) return MonitorRoutes.reply(m, r);
        if (QuoteRoutes.handles(p)) return QuoteRoutes.reply(m, r, p);
        if (DividendRoutes.handles(r, p)) return DividendRoutes.reply(m, r);
        if (MarketPagesRoutes.handles(r, p)) return MarketPagesRoutes.reply(m, r, p);
        if (IpoListRoutes.handles(p)) return IpoListRoutes.reply(m, p);
        if (WatchlistRoutes.handles(p)) return WatchlistRoutes.reply(m, r, p);
        StandInServer.Reply tfa = TfaRoutes.handle(srv, r); if (tfa != null) return tfa;
        if (NewsRoutes.handles(r.path)) return NewsRoutes.reply(m, r);
        if (PasswordRoutes.handles(r)) return PasswordRoutes.reply(srv, r);
        if (SettingRoutes.handles(r.path)) return SettingRoutes.reply(srv, r);
        if (srv.trading.isTradeApi(r, p)) return srv.trading.http(r, p);
        if (p.contains("quotesearchservlet")) return srv.trading.quoteSearch(r);
        if (p.contains("/i/sec/info")) return srv.trading.securitiesInfo(r);
        if (r.path.matches(".*\\.(png|jpg|gif)$") || p.contains("icon")) return image(r);
        if (p.contains("search") || r.params.containsKey("q") && r.params.containsKey("exchange")) return search(r);
        if (MoverRoutes.handles(r, p)) return MoverRoutes.reply(m, r);
        if (r.params.containsKey("reqID")) return sorted(r);
        if (r.params.containsKey("brokerType")) return brokerFlow(r);
        if (ChartRoutes.handles(r, p)) return ChartRoutes.reply(m, r);
        if (p.contains("all_data")) return ChartRoutes.allData(m);
        if (p.contains("future_json")) return FuturesRoutes.futureList(m);
        if (FuturesRoutes.handlesMode(m, r)) return FuturesRoutes.mode(m, r);
        if (r.params.containsKey("minType")) return quotaHistory(r);
        if (LoginRoutes.handles(r)) return LoginRoutes.reply(m, r);
        if (r.params.containsKey("loginName")) return quoteLogin(r);
        if (p.contains("h5_login")) return StandInServer.Reply.json(Json.obj("userId", r.param("uid", "guest"), "token", token(r.param("uid", "guest")),
                "host", "stream-a.feed.example", "region", "US_MS", "market", "US_CORE", "reconnecting", false));
        if (r.path.endsWith(".json")) return assets(p);
        if (r.params.containsKey("uid") && r.params.containsKey("token") && !r.params.containsKey("code")) {
            // Session for the HK/A-share feed: "prefix:suffix".
            return StandInServer.Reply.text("S" + Integer.toHexString(r.param("uid").hashCode()) + ":" + Integer.toHexString(r.param("token").hashCode()));
        }
        if (r.params.containsKey("pwd")) {
            return StandInServer.Reply.json(Json.obj("valid", "Y", "token", token(r.param("uid", ""))));
        }
        String code = r.param("code");
        if (code != null) {
            if (p.contains("commonlist") && code.equals("7")) return spreadTables();
            return list(r, p, code);
        }
        if (p.contains("region") || p.contains("country")) return StandInServer.Reply.json(Json.obj("data", Json.obj("country", "HK", "region", "HK"), "pro", "HK"));
        return noRoute(r);
    }

    /** Anything else the app asks (news, settings...) gets an empty successful JSON reply naming what was asked. */
    static StandInServer.Reply noRoute(StandInServer.Request r) {
        System.out.println("stand-in: no route for " + r.method + " " + r.host + r.path + " (empty JSON reply)");
        return StandInServer.Reply.json(Json.obj("resultCode", "0", "returnCode", "0", "path", r.path, "totalCount", 0, "result", new ArrayList<>(), "rows", new ArrayList<>()));
    }

    static String token(String uid) { return "T" + Integer.toHexString(("stand-in:" + uid).hashCode()); }

    private StandInServer.Reply push(StandInServer.Request r, String p) {
        String token = r.param("token");
        if (token == null || token.isEmpty()) return StandInServer.Reply.json(Json.obj("resultCode", "1"));
        if (p.contains("deletedevice")) {
            pushTokens.remove(token);
        } else {
            Map<String, String> reg = pushTokens.computeIfAbsent(token, k -> new ConcurrentHashMap<>());
            for (String k : new String[]{"product", "uid", "lang", "clientChannel"}) if (r.params.containsKey(k)) reg.put(k, r.param(k));
            if (r.params.containsKey("messageTypeID")) {
                String[] ids = r.param("messageTypeID").split(","), st = r.param("status", "").split(",");
                for (int k = 0; k < ids.length; k++) reg.put("type." + ids[k], k < st.length ? st[k] : "on");
            }
        }
        return StandInServer.Reply.json(Json.obj("resultCode", "0", "token", token));
    }

    private StandInServer.Reply image(StandInServer.Request r) {
        try {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int rgb = (r.path + r.query).hashCode() & 0xffffff;
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            StandInServer.Reply rep = new StandInServer.Reply();
            rep.type = "image/png";
            rep.body = out.toByteArray();
            return rep;
        } catch (Exception e) {
            return StandInServer.Reply.status(500, e.toString());
        }
    }

    private StandInServer.Reply search(StandInServer.Request r) {
        String lang = r.param("lang", "TC");
        List<Object> out = new ArrayList<>();
        int limit = Integer.parseInt(r.param("limit", "100"));
        for (Market.Inst s : m.search(r.param("q", ""), r.param("exchange"))) {
            if (out.size() >= limit) break;
            String code = s.market.equals("US") ? s.code.substring(3) : s.code;
            out.add(Json.obj("code", code, "namech", "SC".equalsIgnoreCase(lang) ? s.sc : s.tc, "nameen", s.en, "mscode", s.code, "market", s.market)); // mscode: the quote code (US.AAPL)
        }
        return StandInServer.Reply.json(out);
    }

    /**
     * A session's real-time snapshot (quote_snapshot, quote_info, rt_user_count: sessionId, code, userId, company, level) as
     * StockDisplayUtil.buildQuoteMap reads it: row count, update times, the time, the code's quote (field ids, row; none for
     * code 0) up to "*****", then after a second "*****" a row count, "quotecount,snapshot" and the user's real-time quotes
     * left (each quote of a code takes one of the QUOTE_COUNT a quote login grants) with RTSS while some are left, DLSS after.
     */
    private StandInServer.Reply sessionQuote(StandInServer.Request r) {
        Market.Inst s = m.get(r.param("code", ""));
        String user = r.param("userId", "");
        int left = Math.max(0, QUOTE_COUNT - (s == null ? quotesUsed.getOrDefault(user, 0) : quotesUsed.merge(user, 1, Integer::sum)));
        String t = Market.time();
        StringBuilder b = new StringBuilder(header(s == null ? 0 : 1)).append(t).append('\n');
        List<String> fids = s == null ? QUOTE_FIELDS : pageFields(s.type.equals("CBBC") ? "other_quote" : !s.type.equals("WAR") ? "stock_quote" : s.upper > 0 ? "cbbc_quote" : "warrant_quote", QUOTE_FIELDS); // the quote tab's figures for the code's type (an inline warrant's: cbbc_quote)
        if (s != null) b.append(String.join(",", fids)).append('\n').append(r.param("code")).append(m.row(s, fids).substring(s.code.length())).append('\n');
        return StandInServer.Reply.text(b.append("*****\n*****\n1\nquotecount,snapshot\n").append(left).append(left > 0 ? ",RTSS" : ",DLSS").append('\n').toString());
    }

    private String header(int rows) {
        String t = Market.time();
        return rows + "\n" + t + "," + t + "," + t + "\n";
    }

    /** The quote pages' fields beyond fids: the page's request path p names the page (stock_quote, warrant_quote, cbbc_quote, other_quote). */
    static List<String> pageFields(String p, List<String> fids) {
        if (p.contains("stock_quote")) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("88", "39", "86", "5", "6", "7", "8", "18", "43", "44", "55", "56", "57", "209", "78", "418", "419")); } // the HK quote tab's buy/sell force bar, trades, spread and the figures under the price
        if (p.contains("warrant_quote")) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("39", "86", "20", "21", "22", "64", "66", "68", "70", "75", "76", "79", "80", "200")); } // the warrant quote tab's trades, spread and figures
        if (p.contains("cbbc_quote")) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("39", "86", "5", "6", "7", "417", "21", "22", "70", "75", "76", "80", "494", "495", "498", "499", "500", "501", "502", "503", "504", "505")); } // the inline warrant quote page's trades, spread and figures
        if (p.contains("other_quote")) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("39", "86", "20", "21", "22", "28", "67", "70", "75", "76", "79", "80", "202", "203")); } // the CBBC quote page's trades, spread and figures
        return fids;
    }

    private StandInServer.Reply list(StandInServer.Request r, String p, String codes) {
        List<String> fids = p.contains("name") ? NAME_FIELDS : p.contains("turnover") ? Arrays.asList("1", "37") : QUOTE_FIELDS;
        fids = pageFields(p, fids);
        if (p.contains("pair_request") || p.contains("request_format")) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("325", "326", "59", "318", "OrderRatioAH", "324", "324S1", "18", "43", "86")); } // the A-share panel's and detail tab's limits, volume ratio, bid/ask ratio (from the summary queue), turnover rate (the volume over the shares), market cap, P/E and spread
        if (p.contains("stockname")) { fids = new ArrayList<>(fids); fids.add("320"); } // the US quote page's name snapshot: the stock's industry, its US list tab's category
        if (fids.contains("34") && Arrays.stream(codes.split(",")).anyMatch(c -> m.get(c.trim()) != null && m.get(c.trim()).type.equals("FUT"))) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("39", "125", "126", "409")); } // a quote list of futures (menu 60's rows): trades, open interest, net open interest, premium
        if (r.path.matches(".*/(chart_)?quote")) { fids = new ArrayList<>(fids); fids.add("223"); } // the watchlist's quote lists: the event reminder (its third column)
        if (r.path.matches(".*(_ranking|/index_list|/stock_list|/industry_quote(_all)?)")) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("43", "55", "78")); } // the market lists' P/E and yield columns (the short-selling ranking's: its short selling and P/E)
        if (r.path.matches(".*/((ashare_list|ashare|constituent|connect_hk)_quote(_alt)?|stock_list)")) { fids = new ArrayList<>(fids); if (!fids.contains("43")) fids.add("43"); fids.add(p.contains("connect_hk") ? "55" : "18"); } // menu 92's ranking, risk alert, Connect, constituent and industry lists: the rows' P/E and fourth figure (the southbound lists' yield, the others' market cap)
        if (r.path.matches(".*/(hk|china)_quote")) { fids = new ArrayList<>(fids); fids.addAll(Arrays.asList("160", "411", "412", "413", "414", "227", "78")); } // the dashboard overview's index breadth, its date and the main board's turnover
        StringBuilder rows = new StringBuilder();
        int n = 0;
        boolean days = false;
        for (String c : codes.split(",")) {
            c = c.trim();
            if (c.isEmpty()) continue;
            String table = c.matches("17|65|75|87") ? tradingDays(20) : c.equals("5") && p.contains("quote_request") ? brokerTable(m) : ChartRoutes.table(m, c);
            if (table != null) {
                rows.append(c.equals("87") && p.contains("us_quote_list") ? "87_US" : c).append(',').append(table.contains(",") && r.path.startsWith("/snapshot/") ? '"' + table + '"' : table).append('\n'); // the US core's CSV quotes a field with commas; the US list's trading days (87) as the data store keys them (87_US)
                days = true;
                n++;
                continue;
            }
            if (c.equals("MAIN")) { // the HK main board: field 78 its turnover, its stocks' sum
                double sum = m.category("1").stream().mapToDouble(x -> x.turnover).sum();
                for (String f : fids) rows.append(f.equals("1") ? c : f.equals("78") ? "," + Market.num(sum, 0) : ",");
                rows.append('\n');
                n++;
                continue;
            }
            Market.Inst s = m.get(c);
            if (s == null) continue;
            rows.append(c).append(m.row(s, fids).substring(s.code.length())).append('\n'); // field 1 (first) as asked: 941 for 00941
            n++;
        }
        String head = days ? (r.path.startsWith("/snapshot/") ? "1,458" : "1,80") : String.join(",", fids); // the US core reads a list under 458 (UsCodeNameReceiver)
        return StandInServer.Reply.text(header(n) + head + "\n" + rows);
    }

    /** Millisecond timestamps (00:00 local) of the last n weekdays before today, then today and the next 5 weekdays. */
    static String tradingDays(int back) {
        List<Long> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -back * 7 / 5 - 3);
        for (int k = 0; k < back * 7 / 5 + 10; k++) {
            int d = c.get(Calendar.DAY_OF_WEEK);
            if (d != Calendar.SATURDAY && d != Calendar.SUNDAY) out.add(c.getTimeInMillis());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        StringBuilder b = new StringBuilder();
        for (Long l : out) b.append(b.length() == 0 ? "" : "|").append(l);
        return b.toString();
    }

    StandInServer.Reply sorted(StandInServer.Request r) {
        String sortField = r.param("sortFieldID", "36");
        List<Market.Inst> base;
        Map<Market.Inst, String> asked = new java.util.HashMap<>(); // custom codes are answered as asked: 700 for 00700
        String custom = r.param("customCodes");
        if (custom != null && !custom.isEmpty()) {
            base = new ArrayList<>();
            for (String c : custom.split(",")) { Market.Inst s = m.get(c.trim()); if (s != null) { base.add(s); asked.put(s, c.trim()); } }
        } else {
            base = m.category(r.param("category", ""));
        }
        String only = r.param("filters", "").replace("%7C", "|").replaceAll("[()]", ""); // "451=NYSE|451=NASDAQ|36>0": one field's terms are alternatives, different fields' terms all hold
        if (r.path.startsWith("/snapshot/") && !r.param("category", "").startsWith("US.") && !m.groups.containsKey(r.param("category", "")) && asked.isEmpty()) base = m.category("US"); // the US snapshot server's list (unless custom codes or a group, the sectors SEC.n, are named)
        Map<String, List<String>> terms = new LinkedHashMap<>();
        for (String t : only.split("\\|")) if (t.matches("\\d+[=<>].+")) terms.computeIfAbsent(t.split("[=<>]", 2)[0], k -> new ArrayList<>()).add(t);
        base.removeIf(s -> terms.values().stream().anyMatch(ts -> ts.stream().noneMatch(t -> holds(s, t))));
        List<Market.Inst> sorted = m.sort(base, sortField, r.param("sort", "D"));
        int from = Integer.parseInt(r.param("from", "0")), size = Integer.parseInt(r.param("size", "20"));
        if (r.path.contains("sort_codes") || r.path.contains("industry_request") || r.path.contains("sort_request") && r.param("customFields") == null) { // the code-list servlet: line 2 holds the sorted codes
            List<String> codes = new ArrayList<>();
            for (int k = from; k < sorted.size() && k < from + size; k++) codes.add(asked.getOrDefault(sorted.get(k), sorted.get(k).code));
            return StandInServer.Reply.text(header(codes.size()) + String.join(",", codes) + "\n");
        }
        List<String> fids = new ArrayList<>(QUOTE_FIELDS);
        if (!fids.contains(sortField) && !sortField.isEmpty()) fids.add(sortField);
        String extra = r.param("customFields");
        if (extra != null) for (String f : extra.split(",")) if (!f.isEmpty() && !fids.contains(f)) fids.add(f);
        StringBuilder rows = new StringBuilder();
        int n = 0;
        for (int k = from; k < sorted.size() && k < from + size; k++, n++) rows.append(m.row(sorted.get(k), fids)).append('\n');
        return StandInServer.Reply.text(header(n) + String.join(",", fids) + "\n" + rows);
    }

    /**
     * Broker flow: brokerType 2/3/4 (a stock's page: turnover, inflow, outflow) rank the brokers of the stock code=,
     * 9/6/7 (a broker's page) rank the stocks of the broker code=; first field the broker id or the 4-digit stock code. Each broker/stock
     * pair's share of the day's volume comes from the market's volumes.
     */
    private StandInServer.Reply brokerFlow(StandInServer.Request r) {
        String type = r.param("brokerType", "2");
        boolean ofStock = type.matches("[234]"), turnover = type.equals("2") || type.equals("9");
        String code = r.param("code", "").replaceFirst("^0+", "");
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date());
        List<Object[]> ranked = new ArrayList<>();
        for (Market.Inst s : m.category("HK")) {
            if (!s.type.equals("STK")) continue;
            for (String[] k : m.brokers) {
                if (!code.equals(ofStock ? s.code.replaceFirst("^0+", "") : k[1])) continue;
                int share = (Math.abs((k[1] + s.code).hashCode()) % 9) + 1;
                long buy = s.volume * share / 100, sell = s.volume * ((share * 7) % 10 + 1) / 100;
                double price = s.volume == 0 ? s.last : s.turnover / s.volume;
                String id = ofStock ? k[1] : s.code.substring(1);
                double flow = (buy - sell) * price * (type.equals("4") || type.equals("7") ? -1 : 1);
                if (!turnover && flow <= 0) continue;
                String line = turnover ? id + ',' + Market.num((buy + sell) * price, 0) + ',' + (buy + sell) + ',' + sell + ',' + buy + ','
                        + Market.num(sell * price, 0) + ',' + Market.num(buy * price, 0) + ',' + Market.num((buy - sell) * price, 0) + ','
                        + (buy - sell) + ',' + Market.num(price, 3) + ',' + date
                        : id + ',' + Market.num(flow, 0) + ',' + Market.num((buy + sell) * price, 0) + ',' + (buy + sell) + ',' + Market.num(price, 3)
                        + ',' + Market.num(share, 2) + ',' + Market.num(share * 0.8, 2) + ',' + date + ',' + (buy - sell);
                ranked.add(new Object[]{turnover ? (buy + sell) * price : flow, line});
            }
        }
        ranked.sort((a, b) -> Double.compare((Double) b[0], (Double) a[0]));
        StringBuilder b = new StringBuilder();
        for (Object[] e : ranked) b.append(e[1]).append('\n');
        return StandInServer.Reply.text(b.toString());
    }

    /** The broker list (static table 5): "id,enName,tcName,scName,region,aliases" per broker, '|'-separated. */
    static String brokerTable(Market m) {
        StringBuilder b = new StringBuilder();
        for (String[] k : m.brokers) b.append(b.length() == 0 ? "" : "|").append(String.join(",", k[1], k[4], k[2], k[3], k[6], k[1]));
        return b.toString();
    }

    /** A filter term "f=v" (field f reads v), "f>v" or "f<v" (its number lies above / below v; field 36 the change % itself, unrounded). */
    private boolean holds(Market.Inst s, String term) {
        String[] f = term.split("[=<>]", 2);
        char op = term.charAt(f[0].length());
        if (op == '=') return m.field(s, f[0]).equals(f[1]);
        try { double v = f[0].equals("36") ? s.pct() : Double.parseDouble(m.field(s, f[0])); return op == '>' ? v > Double.parseDouble(f[1]) : v < Double.parseDouble(f[1]); } catch (NumberFormatException e) { return false; }
    }

    /**
     * Stock Connect daily quota history, one "millis,dq,dl,tt" line per trading day (newest first), in CNY: the day's closing
     * balance of the tab's quota code, the daily limit (its GLOBAL.?DL code) and the day's turnover; col= names the tab's columns ("SDQ|SDL|STT").
     */
    private StandInServer.Reply quotaHistory(StandInServer.Request r) {
        int limit = Integer.parseInt(r.param("limit", "10"));
        String col = r.param("col", "").toLowerCase(Locale.ROOT);
        Market.Inst q = m.get(col.startsWith("h") ? "GLOBAL.HDQ" : col.startsWith("z") ? "HSIS.ZDQ" : col.startsWith("k") ? "GLOBAL.KDQ" : "HSIS.SDQ");
        Market.Inst dl = m.get("GLOBAL." + q.code.charAt(q.code.indexOf('.') + 1) + "DL");
        String[] days = tradingDays(limit).split("\\|");
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (int k = days.length - 1; k >= 0 && n < limit; k--) {
            long day = Long.parseLong(days[k]);
            if (day > System.currentTimeMillis()) continue;
            double used = (q.prevClose - q.last) * (1 + n % 3) + 1000 * (n + 1);
            b.append(day).append(',').append(Market.num((q.prevClose - used) * 1000000, 0)).append(',').append(Market.num(dl.last * 1000000, 0)).append(',')
                    .append(Market.num(used * 2.1 * 1000000, 0)).append('\n');
            n++;
        }
        return StandInServer.Reply.text(b.toString());
    }

    private StandInServer.Reply quoteLogin(StandInServer.Request r) {
        String user = r.param("loginName", "");
        boolean ok = false;
        for (String[] a : m.accounts) if (a[1].equals(user) && a[2].equals(r.param("password"))) ok = true;
        if (!ok) return StandInServer.Reply.json(Json.obj("userid", "", "status", "F", "productid", ""));
        return StandInServer.Reply.json(Json.obj("userid", user, "token", token(user), "timestamp", String.valueOf(System.currentTimeMillis()),
                "productid", "[{\"module\":[\"7100\",\"7150\",\"7093\",\"11093\"]}]", "quotecount", String.valueOf(QUOTE_COUNT)));
    }

    private StandInServer.Reply spreadTables() {
        // TradeUtil.requestSpreadTables looks for "1,108"; parseSpreadTables reads the tables from the first '"' to the end
        return StandInServer.Reply.text("1,108\n\"" + spreadTable(m) + '"');
    }

    /** The spread tables "type:version,from,to tick&to tick&...$type:...", as parseSpreadTables and static table 7 (SpreadParser) read them. */
    static String spreadTable(Market m) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < m.spreads.size(); k++) {
            String[] t = m.spreads.get(k);
            b.append(k == 0 ? "" : "$").append(t[1]).append(':').append(t[2]).append(',').append(t[3]);
        }
        return b.toString();
    }

    /** The US feed's asset files: instruments (code -> names, market) and the screens (search lists) by market. */
    private StandInServer.Reply assets(String p) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (p.contains("assets")) {
            for (Market.Inst s : m.category("US")) out.put(s.code.substring(3), Json.obj("tc", s.tc, "sc", s.sc, "en", s.en, "type", s.type, "industry", s.industry));
        } else if (p.contains("screens")) {
            List<Object> codes = new ArrayList<>();
            for (Market.Inst s : m.category("US")) codes.add(s.code.substring(3));
            out.put("US", codes);
        }
        out.put("updated", System.currentTimeMillis());
        return StandInServer.Reply.json(out);
    }
}
