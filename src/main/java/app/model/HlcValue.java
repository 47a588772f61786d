/*
 * The setters only store values, so getResult reflects them only after recalculate runs; until
 * then it keeps the previous result.
 */
package app.model;

/**
 * High, low and close of a session, arriving one field at a time; the result is the range
 * between high and low as a percent of the close.
 */
public class HlcValue {

    private Double high;
    private Double low;
    private Double close;
    private Double result;

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setClose(Double close) {
        this.close = close;
    }

    /** The result stays null until high, low and a non-zero close have all arrived. */
    public void recalculate() {
        if (high != null && low != null && close != null && close != 0) {
            // For example, high 105, low 95 and close 100 give (105 - 95) / 100 * 100 = 10.0.
            result = (high - low) / close * 100;
        } else {
            result = null;
        }
    }

    public Double getResult() {
        return result;
    }
}
