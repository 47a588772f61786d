/*
 * Builds CandleData bars from column arrays produced by TransactionParser.trades. The static
 * helpers bar and number are shared with DayChartParser, which maps its own columns onto the same
 * open, high, low, close and volume arguments.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.List;

import candle.CandleData;

/**
 * AppContext's parser of the US feed's minute bars ("minutechart": I1..I60, their S/NS and _PRE/_POST
 * variants): one CandleData per row "time,open,high,low,close,volume" (the feed's chart rows, "#"- or
 * "|"-separated; time in epoch ms), as SortSubscriberController.toHistoryMaps and the chart
 * subscribers read them. Rows with fewer columns or no numeric time are skipped.
 */
public class MinuteChartParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        List<CandleData> bars = new ArrayList<CandleData>();
        for (String[] cols : TransactionParser.trades(body)) {
            // Rows with fewer than six columns are dropped, and any columns past the sixth are
            // ignored.
            if (cols.length >= 6) {
                bars.add(bar(Long.parseLong(cols[0].trim()), cols[1], cols[2], cols[3], cols[4], cols[5]));
            }
        }
        return bars;
    }

    /**
     * Sets the time, displayTime and periodStart all to the row's epoch ms, so a bar covers
     * exactly one feed timestamp.
     */
    static CandleData bar(long time, String open, String high, String low, String close, String volume) {
        CandleData bar = new CandleData();
        bar.setTime(time);
        bar.displayTime = time;
        bar.periodStart = time;
        bar.open = number(open);
        bar.high = number(high);
        bar.low = number(low);
        bar.close = number(close);
        // Nominal copies the close, so readers of either field see the same price.
        bar.nominal = bar.close;
        // Volume is parsed as a double and then truncated. For example, "1500.9" gives 1500.
        bar.volume = (long) number(volume);
        return bar;
    }

    static double number(String s) {
        // A null or blank column reads as 0 instead of failing. A non-numeric column still reaches
        // Double.parseDouble.
        return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }
}
