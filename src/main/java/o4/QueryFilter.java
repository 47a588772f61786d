/*
 * A plain settings holder for the trade-record filter that applies nothing itself. Every value
 * defaults to zero or false, so a fresh filter has zero minimums and both modes at 0.
 */
package o4;

/**
 * The filter of the trade-record list (app.trade.TradeRecordParser): minimum volume and turnover, cutoff
 * mode (0 all day, 1 up to the cutoff, 2 after it) and status mode (0 all, 1 " "/"U"/"Y" only, 2 the
 * others). It applies only when enabled; a new filter is off.
 */
public class QueryFilter {
    private boolean enabled;
    private long minVolume;
    private long minTurnover;
    /**
     * Only 0, 1 and 2 have a meaning; the setter stores any int without a check, and the same
     * holds for statusMode.
     */
    private int cutoffMode;
    private int statusMode;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public long getMinVolume() { return minVolume; }
    public void setMinVolume(long minVolume) { this.minVolume = minVolume; }
    public long getMinTurnover() { return minTurnover; }
    public void setMinTurnover(long minTurnover) { this.minTurnover = minTurnover; }
    public int getCutoffMode() { return cutoffMode; }
    public void setCutoffMode(int cutoffMode) { this.cutoffMode = cutoffMode; }
    public int getStatusMode() { return statusMode; }
    public void setStatusMode(int statusMode) { this.statusMode = statusMode; }
}
