/*
 * Builds flat candles from the rows that TransactionParser.trades keeps. Each row becomes one
 * CandleData whose five prices equal the trade price. Time, volume, trade type and sequence number
 * come from the later columns.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.List;

import candle.CandleData;

/**
 * AppContext's parser of the US feed's tick chart (TICK, from the transaction queue 161): one bar per
 * trade, its price as open, high, low, close and nominal, from the rows TransactionParser reads.
 */
public class TickChartParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        List<CandleData> bars = new ArrayList<CandleData>();
        for (String[] cols : TransactionParser.trades(body)) {
            // Rows without a price column, or with an empty price, give no bar; "123," is skipped,
            // for example.
            if (cols.length < 2 || cols[1].isEmpty()) {
                continue;
            }
            double price = Double.parseDouble(cols[1]);
            CandleData bar = new CandleData();
            bar.setTime(Long.parseLong(cols[0].trim()));
            bar.displayTime = bar.timestamp;
            bar.periodStart = bar.timestamp;
            bar.open = bar.high = bar.low = bar.close = bar.nominal = price;
            // Volume and sequence number fall back to 0 unless their column is all digits, so an
            // empty or "-" column gives 0.
            bar.volume = cols.length > 2 && cols[2].matches("\\d+") ? Long.parseLong(cols[2]) : 0;
            // The trade type is empty text when the row has only three columns.
            bar.tranType = cols.length > 3 ? cols[3] : "";
            bar.transNoSeq = cols.length > 4 && cols[4].matches("\\d+") ? Long.parseLong(cols[4]) : 0;
            bars.add(bar);
        }
        return bars;
    }
}
