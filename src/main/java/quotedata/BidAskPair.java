/*
 * An immutable pair of bid and ask strings, set in the constructor and never parsed, so any text,
 * including null, is kept as given.
 */
package quotedata;

/**
 * Bid and ask volumes of the top queue level, kept as the strings they arrive as.
 */
public class BidAskPair {
    private String bid;
    private String ask;

    public BidAskPair(String bid, String ask) {
        this.bid = bid;
        this.ask = ask;
    }

    public String getBid() {
        return bid;
    }

    public String getAsk() {
        return ask;
    }
}
