/*
 * Accumulates IndexQuote rows in a public Vector in the order they are added.
 */
package marketdata;

import java.util.Vector;

public class IndexQuoteList {
    public Vector<IndexQuote> items=new Vector<IndexQuote>();

    public void addItem(IndexQuote item){this.items.add(item);}
}
