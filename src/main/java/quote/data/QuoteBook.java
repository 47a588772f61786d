/*
 * Keeps the latest QuoteSnapshot for each symbol in a synchronized, symbol-sorted map. mergeEntry
 * folds an incoming snapshot into the stored one and reports whether it differed.
 */
package quote.data;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class QuoteBook {
    private Map<String, QuoteSnapshot> entries = Collections.synchronizedMap(new TreeMap());

    public void putEntry(String symbol, QuoteSnapshot entry) {
        entries.put(symbol, entry);
    }

    public Map<String, QuoteSnapshot> getEntries() {
        return entries;
    }

    public QuoteSnapshot getEntry(String symbol) {
        return entries.get(symbol);
    }

    /**
     * The first snapshot for a symbol is stored as is and counts as an update. Later snapshots are
     * never stored; their values are copied into the existing object by the rules below.
     */
    public boolean mergeEntry(String symbol, QuoteSnapshot entry) {
        boolean updated = false;
        QuoteSnapshot prev = entries.get(symbol);

        if (prev == null) {
            putEntry(symbol, entry);
            updated = true;
        } else {
            Double prevBid = prev.getBid();
            Double entryBid = entry.getBid();

            Double prevAsk = prev.getAsk();
            Double entryAsk = entry.getAsk();

            Long prevVol = prev.getVolume();
            Long entryVol = entry.getVolume();

            Double prevLast = prev.getLast();
            Double entryLast = entry.getLast();

            Double prevChg = prev.getChange();
            Double entryChg = entry.getChange();

            long prevQty = prev.getQuantity();
            long entryQty = entry.getQuantity();

            // Quantity only ever grows.
            if (entryQty > prevQty) {
                prev.setQuantity(entryQty);
            }
            // only merge prices from a newer or volume-less snapshot
            if (entryVol > prevVol ||
                (entryVol == 0)) {
                if (entryVol > prevVol) {
                    prev.setVolume(entryVol);
                }
                // Bid only rises and change only takes positive values. Ask takes the lowest
                // positive price, with 0 treated as unset: a stored ask of 10.5 becomes 10.2 when
                // 10.2 arrives, while an incoming 0 is ignored.
                if (prevBid < entryBid) {
                    prev.setBid(entryBid);
                }
                if (entryAsk > 0.0000001 &&
                    (prevAsk == 0 || prevAsk > entryAsk)) {
                        prev.setAsk(entryAsk);
                }
                if (entryChg > 0.0000001) {
                    prev.setChange(entryChg);
                }
                // Inside the volume check, last is filled only when it has never been set.
                if (prevLast == 0 && entryLast > 0.0000001) {
                    prev.setLast(entryLast);
                }
            }
            // A snapshot flagged updated may replace last even when its volume is older.
            if (entry.getUpdated() && entryLast > 0.0000001) {
                prev.setLast(entryLast);
            }
            // These are boxed Double/Long values, so compare them by value, not by reference.
            if (!entryChg.equals(prevChg) || !entryBid.equals(prevBid) || !entryAsk.equals(prevAsk) || !entryVol.equals(prevVol)) {
                updated = true;
            }
        }
        return updated;
    }
}
