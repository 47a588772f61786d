/*
 * Base Volley response listener that forwards each response to handleData. It carries the code,
 * interval name and market type that QuoteHelper.sendRequest stores on it before the request goes
 * out, plus an optional tag or id.
 */
package app.chart.fullscreen;

import com.android.volley.Response;

abstract public class QuoteResponseListener<T> implements Response.Listener<T> {
    String code;
    String name;
    public String tag;
    public long id = -1;
    QuoteHelper.MarketType marketType;

    public QuoteResponseListener() {
    }

    public QuoteResponseListener(String t) {
        tag = t;
    }

    public QuoteResponseListener(long id) {
        this.id = id;
    }

    public void setRequestInfo(String code, String name, QuoteHelper.MarketType marketType) {
        this.name = name;
        this.marketType = marketType;
        this.code = code;
    }

    public void onResponse(T data) {
        handleData(data);
    }

    abstract public void handleData(T data);
}
