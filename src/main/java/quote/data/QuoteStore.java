/*
 * Owns a QuoteBook, a synchronized map of per-symbol PriceCache objects and a set of names,
 * handing each container out directly. The code strings start empty, enabled starts true and
 * timestamp zero.
 */
package quote.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class QuoteStore {
    private QuoteBook book;
    private Map<String, PriceCache> symbolCaches;
    private Set<String> names;
    private String currentCode;
    private String previousCode;
    private String lastCode;
    private boolean enabled;
    private long timestamp;

    {
        book = new QuoteBook();
        symbolCaches = Collections.synchronizedMap(new HashMap());
        names = new HashSet();
        currentCode = "";
        previousCode = "";
        lastCode = "";
        enabled = true;
        timestamp = 0L;
    }

    /**
     * Copies the book's keys, which its TreeMap keeps sorted, and returns the two greatest in
     * ascending order. For keys A, B, C it returns {B, C}; with fewer than two entries it returns
     * null.
     */
    public String[] getLastTwoKeys() {
        Vector keys = new Vector(book.getEntries().keySet());
        String keyArray[] = { null, null };
        int size = keys.size();
        String[] r = null;
        if (size >= 2) {
            keyArray[1] = (String) keys.get(size - 1);
            keyArray[0] = (String) keys.get(size - 2);
            r = keyArray;
        }
        return r;
    }

    public QuoteBook getBook() {
        return book;
    }

    public Set<String> getNames() {
        return names;
    }

    public Map<String, PriceCache> getSymbolCaches() {
        return symbolCaches;
    }

    /**
     * Removes only the book entry; the symbol's PriceCache and names are left as they are.
     */
    public void removeEntry(String symbol) {
        book.getEntries().remove(symbol);
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setLastCode(String code) {
        lastCode = code;
    }

    public void setCurrentCode(String currentCode) {
        this.currentCode = currentCode;
    }

}
