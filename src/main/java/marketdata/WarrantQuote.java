/*
 * Warrant quote row filled field by field through setters, with no getters and no values derived
 * from one another.
 */
package marketdata;

/**
 * Same field layout as StockQuote; unset fields stay null.
 */
public class WarrantQuote {
    private String code;
    private Double open;
    private Double high;
    private Double low;
    /**
     * Counts such as volume, turnover and shares are Long, while price-like fields are Double.
     */
    private Long volume;
    private Long turnover;
    private Long shares;
    private Double marketCap;
    private Double change;
    /**
     * perChange is kept separately from change, and neither setter updates the other.
     */
    private Double perChange;

    public WarrantQuote() {
    }

    /**
     * Each setter overwrites its field directly, and passing null clears it.
     */
    public void setHigh(Double high) {
        this.high = high;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setShares(Long shares) {
        this.shares = shares;
    }

    public void setPerChange(Double perChange) {
        this.perChange = perChange;
    }

    public void setTurnover(Long turnover) {
        this.turnover = turnover;
    }

    public void setOpen(Double open) {
        this.open = open;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }
}
