/*
 * Holds one level's values as strings exactly as given, each null until set. Several setters are
 * aliases that write the same field, so whichever of them runs last wins.
 */
package app.model;

/**
 * One level of an order book: the bid and the ask side at that level (price, volume or size,
 * order count, broker seat), as the depth parsers fill it.
 */
public class DepthEntry {

    /**
     * Boxed, so an unset level reads as null; setPosition and setLevel both write it.
     */
    private Integer position;
    private String bidPrice;
    private String askPrice;
    /**
     * Volumes stay strings with any commas intact; RatioValue strips the commas when it sums them.
     */
    private String bidVolume;
    private String askVolume;
    private String bidCount;
    private String askCount;
    private String bidBroker;
    private String askBroker;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Same field as setPosition: setPosition(2) followed by setLevel(3) leaves getPosition() at 3.
     */
    public void setLevel(Integer level) {
        this.position = level;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public String getBidVolume() {
        return bidVolume;
    }

    public void setBidVolume(String bidVolume) {
        this.bidVolume = bidVolume;
    }

    /** The size of the bid side: the same value as the bid volume. */
    public void setBidSize(String size) {
        this.bidVolume = size;
    }

    public String getAskVolume() {
        return askVolume;
    }

    public void setAskVolume(String askVolume) {
        this.askVolume = askVolume;
    }

    /**
     * Writes askVolume, the same field as setAskVolume.
     */
    public void setAskSize(String size) {
        this.askVolume = size;
    }

    public String getBidCount() {
        return bidCount;
    }

    public void setBidCount(String bidCount) {
        this.bidCount = bidCount;
    }

    /** The number of bid orders at this level: the bid count. */
    public void setBidOrders(String orders) {
        this.bidCount = orders;
    }

    public String getAskCount() {
        return askCount;
    }

    public void setAskCount(String askCount) {
        this.askCount = askCount;
    }

    /**
     * Writes askCount, the same field as setAskCount.
     */
    public void setAskOrders(String orders) {
        this.askCount = orders;
    }

    public String getBidBroker() {
        return bidBroker;
    }

    public void setBidBroker(String bidBroker) {
        this.bidBroker = bidBroker;
    }

    public String getAskBroker() {
        return askBroker;
    }

    public void setAskBroker(String askBroker) {
        this.askBroker = askBroker;
    }
}
