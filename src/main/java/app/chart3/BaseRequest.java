/*
 * Holds the session, mode and request ids of one request and reaches the shared request factory
 * through host. Subclasses supply add and remove.
 */
package app.chart3;

import app.session.RequestFactory;

import app.chart2.Subscriber;
import app.network.ProcessorConfig;

public class BaseRequest {
    public ProcessorConfig host;
    public Integer mode;
    public Integer requestId;
    public Integer sessionId;

    public BaseRequest(Integer sessionId, Integer mode, Integer requestId) {
        this.sessionId = sessionId;
        this.mode = mode;
        this.requestId = requestId;
    }
    /**
     * host is never set here, so callers must assign it before this call or it throws a
     * NullPointerException.
     */
    public RequestFactory getSession() {
        return this.host.getScheduler().requestFactory;
    }
    public void add(Subscriber subscriber) {
        throw null;
    }
    public void setMode(Integer mode) {
        this.mode = mode;
    }
    public void remove(Subscriber subscriber) {
        throw null;
    }
}
