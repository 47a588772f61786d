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
    /** Intraday bars (a ChartSubscriptionRequest of bar type 1). */
    public boolean minute;
    /** No logging of the subscription steps. */
    public boolean silent;
    /** The context whose registry holds this subscriber (ChartSubscriptionRequest). */
    public SubscriptionContext context;

    public ChartRequest(String id) {
        super(id);
    }

    public void setContext(SubscriptionContext context) {
        this.context = context;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public boolean isToday() {
        return today;
    }
}
