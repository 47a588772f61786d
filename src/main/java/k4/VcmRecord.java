/*
 * Mutable holder for one VCM record, filled through setters, with every field but the flags kept
 * as a string. Both flags are primitive booleans that start false, so a record no setter has
 * marked reads neither active nor triggered. The second group of getters are aliases over the same
 * fields. isValid reads triggered, the ex-date pair reads the start and end times, dividend reads
 * the reference price, and the record-date pair reads the lower and upper limits.
 */
package k4;

/**
 * One VCM (volatility control) record of field 422, as RecordListParser reads it from
 * "code|startTime|endTime|refPrice|lowerPrice|upperPrice|active": the cooling-off period, its
 * reference price and the price band. It counts as triggered once filled from a complete record.
 * The quote screens show it in the dividend-style row (period, reference price, band), the order
 * ticket in its VCM box.
 */
public class VcmRecord {

    private String code;
    private String startTime;
    private String endTime;
    /**
     * Prices stay as read, so no number parsing or formatting happens here.
     */
    private String refPrice;
    private String lowerPrice;
    private String upperPrice;
    private boolean active;
    /**
     * VcmData.getStatus needs both this and active to be true.
     */
    private boolean triggered;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** the start of the cooling-off period */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /** the end of the cooling-off period */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /** the reference price */
    public void setRefPrice(String refPrice) {
        this.refPrice = refPrice;
    }

    /** the lower price limit */
    public void setLowerPrice(String lowerPrice) {
        this.lowerPrice = lowerPrice;
    }

    /** the upper price limit */
    public void setUpperPrice(String upperPrice) {
        this.upperPrice = upperPrice;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRefPrice() {
        return refPrice;
    }

    public String getLowerPrice() {
        return lowerPrice;
    }

    public String getUpperPrice() {
        return upperPrice;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTriggered() {
        return triggered;
    }

    // The names the quote screens' row (StockDisplayUtil.createDividendRow) reads them by.

    public boolean isValid() {
        // isValid and isTriggered always agree, since both read triggered.
        return triggered;
    }

    public String getExDate() {
        return startTime;
    }

    public String getExDateNote() {
        return endTime;
    }

    public String getDividend() {
        return refPrice;
    }

    public String getRecordDate() {
        return lowerPrice;
    }

    public String getRecordDateNote() {
        return upperPrice;
    }
}
