/*
 * Mutable quote for one symbol that QuoteBook.mergeEntry reads and updates in place. All numeric
 * fields start at zero rather than null, so the merge's comparisons can unbox them without
 * failing.
 */
package quote.data;

public class QuoteSnapshot {

    private String symbol;
    private Double last;
    private Double bid;
    private Double ask;
    private Double change;
    private Long volume;
    private Long quantity;
    private boolean halted;
    private boolean updated;

    {
        // One boxed zero is shared by the four price fields; the setters replace references rather
        // than change the Double, so the sharing has no effect.
        Double zero = 0.0;
        last = zero;
        bid = zero;
        ask = zero;
        change = zero;
        quantity = volume = 0l;
        halted = false;
        updated = false;
    }

    public Double getChange() {
        return change;
    }

    public Double getBid() {
        return bid;
    }

    public Double getAsk() {
        return ask;
    }

    public Double getLast() {
        return last;
    }

    /**
     * The stored Long is unboxed here, so a null passed to setQuantity makes this throw
     * NullPointerException.
     */
    public long getQuantity() {
        return quantity;
    }

    public Long getVolume() {
        return volume;
    }

    /**
     * When true, mergeEntry lets this snapshot's last price replace the stored one regardless of
     * volume.
     */
    public boolean getUpdated() {
        return updated;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setBid(Double bid) {
        this.bid = bid;
    }

    public void setAsk(Double ask) {
        this.ask = ask;
    }

    public void setHalted(boolean halted) {
        this.halted = halted;
    }

    public void setLast(Double last) {
        this.last = last;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }
}
