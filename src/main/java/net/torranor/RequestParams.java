/*
 * Groups one request's tag, endpoint, message, code, timing flags, symbols and callback as public
 * fields without initializers, so references start null and numbers start at zero.
 */
package net.torranor;

import java.util.List;

import app.quote2.QuoteSubscriptionManager;

/**
 * 请求参数类
 */
public class RequestParams {
    public String tag;

    public String endpoint;

    public String message;

    public int code;

    public int timeout;

    public boolean cached;

    public boolean cancelable;

    /** 响应回调 */
    public ResponseCallback callback;

    public List<String> symbols;

    public QuoteSubscriptionManager request;


}
