/*
 * Keeps static lists of markets and exchange types; initMarkets adds the US core entry to each
 * once, and later calls find initialized set and add nothing.
 */
package app.market;

import market.Market2;
import market.MarketType;

import java.util.ArrayList;

public class MarketRegistry {
    public static final ArrayList<Market2> markets = new ArrayList<>();
    public static final ArrayList<MarketType> exchanges = new ArrayList<>();
    public static boolean initialized = false;

    static {
        new ArrayList<>();
        new ArrayList<>();
    }

    public static void initMarkets() {
        if (!initialized) {
            markets.add(Market2.US_CORE);
            exchanges.add(MarketType.US_CORE);
            initialized = true;
        }
    }

}
