/*
 * Mutable holder for one trade, filled through setters and kept in a TransactionQueue. Every field
 * is an object type, so each reads null until set. Price and volume come back as boxed Double and
 * Long, and unboxing an unset one into a primitive throws NullPointerException. Time and type stay
 * unparsed strings.
 */
package k4;

/**
 * One trade of a transaction queue: price, volume, broker, side type and time.
 */
public class OrderEntry {

    private Double price;
    private Long volume;
    private String brokerNo;
    private String brokerName;
    private String type;
    private String time;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getVolume() {
        return volume;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public String getBrokerNo() {
        return brokerNo;
    }

    public void setBrokerNo(String brokerNo) {
        this.brokerNo = brokerNo;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
