/*
 * Mutable market-index quote holding a name, last, high and low prices, change, perChange and
 * volume. Every numeric field is boxed, so a field whose setter never ran stays null. The class
 * defines only setters.
 */
package marketdata;

public class IndexQuote {
    private String name;
    private Double last;
    private Double high;
    private Long volume;
    private Double low;
    private Double change;
    private Double perChange;

    public IndexQuote() {
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLast(Double last) {
        this.last = last;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public void setPerChange(Double perChange) {
        this.perChange = perChange;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public void setLow(Double low) {
        this.low = low;
    }
}
