/*
 * Immutable: the three final public fields are set once, and each getter returns its field, so
 * either way of reading gives the same value.
 */
package app.network;

/**
 * One data reply of the streaming core to a request, as the Interceptor hooks (SortProcessor) read it:
 * the request's id (the subscription id its ResultCache group is kept under), its progress (the page
 * or step the reply is for) and the reply's payload text (CSV rows, or a comma-separated code list).
 */
public class RequestInfo {
    public final int id;
    public final int progress;
    public final String body;

    public RequestInfo(int id, int progress, String body) {
        this.id = id;
        this.progress = progress;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    public String getBody() {
        return body;
    }
}
