/*
 * Groups a per-exchange map and a per-key price history map, both created empty and returned
 * directly for callers to fill. A dirty flag starts true and is written only through setDirty.
 */
package quote.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceCache {

    private Map<String,ExchangeMap> exchanges;
    private Map<String,List<Double>> priceHistory;
    private boolean dirty;

    {
        exchanges = new HashMap();
        priceHistory = new HashMap();
        dirty = true;
    }

    public Map<String,List<Double>> getPriceHistory() {
        return priceHistory;
    }

    public Map<String,ExchangeMap> getExchanges() {
        return exchanges;
    }

    public void setDirty(boolean b) {
        dirty = b;
    }
}
