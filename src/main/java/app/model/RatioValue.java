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

    public RatioValue() {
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

    /** Rebuilds the rows from the slots: the first maxLevels levels, lowest level first. */
    public void recalculate() {
        List<DepthEntry> rows = new ArrayList<DepthEntry>();
        if (slots != null) {
            for (DepthEntry entry : slots.values()) {
                if (rows.size() >= maxLevels) {
                    break;
                }
                rows.add(entry);
            }
        }
        result = rows;
    }

    public List<DepthEntry> getResult() {
        return result;
    }
}
