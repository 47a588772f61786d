/*
 * Plain holder with two public text fields that stay null until other code assigns them.
 */
package app.session.model;

/**
 * One cached page of PageIndex: its volume and volume value as the quote text gives them
 * (e.g. "1.2M"), which PageCacheReader hands to MarketUtils.parseVolume.
 */
public class IndexItem {
    public String volume;
    public String volumeValue;
}
