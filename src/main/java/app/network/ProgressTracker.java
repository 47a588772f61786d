package app.network;

import java.util.List;

/**
 *         Result with step counter, progress value, pending list, and {@link FilterSet}.
 */
public class ProgressTracker extends TaskCounter {
    /**
     * step starts at -1, so the first advanceFilters call brings it to 0.
     */
    public int step = -1;
    public int progress;
    public List<String> pending;
    public FilterSet filters;

    /**
     * Constructs a ProgressTracker with the given priority.
     *
     * @param priority the priority value
     */
    public ProgressTracker(int priority) {
        super(priority);
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getPending() {
        return pending;
    }

    public FilterSet getFilters() {
        return filters;
    }

    public void setProgress(int p) {
        this.progress = p;
    }

    public void setPending(List<String> p) {
        this.pending = p;
    }

    /**
     * Each call counts one step whether or not the filter set is the same or null.
     */
    public void advanceFilters(FilterSet p) {
        this.step += 1;
        this.filters = p;
    }
}
