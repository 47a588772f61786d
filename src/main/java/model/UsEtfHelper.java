/*
 * Static helpers with no state: refresh forwards to the data store only for the one key it knows,
 * and isUsEtf fires that request and then answers false.
 */
package model;

import com.talrotia.library.android.util.StartupManager;

import app.symbol.groups.PreloadManager;

/**
 * The US ETF list (DataLoadScreen's "us_etf_sort" codes, ETF/CEF/ETN): asks the start's data store for
 * the list again, and answers for a code before the list has come.
 */
public class UsEtfHelper {

    /** Requests the list again; its answer replaces DataLoadScreen's codes through the "us_etf_sort" parser. */
    public static void refresh(String key) {
        PreloadManager store = StartupManager.getDataStore();
        // Nothing happens when the start has no data store yet or the key is any other string, so
        // an early call or a wrong key has no effect.
        if (store != null && "us_etf_sort".equals(key)) {
            store.requestUsEtfSort();
        }
    }

    /** With no list yet no code is known as an ETF; the list is asked for, for the next call. */
    public static boolean isUsEtf(String code) {
        refresh("us_etf_sort");
        return false;
    }
}
