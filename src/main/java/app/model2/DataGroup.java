/*
 * Groups QuoteStruct items in an ArrayList. getItems and getQuotes both return that same live,
 * unsynchronized list, not a copy.
 */
package app.model2;

import app.quote7.DataItem;

import java.util.ArrayList;
import java.util.List;

public class DataGroup implements DataItem {
    private boolean loaded = false;
    private boolean complete = false;
    private boolean cancelled = false;
    private List<QuoteStruct> items = new ArrayList<>();

    public void addItem(QuoteStruct item) {
        items.add(item);
    }

    public List<QuoteStruct> getItems() {
        return items;
    }

    public List<QuoteStruct> getQuotes() {
        return items;
    }

    public int getCount() {
        return items.size();
    }
}
