package k4;

import java.util.ArrayList;
import java.util.List;

/**
 * The VCM records of field 422 (RecordListParser), in arrival order.
 */
public class DepthData {

    private final List<DividendEntry> entries = new ArrayList<DividendEntry>();
    private DividendEntry header;

    public void add(DividendEntry entry) {
        entries.add(entry);
    }

    public List<DividendEntry> getEntries() {
        return entries;
    }

    /** the title row the quote screens show above the records; the parser fills none */
    public DividendEntry getHeader() {
        return header;
    }

    /** the latest record, or null when there is none */
    public DividendEntry getEntry() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    /** True when a triggered record is active. */
    public boolean getStatus() {
        for (DividendEntry entry : entries) {
            if (entry.isTriggered() && entry.isActive()) {
                return true;
            }
        }
        return false;
    }
}
