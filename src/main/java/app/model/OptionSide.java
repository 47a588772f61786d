/*
 * Two nullable strings; OptionStrikes.updateSide reads a null value in an update as no change.
 */
package app.model;

/** The call and put values of one option strike (app.trade.DollarRateParser). */
public class OptionSide {
    private String callValue;
    private String putValue;

    public String getCallValue() { return callValue; }
    public void setCallValue(String callValue) { this.callValue = callValue; }
    public String getPutValue() { return putValue; }
    public void setPutValue(String putValue) { this.putValue = putValue; }
}
