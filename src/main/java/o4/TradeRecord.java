/*
 * A mutable row for one trade. lotSize and volume are boxed types with primitive setters, so their
 * getters return null until set, and unboxing an unset one throws NullPointerException. The other
 * numbers default to 0. getStatus reuses the broker column and maps a null to "", so it never
 * returns null.
 */
package o4;

/**
 * One trade of the trade-record feed as app.trade.TradeRecordParser parses it: code, time, the int
 * column the parser multiplies the volume by, broker/type column, side ("A", "B" or "-"), volume and the
 * price in thousandths. The turnover is worked out by the parser.
 */
public class TradeRecord {
    private String code;
    private String time;
    private Integer lotSize;
    private String brokerId;
    private String side;
    private Long volume;
    /**
     * The price is kept in thousandths: a price of 12.5 is stored as 12500.
     */
    private int price;
    private long turnover;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public Integer getLotSize() { return lotSize; }
    /**
     * The int is boxed when stored, so once it is set the getter never returns null.
     */
    public void setLotSize(int lotSize) { this.lotSize = lotSize; }
    public String getBrokerId() { return brokerId; }
    public void setBrokerId(String brokerId) { this.brokerId = brokerId; }
    public String getSide() { return side; }
    public void setSide(String side) { this.side = side; }
    public Long getVolume() { return volume; }
    public void setVolume(long volume) { this.volume = volume; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public long getTurnover() { return turnover; }
    public void setTurnover(long turnover) { this.turnover = turnover; }

    /** The trade-type flag the status filter reads (" ", "U", "Y", ...): the fourth column of the record. */
    public String getStatus() { return brokerId == null ? "" : brokerId; }
}
