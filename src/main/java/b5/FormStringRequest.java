/*
 * Builds on Volley's StringRequest, adds a form map that getParams returns and replaces the text
 * decoding. Delivery to the listener stays with StringRequest.
 */
package b5;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A Volley string request that can post form parameters (RequestUtils.postForm/postParams/
 * requestString). The body is read as UTF-8 unless the response names another charset.
 */
public class FormStringRequest extends StringRequest {
    private final Map<String, String> params;

    public FormStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A shortcut for a GET with no form parameters.
        this(Method.GET, url, null, listener, errorListener);
    }

    public FormStringRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener,
               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the request body; null means no body.
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // parseCharset takes the charset from the Content-Type header, so "text/html;
        // charset=Big5" decodes as Big5, and it falls back to UTF-8 when no charset is named.
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
}
