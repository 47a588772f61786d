package app.model;

/**
 * Counts of a market's advancing, declining and unchanged issues, as the up/down parsers fill
 * them.
 */
public class ADQuoteData {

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
}
