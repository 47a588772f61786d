/*
 * Fetches one resource over HTTP on a new thread each time add is called, and delivers the body to
 * the subscriber's owner as a single completed Response2 row with position -1. The base URL comes
 * from the host cache (https or http, chosen by secure) unless path already starts with "http".
 * Nothing stays registered, so remove has nothing to undo. A failure is only logged, and the owner
 * then gets no delivery.
 */
package app.chart3;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.chart2.Subscriber;
import app.network.Response2;
import app.network.ResultCounter;

/**
 * A one-off HTTP load of one ASA item of the core (a snapshot code's stored path on the core's web
 * host, or a full URL): fetched on a worker thread with the headers (and the client info as
 * "clientInfo") and delivered to the subscriber's owner as one result row: label = the code,
 * response name = the table key, code = the code, payload = the body text.
 */
public class SnapshotRequest extends BaseRequest {
    public String path;
    public String code;
    public String key;
    public Map<String, String> headers;
    public String clientInfo;
    public boolean secure;

    public SnapshotRequest(String path, String code, String key, Map<String, String> headers, String clientInfo, boolean secure) {
        super(null, 1, -1);
        this.path = path;
        this.code = code;
        this.key = key;
        this.headers = headers;
        this.clientInfo = clientInfo;
        this.secure = secure;
    }

    @Override
    public void add(final Subscriber subscriber) {
        // The base is read on the calling thread before the worker starts; a path such as "/a/b"
        // with secure false is appended to urls.httpUrl.
        final String base = path != null && path.startsWith("http") ? "" : secure ? host.getCache().urls.httpsUrl : host.getCache().urls.httpUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
                    // Ten-second connect and read timeouts stop a stalled host from holding the
                    // thread; when one expires, the exception is logged.
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
                    if (clientInfo != null) c.setRequestProperty("clientInfo", clientInfo);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] buf = new byte[8192];
                        // read blocks until at least one byte arrives or the stream ends, so the
                        // loop ends when read returns -1.
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    Response2 response = new Response2(out.toString("UTF-8"));
                    response.setName(key);
                    response.setCode(code);
                    response.setCompleted(true);
                    ResultCounter row = new ResultCounter(null, response);
                    row.setLabel(code);
                    // The row is delivered on the worker thread, not the main thread, inside a
                    // mutable list, with host.url as the market; with no owner the body is
                    // dropped.
                    if (subscriber.owner != null) subscriber.owner.onData(new ArrayList<>(Collections.singletonList(row)), host.url, -1);
                } catch (Exception e) {
                    Log.e("SnapshotRequest", base + path + ": " + e);
                }
            }
        }, "SnapshotRequest").start();
    }

    /** A one-off load: nothing stays registered. */
    @Override
    public void remove(Subscriber subscriber) {
    }
}
