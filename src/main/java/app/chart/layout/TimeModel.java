/*
 * Holds a trading day's morning and afternoon session bounds and derives the list of time ranges
 * those sessions cover. When the morning close equals the afternoon open, the list is one range
 * from amOpen to pmClose; otherwise it holds two ranges. firstStart is read from the first range
 * once, at construction. Equality, hashing and toString use only the four bounds, because the
 * intervals and firstStart follow from them.
 */
package app.chart.layout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TimeModel {
    private final int amOpen;
    private final int amClose;
    private final int pmOpen;
    private final int pmClose;
    private final List<TimeRange> intervals;
    private final long firstStart;

    /**
     * For example, (570, 720, 780, 960) yields two ranges, 570 to 720 and 780 to 960, while (570,
     * 720, 720, 960) yields the single range 570 to 960. Both list forms are fixed-size, so
     * callers of getIntervals cannot add or remove ranges.
     */
    public TimeModel(int amOpen, int amClose, int pmOpen, int pmClose) {
        this.amOpen = amOpen;
        this.amClose = amClose;
        this.pmOpen = pmOpen;
        this.pmClose = pmClose;
        // One continuous session when the morning close meets the afternoon open
        this.intervals = amClose == pmOpen ? Collections.singletonList(new TimeRange(amOpen, pmClose)) : Arrays.asList(new TimeRange[]{new TimeRange(amOpen, amClose), new TimeRange(pmOpen, pmClose)});
        // Takes the end value of the first range, not that range's start.
        this.firstStart = ((TimeRange) this.intervals.get(0)).getEndMinutes();
    }

    public final long getFirstStart() {
        return this.firstStart;
    }

    public final List<TimeRange> getIntervals() {
        return this.intervals;
    }


    /**
     * Compares only the four bounds; two models with equal bounds always build equal ranges.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TimeModel)) {
            return false;
        } else {
            TimeModel that = (TimeModel) other;
            if (this.amOpen != that.amOpen) {
                return false;
            } else if (this.amClose != that.amClose) {
                return false;
            } else if (this.pmOpen != that.pmOpen) {
                return false;
            } else {
                return this.pmClose == that.pmClose;
            }
        }
    }

    /**
     * Combines the same four fields as equals with a multiplier of 31, so equal models hash alike.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.amOpen);
        result = result * 31 + Integer.hashCode(this.amClose);
        result = result * 31 + Integer.hashCode(this.pmOpen);
        return result * 31 + Integer.hashCode(this.pmClose);
    }


    public String toString() {
        return "TimeModel(amOpen=" + this.amOpen + ", amClose=" + this.amClose + ", pmOpen=" + this.pmOpen + ", pmClose=" + this.pmClose + ")";
    }
}
