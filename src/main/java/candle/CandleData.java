/*
 * A mutable record with public fields and plain accessors. The full constructor sets all three
 * times to the same value, and afterwards setTime moves only timestamp. The trade-detail fields
 * (nominal, baseVolume, transactionCount, tranType, transNo, transNoSeq) have no setter and no
 * constructor sets them, so they are filled by assigning the public fields.
 */
package candle;

/**
 * One chart bar of the market core's chart feed: its time, the time shown for it and the start of
 * the period it belongs to, the prices, volume and turnover, and the trade details that the sort
 * lists show. DayChartSubscriber also keys bars by day (dayTime) and keeps their previous close.
 */
public class CandleData {
    public long timestamp;
    public long displayTime;
    public long periodStart;
    /**
     * dayTime, endTime and previousClose are boxed so that they can be null; the primitive fields
     * default to 0.
     */
    public Long dayTime;
    public Long endTime;
    public double open;
    public double high;
    public double low;
    public double close;
    public double nominal;
    public long volume;
    public long baseVolume;
    public double turnover;
    public Double previousClose;
    public double change;
    public double changePercent;
    public double average;
    public int transactionCount;
    public String tranType;
    public long transNo;
    public long transNoSeq;

    /**
     * Leaves every number at 0 and every reference field null.
     */
    public CandleData() {
    }

    /**
     * The parameters run high, volume, turnover, close, open, low, which is not OHLC order, so
     * callers must match them by position. time must not be null, because it is unboxed into three
     * long fields.
     */
    public CandleData(Long time, Long dayTime, Long endTime, double high, long volume, double turnover, double close,
                      double open, double low, Double previousClose, double change, double changePercent, double average) {
        this.timestamp = time;
        this.displayTime = time;
        this.periodStart = time;
        this.dayTime = dayTime;
        this.endTime = endTime;
        this.high = high;
        this.volume = volume;
        this.turnover = turnover;
        this.close = close;
        this.open = open;
        this.low = low;
        this.previousClose = previousClose;
        this.change = change;
        this.changePercent = changePercent;
        this.average = average;
    }

    /**
     * getTimestamp and getTime are aliases that box the primitive, so they never return null.
     */
    public Long getTimestamp() { return timestamp; }
    public Long getTime() { return timestamp; }
    /**
     * Only timestamp changes; displayTime and periodStart keep their old values. A null argument
     * throws when it is unboxed.
     */
    public void setTime(Long time) { timestamp = time; }
    /**
     * getDisplayTime and getDisplayTimestamp both read displayTime.
     */
    public long getDisplayTime() { return displayTime; }
    public long getDisplayTimestamp() { return displayTime; }
    /**
     * getPeriodStart, getGroupTime and getGroupTimestamp all read periodStart.
     */
    public long getPeriodStart() { return periodStart; }
    public long getGroupTime() { return periodStart; }
    public long getGroupTimestamp() { return periodStart; }
    public Long getDayTime() { return dayTime; }
    public void setDayTime(Long dayTime) { this.dayTime = dayTime; }
    public Long getEndTime() { return endTime; }
    public void setEndTime(Long endTime) { this.endTime = endTime; }
    public double getOpen() { return open; }
    public void setOpen(double open) { this.open = open; }
    public double getHigh() { return high; }
    public void setHigh(double high) { this.high = high; }
    public double getLow() { return low; }
    public void setLow(double low) { this.low = low; }
    public double getClose() { return close; }
    public void setClose(double close) { this.close = close; }
    public double getNominal() { return nominal; }
    public long getVolume() { return volume; }
    public void setVolume(long volume) { this.volume = volume; }
    public long getBaseVolume() { return baseVolume; }
    public double getTurnover() { return turnover; }
    public void setTurnover(double turnover) { this.turnover = turnover; }
    public Double getPreviousClose() { return previousClose; }
    public void setPreviousClose(Double previousClose) { this.previousClose = previousClose; }
    public double getChange() { return change; }
    public void setChange(double change) { this.change = change; }
    public double getChangePercent() { return changePercent; }
    public void setChangePercent(double changePercent) { this.changePercent = changePercent; }
    public double getAverage() { return average; }
    public void setAverage(double average) { this.average = average; }
    public int getTransactionCount() { return transactionCount; }
    public String getTranType() { return tranType; }
    public long getTransNo() { return transNo; }
    public long getTransNoSeq() { return transNoSeq; }
}
