/*
 * Builds day bars by splitting the body into column arrays with TransactionParser.trades and
 * reusing MinuteChartParser.bar. That helper takes open, high, low, close and volume in that
 * order, so the columns are passed in a different order here.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.List;

import candle.CandleData;

/**
 * AppContext's parser of the US feed's day bars ("daychart": Data4H/Data4A/Premium4AH and the I10xS
 * day bars): one CandleData per row "time,volume,nominal,open,high,low", the columns in the order the
 * field table lists the sources (volume or turnover, nominal, open, high, low); the time (epoch ms) is
 * also the bar's day. Rows with fewer columns or no numeric time are skipped.
 */
public class DayChartParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        List<CandleData> bars = new ArrayList<CandleData>();
        for (String[] cols : TransactionParser.trades(body)) {
            // Rows with fewer than six columns are dropped, and the rows that remain are added in
            // feed order.
            if (cols.length >= 6) {
                long time = Long.parseLong(cols[0].trim());
                // Columns 3 to 5 fill open, high and low, column 2 fills both close and nominal,
                // and column 1 is the volume. For example, "t,500,10.2,10,10.5,9.8" gives open 10,
                // close 10.2 and volume 500.
                CandleData bar = MinuteChartParser.bar(time, cols[3], cols[4], cols[5], cols[2], cols[1]);
                // The same epoch ms also marks the bar's day, which the minute path never sets.
                bar.setDayTime(time);
                bars.add(bar);
            }
        }
        return bars;
    }
}
