// Stand-in for the app's quote servers' market data: loads stubs/data/market.txt and computes every quote, list, sort, chart and queue from it.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/** The market the stand-in serves. Prices move on every tick(); all replies read the current state. */
public final class Market {
    /** One instrument with its running state. */
    public static final class Inst {
        public String code, market, type, tc, sc, en, ccy, industry, underlying, exchange, expiry = "", lastTrading = ""; // yyyyMMdd
        public int lot;
        public double prevClose, open, last, high, low, turnover, eps, shortPct; // eps, shortPct: the S line's optional columns (fields 43, 78, 419)
        public double expEps, expDps, nbv; // the S line's optional expected eps and dps and book value per share (fields 57, 56, 209)
        public long shares; public double revenue, cashFlow; // a stock's optional shares outstanding, revenue and operating cash flow (fields 18, 324, 459, 461, 463)
        public long volume, trades, lastVol; // lastVol: the last move's volume (ChartRoutes.tick)
        public long openInterest, netOpenInterest; // futures: fields 125 and 126
        public double strike, ratio, callPrice; // warrants and CBBCs: the S line's strike and entitlement ratio (fields 20 and 22); a CBBC's call price (field 28)
        public double upper; // an inline warrant's upper strike (field 495; its strike is the lower one, 494)
        public long issued, outstanding; // warrants and CBBCs: units issued and outstanding (fields 75 and 76)
        public long[] bidVols = {10000, 20000, 30000, 40000, 50000}, askVols = {10000, 20000, 30000, 40000, 50000};
        public final List<double[]> daily = new ArrayList<>();    // yyyyMMdd, o, h, l, c, v
        public final List<double[]> intraday = new ArrayList<>(); // HHmm, price, volume
        public long updated = System.currentTimeMillis();

        public double change() { return last - prevClose; }
        public double pct() { return prevClose == 0 ? 0 : change() * 100 / prevClose; }
        /** Tick size: the spread table's step for the price (0.001 under 0.25 ... ), forex 0.0001. */
        public double tick() {
            if (type.equals("FX")) return 0.0001;
            if (type.equals("IDX") || type.equals("FUT") || type.equals("QUOTA")) return 0.1;
            if (market.matches("US|SH|SZ")) return 0.01; // A shares, as US stocks, trade in cents
            double p = last;
            return p < 0.25 ? 0.001 : p < 0.5 ? 0.005 : p < 10 ? 0.01 : p < 20 ? 0.02 : p < 100 ? 0.05 : p < 200 ? 0.1 : p < 500 ? 0.2 : p < 1000 ? 0.5 : 1;
        }
        public String name(String lang) { return "SC".equalsIgnoreCase(lang) ? sc : "EN".equalsIgnoreCase(lang) ? en : tc; }
    }

    public final Map<String, Inst> insts = new LinkedHashMap<>();
    public final List<String[]> brokers = new ArrayList<>();
    public final List<String[]> accounts = new ArrayList<>();
    public final List<String[]> positions = new ArrayList<>();
    public final List<String[]> exchanges = new ArrayList<>();
    public final List<String[]> spreads = new ArrayList<>();
    public final List<String[]> sessions = new ArrayList<>();
    /** Groups by code: an index's constituents (M|index|codes) or an industry (G|code|tcName|scName|enName: the S lines of that industry). */
    public final Map<String, String[]> groups = new LinkedHashMap<>();
    /** The broker's contact data (C|key|value): the CS hotline. */
    public final Map<String, String> contacts = new LinkedHashMap<>();
    /** The dividends (V|code|particulars|...|finyear): fields 44 and 55 sum those of a code's latest financial year. */
    public final List<String[]> dividends = new ArrayList<>();
    /**
     * The walk draws every step from a Random with a fixed seed, so unlike a live quote feed, the
     * same sequence of tick() calls on the same data always gives the same prices.
     */
    private final Random random = new Random(20240603L);
    /** Codes whose price a test set: the walk leaves them where they were set (StandInServer.setPrice / releasePrices). */
    final java.util.Set<String> held = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public Market(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "S": {
                    Inst s = new Inst();
                    s.code = f[1]; s.market = f[2]; s.type = f[3]; s.tc = f[4]; s.sc = f[5]; s.en = f[6]; s.ccy = f[7];
                    s.lot = Integer.parseInt(f[8]); s.prevClose = Double.parseDouble(f[9]); s.open = Double.parseDouble(f[10]);
                    s.volume = Long.parseLong(f[11]); s.industry = f[12]; s.underlying = f[13]; s.exchange = f.length > 14 ? f[14] : "";
                    if (f.length > 16) { s.expiry = f[15]; s.lastTrading = f[16]; }
                    if (f.length > 18 && "FUT".equals(s.type)) { s.openInterest = Long.parseLong(f[17]); s.netOpenInterest = Long.parseLong(f[18]); }
                    else if (f.length > 20 && s.type.matches("WAR|CBBC")) { s.strike = Double.parseDouble(f[17]); s.ratio = Double.parseDouble(f[18]); s.issued = Long.parseLong(f[19]); s.outstanding = Long.parseLong(f[20]); if (f.length > 21 && s.type.equals("CBBC")) s.callPrice = Double.parseDouble(f[21]); else if (f.length > 21) s.upper = Double.parseDouble(f[21]); }
                    else if (f.length > 18) { s.eps = Double.parseDouble(f[17]); s.shortPct = Double.parseDouble(f[18]); }
                    if (f.length > 21 && "STK".equals(s.type)) { s.expEps = Double.parseDouble(f[19]); s.expDps = Double.parseDouble(f[20]); s.nbv = Double.parseDouble(f[21]); }
                    if (f.length > 22 && "STK".equals(s.type)) s.shares = Long.parseLong(f[22]);
                    if (f.length > 24 && "STK".equals(s.type)) { s.revenue = Double.parseDouble(f[23]); s.cashFlow = Double.parseDouble(f[24]); }
                    s.last = s.high = s.low = s.open;
                    s.turnover = s.volume * s.open;
                    s.trades = s.volume / Math.max(1, s.lot * 4L);
                    insts.put(s.code, s);
                    break;
                }
                case "D": case "I": {
                    Inst s = insts.get(f[1]);
                    for (String bar : f[2].split(";")) {
                        String[] v = bar.split(",");
                        double[] d = new double[v.length];
                        for (int k = 0; k < v.length; k++) d[k] = Double.parseDouble(v[k]);
                        (f[0].equals("D") ? s.daily : s.intraday).add(d);
                    }
                    if (f[0].equals("I")) {
                        for (double[] b : s.intraday) { s.high = Math.max(s.high, b[1]); s.low = Math.min(s.low, b[1]); s.last = b[1]; }
                    }
                    break;
                }
                case "B": {
                    Inst s = insts.get(f[1]);
                    s.bidVols = longs(f[2]); s.askVols = longs(f[3]);
                    break;
                }
                case "K": brokers.add(f); break;
                case "A": accounts.add(f); break;
                case "P": positions.add(f); break;
                case "X": exchanges.add(f); break;
                case "T": spreads.add(f); break;
                case "R": sessions.add(f); break;
                case "M": case "G": groups.put(f[1], f); break;
                case "C": contacts.put(f[1], f[2]); break;
                case "V": { // a date given as a whole number is that many days from today (Hong Kong), as the O lines' dates
                    for (int k = 3; k <= 7; k++) if (f[k].matches("-?\\d+")) f[k] = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Hong_Kong")).plusDays(Integer.parseInt(f[k])).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
                    dividends.add(f);
                    break;
                }
                default: break;
            }
        }
    }

    private static long[] longs(String s) {
        String[] v = s.split(",");
        long[] r = new long[v.length];
        for (int k = 0; k < v.length; k++) r[k] = Long.parseLong(v[k]);
        return r;
    }

    public synchronized Inst get(String code) {
        if (code == null) return null;
        Inst s = insts.get(code);
        if (s == null && code.matches("\\d{1,4}")) s = insts.get(String.format("%05d", Integer.parseInt(code)));
        if (s == null && code.matches("\\d{6}")) s = insts.get((code.startsWith("6") ? "SH." : "SZ.") + code); // A-share orders (ASHG) send the bare code
        if (s == null && code.matches("A\\.\\d{6}")) return get(code.substring(2)); // the A side of an A+H pair (static table 4)
        if (s == null && !code.startsWith("US.")) s = insts.get("US." + code);
        return s;
    }

    /** Moves every price by a few ticks (a seeded random walk) and returns the codes that changed. */
    public synchronized List<String> tick() {
        List<String> changed = new ArrayList<>();
        for (Inst s : insts.values()) {
            int steps = random.nextInt(5) - 2;
            if (steps == 0 || held.contains(s.code) || s.type.equals("LIMIT")) continue;
            double p = Math.max(s.tick(), round(s.last + steps * s.tick(), s.tick()));
            if (s.type.equals("QUOTA")) p = Math.max(0, s.last - s.tick() * (1 + random.nextInt(20)) * 10);
            move(s, p, s.type.equals("IDX") || s.type.equals("FX") || s.type.equals("QUOTA") ? 0 : (long) s.lot * (1 + random.nextInt(20)));
            changed.add(s.code);
        }
        return changed;
    }

    /** Sets a new price (tests push a price change this way), with the traded volume. */
    public synchronized void move(Inst s, double price, long vol) {
        s.last = price;
        s.high = Math.max(s.high, price);
        s.low = Math.min(s.low, price);
        s.volume += vol;
        s.lastVol = vol;
        s.turnover += vol * price;
        if (vol > 0) s.trades++;
        s.updated = System.currentTimeMillis();
        int hhmm = Integer.parseInt(java.time.LocalTime.now(java.time.ZoneId.of(s.market.equals("US") ? "America/New_York" : "Asia/Hong_Kong")).format(java.time.format.DateTimeFormatter.ofPattern("HHmm"))); // the market's time (a US code's New York, else Hong Kong), as market.txt's bars and the charts read them
        double[] lastBar = s.intraday.isEmpty() ? null : s.intraday.get(s.intraday.size() - 1);
        if (lastBar != null && hhmm >= s.intraday.get(0)[0] && hhmm < lastBar[0]) { // the clock falls inside market.txt's morning so far: its bars move back to end the minute before this trade
            int shift = minutes(lastBar[0]) - minutes(hhmm) + 1;
            for (double[] b : s.intraday) b[0] = (minutes(b[0]) - shift) / 60 * 100 + (minutes(b[0]) - shift) % 60;
        }
        if (lastBar != null && lastBar[0] == hhmm) { lastBar[1] = price; lastBar[2] += vol; }
        else s.intraday.add(new double[]{hhmm, price, vol});
    }

    /** An HHmm time as minutes of the day. */
    static int minutes(double hhmm) { return (int) hhmm / 100 * 60 + (int) hhmm % 100; }

    static double round(double v, double tick) { return Double.parseDouble(num(Math.round(v / tick) * tick, 4)); } // on the tick's grid, as its decimal (ticks go down to 0.0001)

    static String num(double v, int dp) { return String.format(Locale.US, "%." + dp + "f", v); }

    int dp(Inst s) { return s.type.equals("FX") ? 4 : s.last < 1 ? 3 : s.type.equals("IDX") || s.type.equals("FUT") ? 2 : 3; }

    public static String time() { return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date()); }

    /** An index's turnover: its constituents' (M line) or, without one, that of its market's traded stocks, warrants, CBBCs and funds. */
    private double indexTurnover(Inst idx) {
        String[] g = groups.get(idx.code);
        double t = 0;
        for (Inst s : insts.values()) {
            boolean in = g != null ? Arrays.asList(g[2].split(",")).contains(s.code) : s.market.equals(idx.market) && s.type.matches("STK|WAR|CBBC|ETF|REIT");
            if (in) t += s.turnover;
        }
        return t;
    }

    /** The value of one field id (fieldmap/FieldNameMap numbering) for an instrument; "" where the stand-in has none. */
    public synchronized String field(Inst s, String fid) {
        int dp = dp(s);
        double t = s.tick();
        switch (fid) {
            case "1": return s.code;
            case "2": return s.tc;
            case "3": return s.sc;
            case "4": return s.en;
            case "5": return sma(s, 10, dp); // the 10, 20, 50 and 250-day SMA of the daily closes
            case "6": return sma(s, 20, dp);
            case "7": return sma(s, 50, dp);
            case "8": return sma(s, 250, dp);
            case "417": return rsi(s, 9);
            case "418": return rsi(s, 14);
            case "9": return num(extreme(s, 1, true), dp);
            case "10": return num(extreme(s, 1, false), dp);
            case "11": return num(extreme(s, 12, true), dp);
            case "12": return num(extreme(s, 12, false), dp);
            case "13": return s.market;
            case "15": return s.type.equals("STK") ? "HSIS.HSI" : "";
            case "16": return s.type;
            case "18": return s.type.equals("STK") ? num(s.last * (s.shares > 0 ? s.shares : s.volume * 40), 0) : ""; // market cap: the price times the shares outstanding
            case "324": return s.shares > 0 ? String.valueOf(s.shares) : ""; // the shares, over which the app takes the volume as the turnover rate (324S1)
            case "325": case "326": return s.type.equals("STK") && s.market.matches("SH|SZ") ? num(s.prevClose * (fid.equals("325") ? 1 : -1) * (s.code.matches("SZ\\.30.*|SH\\.688.*") ? 0.2 : 0.1) + s.prevClose, 2) : ""; // an A share's upper and lower limit: the previous close +-10% (ChiNext and STAR: 20%)
            case "59": return s.daily.size() >= 5 ? num(s.volume * 5 / s.daily.subList(s.daily.size() - 5, s.daily.size()).stream().mapToDouble(d -> d[5]).sum(), 2) : ""; // volume ratio: today's volume over the last five sessions' average
            case "318": return s.market.matches("SH|SZ") ? summaryQueue(s) : "";
            case "241": return s.market.equals("HK") ? depthSummary(s) : "";
            case "45": return s.eps > 0 ? num(s.eps, 2) : ""; // EPS, the S line's
            case "465": return s.expEps > 0 ? num(s.expEps, 2) : ""; // forward EPS: the expected eps
            case "460": return s.nbv > 0 ? num(s.nbv, 2) : ""; // book value per share
            case "463": return s.revenue > 0 ? num(s.revenue, 2) : ""; // revenue, with its decimal point (QuotePanelFragment casts it to Double)
            case "459": return s.revenue > 0 && s.shares > 0 ? num(s.revenue / s.shares, 2) : ""; // revenue per share
            case "461": return s.cashFlow > 0 && s.shares > 0 ? num(s.cashFlow * 100 / (s.last * s.shares), 2) : ""; // cash-flow yield: the operating cash flow as % of the market cap
            case "20": return s.strike > 0 ? num(s.strike, 3) : ""; // a warrant's strike
            case "22": return s.ratio > 0 ? num(s.ratio, 0) : ""; // its entitlement ratio: warrants per share
            case "75": return s.issued > 0 ? String.valueOf(s.outstanding) : ""; // its units outstanding
            case "76": return s.issued > 0 ? num(s.outstanding * 100.0 / s.issued, 2) : ""; // as % of those issued
            case "80": return s.lastTrading.isEmpty() ? "" : String.valueOf(tradingDays(s.lastTrading)); // a warrant's or CBBC's trading days left up to its last trading day
            case "79": return s.strike > 0 ? num((s.en.endsWith(" P") || s.en.contains("BEAR") ? get(s.underlying).last - s.strike : s.strike - get(s.underlying).last) * 100 / get(s.underlying).last + s.last * s.ratio * 100 / get(s.underlying).last, 2) : ""; // premium: the rise (a put, a bear: fall) to break even, % of the underlying
            case "200": return s.strike > 0 && s.type.equals("WAR") ? num((s.en.endsWith(" P") ? s.strike / get(s.underlying).last : get(s.underlying).last / s.strike) * 100 - 100, 2) : ""; // moneyness: in (+) or out of the money, %
            case "64": case "66": case "68": return s.strike > 0 && s.type.equals("WAR") ? warrant(s, fid) : "";
            case "28": return s.callPrice > 0 ? num(s.callPrice, 3) : ""; // a CBBC's call price
            case "203": return s.callPrice > 0 ? num(callDistance(s), 3) : ""; // the underlying's distance to it (a bear: below it)
            case "202": return s.callPrice > 0 ? num(callDistance(s) * 100 / get(s.underlying).last, 2) : ""; // that distance, % of the underlying
            case "67": return s.callPrice > 0 ? num(get(s.underlying).last / (s.last * s.ratio), 3) : ""; // gearing: the underlying's price over one unit's worth of CBBCs
            case "494": case "495": case "498": case "499": case "500": case "501": case "502": case "503": case "504": case "505": return s.upper > 0 ? inline(s, fid) : "";
            case "34": return num(s.last, dp);
            case "36": return num(s.pct(), 2);
            case "37": return num(s.type.matches("QUOTA|LIMIT") ? s.last * 1000000 : s.type.equals("IDX") ? indexTurnover(s) : s.turnover, 0); // a quota code: its balance in CNY (a limit code: the daily limit)
            case "235": return num(s.turnover, 0); // the turnover ranking's key
            case "95": return num(s.last * 100 / extreme(s, 12, true), 2); // last as % of the 52-week high (over 100: a new high)
            case "96": return num(extreme(s, 12, false) * 100 / s.last, 2); // the 52-week low as % of last (over 100: a new low)
            case "38": return String.valueOf(s.volume);
            case "39": return String.valueOf(s.trades);
            case "40": return num(s.change(), dp);
            case "41": return num(s.high, dp);
            case "42": return num(s.low, dp);
            case "49": return num(s.prevClose, dp);
            case "125": return s.type.equals("FUT") ? String.valueOf(s.openInterest) : ""; // a future's open interest
            case "126": return s.type.equals("FUT") ? String.valueOf(s.netOpenInterest) : ""; // its net open interest
            case "409": return s.type.equals("FUT") ? num(s.last - get(s.underlying).last, dp) : ""; // its premium: the future less its index
            case "52": return num(s.last + t, dp);
            case "53": return num(s.last - t, dp);
            case "54": return num(s.open, dp);
            case "43": return s.eps > 0 ? num(s.last / s.eps, 2) : ""; // P/E: the price over the S line's EPS
            case "57": return s.expEps > 0 ? num(s.last / s.expEps, 2) : ""; // expected P/E: the price over the expected eps
            case "56": return s.expDps > 0 ? num(s.expDps * 100 / s.last, 2) : ""; // expected yield: the expected dps as % of the price
            case "209": return s.nbv > 0 ? num(s.nbv, dp) : ""; // book value per share
            case "44": return dps(s) > 0 ? num(dps(s), 3) : "";
            case "55": return dps(s) > 0 ? num(dps(s) * 100 / s.last, 2) : ""; // yield: dps as % of the price
            case "223": return event(s);
            case "78": return s.shortPct > 0 ? num(s.turnover * s.shortPct / 100, 0) : ""; // short selling turnover: the S line's share of the turnover
            case "419": return s.shortPct > 0 ? num(s.shortPct, 2) : "";
            case "81": return queue(s);
            case "88": return forceBar(s);
            case "84": return String.valueOf(s.lot);
            case "85": return s.ccy;
            case "86": return num(t, 3);
            case "92": return s.change() > 0 ? "1" : s.change() < 0 ? "-1" : "0";
            case "131": return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(s.updated));
            case "14": return s.industry;
            case "160": return s.type.equals("IDX") ? breadth(s, 1) + "|" + breadth(s, 0) + "|" + breadth(s, -1) + "|" + idle(s) : ""; // an index: its market's stocks up|unchanged|down|without turnover
            case "411": case "413": return s.type.equals("IDX") ? String.valueOf(breadth(s, 1)) : "";
            case "412": case "414": return s.type.equals("IDX") ? String.valueOf(breadth(s, -1)) : "";
            case "319": return s.type.equals("STK") && s.market.matches("HK|SH|SZ") ? "C" : ""; // Stock Connect: every stock of the stand-in's market can be bought through it
            case "437": return s.type.equals("STK") && s.market.equals("HK") ? "C" : ""; // the same for the Shenzhen southbound list
            case "227": return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(s.updated));
            case "320": return s.market.equals("US") ? MoverRoutes.code(s.industry) : ""; // a US stock's industry (table 90_US's code)
            case "458": return s.code + "_" + s.market;
            case "451": return s.exchange; // a US listing's exchange (NASDAQ, NYSE, ARCA...)
            case "21": return s.expiry.isEmpty() ? "" : s.expiry.substring(4, 6) + "/" + s.expiry.substring(6) + "/" + s.expiry.substring(0, 4); // expiry, MM/dd/yyyy
            case "70": return s.lastTrading.isEmpty() ? "" : s.lastTrading.substring(6) + "/" + s.lastTrading.substring(4, 6) + "/" + s.lastTrading.substring(2, 4); // last trading day, dd/MM/yy
            default: return fid.matches("I\\d{1,2}") ? ChartRoutes.tick(s, fid) : "";
        }
    }

    /** Dividend per share: the amounts (the particulars' last number) of the code's V lines of its latest financial year. */
    double dps(Inst s) {
        String year = "";
        double d = 0;
        for (String[] v : dividends) if (v[1].equals(s.code) && v[8].substring(0, 4).compareTo(year) > 0) year = v[8].substring(0, 4);
        for (String[] v : dividends) if (v[1].equals(s.code) && v[8].startsWith(year)) d += Double.parseDouble(v[2].replaceAll(".*?([0-9.]+)$", "$1"));
        return d;
    }

    /**
     * Field 223, the event reminder: the code's coming dividends (V lines with an ex-date from today on) as the quote pages read it
     * (StockDisplayUtil.formatDividendSummary), "count|type|ex-date": the soonest one's type (1 interim, 2 final, 3 special, 4 another
     * cash payout), how many of that type are coming and its ex-date; "" when none is coming.
     */
    String event(Inst s) {
        String today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Hong_Kong")).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")); // as the V lines' day counts
        List<String[]> coming = new ArrayList<>();
        for (String[] v : dividends) if (v[1].equals(s.code) && v[4].compareTo(today) >= 0) coming.add(v);
        if (coming.isEmpty()) return "";
        coming.sort((a, b) -> a[4].compareTo(b[4]));
        java.util.function.Function<String, String> type = p -> p.matches("(?i).*special.*") ? "3" : p.matches("(?i).*interim.*") ? "1" : p.matches("(?i).*final.*") ? "2" : "4";
        String first = type.apply(coming.get(0)[2]);
        return coming.stream().filter(v -> type.apply(v[2]).equals(first)).count() + "|" + first + "|" + coming.get(0)[4];
    }

    /** A CBBC's underlying's distance to its call price (a bear's: the call price above it). */
    /**
     * An inline warrant's figures: its lower and upper strike (494, 495), the return if it expires in the range, paying 1 a unit (498, %),
     * the underlying's distance to the upper and the lower strike (499, 501) and in % of it (500, 502), to the nearer strike in % (503,
     * negative outside the range), whether it lies in the range (504, Y/N) and the range's width (505).
     */
    String inline(Inst s, String fid) {
        double u = get(s.underlying).last, up = s.upper - u, down = u - s.strike;
        switch (fid) {
            case "494": return num(s.strike, 3);
            case "495": return num(s.upper, 3);
            case "498": return num((1 / s.last - 1) * 100, 2);
            case "499": return num(up, 3);
            case "500": return num(up * 100 / u, 2);
            case "501": return num(down, 3);
            case "502": return num(down * 100 / u, 2);
            case "503": return num(Math.min(up, down) * 100 / u, 2);
            case "504": return up >= 0 && down >= 0 ? "Y" : "N";
            default: return num(s.upper - s.strike, 3);
        }
    }

    double callDistance(Inst s) { return s.en.contains("BEAR") ? s.callPrice - get(s.underlying).last : get(s.underlying).last - s.callPrice; }

    /** The average of the last n daily closes; "" with fewer bars. */
    String sma(Inst s, int n, int dp) {
        if (s.daily.size() < n) return "";
        double sum = 0;
        for (double[] d : s.daily.subList(s.daily.size() - n, s.daily.size())) sum += d[4];
        return num(sum / n, dp);
    }

    /** The n-day RSI of the daily closes: 100 - 100 / (1 + average gain / average loss) over the last n changes; "" with fewer bars. */
    String rsi(Inst s, int n) {
        if (s.daily.size() <= n) return "";
        double up = 0, down = 0;
        for (int k = s.daily.size() - n; k < s.daily.size(); k++) { double c = s.daily.get(k)[4] - s.daily.get(k - 1)[4]; if (c > 0) up += c; else down -= c; }
        return num(down == 0 ? 100 : 100 - 100 / (1 + up / down), 2);
    }

    /** The market's session day: the weekday after its latest daily bar (the previous session, whose close the S lines give). */
    java.time.LocalDate today() {
        long last = 0;
        for (Inst i : insts.values()) if (!i.daily.isEmpty()) last = Math.max(last, (long) i.daily.get(i.daily.size() - 1)[0]);
        java.time.LocalDate d = java.time.LocalDate.parse(String.valueOf(last), java.time.format.DateTimeFormatter.BASIC_ISO_DATE).plusDays(1);
        while (d.getDayOfWeek().getValue() > 5) d = d.plusDays(1);
        return d;
    }

    /** Weekdays from the session day up to a yyyyMMdd day, both counted. */
    long tradingDays(String to) {
        long n = 0;
        for (java.time.LocalDate d = today(), end = java.time.LocalDate.parse(to, java.time.format.DateTimeFormatter.BASIC_ISO_DATE); !d.isAfter(end); d = d.plusDays(1)) if (d.getDayOfWeek().getValue() < 6) n++;
        return n;
    }

    /**
     * A warrant's implied volatility % (field 64), delta (66) and effective gearing (68): Black-Scholes without interest to its
     * expiry, the volatility that prices one share's worth of warrants (price times ratio) at the warrant's price; "" where none does.
     */
    String warrant(Inst s, String fid) {
        Inst u = get(s.underlying);
        boolean call = !s.en.endsWith(" P");
        double t = java.time.temporal.ChronoUnit.DAYS.between(today(), java.time.LocalDate.parse(s.expiry, java.time.format.DateTimeFormatter.BASIC_ISO_DATE)) / 365.0, p = s.last * s.ratio, lo = 0.01, hi = 5;
        if (t <= 0 || bs(call, u.last, s.strike, t, lo) >= p || bs(call, u.last, s.strike, t, hi) <= p) return "";
        for (int k = 0; k < 50; k++) { double v = (lo + hi) / 2; if (bs(call, u.last, s.strike, t, v) < p) lo = v; else hi = v; }
        double d1 = (Math.log(u.last / s.strike) + lo * lo * t / 2) / (lo * Math.sqrt(t)), delta = call ? cdf(d1) : cdf(d1) - 1;
        return fid.equals("64") ? num(lo * 100, 2) : fid.equals("66") ? num(delta, 3) : num(Math.abs(delta) * u.last / p, 3);
    }

    /** Black-Scholes value, no interest, of a call or put on one share. */
    static double bs(boolean call, double u, double k, double t, double v) {
        double d1 = (Math.log(u / k) + v * v * t / 2) / (v * Math.sqrt(t)), d2 = d1 - v * Math.sqrt(t);
        return call ? u * cdf(d1) - k * cdf(d2) : k * cdf(-d2) - u * cdf(-d1);
    }

    /** The standard normal distribution function (Abramowitz and Stegun 26.2.17). */
    static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double y = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x < 0 ? 1 - y : y;
    }

    /** Bid/ask queue: five bid prices and volumes then five ask prices and volumes, joined by ";". */
    public synchronized String queue(Inst s) {
        StringBuilder b = new StringBuilder();
        int dp = dp(s);
        for (int k = 0; k < 5; k++) b.append(num(s.last - (k + 1) * s.tick(), dp)).append(' ').append(s.bidVols[k % s.bidVols.length]).append(';');
        for (int k = 0; k < 5; k++) b.append(num(s.last + (k + 1) * s.tick(), dp)).append(' ').append(s.askVols[k % s.askVols.length]).append(k < 4 ? ";" : "");
        return b.toString();
    }

    /** An A share's summary queue (field 318, the depth rows and the app's bid/ask ratio OrderRatioAH): volume|price|B or A|level, the queue's five bids at levels 0-4 and its five asks at 5-9 (one side a level, as the app keeps a level), joined by "#". */
    public synchronized String summaryQueue(Inst s) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 10; k++) b.append(k == 0 ? "" : "#").append(k < 5 ? s.bidVols[k % s.bidVols.length] : s.askVols[(k - 5) % s.askVols.length]).append('|')
                .append(num(k < 5 ? s.last - (k + 1) * s.tick() : s.last + (k - 4) * s.tick(), dp(s))).append(k < 5 ? "|B|" : "|A|").append(k);
        return b.toString();
    }

    /** An HK code's depth summary (field 241): amount|volume|B or A|level, the queue's five bids at levels 0-4 and its five asks at 5-9, joined by "#"; the amount is the side's price times volume accumulated up to the level. */
    public synchronized String depthSummary(Inst s) {
        StringBuilder b = new StringBuilder();
        double amount = 0;
        for (int k = 0; k < 10; k++) {
            long v = k < 5 ? s.bidVols[k % s.bidVols.length] : s.askVols[(k - 5) % s.askVols.length];
            amount = (k == 5 ? 0 : amount) + v * (k < 5 ? s.last - (k + 1) * s.tick() : s.last + (k - 4) * s.tick());
            b.append(k == 0 ? "" : "#").append(Math.round(amount)).append('|').append(v).append(k < 5 ? "|B|" : "|A|").append(k);
        }
        return b.toString();
    }

    /** Buy/sell force bar (field 88): ask volumes 1-2 | bid volumes 1-2 | ask volumes 3-5 | bid volumes 3-5 of the queue. */
    public synchronized String forceBar(Inst s) {
        long[] v = new long[4];
        for (int k = 0; k < 5; k++) { v[k < 2 ? 0 : 2] += s.askVols[k % s.askVols.length]; v[k < 2 ? 1 : 3] += s.bidVols[k % s.bidVols.length]; }
        return v[0] + "|" + v[1] + "|" + v[2] + "|" + v[3];
    }

    /** The highest (or lowest) price of the daily bars in the months up to the last one (the sessions before today; without bars, today's): 1 for fields 9/10, 12 for 11/12. */
    double extreme(Inst s, int months, boolean high) {
        if (s.daily.isEmpty()) return high ? s.high : s.low;
        double v = high ? 0 : Double.MAX_VALUE;
        long last = (long) s.daily.get(s.daily.size() - 1)[0];
        java.util.Calendar c = java.util.Calendar.getInstance(Locale.US);
        c.clear();
        c.set((int) (last / 10000), (int) (last / 100 % 100) - 1, (int) (last % 100));
        c.add(java.util.Calendar.MONTH, -months);
        long from = c.get(java.util.Calendar.YEAR) * 10000L + (c.get(java.util.Calendar.MONTH) + 1) * 100 + c.get(java.util.Calendar.DAY_OF_MONTH);
        for (double[] d : s.daily) if (d[0] > from) v = high ? Math.max(v, d[2]) : Math.min(v, d[3]);
        return v;
    }
    /** How many stocks of an index's market have traded nothing today. */
    long idle(Inst index) {
        long n = 0;
        for (Inst s : insts.values()) if (s.market.equals(index.market) && s.type.equals("STK") && s.volume == 0) n++;
        return n;
    }

    /** How many stocks of an index's market moved the given way (1 up, 0 unchanged, -1 down). */
    long breadth(Inst index, int sign) {
        long n = 0;
        for (Inst s : insts.values()) if (s.market.equals(index.market) && s.type.equals("STK") && Math.signum(s.change()) == sign) n++;
        return n;
    }


    /** One CSV row for the given field ids; commas inside values are quoted. */
    public String row(Inst s, List<String> fids) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < fids.size(); k++) {
            if (k > 0) b.append(',');
            String v = field(s, fids.get(k));
            b.append(v.contains(",") ? "\"" + v + "\"" : v);
        }
        return b.toString();
    }

    /** Codes of a category: a market (HK, SH, SZ, US, FX), a type (STK, WAR, CBBC, IDX, ETF, FUT), an industry, a group, a US exchange (US.NASDAQ), a US industry (US.IND.TECHNOLOGY: MoverRoutes.code), or all. */
    public synchronized List<Inst> category(String cat) {
        List<Inst> r = new ArrayList<>();
        String[] g = cat == null ? null : groups.get(cat);
        String[] ag = cat != null && cat.matches("(SH|SZ)\\..+") ? groups.get(cat.substring(3)) : null; // an A-share industry (tables 78/79): SH.IND.x, SZ.IND.x
        for (Inst s : insts.values()) {
            if (s.type.matches("QUOTA|LIMIT")) continue;
            if (ag != null) { if (ag[0].equals("G") && ag[2].equals(s.industry) && s.type.equals("STK") && s.market.equals(cat.substring(0, 2))) r.add(s); continue; }
            if (g != null) { if (g[0].equals("M") ? Arrays.asList(g[2].split(",")).contains(s.code) : g[2].equals(s.industry) && s.type.equals("STK") && s.market.equals("HK")) r.add(s); continue; }
            if (cat == null || cat.isEmpty() || cat.equals(s.market + "." + s.exchange) || cat.equalsIgnoreCase(s.market) || cat.equalsIgnoreCase(s.type) || cat.equals(s.industry)
                    || s.market.equals("US") && cat.equals(MoverRoutes.code(s.industry))
                    || (cat.equalsIgnoreCase("A") && (s.market.equals("SH") || s.market.equals("SZ")))
                    || cat.equals(s.underlying) || isNumericCategory(cat, s)) r.add(s);
        }
        return r;
    }

    /** Numeric categories the list requests use: 6/16 HK main board stocks, 1 HK stocks, 3 warrants, 2 CBBCs, 4 ETFs, 15 REITs, 14 warrants and CBBCs, 22 US, 9/11 SH/SZ A shares. Anything else: all. */
    private boolean isNumericCategory(String cat, Inst s) {
        if (!cat.matches("\\d+")) return false;
        switch (cat) {
            case "1": return s.market.equals("HK") && s.type.equals("STK");
            case "14": return s.type.equals("WAR") || s.type.equals("CBBC");
            case "3": return s.type.equals("WAR");
            case "2": return s.type.equals("CBBC");
            case "4": return s.market.equals("HK") && s.type.equals("ETF");
            case "15": return s.type.equals("REIT");
            case "22": return s.market.equals("US");
            case "9": return s.market.equals("SH") && !s.type.equals("IDX");
            case "11": return s.market.equals("SZ") && !s.type.equals("IDX");
            case "6": case "16": return s.market.equals("HK") && (s.type.equals("STK") || s.type.equals("ETF"));
            default: return !s.type.matches("FX|CMD");
        }
    }

    /** Sorted by a field (numerically where both values are numbers); order "D"/"desc"/"1" = descending. */
    public synchronized List<Inst> sort(List<Inst> list, String fid, String order) {
        List<Inst> r = new ArrayList<>(list);
        if (fid == null || fid.isEmpty()) return r;
        Comparator<Inst> c = (a, b) -> {
            String x = field(a, fid), y = field(b, fid);
            try { return Double.compare(Double.parseDouble(x), Double.parseDouble(y)); }
            catch (NumberFormatException e) { return x.compareTo(y); }
        };
        boolean desc = order == null || order.equalsIgnoreCase("D") || order.equalsIgnoreCase("desc") || order.equals("1") || order.equals("-1");
        r.sort(desc ? c.reversed() : c);
        return r;
    }

    public synchronized List<Inst> search(String q, String exchange) {
        List<Inst> r = new ArrayList<>();
        String k = q == null ? "" : q.toUpperCase(Locale.ROOT);
        for (Inst s : insts.values()) {
            if (s.type.matches("QUOTA|LIMIT")) continue;
            if (exchange != null && exchange.equals("US") && !s.market.equals("US")) continue;
            if (exchange != null && exchange.equals("HK") && !s.market.equals("HK")) continue;
            if (exchange != null && exchange.equals("AS2") && !(s.market.equals("SH") || s.market.equals("SZ"))) continue;
            if (s.code.toUpperCase(Locale.ROOT).contains(k) || s.en.toUpperCase(Locale.ROOT).contains(k) || s.tc.contains(q) || s.sc.contains(q)) r.add(s);
        }
        return r;
    }
}
