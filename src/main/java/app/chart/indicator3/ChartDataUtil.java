/*
 * Keeps the trade days the chart screens share, and turns chart-server rows and streamed ticks
 * into a PriceSeries. A code's market is read from its prefix or letter pattern. That choice picks
 * the trade day, the feed's period code and the time zone of its date keys. buildSeriesData parses
 * loaded rows into a new series whose symbol and timestamp come from its last row. fillSeries
 * later merges live ticks into that same series and uses the timestamp to tell volume already
 * loaded from new volume.
 */
package app.chart.indicator3;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.core3.UsCoreHelper;
import chart.model.ChartInterval;
import chart.model.TimeZoneType;
import com.talrotia.library.android.util.AppHelper;
import model.TimeRange;

/** Code and period helpers of the chart screens. */
public class ChartDataUtil {

    /** The trade day of the last series loaded (its symbol), set before queued quotes are replayed onto it. */
    public static String lastDate;

    /** The current trade day (AppHelper.getPrimaryDataCode), read by the chart, news and start screens; null until loaded. */
    public static String tradeDay;

    /** US codes carry the "US." prefix (DataLoadScreen.isUsCode falls back to the same rule). */
    public static boolean isUsStock(String code) {
        return code != null && code.startsWith("US.");
    }

    /** The trade days of the SH, secondary (SZ) and US markets (AppHelper.getSecondary/Tertiary/QuaternaryDataCode), set with tradeDay. */
    public static String tradeDaySh;
    public static String tradeDaySecondary;
    public static String tradeDayUs;

    /** Chart types of the intraday charts start with "I" (I5, I5A...); day/week/month types don't. */
    public static boolean isIntraday(String type) {
        return type != null && type.startsWith("I");
    }

    /** The trade days as SymbolGroups (Kotlin) reads them. */
    public static String tradeDay() {
        return tradeDay;
    }

    public static String getTradeDaySh() {
        return tradeDaySh;
    }

    public static String getTradeDaySecondary() {
        return tradeDaySecondary;
    }

    public static String getTradeDayUs() {
        return tradeDayUs;
    }

    /** The trade day (yyyyMMdd) of the code's market: US, SH., SZ. or the default (HK) one. */
    public static String tradeDayFor(String code) {
        // US is tested first, then the SH. and SZ. prefixes. Anything else, null included, falls
        // back to tradeDay, so "SZ.000001" gets tradeDaySecondary and "00700" gets tradeDay. The
        // result is null while the matching field is unset.
        if (isUsStock(code))
            return tradeDayUs;
        if (code != null && code.startsWith("SH."))
            return tradeDaySh;
        if (code != null && code.startsWith("SZ."))
            return tradeDaySecondary;
        return tradeDay;
    }

    /** Forex codes are currency pairs without a market prefix (USDHKD, XAUUSD); the US dollar index counts as one. */
    public static boolean isForex(String code) {
        // matches() must cover the whole code, so any six upper-case letters pass ("USDHKD", also
        // "XAUUSD"), while "US.AAPL" or "usdhkd" do not.
        return code != null && (code.matches("[A-Z]{6}") || isUsdIndex(code));
    }

    /** Gold, silver, platinum and palladium against a currency (XAUUSD...). */
    public static boolean isPreciousMetal(String code) {
        return code != null && code.matches("X(AU|AG|PT|PD)[A-Z]{3}");
    }

    /** The US dollar index (USDX, also named DXY). */
    public static boolean isUsdIndex(String code) {
        return "USDX".equals(code) || "DXY".equals(code);
    }

    private static boolean isInterval(String code, ChartInterval interval) {
        // Every isMinuteX and isXxxIndexCode test below is true only for the one interval that
        // ChartInterval.fromCode gives for the code, compared as enum constants by identity.
        return ChartInterval.fromCode(code) == interval;
    }

    public static boolean isMinute1(String code) {
        return isInterval(code, ChartInterval.MIN_1);
    }

    public static boolean isMinute3(String code) {
        return isInterval(code, ChartInterval.MIN_3);
    }

    public static boolean isMinute5(String code) {
        return isInterval(code, ChartInterval.MIN_5);
    }

    public static boolean isMinute15(String code) {
        return isInterval(code, ChartInterval.MIN_15);
    }

    public static boolean isMinute30(String code) {
        return isInterval(code, ChartInterval.MIN_30);
    }

    public static boolean isMinute60(String code) {
        return isInterval(code, ChartInterval.MIN_60);
    }

    /** Day period codes: I100 (I103 for index charts), 1D. */
    public static boolean isDailyIndexCode(String code) {
        return isInterval(code, ChartInterval.DAY);
    }

    /** Week period codes: I101 (I104), 1W. */
    public static boolean isWeeklyIndexCode(String code) {
        return isInterval(code, ChartInterval.WEEK);
    }

    /** Month period codes: I102 (I105), 1M. */
    public static boolean isMonthlyIndexCode(String code) {
        return isInterval(code, ChartInterval.MONTH);
    }

    /** A day, week or month period code (the I10x codes). */
    public static boolean isIndexCode(String code) {
        return isDailyIndexCode(code) || isWeeklyIndexCode(code) || isMonthlyIndexCode(code);
    }

    /** The feed's period code for an interval: the US feed's (5I, 1D...) for US codes, else I1..I60, I100, I101, I102. */
    public static String periodCode(String code, ChartInterval interval) {
        // US codes go to UsCoreHelper before the null check, so for them a null interval is not
        // answered here.
        if (isUsStock(code))
            return UsCoreHelper.getPeriodCode(interval);
        if (interval == null)
            return null;
        switch (interval) {
            case DAY: return "I100";
            case WEEK: return "I101";
            case MONTH: return "I102";
            // Minute intervals take the text after "MIN_" in the constant name: MIN_15 gives "I15"
            // and MIN_60 gives "I60".
            default: return "I" + interval.name().substring(4);
        }
    }

    /** The trading sessions of the code's market and type (AppHelper.getTimeRange), or null. */
    public static TimeRange loadStock(String code) {
        return AppHelper.getTimeRange(code);
    }

    public static TimeRange getTimeRange(String code) {
        return loadStock(code);
    }

    /**
     * A row's time key in the period's pattern (yyyyMMddHHmm intraday, yyyyMMdd else) in the code's
     * time zone; epoch-millisecond keys are formatted, others come back as they are.
     */
    public static String formatDateKey(String code, String period, String key) {
        ChartInterval interval = ChartInterval.fromCode(period);
        // Only exactly thirteen digits count as epoch milliseconds. "1704180600000" is formatted,
        // while an already formatted "202401021530" (twelve digits) or an unknown period leaves
        // the key unchanged.
        if (key == null || interval == null || !key.matches("\\d{13}"))
            return key;
        return interval.getDateFormat(TimeZoneType.fromCode(code)).format(new Date(Long.parseLong(key)));
    }

    private static double toDouble(String s) {
        try {
            // Null, blank or unparsable text becomes 0 rather than an exception, so a broken
            // column reads as a zero price or volume.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A series from the chart server's rows "time,open,high,low,close,volume[,...]" (a row
     * "time,close" when one column was asked for); null without rows. The symbol is the trade day
     * of the last row and the timestamp its time.
     */
    public static PriceSeries buildSeriesData(String code, List<String> rows, String period) {
        if (rows == null || rows.isEmpty())
            return null;
        PriceSeries series = new PriceSeries();
        series.setNames(new ArrayList<String>());
        series.setOpens(new ArrayList<Double>());
        series.setHighs(new ArrayList<Double>());
        series.setLows(new ArrayList<Double>());
        series.setCloses(new ArrayList<Double>());
        series.setVolumes(new ArrayList<Long>());
        for (String row : rows) {
            // A null row is treated as an empty one. Rows with fewer than two columns or a blank
            // time are skipped and leave no bar.
            String[] parts = row == null ? new String[0] : row.split(",");
            if (parts.length < 2 || parts[0].trim().isEmpty())
                continue;
            String name = formatDateKey(code, period, parts[0].trim());
            // Rows of six or more columns take the close from column 4. Narrower rows take it from
            // column 1, so "t,10.5,11,10,10.8" reads 10.5 as its close.
            double close = toDouble(parts[parts.length >= 6 ? 4 : 1]);
            series.names.add(name);
            // A narrow row becomes a flat bar: open, high and low all equal the close, and its
            // volume is 0.
            series.opens.add(parts.length >= 6 ? toDouble(parts[1]) : close);
            series.highs.add(parts.length >= 6 ? toDouble(parts[2]) : close);
            series.lows.add(parts.length >= 6 ? toDouble(parts[3]) : close);
            series.closes.add(close);
            series.volumes.add(parts.length >= 6 ? (long) toDouble(parts[5]) : 0L);
        }
        // When every row was skipped, the caller gets null, the same as for no rows at all.
        if (series.size() == 0)
            return null;
        String last = series.names.get(series.size() - 1);
        // The symbol is the first eight characters of the last key, its yyyyMMdd day:
        // "202401021530" gives "20240102". A shorter key is used whole.
        series.symbol = last.length() >= 8 ? last.substring(0, 8) : last;
        series.timestamp = parseTime(code, period, last);
        return series;
    }

    public static PriceSeries buildSeries(String code, List<String> rows, String period) {
        return buildSeriesData(code, rows, period);
    }

    private static long parseTime(String code, String period, String name) {
        ChartInterval interval = ChartInterval.fromCode(period);
        if (interval == null || name == null)
            return 0;
        DateFormat format = interval.getDateFormat(TimeZoneType.fromCode(code));
        // parse with a ParsePosition returns null instead of throwing on bad text, so 0 stands for
        // an unknown time. fillSeries skips ticks that come out as 0.
        Date date = format.parse(name, new ParsePosition(0));
        return date == null ? 0 : date.getTime();
    }

    /**
     * Merges a streamed quote record into the series: the record's value under the period is a
     * list of ticks {price, volume, -, -, "bar start|tick time", ...} keyed by code (the intraday
     * stream, as CandleUpdater reads it). A tick of the last bar moves its close, high, low and
     * adds its volume; a later bar is appended; an earlier one is dropped. With realtime set, a
     * tick no later than the series' last one adds no volume (the loaded rows already hold it).
     */
    @SuppressWarnings("unchecked")
    public static void fillSeries(Map<String, Object> record, String period, String code, PriceSeries series, boolean realtime) {
        // Nothing is merged unless the record holds a List under the period key. Items that are
        // not maps, and values that are not String arrays of at least five fields, are skipped one
        // by one.
        if (record == null || series == null || series.names == null || !(record.get(period) instanceof List))
            return;
        for (Object item : (List<Object>) record.get(period)) {
            if (!(item instanceof Map))
                continue;
            for (Object value : ((Map<String, Object>) item).values()) {
                if (!(value instanceof String[]) || ((String[]) value).length < 5)
                    continue;
                String[] tick = (String[]) value;
                // The fifth field must split on "|" into exactly a bar start and a tick time.
                // String.split drops a trailing empty part, so "202401021530|" yields one part and
                // the tick is skipped.
                String[] times = tick[4].split("\\|");
                if (times.length != 2)
                    continue;
                double price = toDouble(tick[0]);
                long volume = (long) toDouble(tick[1]);
                long tickTime = parseTime(code, period, times[1]);
                // A zero or unparsable price, or a tick time that does not parse in the period's
                // format, drops the tick.
                if (price == 0 || tickTime == 0)
                    continue;
                // Only the volume is zeroed here; the price of such a tick still moves the bar
                // below.
                if (realtime && tickTime <= series.timestamp)
                    volume = 0;
                // The six lists change together under the series' monitor, so code that locks the
                // same series never sees them at different lengths.
                synchronized (series) {
                    int last = series.size() - 1;
                    // Bar keys are compared as strings, which orders them by time only while the
                    // tick's bar start and the stored names share one fixed-width pattern such as
                    // yyyyMMddHHmm. An empty series takes any tick as a new bar.
                    int order = last < 0 ? 1 : times[0].compareTo(series.names.get(last));
                    if (order > 0) {
                        series.names.add(times[0]);
                        series.opens.add(price);
                        series.highs.add(price);
                        series.lows.add(price);
                        series.closes.add(price);
                        series.volumes.add(volume);
                    } else if (order == 0) {
                        // Example: a last bar with high 10.0, low 9.8 and volume 500, plus a tick
                        // at 10.2 with volume 30, ends with high 10.2, low 9.8, close 10.2 and
                        // volume 530.
                        series.highs.set(last, Math.max(series.highs.get(last), price));
                        series.lows.set(last, Math.min(series.lows.get(last), price));
                        series.closes.set(last, price);
                        series.volumes.set(last, series.volumes.get(last) + volume);
                    }
                    // Dropped earlier-bar ticks leave the timestamp alone, and Math.max keeps it
                    // from moving back when ticks arrive out of order.
                    if (order >= 0)
                        series.timestamp = Math.max(series.timestamp, tickTime);
                }
            }
        }
    }
}
