/*
 * Keeps six ratios that are set one by one and returns them unchanged. Nothing here computes or
 * checks them, so whoever calls the setters must keep them consistent.
 */
package app.model;

/**
 * Four amounts split into two pairs: each pair's share of the total (total ratio) and the
 * shares of its two amounts within the pair (lead and trail ratio).
 */
public class BrokerQueue {

    /**
     * Each ratio reads 0.0 until its setter runs.
     */
    private double firstTotalRatio;
    private double secondTotalRatio;
    private double firstLeadRatio;
    private double secondLeadRatio;
    private double firstTrailRatio;
    private double secondTrailRatio;

    public void setFirstTotalRatio(double ratio) {
        this.firstTotalRatio = ratio;
    }

    public void setSecondTotalRatio(double ratio) {
        this.secondTotalRatio = ratio;
    }

    public void setFirstLeadRatio(double ratio) {
        this.firstLeadRatio = ratio;
    }

    public void setSecondLeadRatio(double ratio) {
        this.secondLeadRatio = ratio;
    }

    public void setFirstTrailRatio(double ratio) {
        this.firstTrailRatio = ratio;
    }

    public void setSecondTrailRatio(double ratio) {
        this.secondTrailRatio = ratio;
    }

    /** The first pair's share of the total. */
    public double getFirstScale() {
        return firstTotalRatio;
    }

    /** The second pair's share of the total. */
    public double getSecondScale() {
        return secondTotalRatio;
    }

    /**
     * Segments run in bar order: first pair lead, first pair trail, second pair lead, second pair
     * trail. getSecondSegment therefore reads firstTrailRatio and getThirdSegment reads
     * secondLeadRatio.
     */
    public double getFirstSegment() {
        return firstLeadRatio;
    }

    public double getSecondSegment() {
        return firstTrailRatio;
    }

    public double getThirdSegment() {
        return secondLeadRatio;
    }

    public double getFourthSegment() {
        return secondTrailRatio;
    }
}
