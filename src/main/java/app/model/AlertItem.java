/*
 * Holds one alert's fields as strings exactly as set, with no parsing or checking. Several getters
 * are aliases over one field, so the same value can be read under any of its names.
 */
package app.model;

/**
 * One price alert of the push server's alert list (AlertManager.parseAlertList): its id, stock code,
 * alert type (field id: 53 price up, 52 price down, 40 change, 36 % change, 38 volume, 202
 * turnover), status, the time it was set and the value, and for a sent alert the trigger time and
 * the value that triggered it. Times are epoch milliseconds as strings.
 */
public class AlertItem {

    /**
     * Read back through getAid, getAlertId and getId alike.
     */
    private String aid;
    /**
     * Read back through getAlertType, getType and getFieldId alike.
     */
    private String alertType;
    private String stockCode;
    private String pid;
    private String status;
    /**
     * triggerTime is read through getTimestamp and triggerValue through getPrice. Both stay null
     * until setTriggerTime and setTriggerValue run.
     */
    private String triggerTime;
    private String triggerValue;
    /**
     * Separate from triggerTime: setTime never affects getTimestamp.
     */
    private String time;
    /**
     * Read back through both getValue and getAmount.
     */
    private String value;

    public String getAid() {
        return aid;
    }

    public String getAlertId() {
        return aid;
    }

    public String getId() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAlertType() {
        return alertType;
    }

    public String getType() {
        return alertType;
    }

    public String getFieldId() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** When a sent alert was triggered (only the sent list carries it). */
    public String getTimestamp() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    /** The value that triggered a sent alert. */
    public String getPrice() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }

    /** When the alert was set or last modified. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** The alert's own value (price, change, volume...). */
    public String getValue() {
        return value;
    }

    public String getAmount() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
