/*
 * Accumulates StockQuote rows in a public Vector in insertion order.
 */
package marketdata;

import java.util.Vector;

public class StockQuoteList {
    public Vector<StockQuote> quotes=new Vector<StockQuote>();

    public void addQuote(StockQuote q){
        this.quotes.add(q);
    }
}
