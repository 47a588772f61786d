/*
 * Turns comma-separated text lines into a StockQuoteList, one StockQuote per line, through a
 * lazily created shared instance.
 */
package app.parser;

import java.util.ArrayList;

import app.trade.Parser;
import marketdata.StockQuote;
import marketdata.StockQuoteList;

public class ChartRowParser implements Parser {

    private static ChartRowParser instance;

    private ChartRowParser() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ChartRowParser getInstance() {
        if (instance == null) {
            instance = new ChartRowParser();
        }
        return instance;
    }

    @Override
    public Object parse(String market, String code, Object origin) {
        // origin must be an ArrayList of Strings, and each line needs ten fields in the order
        // code, open, volume, turnover, low, perChange, change, shares, marketCap, high. Volume,
        // turnover and shares go through Long.valueOf, so a decimal there throws
        // NumberFormatException. split drops trailing empty strings, so "A,1,2,3,4,5,6,7,8,"
        // yields nine fields and fails at index 9.
        ArrayList<String> lines = (ArrayList<String>) origin;
        StockQuoteList quoteList = new StockQuoteList();
        for (int i = 0; i < lines.size(); i++) {
            StockQuote quote = new StockQuote();
            String[] array = lines.get(i).split(",");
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
            quoteList.addQuote(quote);
        }
        return quoteList;
    }
}
