/*
 * trades(body) is shared with TickChartParser: it splits the base class's rows further on "|" and
 * then on commas. It keeps only the pieces whose first column is all digits. convert turns each
 * kept piece into a map keyed time, price, volume, transType and transNoSeq. The maps stay in
 * input order.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AppContext's parser of the US feed's transaction queues ("transaction": 161, 82S1/82S2, the pre- and
 * post-market queues): one map per trade, oldest first, from rows "time,price,volume,transType,
 * transNoSeq" ("#"- or "|"-separated). time (epoch ms) is a Long and price a Double; volume, transType
 * and transNoSeq stay text, as SortSubscriberController.formatTransaction reads them. Rows without a
 * numeric time are skipped.
 */
public class TransactionParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        List<Map<String, Object>> trades = new ArrayList<Map<String, Object>>();
        for (String[] cols : trades(body)) {
            Map<String, Object> trade = new HashMap<String, Object>();
            // trades() has already required this column to be all digits.
            trade.put("time", Long.parseLong(cols[0].trim()));
            // Price is null, not 0, when its column is missing or empty, e.g. for "123" alone or
            // "123,".
            trade.put("price", cols.length > 1 && !cols[1].isEmpty() ? Double.valueOf(cols[1]) : null);
            trade.put("volume", cols.length > 2 ? cols[2] : "");
            trade.put("transType", cols.length > 3 ? cols[3] : "");
            trade.put("transNoSeq", cols.length > 4 ? cols[4] : "");
            trades.add(trade);
        }
        return trades;
    }

    /** The rows' columns, for rows whose first column is a time in milliseconds. */
    static List<String[]> trades(Object body) {
        List<String[]> result = new ArrayList<String[]>();
        for (String row : rows(body)) {
            // One row may hold several trades joined by "|"; "1,2.5|2,2.6" gives two pieces.
            for (String part : row.split("\\|")) {
                // The -1 limit keeps trailing empty columns, so "5,1.2,,," still has five columns.
                String[] cols = part.trim().split(",", -1);
                // A piece with a blank or non-numeric first column, such as ",1.2", is dropped
                // here.
                if (cols[0].trim().matches("\\d+")) {
                    result.add(cols);
                }
            }
        }
        return result;
    }
}
