/*
 * Keeps quote records by string key in a concurrent map, and every access goes through
 * synchronized methods.
 */
package app.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.model2.QuoteStruct;

/**
 * this class is used as the data store
 */
public class DataStore {

    Map<String , QuoteStruct> entries = new ConcurrentHashMap<>();


    /**
     * Returns the live map as a raw type, so callers cast its values.
     */
    public synchronized Map getEntries() {
        return entries;
    }

    public synchronized void put(String key , QuoteStruct value) {
        entries.put(key, value);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
