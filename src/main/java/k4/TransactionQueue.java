/*
 * Appends trades in arrival order to one Vector. getEntries returns that same Vector, not a copy,
 * so changes made through it show in getLatest.
 */
package k4;

import java.util.Vector;

/**
 * The trades of a transaction queue, oldest first.
 */
public class TransactionQueue {

    private final Vector<OrderEntry> entries = new Vector<OrderEntry>();

    public void add(OrderEntry entry) {
        entries.add(entry);
    }

    /** The newest trade, or null while the queue is empty. */
    public OrderEntry getLatest() {
        return entries.isEmpty() ? null : entries.lastElement();
    }

    public Vector<OrderEntry> getEntries() {
        return entries;
    }
}
