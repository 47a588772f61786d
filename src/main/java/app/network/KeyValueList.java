package app.network;

import java.util.ArrayList;
import java.util.List;

/**
 * List of {@link KeyValue} entries.
 */
public class KeyValueList {
    public List<KeyValue> entries = new ArrayList<>();

    /**
     * Creates and appends a new key-value entry.
     *
     * @param key   the key
     * @param value the value
     */
    public void addEntry(String key, String value) {
        // Duplicate keys are appended, not merged.
        KeyValue entry = new KeyValue();
        entry.setKey(key);
        entry.setValue(value);
        entries.add(entry);
    }

    public List<KeyValue> getEntries() {
        return entries;
    }
}
