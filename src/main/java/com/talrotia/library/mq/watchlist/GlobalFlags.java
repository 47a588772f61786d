package com.talrotia.library.mq.watchlist;

/**
 * Flags shared by the watchlist pages.
 */
public class GlobalFlags {
    /** whether a code search is open over the watchlist; cleared when the page stops */
    public static boolean searchActive = false;
}
