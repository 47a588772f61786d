/*
 * Builds a WarrantQuoteList from comma-separated lines, one WarrantQuote per line, through a
 * lazily created shared instance.
 */
package app.parser;

import java.util.ArrayList;

import app.trade.Parser;
import marketdata.WarrantQuote;
import marketdata.WarrantQuoteList;

public class SortQuoteParser implements Parser {

    private static SortQuoteParser instance;

    private SortQuoteParser() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SortQuoteParser getInstance() {
        if (instance == null) {
            instance = new SortQuoteParser();
        }
        return instance;
    }

    @Override
    public Object parse(String market, String code, Object origin) {
        // Uses the same ten-field layout as ChartRowParser: code, open, volume, turnover, low,
        // perChange, change, shares, marketCap, high. Volume, turnover and shares go through
        // Long.valueOf, so "12.0" in any of them throws NumberFormatException. Fewer than ten
        // fields, counting trailing empty ones that split drops, throws
        // ArrayIndexOutOfBoundsException.
        ArrayList<String> quotes = (ArrayList<String>) origin;
        WarrantQuoteList list = new WarrantQuoteList();
        for (int i = 0; i < quotes.size(); i++) {
            WarrantQuote quote = new WarrantQuote();
            String[] array = quotes.get(i).split(",");
            quote.setCode(array[0]);
            quote.setOpen(Double.valueOf(array[1]));
            quote.setVolume(Long.valueOf(array[2]));
            quote.setTurnover(Long.valueOf(array[3]));
            // Low is parsed as a double, like open and high.
            quote.setLow(Double.valueOf(array[4]));
            quote.setPerChange(Double.valueOf(array[5]));
            quote.setChange(Double.valueOf(array[6]));
            quote.setShares(Long.valueOf(array[7]));
            quote.setMarketCap(Double.valueOf(array[8]));
            quote.setHigh(Double.valueOf(array[9]));
            list.addItem(quote);
        }
        return list;
    }
}
