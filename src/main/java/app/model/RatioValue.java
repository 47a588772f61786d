/*
 * slots is set from outside and read only by recalculate, which replaces result and ratio
 * together. The getters return whatever the last recalculate left, so setSlots alone changes
 * neither.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The order book levels kept between updates (slots) and the ordered rows worked out from them
 * by recalculate: at most maxLevels levels, in level order.
 */
public class RatioValue {

    private DepthSlots slots;
    private final int maxLevels;
    private List<DepthEntry> result = new ArrayList<DepthEntry>();
    private double ratio;

    public RatioValue() {
        // No cap: every level becomes a row.
        this(Integer.MAX_VALUE);
    }

    public RatioValue(int maxLevels) {
        this.maxLevels = maxLevels;
    }

    public DepthSlots getSlots() {
        return slots;
    }

    public void setSlots(DepthSlots slots) {
        this.slots = slots;
    }

    /**
     * Rebuilds the rows from the slots (the first maxLevels levels, lowest level first) and the
     * order ratio of those rows: (bid volume - ask volume) / (bid volume + ask volume) * 100,
     * 0 when both are 0.
     */
    public void recalculate() {
        List<DepthEntry> rows = new ArrayList<DepthEntry>();
        double bid = 0;
        double ask = 0;
        // With slots null there are no rows and the ratio is 0.
        if (slots != null) {
            for (DepthEntry entry : slots.values()) {
                // Checked before adding, so a maxLevels of 0 or less gives no rows; levels past
                // the cap don't count toward the ratio.
                if (rows.size() >= maxLevels) {
                    break;
                }
                rows.add(entry);
                bid += volume(entry.getBidVolume());
                ask += volume(entry.getAskVolume());
            }
        }
        // A new list on every run, so a list returned earlier keeps its old rows.
        result = rows;
        // For example, bid volumes "1,200" and "800" sum to 2000 and asks to 1000: (2000 - 1000) /
        // 3000 * 100 ≈ 33.3.
        ratio = bid + ask == 0 ? 0 : (bid - ask) / (bid + ask) * 100;
    }

    private static double volume(String value) {
        try {
            // Commas are removed and blanks trimmed first; a null or non-numeric volume counts as
            // 0.
            return value == null ? 0 : Double.parseDouble(value.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getRatio() {
        return ratio;
    }

    public List<DepthEntry> getResult() {
        return result;
    }
}
