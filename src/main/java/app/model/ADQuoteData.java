/*
 * Stores four counts as boxed Longs, each null until its setter runs, and reads them back through
 * two sets of getters. getNoChange returns the value from setTotalBuy and getDown the value from
 * setTotalSell, so fill the fields by position, not by their names.
 */
package app.model;

/**
 * Counts of a market's advancing, declining and unchanged issues, as the up/down parsers fill
 * them.
 */
public class ADQuoteData {

    /**
     * Boxed so an unset count reads as null rather than 0, even though the setters take primitive
     * longs.
     */
    private Long totalUp;
    private Long totalBuy;
    private Long totalSell;
    private Long totalDown;

    public void setTotalUp(long totalUp) {
        this.totalUp = totalUp;
    }

    public void setTotalBuy(long totalBuy) {
        this.totalBuy = totalBuy;
    }

    public void setTotalSell(long totalSell) {
        this.totalSell = totalSell;
    }

    public void setTotalDown(long totalDown) {
        this.totalDown = totalDown;
    }

    public Long getUp() {
        return totalUp;
    }

    public Long getNoChange() {
        return totalBuy;
    }

    public Long getDown() {
        return totalSell;
    }

    /** The fourth count, which only the four-field format carries. */
    public Long getTotalCount() {
        return totalDown;
    }

    // The four counts in field order, as the ADUI bar lays them out.

    public Long getFirstValue() {
        return totalUp;
    }

    public Long getSecondValue() {
        return totalBuy;
    }

    public Long getThirdValue() {
        return totalSell;
    }

    public Long getFourthValue() {
        return totalDown;
    }
}
