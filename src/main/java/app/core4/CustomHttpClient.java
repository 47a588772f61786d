/*
 * Overrides the factory method that DefaultHttpClient calls when it first needs a connection
 * manager. It registers the http and https schemes on their default ports and returns a
 * SingleClientConnManager, which manages one connection at a time.
 */
package app.core4;

import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * The HttpClient of HttpRequestHelper: http on port 80 and https on 443 through
 * TrustAllSocketFactory, which (despite its name) checks certificates with the default trust
 * managers. Without a usable key store, https keeps the library's default socket factory.
 */
public class CustomHttpClient extends DefaultHttpClient {

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty key store rather than reading one from a file.
            trustStore.load(null, null);
            registry.register(new Scheme("https", new TrustAllSocketFactory(trustStore), 443));
        } catch (Exception e) {
            registry.register(new Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));
        }
        // The manager serves one connection at a time, so requests through this client cannot run
        // in parallel.
        return new SingleClientConnManager(getParams(), registry);
    }
}
