/*
 * Immutable set of four host strings, held as public final fields set once by the constructor;
 * none is checked, so whatever is passed is stored as given.
 */
package market;

/**
 * The hosts of one streaming-core environment (app.config.EndpointConfigs): the quote WebSocket, the
 * plain and TLS web hosts that the path table's servlets are called on, and the chart host.
 */
public class EndpointUrls {
    public final String streamUrl;
    public final String httpUrl;
    public final String httpsUrl;
    public final String chartUrl;

    public EndpointUrls(String streamUrl, String httpUrl, String httpsUrl, String chartUrl) {
        this.streamUrl = streamUrl;
        this.httpUrl = httpUrl;
        this.httpsUrl = httpsUrl;
        this.chartUrl = chartUrl;
    }
}
