/*
 * Declares a record type built from an id, a field list and a RecordInfo map.
 */
package app.session.model;

import java.util.List;
import java.util.Map;

public class RecordEntry {
    public RecordEntry(String id, List<String> fields, Map<String, RecordInfo> infoMap) {
    }
}
