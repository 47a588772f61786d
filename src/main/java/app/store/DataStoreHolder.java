package app.store;

import app.model2.QuoteStruct;

/**
 * this class is used as a Holder for DataStore , or store retrieved data
 *
 */
public class DataStoreHolder {

    static public DataStore store = new DataStore();

    public static QuoteStruct obtain(String key) {

        // The check and the insert are two separate calls, so two threads can both create an entry
        // for the same key. The later put replaces the earlier one.
        QuoteStruct value = (QuoteStruct) store.getEntries().get(key);

        if (value == null) {
            value = new QuoteStruct(key);
            store.put(key ,value);
        }

        return value;

    }


    public static void clearAll() {
        store.clear();
    }


}
