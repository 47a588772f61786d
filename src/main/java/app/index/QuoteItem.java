/*
 * A mutable holder of strings and one ADQuoteData. Every getter and setter simply returns or
 * stores its value, with no formatting or checks. The string fields start as "", so their getters
 * return null only after a setter was given null.
 */
package app.index;

import app.model.ADQuoteData;

/**
 * One row of the index lists: the index's code and name, and the quote fields IndexFragment2/3 fill
 * from the feed (already formatted for display) for IndexAdapter to show. Fields not received yet
 * are empty.
 */
public class QuoteItem {
    private String code = "", name = "", nominal = "", change = "", changePercent = "", high = "", low = "",
            turnover = "", previousClose = "";
    private ADQuoteData adQuoteData;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNominal() { return nominal; }
    public void setNominal(String nominal) { this.nominal = nominal; }
    public String getChange() { return change; }
    public void setChange(String change) { this.change = change; }
    public String getChangePercent() { return changePercent; }
    public void setChangePercent(String changePercent) { this.changePercent = changePercent; }
    public String getHigh() { return high; }
    public void setHigh(String high) { this.high = high; }
    public String getLow() { return low; }
    public void setLow(String low) { this.low = low; }
    /**
     * getVolume and getTurnover both return turnover. There is no separate volume field, so
     * setTurnover changes both.
     */
    public String getVolume() { return turnover; }
    public String getTurnover() { return turnover; }
    public void setTurnover(String turnover) { this.turnover = turnover; }
    public String getPreviousClose() { return previousClose; }
    public void setPreviousClose(String previousClose) { this.previousClose = previousClose; }
    /** The market breadth (advancing, declining, unchanged counts), null until field 92 arrives. */
    public ADQuoteData getAdQuoteData() { return adQuoteData; }
    /**
     * Stores the reference as given, so later changes to that ADQuoteData show through this row.
     */
    public void setAdQuoteData(ADQuoteData adQuoteData) { this.adQuoteData = adQuoteData; }
}
