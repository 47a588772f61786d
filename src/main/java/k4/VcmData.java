/*
 * Collects VCM records in add order and answers three queries over them: the latest record, the
 * whole list, and whether any record is both triggered and active.
 */
package k4;

import java.util.ArrayList;
import java.util.List;

/**
 * The VCM records of field 422 (RecordListParser), in arrival order.
 */
public class VcmData {

    private final List<VcmRecord> entries = new ArrayList<VcmRecord>();
    private VcmRecord header;

    public void add(VcmRecord entry) {
        entries.add(entry);
    }

    public List<VcmRecord> getEntries() {
        return entries;
    }

    /** the title row the quote screens show above the records; the parser fills none */
    public VcmRecord getHeader() {
        return header;
    }

    /** the latest record, or null when there is none */
    public VcmRecord getEntry() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    /** True when a triggered record is active. */
    public boolean getStatus() {
        // Scans every record, not just the latest, so an older active triggered record still makes
        // this true; an empty list gives false.
        for (VcmRecord entry : entries) {
            if (entry.isTriggered() && entry.isActive()) {
                return true;
            }
        }
        return false;
    }
}
