package app.model2;

import app.quote7.DataItem;

import java.util.List;
import java.util.Vector;

public class SortStruct implements DataItem {
    /**
     * Starts as a synchronized Vector. setCodes replaces it with the caller's list and that list's
     * thread behaviour.
     */
    List<String> codes = new Vector<>();
    private int startIndex;
    private int count;
    /**
     * The id that the sort request was sent with, so a screen can tell its own answer apart.
     */
    private int requestId;

    public List<String> getCodes() {
        return codes;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
