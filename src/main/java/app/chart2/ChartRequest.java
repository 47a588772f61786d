package app.chart2;

/**
 * Request settings shared by the chart subscribers. A limit of 0 means no limit, and requestType
 * selects SNAP, STREAM_SNAP or the default behaviour.
 */
public class ChartRequest extends QuoteSubscriber {

    public String interval;
    public boolean today;
    public boolean delayed;
    public String session;
    public boolean coreSession;
    public int limit;
    public String requestType;

    public ChartRequest(String id) {
        super(id);
    }

    public boolean isDelayed() {
        return delayed;
    }

    public boolean isToday() {
        return today;
    }
}
