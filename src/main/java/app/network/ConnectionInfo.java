package app.network;

/**
 * Encapsulates connection endpoint information and active status.
 */
public class ConnectionInfo {
    /**
     * reconnecting has a setter but no getter, and it is independent of active.
     */
    public boolean reconnecting;
    public boolean active;
    public String host;
    public String endpoint;
    public String backupEndpoint;
    public String apiKey;
    public String userAgent;
    public String version;

    /**
     * Constructs a ConnectionInfo with the given endpoint details.
     *
     * @param host      the host identifier
     * @param endpoint  the endpoint, also kept as {@link #backupEndpoint}
     * @param apiKey    the API key
     * @param userAgent the user agent string
     * @param version   the version string
     */
    public ConnectionInfo(String host, String endpoint, String apiKey, String userAgent, String version) {
        this.host = host;
        this.endpoint = endpoint;
        // The backup starts equal to the endpoint; later changes to endpoint do not update it.
        this.backupEndpoint = endpoint;
        this.apiKey = apiKey;
        this.userAgent = userAgent;
        this.version = version;
    }

    /**
     * Marks this connection as active.
     */
    public void markActive() {
        // Only sets the flag; no connection is opened or closed here.
        this.active = true;
    }

    public String getVersion() {
        return version;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns the API key.
     *
     * @return the API key
     */
    public String getApiKey() {
        return apiKey;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns {@link #endpoint}.
     *
     * @return the endpoint
     */
    public String getEndpoint() {
        return endpoint;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Marks this connection as inactive.
     */
    public void markInactive() {
        this.active = false;
    }

    public void setReconnecting(boolean status) {
        this.reconnecting = status;
    }
}
