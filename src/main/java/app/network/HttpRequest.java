package app.network;

/**
 * Generic request payload carrying a {@link #method}, a {@link #path}, a {@link #url},
 * a {@link #secure} flag, and a {@link #body}.
 */
public class HttpRequest {
    /**
     * Only the path is set at construction; method, url and body stay null and secure false until
     * set.
     */
    public String method;
    public String path;
    public String url;
    public boolean secure;
    public Object body;

    /**
     * Constructs a HttpRequest with the given path.
     *
     * @param path the request path
     */
    public HttpRequest(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Object getBody() {
        return body;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the URL.
     *
     * @return the URL
     */
    public String getUrl() {
        return url;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Any object is accepted as the body, including null.
     */
    public void setBody(Object flags) {
        this.body = flags;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
