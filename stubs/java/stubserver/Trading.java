// Stand-in for the broker's trading servers: the trading WebSocket (JSON MsgBase messages) and the trading HTTP API (orders, portfolio, settings, IPO, session), with accounts, orders, trades and positions kept per account.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sessions come from the trade login (HTTP, loginId+password) or openSession(); a second login of the same
 * loginId pushes forceLogout to the first (returnCode 1: TradeConnection shows ReturnCodeMessages' "forcelogout_1").
 * Orders fill when the market price reaches them (buy at or above the last price, sell at or below; market/enhanced
 * orders at once); each change updates cash and positions and is pushed to the session's sockets as tradeUpdate.
 * Return codes: "0" ok, "-3" session expired.
 */
final class Trading {
    private final StandInServer srv;
    private final Market m;
    /** sessionId -> loginId */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>(); // accId|ccy -> Account fields
    final Map<String, Map<String, Object>> portfolios = new LinkedHashMap<>(); // accId|secId -> Portfolio fields
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(); // orderId -> Order fields
    final List<Map<String, Object>> trades = new ArrayList<>();
    private final List<Map<String, Object>> pastOrders = new ArrayList<>(), pastTrades = new ArrayList<>(); // market.txt's H lines: the order history before today
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final AtomicLong seq = new AtomicLong(1000);
    final AlgoRoutes algo = new AlgoRoutes();
    final IpoRoutes ipo = new IpoRoutes(java.nio.file.Paths.get(System.getProperty("standin.base", ".")).toAbsolutePath().resolve("stubs/data/market.txt"));

    Trading(StandInServer srv) {
        this.srv = srv;
        this.m = srv.market;
        for (String[] a : m.accounts) {
            Map<String, Object> acc = Json.obj("clientId", a[3], "accId", a[4], "accType", a[5], "ccy", a[6], "cashBal", d(a[7]), "ledgerBal", d(a[7]),
                    "currentBal", d(a[7]), "creditLimit", d(a[8]), "holdFund", 0.0, "purchasePower", d(a[7]) + d(a[8]), "tradingLimit", d(a[7]) + d(a[8]));
            acc.put("loginId", a[1]);
            accounts.put(a[4] + "|" + a[6], acc);
        }
        for (String[] p : m.positions) {
            Map<String, Object> acc = account(p[1]);
            portfolios.put(p[1] + "|" + p[2], Json.obj("clientId", acc.get("clientId"), "accId", p[1], "accType", acc.get("accType"), "secId", secId(m.get(p[2])),
                    "exchangeId", p[3], "ccy", m.get(p[2]).ccy, "onHandQty", Long.parseLong(p[4]), "sellableQty", Long.parseLong(p[4]), "cost", d(p[5])));
        }
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("standin.base", ".")).toAbsolutePath().resolve("stubs/data/market.txt"))) {
                String[] h = line.split("\\|", -1); // H|accId|secId|exchangeId|side|price|qty|days before today (one filled order each)
                if (h[0].equals("H")) for (String days : h[7].split(",")) past(h, Integer.parseInt(days));
            }
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }

    /** One filled order of the history and its fill, dated the given number of days before today. */
    private void past(String[] h, int days) {
        Map<String, Object> acc = account(h[1]);
        Market.Inst s = m.get(h[2]);
        String id = String.valueOf(seq.incrementAndGet()), at = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L)) + "100000";
        pastOrders.add(Json.obj("origOrderId", id, "clientId", acc.get("clientId"), "accId", h[1], "accType", acc.get("accType"), "secId", secId(s), "stockName", s.en,
                "exchangeId", h[3], "orderSide", h[4], "orderType", "L", "price", h[5], "qty", Integer.parseInt(h[6]), "osQty", 0, "fillQty", Integer.parseInt(h[6]),
                "ccy", s.ccy, "settleCcy", s.ccy, "status", "F", "requestType", "N", "requestStatus", "A", "orderTime", at, "lastUpdateTime", at,
                "gtdFlag", "N", "systemCancelFlag", "N", "goodtillDate", ""));
        pastTrades.add(Json.obj("tradeRef", "T" + seq.incrementAndGet(), "origOrderId", id, "clientId", acc.get("clientId"), "accId", h[1], "accType", acc.get("accType"),
                "secId", secId(s), "stockName", s.en, "exchangeId", h[3], "orderSide", h[4], "fillPrice", h[5], "fillQty", Integer.parseInt(h[6]), "ccy", s.ccy,
                "fillTime", at, "exchFillTime", at, "bookInFlag", "N", "cancel", "N", "transferParentFlag", "N"));
    }

    private static double d(String s) { return Double.parseDouble(s); }

    /** A security's id as the app keeps it beside its exchange id (TradeUtil.buildSymbolCode adds the market): US and A-share codes without their market. */
    static String secId(Market.Inst s) { return s.code.replaceFirst("^(US|SH|SZ)\\.", ""); }

    private Map<String, Object> account(String accId) {
        for (Map<String, Object> a : accounts.values()) if (a.get("accId").equals(accId)) return a;
        return null;
    }

    private Map<String, Object> account(String accId, String ccy) {
        Map<String, Object> a = accounts.get(accId + "|" + ccy);
        return a != null ? a : account(accId);
    }

    /** Opens a trading session for a login (as the trade login does) and returns its id; an older session of the login is forced out. */
    public synchronized String openSession(String loginId) {
        for (Map.Entry<String, String> e : new ArrayList<>(sessions.entrySet())) {
            if (e.getValue().equals(loginId)) {
                sessions.remove(e.getKey());
                push(e.getKey(), Json.obj("msgType", "forceLogout", "msgRef", "0", "returnCode", "1", "sessionId", e.getKey(), "loginId", loginId)); // forcelogout_1 of ReturnCodeMessages
            }
        }
        String id = "SID" + seq.incrementAndGet() + Integer.toHexString(loginId.hashCode());
        sessions.put(id, loginId);
        return id;
    }

    void dropAll() {
        for (WebSocket ws : sockets) ws.drop();
        sockets.clear();
    }

    /** Pushes a message to the sockets of a session (TfaRoutes: the approval of a login that waits). */
    void pushTo(String sessionId, Map<String, Object> msg) { push(sessionId, msg); }

    private void push(String sessionId, Map<String, Object> msg) {
        String json = Json.write(msg);
        for (WebSocket ws : sockets) if (sessionId.equals(ws.state)) ws.send(json);
    }

    WebSocket.Listener socket(StandInServer.Request req, WebSocket ws) {
        sockets.add(ws);
        return new WebSocket.Listener() {
            @Override
            public void onText(WebSocket w, String text) {
                Map<String, Object> msg = Json.parseObject(text);
                Map<String, Object> reply = message(w, msg);
                if (reply != null) w.send(Json.write(reply));
            }

            @Override
            public void onClose(WebSocket w) { sockets.remove(w); }
        };
    }

    private synchronized Map<String, Object> message(WebSocket w, Map<String, Object> msg) {
        String type = String.valueOf(msg.get("msgType"));
        String sid = msg.get("sessionId") == null ? null : String.valueOf(msg.get("sessionId"));
        Map<String, Object> r = Json.obj("msgType", type, "msgRef", msg.get("msgRef"));
        if (sid != null && sessions.containsKey(sid)) w.state = sid;
        if (sid == null || !sessions.containsKey(sid)) {
            r.put("returnCode", "-3");
            r.put("returnMsg", "session expired");
            return r;
        }
        String login = sessions.get(sid);
        r.put("returnCode", "0");
        switch (type) {
            case "accountInfo": r.put("accounts", accountsOf(login)); break;
            case "orderBook": r.put("orders", ordersOf(login)); break;
            case "tradeBook": r.put("trades", tradesOf(login)); break;
            case "portfolio": r.put("portfolios", portfolioOf(login)); break;
            case "exRate": r.put("exRates", exRates()); break;
            case "clientInfo": r.put("clients", clientsOf(login)); break;
            case "algoOrderBook": r.put("algoOrders", algo.book(a -> owns(login, a), m)); break;
            case "orderHist": case "tradeHist": { // the orders (fills) of the requested days, dateFrom to dateTo (yyyyMMdd)
                List<Map<String, Object>> all = new ArrayList<>(), kept = type.equals("orderHist") ? ordersOf(login) : tradesOf(login);
                for (Map<String, Object> x : type.equals("orderHist") ? pastOrders : pastTrades) if (owns(login, x.get("accId"))) kept.add(x);
                String from = String.valueOf(msg.get("dateFrom")), to = String.valueOf(msg.get("dateTo"));
                for (Map<String, Object> x : kept) {
                    String day = String.valueOf(x.get(type.equals("orderHist") ? "orderTime" : "fillTime")).substring(0, 8);
                    if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) all.add(x);
                }
                int page = ((Number) msg.getOrDefault("page", 1.0)).intValue(), size = ((Number) msg.getOrDefault("pageSize", 16.0)).intValue();
                List<Map<String, Object>> part = new ArrayList<>();
                for (int k = (page - 1) * size; k >= 0 && k < all.size() && k < page * size; k++) part.add(all.get(k));
                r.put(type.equals("orderHist") ? "orders" : "trades", part);
                r.put("totalPage", Math.max(1, (all.size() + size - 1) / size));
                break;
            }
            case "resumeSession": r.put("sessionId", sid); r.put("loginId", login); break;
            case "heartbeat": case "modSettings": break;
            default: r.put("returnCode", "-2"); r.put("returnMsg", "unknown msgType " + type);
        }
        return r;
    }

    /** The login's accounts: each currency's row, then each account's "ALL" row. */
    private List<Map<String, Object>> accountsOf(String login) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> a : accounts.values()) if (login.equals(a.get("loginId"))) { out.add(publicAccount(a)); if (!ids.contains(a.get("accId"))) ids.add(a.get("accId")); }
        for (Object id : ids) out.add(allOf(id));
        return out;
    }

    private static final String[] AMOUNTS = {"cashBal", "ledgerBal", "currentBal", "creditLimit", "holdFund", "purchasePower", "tradingLimit", "total_mk_value"};

    /** An account's "ALL" row, as the app reads it (the portfolio's first currency, the tickets' purchase power in HKD): its currencies' figures in HKD. */
    private Map<String, Object> allOf(Object accId) {
        Map<String, Object> all = null;
        for (Map<String, Object> a : accounts.values()) {
            if (!a.get("accId").equals(accId)) continue;
            Map<String, Object> c = publicAccount(a);
            if (all == null) { all = new LinkedHashMap<>(c); all.put("ccy", "ALL"); for (String f : AMOUNTS) all.put(f, 0.0); }
            for (String f : AMOUNTS) all.put(f, ((Number) all.get(f)).doubleValue() + ((Number) c.get(f)).doubleValue() * rate((String) a.get("ccy"), "HKD"));
        }
        return all;
    }

    private Map<String, Object> publicAccount(Map<String, Object> a) {
        Map<String, Object> c = new LinkedHashMap<>(a);
        c.remove("loginId");
        double mv = 0;
        for (Map<String, Object> p : portfolios.values()) {
            if (p.get("accId").equals(a.get("accId")) && p.get("ccy").equals(a.get("ccy"))) mv += ((Number) p.get("onHandQty")).longValue() * m.get((String) p.get("secId")).last;
        }
        c.put("total_mk_value", mv);
        return c;
    }

    private boolean owns(String login, Object accId) {
        Map<String, Object> a = account(String.valueOf(accId));
        return a != null && login.equals(a.get("loginId"));
    }

    private List<Map<String, Object>> ordersOf(String login) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : orders.values()) if (owns(login, o.get("accId"))) out.add(o);
        return out;
    }

    private List<Map<String, Object>> tradesOf(String login) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : trades) if (owns(login, t.get("accId"))) out.add(t);
        return out;
    }

    private List<Map<String, Object>> portfolioOf(String login) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : portfolios.values()) {
            if (!owns(login, p.get("accId"))) continue;
            Map<String, Object> c = new LinkedHashMap<>(p);
            c.put("mk_value", Market.num(((Number) p.get("onHandQty")).longValue() * m.get((String) p.get("secId")).last, 2));
            out.add(c);
        }
        return out;
    }

    private List<Map<String, Object>> clientsOf(String login) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (Map<String, Object> a : accounts.values()) {
            if (!login.equals(a.get("loginId")) || seen.contains(a.get("clientId"))) continue;
            seen.add(a.get("clientId"));
            out.add(Json.obj("clientId", a.get("clientId"), "accId", a.get("accId"), "accType", a.get("accType"), "clientName", login.toUpperCase(Locale.ROOT)));
        }
        return out;
    }

    /** Each currency's rate in HKD (the app reads a rate by its fromCcy alone: TradeStorage.getExRate), from the forex pairs' current prices. */
    private List<Map<String, Object>> exRates() {
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Market.Inst s : m.category("FX")) {
            for (String c : new String[] {s.code.substring(0, 3), s.code.substring(3)}) {
                if (!c.equals("HKD") && !seen.contains(c)) { seen.add(c); out.add(Json.obj("fromCcy", c, "toCcy", "HKD", "exRate", rate(c, "HKD"))); }
            }
        }
        return out;
    }

    // ---- HTTP API ----

    boolean isTradeApi(StandInServer.Request r, String p) {
        return r.params.containsKey("sessionId") || r.params.containsKey("noKey") || r.params.containsKey("instructionSeq")
                || (r.params.containsKey("loginId") && r.params.containsKey("password")) || p.contains("logout") || p.contains("renew")
                || p.contains("password_expiry") || p.contains(".do");
    }

    synchronized StandInServer.Reply http(StandInServer.Request r, String p) {
        if (r.params.containsKey("loginId") && r.params.containsKey("password")) {
            for (String[] a : m.accounts) {
                if (a[1].equals(r.param("loginId")) && a[2].equals(r.param("password"))) {
                    Map<String, Object> ok = Json.obj("returnCode", "0", "sessionId", openSession(a[1]), "loginId", a[1], "clientId", a[3], "tradeDate", now(),
                            "supportedExch", exchangeIds(), "settleCcyMode", "S", "pwdExpDays", a.length > 9 ? a[9] : "0",
                            "modules", Json.parse("[" + (a.length > 12 ? a[12] : "") + "]"), // the account's page modules, as numbers
                            "passwordExt", a.length > 10 ? a[10] : "N", "pwdRemindDays", a.length > 11 ? a[11] : "0",
                            "ccds", "quote.example", "authToken", Routes.token(a[1])); // the A-share quote search's host (quoteSearch) and the token of the securities calls
                    if (a.length > 14 && !a[14].isEmpty() && !TfaRoutes.bound(a[1])) ok.put("tfAuthStatus", a[14]); // 2FA registration offered (NR) or required (M)
                    if (a.length > 15 && !a[15].isEmpty()) ok.put("firstLogin", a[15]); // Y: the login asks for a new password first
                    return StandInServer.Reply.json(ok);
                }
            }
            return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorCode", "ATH00001", "errorMessage", "invalid login"));
        }
        if (p.contains("exchange_setting")) return exchangeSetting(); // the login asks for it before it has a session
        if (p.contains("ipo")) return ipo.http(p, r.param("noKey", r.body), sessions, m.accounts); // the subscribe call sends the session id second
        String sid = r.param("sessionId", r.param("noKey")); if (sid != null && sid.contains("|")) sid = sid.substring(0, sid.indexOf('|')); // "|"-joined bodies (TradeUtil.joinEncoded) lead with the session
        if (sid == null && r.body.contains("|")) sid = decodeFirst(r.body);
        if (p.contains("password_expiry")) return StandInServer.Reply.json(Json.obj("returnCode", "0", "returnMsg", "", "userId", r.param("userId")));
        String login = sid == null ? null : sessions.get(sid);
        if (login == null && r.params.containsKey("orderSide")) return StandInServer.Reply.json(Json.obj("returnCode", "-3", "errorMessage", "session expired")); // as the tickets read it
        if (login == null) return StandInServer.Reply.json(Json.obj("returnCode", "RTN00003", "errorCode", "RTN00003", "errorMessage", "session expired"));
        if (p.contains("logout")) { sessions.remove(sid); return StandInServer.Reply.json(Json.obj("returnCode", "RTN00000")); }
        if (p.contains("renew")) return StandInServer.Reply.json(Json.obj("returnCode", "RTN00000", "sessionId", sid));
        if (r.params.containsKey("noKey") || p.contains("exchange")) return exchangeSetting();
        if (r.params.containsKey("algoOrderType")) return owns(login, r.param("accId")) ? algo.newAlgoOrder(r, m, u -> push(r.param("sessionId"), u)) : StandInServer.Reply.json(Json.obj("returnCode", "-6"));
        if (r.params.containsKey("orderSide") && r.params.containsKey("secId")) return newOrder(r, login);
        if (r.params.containsKey("origOrderId")) return r.params.containsKey("qty") ? modify(r, login) : cancel(r, login);
        if (r.params.containsKey("instructionSeq")) return algo.cancel(r.param("instructionSeq"), m, u -> push(r.param("sessionId"), u));
        if (p.contains("portfolio") || r.params.containsKey("sedId")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : portfolioOf(login)) if (!r.params.containsKey("sedId") || x.get("secId").equals(r.param("sedId"))) out.add(x);
            return StandInServer.Reply.json(Json.obj("returnCode", "0", "portfolios", out));
        }
        return Routes.noRoute(r);
    }

    /**
     * The A-share tickets' quote search (QuoteIntegrate: POST code, fieldid, token to https://[ccds]/.../StreamServer/QuoteSearchServlet):
     * an empty line, the update time, the field ids asked, then one row per code (field 1 as asked).
     */
    StandInServer.Reply quoteSearch(StandInServer.Request r) {
        List<String> fids = new ArrayList<>(java.util.Arrays.asList(r.param("fieldid", "").split(",")));
        if (!fids.contains("1")) fids.add(0, "1"); // the code, which the app reads each row by
        StringBuilder out = new StringBuilder("\n" + Market.time() + "\n" + String.join(",", fids));
        for (String c : r.param("code", "").split(",")) {
            Market.Inst s = m.get(c.trim());
            if (s != null) out.append('\n').append(c.trim()).append(m.row(s, fids).substring(s.code.length()));
        }
        return StandInServer.Reply.text(out.toString());
    }

    /**
     * The securities information of the US/global tickets and the portfolio (QuoteIntegrate.sendRequestForGlobal: POST s = codes
     * "US.AAPL,...", d = authToken, to securities.example/i/sec/info), in the form of the securities search (SecuritiesAdapter).
     */
    StandInServer.Reply securitiesInfo(StandInServer.Request r) {
        List<Object> out = new ArrayList<>();
        for (String c : r.param("s", "").split(",")) {
            Market.Inst s = c.isEmpty() ? null : m.get(c);
            if (s == null) continue;
            out.add(Json.obj("secId", c.substring(c.indexOf('.') + 1), "name", s.en, "tcName", s.tc, "scName", s.sc, "currency", s.ccy, "lotSize", s.lot,
                    "nominal", Market.num(s.last, m.dp(s)), "prevClose", s.prevClose, "exchangeId", c.contains(".") ? c.substring(0, c.indexOf('.')) : "HKG", "spreadType", 1, "ccyUnit", 1));
        }
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "returnMsg", "", "securities", out));
    }

    /** The rate of one currency in another from market.txt's forex pairs (either way round); 1 for the same currency. */
    private double rate(String from, String to) {
        for (Market.Inst fx : m.category("FX")) {
            if (fx.code.equals(from + to)) return fx.last;
            if (fx.code.equals(to + from)) return 1 / fx.last;
        }
        return 1;
    }

    private static String decodeFirst(String body) {
        try { return java.net.URLDecoder.decode(body.split("\\|")[0], "UTF-8"); } catch (Exception e) { return null; }
    }

    private StandInServer.Reply exchangeSetting() {
        Map<String, Object> allow = new LinkedHashMap<>(), types = new LinkedHashMap<>(), def = new LinkedHashMap<>();
        for (String[] x : m.exchanges) {
            allow.put(x[1], x[2]);
            types.put(x[1], java.util.Arrays.asList(x[3].split(",")));
            def.put(x[1], x[4]);
        }
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "allowModify", allow, "orderType", types, "defaultOrderType", def));
    }

    private List<String> exchangeIds() {
        List<String> out = new ArrayList<>();
        for (String[] x : m.exchanges) out.add(x[1]);
        return out;
    }

    private static String now() { return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()); }

    private StandInServer.Reply newOrder(StandInServer.Request r, String login) {
        String accId = r.param("accId");
        Market.Inst s = m.get(r.param("secId"));
        if (!owns(login, accId)) return StandInServer.Reply.json(Json.obj("returnCode", "-6", "errorMessage", "account not in session"));
        if (s == null) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", "unknown security"));
        int qty = Integer.parseInt(r.param("qty", "0"));
        if (qty <= 0 || qty % s.lot != 0) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", "quantity must be a multiple of " + s.lot));
        double exRate = rate(s.ccy, "HKD");
        double limit = ((Number) account(accId).get("tradingLimit")).doubleValue(); // the account's trading limit: a larger order is warned (-100) until resent with considerationWarning=N
        if (!"N".equals(r.param("considerationWarning")) && qty * d(r.param("price", "0")) * exRate > limit)
            return StandInServer.Reply.json(Json.obj("returnCode", "-100", "exRate", String.valueOf(exRate), "considerationAmount", String.valueOf(limit)));
        Map<String, Object> refused = OrderRules.check(r, m, account(accId), portfolios, s, qty, exRate); if (refused != null) return StandInServer.Reply.json(refused); // CC approval, DTDC transfer
        String id = String.valueOf(seq.incrementAndGet());
        Map<String, Object> acc = account(accId);
        Map<String, Object> o = Json.obj("origOrderId", id, "clientId", acc.get("clientId"), "accId", accId, "accType", acc.get("accType"),
                "secId", secId(s), "stockName", s.en, "exchangeId", r.param("exchangeId", "HKG"), "orderSide", r.param("orderSide"),
                "orderType", r.param("orderType", "L"), "price", r.param("price", "0"), "qty", qty, "osQty", qty, "fillQty", 0, "ccy", s.ccy,
                "settleCcy", r.param("settleCcy", s.ccy), "status", "Q", "requestType", "N", "requestStatus", "A", "brokercomment", r.param("brokerComment", ""),
                "orderTime", now(), "lastUpdateTime", now());
        o.put("instructionSeq", Long.parseLong(r.param("instructionSeq", "0"))); // a conditional order's step that sent it (AlgoRoutes.trigger)
        o.put("gtdFlag", "N");
        o.put("systemCancelFlag", "N");
        o.put("goodtillDate", "");
        if (r.params.containsKey("goodtillDate")) { o.put("goodtillDate", r.param("goodtillDate")); o.put("gtdFlag", "Y"); }
        orders.put(id, o);
        update(o, null);
        match(o);
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "origOrderId", id));
    }

    private StandInServer.Reply modify(StandInServer.Request r, String login) {
        Map<String, Object> o = orders.get(r.param("origOrderId"));
        if (o == null || !owns(login, o.get("accId"))) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", "no such order"));
        if (!"Q".equals(o.get("status")) && !"PF".equals(o.get("status"))) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", "order is " + o.get("status")));
        int qty = Integer.parseInt(r.param("qty"));
        int filled = ((Number) o.get("fillQty")).intValue();
        o.put("price", r.param("price", String.valueOf(o.get("price"))));
        o.put("qty", qty);
        o.put("osQty", Math.max(0, qty - filled));
        o.put("requestType", "M");
        o.put("lastUpdateTime", now());
        update(o, null);
        match(o);
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "origOrderId", o.get("origOrderId")));
    }

    private StandInServer.Reply cancel(StandInServer.Request r, String login) {
        Map<String, Object> o = orders.get(r.param("origOrderId"));
        if (o == null || !owns(login, o.get("accId"))) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", "no such order"));
        if ("F".equals(o.get("status")) || "CN".equals(o.get("status"))) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", "order is " + o.get("status")));
        o.put("status", "CN");
        o.put("osQty", 0);
        o.put("requestType", "C");
        o.put("lastUpdateTime", now());
        update(o, null);
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "origOrderId", o.get("origOrderId")));
    }

    /** Sends the orders of the conditional orders whose condition is met now, then fills open orders that the current prices reach. */
    synchronized void matchOrders() {
        algo.trigger(m, q -> {
            StandInServer.Request order = new StandInServer.Request();
            order.params.putAll(q);
            order.params.put("considerationWarning", "N"); // sent as the condition asked, without the trading limit's warning
            return "0".equals(Json.parseObject(new String(newOrder(order, (String) account(q.get("accId")).get("loginId")).body, java.nio.charset.StandardCharsets.UTF_8)).get("returnCode"));
        }, u -> {
            for (Map.Entry<String, String> e : sessions.entrySet()) if (e.getValue().equals(account(String.valueOf(u.get("accountId"))).get("loginId"))) push(e.getKey(), u);
        });
        for (Map<String, Object> o : new ArrayList<>(orders.values())) match(o);
    }

    private void match(Map<String, Object> o) {
        String st = (String) o.get("status");
        if (!"Q".equals(st) && !"PF".equals(st)) return;
        Market.Inst s = m.get((String) o.get("secId"));
        double limit = Double.parseDouble(String.valueOf(o.get("price")));
        boolean buy = "B".equals(o.get("orderSide"));
        boolean market = "M".equals(o.get("orderType")) || "E".equals(o.get("orderType")) && (buy ? s.last <= limit : s.last >= limit);
        if (!market && (buy ? s.last > limit : s.last < limit)) return;
        int qty = ((Number) o.get("osQty")).intValue();
        double price = market ? s.last : Math.min(limit, s.last) * (buy ? 1 : 0) + (buy ? 0 : Math.max(limit, s.last));
        Map<String, Object> acc = account((String) o.get("accId"), s.ccy);
        String key = o.get("accId") + "|" + s.code;
        Map<String, Object> pos = portfolios.get(key);
        if (!buy && (pos == null || ((Number) pos.get("onHandQty")).longValue() < qty)) {
            o.put("status", "R");
            o.put("rejectReason", "insufficient holding");
            o.put("osQty", 0);
            update(o, null);
            return;
        }
        double amount = qty * price * (buy ? -1 : 1) * rate(s.ccy, (String) acc.get("ccy")); // a currency the account doesn't keep (CNY) is converted at the market's rate
        acc.put("cashBal", ((Number) acc.get("cashBal")).doubleValue() + amount);
        acc.put("ledgerBal", ((Number) acc.get("ledgerBal")).doubleValue() + amount);
        acc.put("currentBal", ((Number) acc.get("currentBal")).doubleValue() + amount);
        acc.put("purchasePower", ((Number) acc.get("purchasePower")).doubleValue() + amount);
        acc.put("tradingLimit", ((Number) acc.get("tradingLimit")).doubleValue() + amount);
        if (pos == null) {
            pos = Json.obj("clientId", acc.get("clientId"), "accId", o.get("accId"), "accType", acc.get("accType"), "secId", secId(s),
                    "exchangeId", o.get("exchangeId"), "ccy", s.ccy, "onHandQty", 0L, "sellableQty", 0L, "cost", 0.0);
            portfolios.put(key, pos);
        }
        long held = ((Number) pos.get("onHandQty")).longValue();
        long nowHeld = held + (buy ? qty : -qty);
        if (buy) pos.put("cost", (((Number) pos.get("cost")).doubleValue() * held + qty * price) / nowHeld);
        pos.put("onHandQty", nowHeld);
        pos.put("sellableQty", nowHeld);
        o.put("fillQty", ((Number) o.get("fillQty")).intValue() + qty);
        o.put("osQty", 0);
        o.put("status", "F");
        o.put("lastUpdateTime", now());
        Map<String, Object> t = Json.obj("tradeRef", "T" + seq.incrementAndGet(), "origOrderId", o.get("origOrderId"), "clientId", o.get("clientId"),
                "accId", o.get("accId"), "accType", o.get("accType"), "secId", secId(s), "stockName", s.en, "exchangeId", o.get("exchangeId"),
                "orderSide", o.get("orderSide"), "fillPrice", Market.num(price, 3), "fillQty", qty, "ccy", s.ccy, "fillTime", now(),
                "exchFillTime", now(), "bookInFlag", "N", "cancel", "N", "transferParentFlag", "N");
        trades.add(t);
        Map<String, Object> p = new LinkedHashMap<>(pos);
        p.put("mk_value", Market.num(nowHeld * s.last, 2));
        update(o, t, p, publicAccount(acc));
    }

    private void update(Map<String, Object> o, Map<String, Object> t) { update(o, t, null, publicAccount(account((String) o.get("accId"), (String) o.get("ccy")))); }

    /** Pushes tradeUpdate to every session of the order's login, with the account of the order's currency and its "ALL" row. */
    private void update(Map<String, Object> o, Map<String, Object> t, Map<String, Object> pos, Map<String, Object> acc) {
        Map<String, Object> acct = account((String) o.get("accId"));
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (!e.getValue().equals(acct.get("loginId"))) continue;
            Map<String, Object> u = Json.obj("msgType", "tradeUpdate", "msgRef", "0", "returnCode", "0", "sessionId", e.getKey(), "order", o);
            if (t != null) u.put("trade", t);
            if (pos != null) u.put("portfolio", pos);
            if (acc != null) { List<Object> l = new ArrayList<>(); l.add(acc); l.add(allOf(acc.get("accId"))); u.put("accounts", l); }
            push(e.getKey(), u);
        }
    }
}
