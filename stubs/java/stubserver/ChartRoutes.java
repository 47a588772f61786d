// Stand-in for the chart servers (chart_url, indexData_url, indexPro_url, intervalChartUrl): bars computed from the market's daily and intraday data.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A chart request (minType=1..60 minutes, 100..105 day/week/month, limit, code, col) gets the list layout the app's
 * StockChartParser and ChartDataUtil.buildSeriesData read: line 0 status, line 1 update time, then "time,open,high,low,close,vol"
 * rows, oldest first (yyyyMMddHHmm today for minutes, yyyyMMdd otherwise; today's bar from the running quote).
 */
final class ChartRoutes {
    static boolean handles(StandInServer.Request r, String p) {
        return r.params.containsKey("minType") && (p.contains("/chart") || p.contains("index_data") || p.contains("index_pro") || p.contains("interval_chart"));
    }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        String code = r.param("code", "");
        Market.Inst i = m.get(code);
        if (i == null) i = m.get("HSIS." + code);
        int type = Integer.parseInt(r.param("minType", "1")), limit = Integer.parseInt(r.param("limit", "400"));
        List<double[]> bars = i == null ? new ArrayList<>() : bars(m, i, type);
        if (r.path.contains("interval_chart")) return intervals(i, bars);
        StringBuilder b = new StringBuilder("0\n" + Market.time() + "\n");
        for (double[] d : bars.subList(Math.max(0, bars.size() - limit), bars.size())) {
            b.append((long) d[0]).append(',').append(d[1]).append(',').append(d[2]).append(',').append(d[3]).append(',')
                    .append(d[4]).append(',').append((long) d[5]).append('\n');
        }
        return StandInServer.Reply.text(b.toString());
    }

    /**
     * The futures interval table (FuturesIntervalFragment): today's bars at the minType, oldest first,
     * "time,open,high,low,close,volume,,change" with the change from the bar before (the first from the previous close);
     * the first row's time in epoch milliseconds, the others' as yyyyMMddHHmm.
     */
    private static StandInServer.Reply intervals(Market.Inst i, List<double[]> bars) {
        StringBuilder b = new StringBuilder();
        double prev = i == null ? 0 : i.prevClose;
        for (double[] d : bars) {
            String time = String.valueOf((long) d[0]);
            if (b.length() == 0) {
                try { time = String.valueOf(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(time).getTime()); }
                catch (java.text.ParseException e) { throw new IllegalStateException(e); }
            }
            b.append(time).append(',').append(d[1]).append(',').append(d[2]).append(',').append(d[3]).append(',').append(d[4]).append(',')
                    .append((long) d[5]).append(",,").append(Market.num(d[4] - prev, 2)).append('\n');
            prev = d[4];
        }
        return StandInServer.Reply.text(b.toString());
    }

    /** One instrument's bars at a minType (also the US feed's periods, Feeds.chart): time, open, high, low, close, volume. */
    static List<double[]> bars(Market m, Market.Inst i, int type) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        List<double[]> bars = new ArrayList<>(); // time, o, h, l, c, v
        synchronized (m) {
            if (type < 100) {
                double prev = i.open;
                for (double[] d : i.intraday) {
                    int min = (int) d[0] / 100 * 60 + (int) d[0] % 100, start = min - min % type;
                    add(bars, Long.parseLong(today) * 10000 + start / 60 * 100 + start % 60, prev, d[1], d[2]);
                    prev = d[1];
                }
            } else {
                List<double[]> days = new ArrayList<>(i.daily);
                days.add(new double[]{Double.parseDouble(today), i.open, i.high, i.low, i.last, i.volume});
                for (double[] d : days) {
                    long key = (long) d[0];
                    if (type % 3 != 1) key = periodStart(key, type % 3 == 2 ? Calendar.DAY_OF_WEEK : Calendar.DAY_OF_MONTH); // 100/103 day, 101/104 week, 102/105 month
                    double[] last = bars.isEmpty() ? null : bars.get(bars.size() - 1);
                    if (last != null && last[0] == key) { last[2] = Math.max(last[2], d[2]); last[3] = Math.min(last[3], d[3]); last[4] = d[4]; last[5] += d[5]; }
                    else bars.add(new double[]{key, d[1], d[2], d[3], d[4], d[5]});
                }
            }
        }
        return bars;
    }

    /** A base bar (from the last close to the price) into the bar of its period start. */
    private static void add(List<double[]> bars, long key, double prev, double price, double vol) {
        double[] last = bars.isEmpty() ? null : bars.get(bars.size() - 1);
        if (last != null && last[0] == key) { last[2] = Math.max(last[2], price); last[3] = Math.min(last[3], price); last[4] = price; last[5] += vol; }
        else bars.add(new double[]{key, prev, Math.max(prev, price), Math.min(prev, price), price, vol});
    }

    /**
     * The static tables the chart waits for, as the app's parsers (DataLoadScreen.DetailParser, GroupParser,
     * ChartDataParser) read them: 18 sessions "prefix,DEFAULT,open,morningClose,break,afternoonOpen,close|...",
     * 37, 39, 41 the futures tables (FuturesRoutes), 43 chart lists
     * "43:list@group=root|code|type|enName|displayCode,...#..."; null for other codes.
     */
    static String table(Market m, String code) {
        StringBuilder b = new StringBuilder();
        if (code.equals("18")) {
            for (String[] r : m.sessions) for (String p : r[2].split(","))
                b.append(b.length() == 0 ? "" : "|").append(String.join(",", p, "DEFAULT", r[3], r[4], r[4], r[5], r[6]));
        } else if (code.matches("37|39|41")) {
            return FuturesRoutes.table(m, code);
        } else if (code.equals("43")) {
            StringBuilder fut = new StringBuilder(), fx = new StringBuilder();
            synchronized (m) {
                for (Market.Inst s : m.insts.values()) {
                    if (s.type.equals("FUT")) fut.append(fut.length() == 0 ? "" : ",").append(String.join("|", s.code.replaceFirst("\\..*", ""), s.code, "10", s.en, s.code));
                    if (s.type.equals("FX")) fx.append(fx.length() == 0 ? "" : ",").append(String.join("|", s.code, s.code, "20", s.en, s.en));
                }
            }
            b.append("43:FuturesQuote@FUT=").append(fut).append("#FuturesPriceDepth@FUT=").append(fut).append("#ForexList@FX=").append(fx).append(MarketPagesRoutes.commodityList(m));
        } else {
            return QuoteRoutes.table(m, code);
        }
        return b.toString();
    }

    /**
     * The all_data bundle's block: the static tables the start loads (PreloadManager.getCodes: the local ones, the broker list 5
     * and the US ones, keyed as the data store files them) as "code,table" lines between "content", two header lines and "*****".
     */
    static StandInServer.Reply allData(Market m) {
        StringBuilder b = new StringBuilder("content\n" + Market.time() + "\n" + Market.time() + "\n");
        for (String code : new String[]{"70", "4", "7", "9", "18", "19", "37", "40", "43", "60", "8", "39", "77", "78", "79", "41", "81", "5", "90_US", "94_US", "MS_IB", "us_etf_sort"}) {
            String t = code.equals("5") ? Routes.brokerTable(m) : code.equals("7") ? Routes.spreadTable(m) : table(m, code);
            if (t != null && !t.isEmpty()) b.append(code).append(',').append(t).append('\n');
        }
        return StandInServer.Reply.text(b.append("*****\n").toString());
    }

    /**
     * A minute-bar field's value on the feed (I1..I60, Market.field): the last trade as a tick "price;volume;;;bar
     * start|time;trade number", times yyyyMMddHHmm of today's last intraday bar as the chart rows above name them.
     */
    static String tick(Market.Inst i, String fid) {
        if (i.intraday.isEmpty()) return "";
        int type = Integer.parseInt(fid.substring(1)), hhmm = (int) i.intraday.get(i.intraday.size() - 1)[0];
        int min = hhmm / 100 * 60 + hhmm % 100, start = min - min % type;
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())) * 10000;
        return i.last + ";" + i.lastVol + ";;;" + (today + start / 60 * 100 + start % 60) + "|" + (today + hhmm) + ";" + i.trades;
    }

    /** yyyyMMdd of the first day of the week (Monday) or month that holds the day. */
    private static long periodStart(long day, int field) {
        Calendar c = Calendar.getInstance(Locale.US);
        c.clear();
        c.set((int) (day / 10000), (int) (day / 100 % 100) - 1, (int) (day % 100));
        if (field == Calendar.DAY_OF_WEEK) c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        else c.set(Calendar.DAY_OF_MONTH, 1);
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
