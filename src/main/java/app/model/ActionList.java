/*
 * Holds one value per side; each add call overwrites that side rather than summing, and a side
 * never added stays null.
 */
package app.model;

/**
 * The bid and ask values of field 535 (ActionListParser, "SummaryNumericQueuePeekFormatter"):
 * each "#" entry's first field, filed under its side "B" or "A"; a later entry of a side replaces
 * the earlier one.
 */
public class ActionList {

    private String bidTotal;
    private String askTotal;

    public void addBid(String value) {
        this.bidTotal = value;
    }

    public void addAsk(String value) {
        this.askTotal = value;
    }

    public String getBidTotal() {
        return bidTotal;
    }

    public String getAskTotal() {
        return askTotal;
    }
}
