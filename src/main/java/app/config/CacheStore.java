/*
 * Carries one environment's settings as public final fields that are set once in the constructor
 * and never reassigned. Besides copying its arguments, the constructor derives two fields:
 * clientInfo is taken from the platform, and preferences is filled with the language and the
 * market in that order.
 */
package app.config;

import java.util.LinkedHashMap;
import java.util.Map;

import market.ConnectionOptions;
import market.EndpointUrls;

/**
 * One environment of the streaming core (EndpointConfigs, PreMarketEndpointConfigs): the client
 * platform and language, hosts, connection options, the market, debug switch, the servlet path table
 * (name -> path on the web host), production or test, the feed region ("US", "US_PRE"), the market's
 * time zone, the feed vendor and whether its data is delayed. ProcessorConfig.setCache hands it to a
 * market's core; the feed login (app.auth.LoginRequest) sends preferences.values (language, market) and
 * clientInfo (the platform) after the user's id, token and region.
 */
public class CacheStore {
    public final String platform;
    public final String language;
    public final EndpointUrls urls;
    public final ConnectionOptions options;
    public final String market;
    public final boolean debug;
    /**
     * The caller's map is stored as it is, not copied, so later changes to that map show up here.
     */
    public final Map<String, String> paths;
    public final boolean production;
    public final String region;
    public final String timeZoneId;
    public final String vendor;
    public final boolean delayed;
    public final Preferences preferences;
    public final String clientInfo;

    /** The name/value pairs the feed login sends after the user id and token. */
    public static class Preferences {
        /**
         * LinkedHashMap keeps insertion order, so these pairs always iterate as language and then
         * market, the order the constructor puts them in.
         */
        public final Map<String, String> values = new LinkedHashMap<String, String>();
    }

    public CacheStore(String platform, String language, EndpointUrls urls, ConnectionOptions options, String market,
                      boolean debug, Map<String, String> paths, boolean production, String region, String timeZoneId,
                      String vendor, boolean delayed) {
        this.platform = platform;
        this.language = language;
        this.urls = urls;
        this.options = options;
        this.market = market;
        this.debug = debug;
        this.paths = paths;
        this.production = production;
        this.region = region;
        this.timeZoneId = timeZoneId;
        this.vendor = vendor;
        this.delayed = delayed;
        // clientInfo is always the same string as platform.
        this.clientInfo = platform;
        this.preferences = new Preferences();
        // A null language or market is stored as a null value, and its key is still present in the
        // map.
        preferences.values.put("language", language);
        preferences.values.put("market", market);
    }
}
