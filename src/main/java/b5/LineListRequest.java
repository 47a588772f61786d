/*
 * Decodes the body the same way FormStringRequest does, then splits the text into lines and passes
 * the list to the listener. Its form parameters are used as they are in FormStringRequest.
 */
package b5;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Volley request whose answer is a list of lines (RequestUtils.requestList). It can post form
 * parameters. The body is read as UTF-8 unless the response names another charset.
 */
public class LineListRequest extends Request<List<String>> {
    private final Map<String, String> params;
    private final Response.Listener<List<String>> listener;

    public LineListRequest(String url, Response.Listener<List<String>> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    public LineListRequest(int method, String url, Map<String, String> params, Response.Listener<List<String>> listener,
               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // This is null unless the five-argument constructor was given a map; null means no form
        // body.
        return params;
    }

    @Override
    protected Response<List<String>> parseNetworkResponse(NetworkResponse response) {
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        List<String> lines = new ArrayList<>();
        // The pattern matches both CRLF and LF endings. String.split drops trailing empty strings
        // but keeps inner ones, so "a\r\n\nb\n\n" gives [a, "", b]. An empty body gives a list
        // with one empty string, not an empty list.
        for (String line : text.split("\r?\n")) {
            lines.add(line);
        }
        return Response.success(lines, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<String> response) {
        // A null listener is allowed; the lines are then dropped.
        if (listener != null) listener.onResponse(response);
    }
}
