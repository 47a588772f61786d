package app.model2;

import app.quote7.DataItem;

import java.util.List;
import java.util.Vector;

public class SortStruct implements DataItem {
    /**
     * Starts as a synchronized Vector. setNames replaces it with the caller's list and that list's
     * thread behaviour.
     */
    List<String> names = new Vector<>();
    private int startIndex;
    private int count;

    public List<String> getNames() {
        return names;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
