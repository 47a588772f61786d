/*
 * Adds a time-keyed sorted map of bars; putBar replaces any bar stored under the same time string.
 */
package quote.data;

import java.util.TreeMap;

public class HistoryQuoteStore extends QuoteStore{
    private TreeMap<String, QuoteDetail> bars;
    {
        bars = new TreeMap();
    }

    public void putBar(String time,QuoteDetail bar){
        bars.put(time,bar);
    }
}
