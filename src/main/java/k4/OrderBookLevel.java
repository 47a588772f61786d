/*
 * Mutable holder for one order book level, filled field by field through its setters. The numbers
 * are primitive doubles, so an unset price, volume or total reads as 0.0 and cannot be told apart
 * from a real zero; key stays null until set.
 */
package k4;

/** One level of an OrderBookSnapshot: key, bid/ask price, bid/ask volume and total. */
public class OrderBookLevel {
    private String key;
    private double bidPrice, askPrice, bidVolume, askVolume, total;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public double getBidPrice() { return bidPrice; }
    public void setBidPrice(double v) { bidPrice = v; }
    public double getAskPrice() { return askPrice; }
    public void setAskPrice(double v) { askPrice = v; }
    public double getBidVolume() { return bidVolume; }
    public void setBidVolume(double v) { bidVolume = v; }
    public double getAskVolume() { return askVolume; }
    public void setAskVolume(double v) { askVolume = v; }
    public double getTotal() { return total; }
    public void setTotal(double v) { total = v; }
}
