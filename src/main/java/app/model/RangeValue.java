/*
 * Stores the two fractions as set, each 0.0 until then, and never checks that they sum to 1.
 * getBidRatio and getAskRatio read the same fields as getUpRatio and getDownRatio, so setting the
 * up ratio also changes the bid share.
 */
package app.model;

/**
 * The shares of two opposite amounts (up and down) in their total, as fractions.
 */
public class RangeValue {

    private double upRatio;
    private double downRatio;

    public double getUpRatio() {
        return upRatio;
    }

    public void setUpRatio(double upRatio) {
        this.upRatio = upRatio;
    }

    public double getDownRatio() {
        return downRatio;
    }

    public void setDownRatio(double downRatio) {
        this.downRatio = downRatio;
    }

    /** The bid side's share: the up value (the second of the pair). */
    public double getBidRatio() {
        return upRatio;
    }

    /** The ask side's share: the down value (the first of the pair). */
    public double getAskRatio() {
        return downRatio;
    }
}
