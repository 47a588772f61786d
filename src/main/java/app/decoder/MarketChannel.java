/*
 * Builds each market's request-code-to-handler map once at class load. The US core, US pre-market
 * and HK primary maps each hold one sort binding, keyed by its own request id. HK secondary and
 * tertiary start empty.
 */
package app.decoder;

import java.util.HashMap;
import java.util.Map;

import app.network.HandlerBinding;
import app.sort.SortProcessor;

/**
 * The request channels per market: which interceptor handles the answers of a request code. The
 * sort requests (request id 22 for the US markets, 6 for HK) go through SortProcessor.
 */
public class MarketChannel {
    public static final Map<String, HandlerBinding> US_CORE = sort("22");
    public static final Map<String, HandlerBinding> US_PRE = sort("22");
    public static final Map<String, HandlerBinding> HK_PRIMARY = sort("6");
    public static final Map<String, HandlerBinding> HK_SECONDARY = new HashMap<>();
    public static final Map<String, HandlerBinding> HK_TERTIARY = new HashMap<>();

    /**
     * Each call makes a new map and a new SortProcessor, so US_CORE and US_PRE share neither,
     * though both are keyed on "22".
     */
    private static Map<String, HandlerBinding> sort(String reqId) {
        Map<String, HandlerBinding> m = new HashMap<>();
        m.put(reqId, new HandlerBinding(reqId, "sort", new SortProcessor()));
        return m;
    }
}
