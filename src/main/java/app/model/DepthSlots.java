/*
 * Extends TreeMap, so levels iterate lowest first. putEntry replaces any entry already at that
 * level, and getLevel returns null for a missing level.
 */
package app.model;

import java.util.TreeMap;

/**
 * The levels of an order book keyed by level (position), in level order.
 */
public class DepthSlots extends TreeMap<Integer, DepthEntry> {

    public void putEntry(Integer level, DepthEntry entry) {
        put(level, entry);
    }

    public DepthEntry getLevel(int level) {
        return get(level);
    }

    public boolean hasLevel(int level) {
        return containsKey(level);
    }
}
