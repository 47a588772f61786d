/*
 * Immutable pair of flags fixed at construction, exposed as public final fields read directly,
 * with no getters.
 */
package market;

/**
 * How the streaming core connects in one environment (app.config.EndpointConfigs): over TLS (wss/https)
 * or not, and whether it compresses the feed (off in every config the code has).
 */
public class ConnectionOptions {
    public final boolean secure;
    public final boolean compressed;

    public ConnectionOptions(boolean secure, boolean compressed) {
        this.secure = secure;
        this.compressed = compressed;
    }
}
