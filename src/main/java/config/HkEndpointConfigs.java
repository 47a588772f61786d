/*
 * Holds the HK test (uat) and production CacheStore settings as constants. Both reuse
 * EndpointConfigs' path tables, and production also reuses its stream address, so a change there
 * reaches HK as well. Reading EndpointConfigs' fields here makes Java initialise that class before
 * these constants are built.
 */
package config;

import app.config.CacheStore;
import app.config.EndpointConfigs;
import market.ConnectionOptions;
import market.EndpointUrls;

/**
 * The HK market's feed settings (NssCoreService.createContext for Market2.HK): the same feed hosts
 * and HTTP path table as the US core (EndpointConfigs), with the HK market, region and time zone.
 */
public class HkEndpointConfigs {
    /**
     * Test settings with their own test stream and web hosts; the other values match production
     * except the flag after the path table, false here.
     */
    public static final CacheStore uatConfig = new CacheStore(
            "H5",
            "TC",
            new EndpointUrls(
                    "wss://stream-test.feed.example:443/websocket/",
                    "http://web-test.feed.example",
                    "https://web.feed.example",
                    "https://charts.feed.example"
            ),
            new ConnectionOptions(true, false),
            "HK",
            false,
            EndpointConfigs.uatConfig.paths,
            false,
            "HK",
            "Asia/Hong_Kong",
            "feedco",
            false
    );

    /**
     * The stream address comes from EndpointConfigs' production settings, and both web addresses
     * point to the same production host.
     */
    public static final CacheStore prodConfig = new CacheStore(
            "H5",
            "TC",
            new EndpointUrls(
                    EndpointConfigs.prodConfig.urls.streamUrl,
                    "https://web.feed.example",
                    "https://web.feed.example",
                    "https://charts.feed.example"
            ),
            new ConnectionOptions(true, false),
            "HK",
            false,
            EndpointConfigs.prodConfig.paths,
            true,
            "HK",
            "Asia/Hong_Kong",
            "feedco",
            false
    );
}
