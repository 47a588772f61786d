/*
 * Builds an IndexQuoteList from comma-separated lines and keeps only rows whose second field is
 * above zero, through a lazily created shared instance.
 */
package app.parser;

import java.util.ArrayList;

import app.trade.Parser;
import marketdata.IndexQuote;
import marketdata.IndexQuoteList;

public class PositiveRowParser implements Parser {

    private static PositiveRowParser instance;

    private PositiveRowParser() {
    }

    public static PositiveRowParser getInstance() {
        if (instance == null) {
            instance = new PositiveRowParser();
        }
        return instance;
    }

    @Override
    public Object parse(String market, String code, Object origin) {
        ArrayList<String> lines = (ArrayList<String>) origin;
        IndexQuoteList quoteList = new IndexQuoteList();
        for (int i = 0; i < lines.size(); i++) {
            String[] array = lines.get(i).split(",");
            Double last = Double.valueOf(array[1]);
            // Rows whose last value is zero, negative or NaN are dropped after only two fields are
            // read. Kept rows need seven fields: name, last, change, volume, high, low, perChange.
            // "X,0,1" is skipped, and "X,2.5,0.1,100,2.6,2.4,4.2" is added.
            if (last > 0) {
                IndexQuote quote = new IndexQuote();
                quote.setName(array[0]);
                quote.setLast(Double.valueOf(array[1]));
                quote.setChange(Double.valueOf(array[2]));
                quote.setVolume(Long.valueOf(array[3]));
                quote.setHigh(Double.valueOf(array[4]));
                quote.setLow(Double.valueOf(array[5]));
                quote.setPerChange(Double.valueOf(array[6]));
                quoteList.addItem(quote);
            }
        }
        return quoteList;
    }
}
