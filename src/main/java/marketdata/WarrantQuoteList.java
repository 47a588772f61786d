/*
 * Accumulates WarrantQuote rows in a public Vector in insertion order.
 */
package marketdata;

import java.util.Vector;

public class WarrantQuoteList {
    public Vector<WarrantQuote> items=new Vector<WarrantQuote>();
    public void addItem(WarrantQuote item){this.items.add(item);}
}
