/*
 * Per-stock quote record filled only through setters, covering code, open, high, low, volume,
 * turnover, shares, marketCap, change and perChange, with no getters and no derived values.
 */
package marketdata;

/**
 * Mutable quote row; volume, turnover and shares are whole numbers while prices are Double.
 * Unset fields stay null.
 */
public class StockQuote {
    private String code;
    private Double open;
    private Double high;
    private Double low;
    private Long volume;
    private Long turnover;
    private Long shares;
    private Double marketCap;
    private Double change;
    /**
     * perChange is stored apart from change, and nothing here computes one from the other.
     */
    private Double perChange;

    public StockQuote() {}

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setMarketCap(Double marketCap) {
        this.marketCap = marketCap;
    }

    /**
     * Each setter replaces its field outright, so passing null clears an earlier value.
     */
    public void setShares(Long shares) {
        this.shares = shares;
    }

    public void setPerChange(Double perChange) {
        this.perChange = perChange;
    }

    public void setTurnover(Long turnover) {
        this.turnover = turnover;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOpen(Double open) {
        this.open = open;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }
}
