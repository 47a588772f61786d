/*
 * One price level whose volume only grows: addVolume adds to the total, so repeated trades at this
 * price sum into one bucket.
 */
package o4;

/** The volume traded at one price in a trade-record summary (app.trade.TradeRecordParser). */
public class PriceBucket {
    private int price;
    private long volume;

    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public long getVolume() { return volume; }
    public void addVolume(long volume) { this.volume += volume; }
}
