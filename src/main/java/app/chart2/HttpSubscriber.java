/*
 * Sends one chart request through an owned Subscriber and routes the replies to a data listener
 * and a sort listener. Callers set the fields, call setConfig and then send, which packs
 * everything into a ChartRequestInfo. Replies arrive at dispatch or process, where the streaming,
 * combinedSort and plain modes decide how each message is cast and which listener gets it.
 */
package app.chart2;

import market.Market2;

import app.network.ProcessorConfig;
import app.network.ProgressTracker;

import request.ChartRequestInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpSubscriber extends SubscriberBase {

    public String code = "";
    public String chartType = "";
    public Map<String, String> params = new HashMap<>();
    public String serverUrl = "";
    public String servletPath = "";
    public String market = "";
    public Map<String, String> extraParams = new HashMap<>();
    public boolean extended = false;
    public boolean combinedSort = false;
    public boolean streaming = false;

    /**
     * The connection is given this object as its callback target.
     */
    public Subscriber connection;
    public DataCallback sortListener;
    public DataListener listener;
    public ProcessorConfig request;

    public HttpSubscriber(String component) {
        connection = new Subscriber(component, this);
    }

    @Override
    public void dispatch(Object message, Market2 env) {
        this.process(message, env, - 1);
    }

    @Override
    public void process(Object message, Market2 env, int index) {

        // Streaming mode forwards the list only to the data listener, which must be set.
        if (this.streaming) {
            List messageList = (List) message;
            if (messageList != null) {
                this.listener.receiveList(messageList, env, index);
            }

        } else if (this.combinedSort) {
            // In combined-sort mode the message is a map, with sort progress under
            // onSortListReceived and quotes under onQuoteDataReceived. Both are forwarded only
            // when both listeners are set.
            Map<?, ?> messageMap = (Map<?, ?>) message;
            if (this.listener != null) {
                if (this.sortListener != null) {
                    ProgressTracker sortListMessage = (ProgressTracker) messageMap.get("onSortListReceived");
                    this.sortListener.onSortUpdate(sortListMessage, env, index);
                    List resultListMessage = (List) messageMap.get("onQuoteDataReceived");
                    this.listener.receiveList(resultListMessage, env, index);
                }
            }

        } else {
            // In plain mode, the same message is cast separately for each listener that is set.
            if (this.sortListener != null) {
                ProgressTracker sortSnapshotMessage = (ProgressTracker) message;
                this.sortListener.onSortUpdate(sortSnapshotMessage, env, index);
            }
            if (this.listener != null) {
                List messageList = (List) message;
                this.listener.receiveList(messageList, env, index);
            }
        }
    }

    @Override
    public void setConfig(ProcessorConfig req) {
        this.request = req;
        this.connection.setConfig(req);
    }

    public void send() {

        // The market is taken from the config's URL, so setConfig must run first.
        ChartRequestInfo req = new ChartRequestInfo(
                this.servletPath,
                this.code,
                this.chartType,
                this.params,
                Market2.valueOf(this.request.getUrl()),
                this.streaming);
        // An empty serverUrl keeps the request's own default.
        if (!this.serverUrl.isEmpty()) {
            req.serverUrl = this.serverUrl;
        }
        // The market, extra parameters and combined-sort flag are copied only when extended is
        // set.
        if (this.extended) {
            req.market = this.market;
            req.extraParams = this.extraParams;
            req.extended = this.extended;
            req.combinedSort = this.combinedSort;
        }
        if (this.streaming) {
            req.streaming = true;
        }
        req.config = this.request;
        this.connection.subscribe(req);
    }

    public void setListener(DataListener owner) {
        this.listener = owner;
    }
}
