/*
 * Holds the parameters that SortQuoteSubscriber.subscribe reads to build a SortRequest, plus the
 * requests built so far, and relays each response to a single DataCallback listener.
 */
package app.chart2;

import java.util.ArrayList;
import java.util.List;

import app.chart3.SortRequest;
import market.Market2;
import app.network.ProcessorConfig;
import app.network.ProgressTracker;

public class SortSubscriber extends SubscriberBase {

    public Subscriber subscriber;

    public ProcessorConfig quote;
    public List<SortRequest> requests = new ArrayList<SortRequest>();
    public String symbol = "";
    public List<String> codes = new ArrayList<String>();
    public List<String> options = new ArrayList<String>();
    /**
     * While null, subscribe builds no request at all.
     */
    public Integer depth = null;
    public int sequence = -1;
    public boolean sorted = false;
    public int pageSize = -1;
    public String sortKey = "";
    public List<String> extraCodes = new ArrayList<String>();
    public List<String> extraOptions = new ArrayList<String>();

    public DataCallback listener;

    public SortSubscriber(String tag) {
        super();
        subscriber = new Subscriber(tag, this);
    }

    @Override
    public void onResponse(Object data, Market2 market, int offset) {
        if (listener != null) {
            // The data is cast to ProgressTracker, so any other payload type throws
            // ClassCastException here.
            listener.onSortUpdate((ProgressTracker) data, market, offset);
        }
    }

    @Override
    public void setConfig(ProcessorConfig procesorConfig) {
        // The stored config is where subscribe obtains the scheduler's request factory.
        quote = procesorConfig;
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

}
