/*
 * Mutable holder for a turnover pair and its shares, filled through setters. The counts are boxed
 * Longs that read null until set, while the two ratios are primitive doubles that read 0.0.
 * Nothing here ties total or the ratios to first and second; each holds whatever the setter
 * stored.
 */
package k4;

/**
 * A "first|second" turnover pair with its total and each side's share of it (app.trade.RatioParser,
 * CBBC turnover; ShareRatioParser, warrant turnover).
 */
public class RatioEntry {
    private Long first, second, total;
    private double firstRatio, secondRatio;

    public Long getFirst() { return first; }
    public void setFirst(Long first) { this.first = first; }
    public Long getSecond() { return second; }
    public void setSecond(Long second) { this.second = second; }
    public Long getTotal() { return total; }
    public void setTotal(Long total) { this.total = total; }
    public double getFirstRatio() { return firstRatio; }
    public void setFirstRatio(double firstRatio) { this.firstRatio = firstRatio; }
    public double getSecondRatio() { return secondRatio; }
    public void setSecondRatio(double secondRatio) { this.secondRatio = secondRatio; }
}
