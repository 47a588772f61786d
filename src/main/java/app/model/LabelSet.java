/*
 * Holds LabelPairs in a TreeMap by level, plus the highest level of each side. Trimming clears one
 * side above a level and then removes any pair left with neither side. getLevels returns the live
 * map, so changes made through it bypass the two level counters.
 */
package app.model;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The broker queue of both sides: the levels' broker codes keyed by level, and the highest level
 * seen on each side.
 */
public class LabelSet {

    private final TreeMap<Integer, LabelPair> levels = new TreeMap<Integer, LabelPair>();
    private int bidLevel;
    private int askLevel;

    public LabelPair getPair(Integer level) {
        return levels.get(level);
    }

    public void putPair(Integer level, LabelPair pair) {
        levels.put(level, pair);
    }

    public Map<Integer, LabelPair> getLevels() {
        return levels;
    }

    public int getBidLevel() {
        return bidLevel;
    }

    public void setBidLevel(int bidLevel) {
        this.bidLevel = bidLevel;
    }

    public int getAskLevel() {
        return askLevel;
    }

    public void setAskLevel(int askLevel) {
        this.askLevel = askLevel;
    }

    /** Drops the ask codes of every level above the given one and lowers the ask level to it. */
    public void trimAsk(int level) {
        // tailMap with false excludes the given level: trimAsk(3) on levels 1 to 5 clears asks at
        // levels 4 and 5 only.
        for (LabelPair pair : levels.tailMap(level, false).values()) {
            pair.setAskColumns(null);
        }
        // min keeps a lower level: if askLevel is 2, trimAsk(3) leaves it at 2.
        askLevel = Math.min(askLevel, level);
        dropEmpty();
    }

    /** Drops the bid codes of every level above the given one and lowers the bid level to it. */
    public void trimBid(int level) {
        for (LabelPair pair : levels.tailMap(level, false).values()) {
            pair.setBidColumns(null);
        }
        bidLevel = Math.min(bidLevel, level);
        dropEmpty();
    }

    /**
     * Scans every level, not only the trimmed ones, so a pair already empty on both sides is
     * removed too. Removing through the iterator avoids ConcurrentModificationException.
     */
    private void dropEmpty() {
        for (Iterator<LabelPair> it = levels.values().iterator(); it.hasNext(); ) {
            LabelPair pair = it.next();
            if (pair.getBidColumns() == null && pair.getAskColumns() == null) {
                it.remove();
            }
        }
    }
}
