/*
 * The list is created once and returned live, so entries are added through getEntries; getEntry
 * throws for an index out of range.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/** The raw entries of one quote field; the app.trade parsers parse each entry's value in turn. */
public class RawEntries {
    private final List<RawEntry> entries = new ArrayList<RawEntry>();

    public List<RawEntry> getEntries() {
        return entries;
    }

    public RawEntry getEntry(int index) {
        return entries.get(index);
    }
}
