// Stand-in for the streaming quote servers: the US core feed WebSocket (app.session commands, app/quote5 row formats) and the HK/A-share feed WebSocket (connection.ConnectionManager / data.DataSink).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * US feed (paths containing "websocket"). Client lines are the app's CodeBuilder commands
 * "-1,eventId,seq,count,names,values" (names and values joined by "|"):
 *   1 login (names userId|token[|region...], values the same order; the token is the one the logins hand out),
 *   2 heartbeat, 11 snapshot / 13 subscribe / 12 unsubscribe quotes (names = codes, values = field ids),
 *   20 chart (names = codes, values = period|range), 30 sort (names = category|sortFieldID|sort|from|size|customCodes|filters,
 *   values; filters URL-encoded),
 *   40 asset data (names = data codes).
 * Server lines "kind,seq,rc,key,payload": L login (rc 0 ok, 1 failed, 2 duplicated: the older socket is told and closed),
 *   H heartbeat (payload = server millis, every 5 s), Q quote (key = code, payload fid=value|fid=value; chart and
 *   trade fields' rows joined by "#", see usField),
 *   C chart (key = code, payload = period;time,open,high,low,close,volume|..., time yyyyMMdd or yyyyMMddHHmm), S sort (key = seq of the request,
 *   payload = field ids|row|row, rows CSV), A asset data (key = data code, payload rows "|"-separated, columns ","),
 *   M maintenance.
 * HK/A feed (paths containing "hkfeed"). Client lines: "LOGIN,uid,session", "SUB,group,codes,fids",
 *   "UNSUB,group,codes", "NAMES,group,codes,fids", "SORT,reqId,category,sortField,order,from,size,customCodes",
 *   "UNSORT,reqId", "HB". Codes and field ids inside a command are joined by "|".
 * Server frames: "D,group\n<field ids>\n<rows>" (the layout PollManager reads after its "1,1,1"),
 *   "S,reqId\n<field ids>\n<rows>", "LOGIN,0|1", "HB,millis".
 */
final class Feeds {
    private final StandInServer srv;
    private final Market m;
    private final List<WebSocket> us = new CopyOnWriteArrayList<>(), hk = new CopyOnWriteArrayList<>();
    private long lastBeat;

    /** State of one feed socket. */
    static final class Sub {
        String user;
        boolean loggedIn;
        final Map<String, List<String>> quotes = new ConcurrentHashMap<>(); // code -> field ids
        final Map<String, String> groups = new ConcurrentHashMap<>();       // code -> group (hk)
        final Map<String, String[]> sorts = new ConcurrentHashMap<>();      // reqId -> sort command
        final Map<String, String> asked = new ConcurrentHashMap<>();        // code -> the code as the client named it
    }

    Feeds(StandInServer srv) {
        this.srv = srv;
        this.m = srv.market;
    }

    void dropAll() {
        for (WebSocket w : us) w.drop();
        for (WebSocket w : hk) w.drop();
        us.clear();
        hk.clear();
    }

    static Sub sub(WebSocket w) { return (Sub) w.state; }

    void heartbeat() {
        long now = System.currentTimeMillis();
        if (now - lastBeat < 5000) return;
        lastBeat = now;
        for (WebSocket w : us) if (sub(w).loggedIn) w.send("H,0,0,heartbeat," + now);
    }

    /** Sends the changed codes' subscribed fields to every socket that subscribed them, and re-sends live sorts. */
    void pushQuotes(List<String> changed) {
        for (WebSocket w : us) {
            Sub s = sub(w);
            for (String c : changed) {
                List<String> f = s.quotes.get(c);
                if (f != null) w.send(quoteLine(0, s.asked.getOrDefault(c, c), f));
            }
            for (Map.Entry<String, String[]> e : s.sorts.entrySet()) w.send("S," + e.getKey() + ",0," + e.getKey() + "," + sortRows(e.getValue(), "|", true));
        }
        for (WebSocket w : hk) {
            Sub s = sub(w);
            Map<String, List<String>> byGroup = new LinkedHashMap<>();
            for (String c : changed) if (s.quotes.containsKey(c)) byGroup.computeIfAbsent(s.groups.get(c), k -> new ArrayList<>()).add(c);
            synchronized (s) { // a subscription's first frame and a push go out in the order their prices were read
                for (Map.Entry<String, List<String>> e : byGroup.entrySet()) w.send(hkFrame(s, e.getKey(), e.getValue()));
            }
            for (Map.Entry<String, String[]> e : s.sorts.entrySet()) w.send("S," + e.getKey() + "\n" + sortRows(e.getValue(), "\n", false));
        }
    }

    private String quoteLine(int seq, String code, List<String> fids) {
        Market.Inst i = m.get(code);
        StringBuilder b = new StringBuilder("Q,").append(seq).append(",0,").append(code).append(',');
        for (int k = 0; k < fids.size(); k++) b.append(k == 0 ? "" : "|").append(fids.get(k)).append('=').append(usField(i, fids.get(k)).replace("|", "/"));
        return b.toString();
    }

    /**
     * A US feed field's value: the chart and trade ids (app.config.AppContext's minutechart, daychart, tickchart
     * and transaction fields) as "#"-separated rows in app/quote3's row formats, times in epoch ms:
     * minute bars "time,open,high,low,close,volume", day bars "time,volume,nominal,open,high,low" (turnover
     * first for the NS ids), trades "time,price,volume,transType,transNoSeq"; any other id as Market.field.
     */
    private String usField(Market.Inst i, String fid) {
        String f = fid.replace("_PRE", "").replace("_POST", "");
        boolean day = f.matches("I10[0-5]N?S") || f.equals("Data4H") || f.equals("Data4A") || f.equals("Premium4AH");
        boolean trades = f.equals("161") || f.equals("TICK") || f.equals("82S1") || f.equals("82S2");
        if (!day && !trades && !f.matches("I\\d+[SNF0-9]*")) return m.field(i, fid);
        List<String> rows = new ArrayList<>();
        synchronized (m) {
            if (day) {
                for (double[] d : i.daily) rows.add(millis(String.valueOf((long) d[0]), "yyyyMMdd") + "," + (long) (f.endsWith("NS") ? d[5] * d[4] : d[5]) + "," + d[4] + "," + d[1] + "," + d[2] + "," + d[3]);
                rows.add(millis(Market.time().substring(0, 10), "yyyy/MM/dd") + "," + (f.endsWith("NS") ? (long) i.turnover : i.volume) + "," + i.last + "," + i.open + "," + i.high + "," + i.low);
            } else {
                double prev = i.open;
                for (int k = 0; k < i.intraday.size(); k++) {
                    double[] d = i.intraday.get(k);
                    String t = millis(Market.time().substring(0, 11) + String.format("%04d", (int) d[0]), "yyyy/MM/dd HHmm");
                    rows.add(trades ? t + "," + d[1] + "," + (long) d[2] + ",," + (k + 1)
                            : t + "," + prev + "," + Math.max(prev, d[1]) + "," + Math.min(prev, d[1]) + "," + d[1] + "," + (long) d[2]);
                    prev = d[1];
                }
            }
        }
        return String.join("#", rows);
    }

    private static String millis(String text, String pattern) {
        try { return String.valueOf(new java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(text).getTime()); }
        catch (java.text.ParseException e) { return "0"; }
    }

    /**
     * Sort rows from a command {category, sortField, order, from, size, customCodes, filters}: the sorted list's field ids then
     * one CSV row per code, as the HTTP sorted lists answer the same request (Routes.sorted; on the US feed as the US snapshot
     * server does, category 18, the US industries, as MoverRoutes ranks them).
     */
    private String sortRows(String[] c, String sep, boolean us) {
        if (!us && c[0].equals("7")) return industryRows(c, sep);
        StandInServer.Request r = new StandInServer.Request();
        r.path = !us ? "/sort" : c[0].equals("18") ? "/snapshot/commonIndustrySort" : "/snapshot/commonSort";
        String[] names = {"category", "sortFieldID", "sort", "from", "size", "customCodes", "filters"};
        for (int k = 0; k < names.length && k < c.length; k++) r.params.put(names[k], k == 5 ? c[k].replace('|', ',') : c[k]);
        String[] lines = new String((us && c[0].equals("18") ? MoverRoutes.reply(m, r) : srv.routes.sorted(r)).body, java.nio.charset.StandardCharsets.UTF_8).split("\n");
        return String.join(sep, Arrays.asList(lines).subList(Math.min(2, lines.length), lines.length));
    }

    /** Category 7, the HK industries (the streaming dashboard's top movers): field 153 each industry's average change, sorted by it. */
    private String industryRows(String[] c, String sep) {
        List<String[]> rows = new ArrayList<>();
        for (String[] g : m.groups.values()) if (g[0].equals("G") && !m.category(g[1]).isEmpty()) rows.add(new String[]{g[1], Market.num(MarketPagesRoutes.average(m, g), 2)});
        rows.sort(java.util.Comparator.comparingDouble((String[] r) -> Double.parseDouble(r[1]) * (c[2].startsWith("A") ? 1 : -1)));
        StringBuilder b = new StringBuilder("1,153");
        int from = Integer.parseInt(c[3]), size = Integer.parseInt(c[4]);
        for (int k = from; k < rows.size() && k < from + size; k++) b.append(sep).append(String.join(",", rows.get(k)));
        return b.toString();
    }

    WebSocket.Listener us(StandInServer.Request req, WebSocket ws) {
        ws.state = new Sub();
        us.add(ws);
        return new WebSocket.Listener() {
            @Override
            public void onText(WebSocket w, String text) {
                for (String line : text.split("\n")) if (!line.isEmpty()) usCommand(w, line);
            }

            @Override
            public void onClose(WebSocket w) { us.remove(w); }
        };
    }

    private void usCommand(WebSocket w, String line) {
        String[] f = line.split(",", 6);
        if (f.length < 6 || !f[0].equals("-1")) return;
        int event = Integer.parseInt(f[1]);
        String seq = f[2];
        List<String> names = Arrays.asList(f[4].split("\\|")), values = Arrays.asList(f[5].trim().split("\\|"));
        Sub s = sub(w);
        if (event == 1) {
            Map<String, String> p = new LinkedHashMap<>();
            for (int k = 0; k < names.size() && k < values.size(); k++) p.put(names.get(k), values.get(k));
            String user = p.getOrDefault("userId", ""), token = p.getOrDefault("token", "");
            String login = user.substring(user.lastIndexOf('_') + 1); // the quote-server login's user id: "<company>_<login id>"
            if (!token.equals(Routes.token(user)) && !token.equals(Routes.token(login))) { w.send("L," + seq + ",1," + user + ",invalid token"); return; }
            for (WebSocket o : us) {
                if (o != w && user.equals(sub(o).user) && sub(o).loggedIn) { o.send("L,0,2," + user + ",duplicated"); o.close(1000, "duplicated login"); }
            }
            s.user = user;
            s.loggedIn = true;
            w.send("L," + seq + ",0," + user + "," + System.currentTimeMillis());
            return;
        }
        if (!s.loggedIn) { w.send("L," + seq + ",1,,not logged in"); return; }
        switch (event) {
            case 2: w.send("H," + seq + ",0,heartbeat," + System.currentTimeMillis()); break;
            case 11: case 13:
                for (String code : names) {
                    Market.Inst i = m.get(code);
                    if (i == null) continue;
                    if (event == 13) { s.quotes.put(i.code, values); s.asked.put(i.code, code); }
                    w.send(quoteLine(Integer.parseInt(seq), code, values));
                }
                break;
            case 12: for (String code : names) { Market.Inst i = m.get(code); if (i != null) s.quotes.remove(i.code); } break;
            case 20:
                for (String code : names) {
                    Market.Inst i = m.get(code);
                    if (i != null) w.send("C," + seq + ",0," + code + "," + chart(i, values.get(0)));
                }
                break;
            case 30: {
                Map<String, String> p = new LinkedHashMap<>();
                for (int k = 0; k < names.size() && k < values.size(); k++) p.put(names.get(k), values.get(k));
                String[] c = {p.getOrDefault("category", ""), p.getOrDefault("sortFieldID", "36"), p.getOrDefault("sort", "D"),
                        p.getOrDefault("from", "0"), p.getOrDefault("size", "20"), p.getOrDefault("customCodes", "").replace(',', '|'),
                        java.net.URLDecoder.decode(p.getOrDefault("filters", ""), java.nio.charset.StandardCharsets.UTF_8)};
                if (!"snapshot".equals(p.get("mode"))) s.sorts.put(seq, c);
                w.send("S," + seq + ",0," + seq + "," + sortRows(c, "|", true));
                break;
            }
            case 31: s.sorts.remove(names.get(0)); break;
            case 40:
                for (String code : names) w.send("A," + seq + ",0," + code + "," + assetRows(code));
                break;
            default: w.send("E," + seq + ",1," + event + ",unknown event");
        }
    }

    /** Chart rows at the period asked (UsCoreHelper.getPeriodCode: "1I".."60I" minutes, "1D" day, "1W" week, "1M" month), as ChartRoutes computes them. */
    private String chart(Market.Inst i, String period) {
        String u = period.toUpperCase();
        int type = u.endsWith("D") ? 100 : u.endsWith("W") ? 101 : u.endsWith("M") ? 102 : Integer.parseInt(u.replaceAll("\\D", ""));
        StringBuilder b = new StringBuilder(period).append(';');
        for (double[] d : ChartRoutes.bars(m, i, type))
            b.append(b.charAt(b.length() - 1) == ';' ? "" : "|").append((long) d[0]).append(',').append(d[1]).append(',').append(d[2]).append(',').append(d[3]).append(',').append(d[4]).append(',').append((long) d[5]);
        return b.toString();
    }

    /**
     * Asset data rows by data code (the app/quote5 decoders of app.config's provider tables): 87/75 trading days
     * (LongIdListParser/LongListParser: one epoch ms a row), 12 names (DataPushHelper: en,sc,tc rows joined by "&&"),
     * 71 ETF codes (EtfListParser: one code a row), 89 code-name lists (code,tc,sc,en), else code,market,type.
     */
    private String assetRows(String code) {
        StringBuilder b = new StringBuilder();
        if (code.equals("87") || code.equals("75")) return Routes.tradingDays(20);
        for (Market.Inst i : m.category("US")) {
            String c = i.code.substring(3);
            if (code.equals("12")) { b.append(b.length() == 0 ? "" : "&&").append(i.en).append(',').append(i.sc).append(',').append(i.tc); continue; }
            if (code.equals("71") && !i.type.equals("ETF")) continue;
            b.append(b.length() == 0 ? "" : "|");
            if (code.equals("71")) b.append(c);
            else if (code.equals("89")) b.append(c).append(',').append(i.tc).append(',').append(i.sc).append(',').append(i.en);
            else b.append(c).append(',').append(i.market).append(',').append(i.type);
        }
        return b.toString();
    }

    WebSocket.Listener hk(StandInServer.Request req, WebSocket ws) {
        ws.state = new Sub();
        hk.add(ws);
        return new WebSocket.Listener() {
            @Override
            public void onText(WebSocket w, String text) {
                for (String line : text.split("\n")) if (!line.isEmpty()) hkCommand(w, line.trim());
            }

            @Override
            public void onClose(WebSocket w) { hk.remove(w); }
        };
    }

    /** A row whose field 1 (first) names the code as the client did: 1 for 00001. */
    private String hkRow(Sub s, Market.Inst i, List<String> fids) {
        String r = m.row(i, fids);
        return fids.get(0).equals("1") ? s.asked.getOrDefault(i.code, i.code) + r.substring(i.code.length()) : r;
    }

    private String hkFrame(Sub s, String group, List<String> codes) {
        List<String> fids = null;
        StringBuilder rows = new StringBuilder();
        for (String c : codes) {
            Market.Inst i = m.get(c);
            if (i == null) continue;
            List<String> f = s.quotes.getOrDefault(i.code, Routes.QUOTE_FIELDS);
            if (fids == null) { fids = new ArrayList<>(f); fids.removeAll(Arrays.asList("526", "527", "528", "529", "530")); } // the pre-opening session's reference price and order limits: the market has none, so they are left out, not sent empty
            rows.append('\n').append(hkRow(s, i, fids));
        }
        return "D," + group + "\n" + String.join(",", fids == null ? Routes.QUOTE_FIELDS : fids) + rows;
    }

    private static List<String> union(List<String> a, List<String> b) {
        List<String> u = new ArrayList<>(a);
        for (String f : b) if (!u.contains(f)) u.add(f);
        return u;
    }

    private void hkCommand(WebSocket w, String line) {
        String[] f = line.split(",", -1);
        Sub s = sub(w);
        switch (f[0]) {
            case "LOGIN":
                s.user = f[1];
                s.loggedIn = f.length > 2 && f[2].contains(":");
                w.send("LOGIN," + (s.loggedIn ? 0 : 1));
                return;
            case "HB": w.send("HB," + System.currentTimeMillis()); return;
            default: break;
        }
        if (!s.loggedIn) { w.send("LOGIN,1"); return; }
        switch (f[0]) {
            case "SUB": case "NAMES": {
                List<String> fids = new ArrayList<>(Arrays.asList(f[3].split("\\|")));
                if (!fids.contains("1")) fids.add(0, "1");
                if (fids.contains("324S1")) fids = union(fids, Arrays.asList("324", "38")); // the turnover rate the app derives from the shares (324) and the volume (38): both sent beside it
                if (fids.contains("OrderRatioAH")) fids = union(fids, Arrays.asList("318")); // the bid/ask ratio the app derives from the summary queue (318): sent beside it
                if (fids.contains("40") || fids.contains("36")) fids = union(fids, Arrays.asList("40", "36")); // a code's change and change percent come together, as every quote reply sends them
                List<String> codes = new ArrayList<>();
                for (String c : f[2].split("\\|")) {
                    String[] g = m.groups.get(c);
                    if (g != null && g[0].equals("G")) { w.send("D," + f[1] + "\n1,153\n" + c + "," + Market.num(MarketPagesRoutes.average(m, g), 2)); continue; } // an industry of the sort above
                    if (c.equals("HSI") && fids.contains("292")) { w.send("D," + f[1] + "\n1,292\nHSI," + (m.insts.keySet().stream().anyMatch(k -> k.startsWith("HS1.")) ? 1 : 0)); continue; } // the HSI futures' after-hours status (292): 1 only if market.txt lists after-hours contracts (HS1.), which the index bars then follow, else 0 (the day's, HSI.)
                    Market.Inst i = m.get(c);
                    if (i == null) continue;
                    codes.add(i.code);
                    s.asked.put(i.code, c);
                    if (f[0].equals("SUB")) { s.quotes.merge(i.code, fids, Feeds::union); s.groups.put(i.code, f[1]); } // a page's and the chart's fields of one code both stream
                }
                if (f[0].equals("SUB")) { synchronized (s) { w.send(hkFrame(s, f[1], codes)); } break; }
                StringBuilder b = new StringBuilder("D," + f[1] + "\n" + String.join(",", fids));
                for (String c : codes) b.append('\n').append(hkRow(s, m.get(c), fids));
                w.send(b.toString());
                break;
            }
            case "UNSUB": for (String c : f[2].split("\\|")) { Market.Inst i = m.get(c); if (i != null) { s.quotes.remove(i.code); s.groups.remove(i.code); } } break;
            case "SORT": {
                String[] c = {f[2], f[3], f[4], f[5], f[6], f.length > 7 ? f[7] : ""};
                s.sorts.put(f[1], c);
                w.send("S," + f[1] + "\n" + sortRows(c, "\n", false));
                break;
            }
            case "UNSORT": s.sorts.remove(f[1]); break;
            default: w.send("ERR," + f[0]);
        }
    }
}
