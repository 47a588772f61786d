/*
 * Holds one synchronized, key-sorted map of product entries per instance, returned directly so
 * callers share and mutate it.
 */
package quote.data;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import quote.series.SeriesEntry;

public class ExchangeMap {

    private Map<String,SeriesEntry> products;
    {
        products = Collections.synchronizedMap(new TreeMap());
    }

    public Map<String,SeriesEntry> getProducts(){
        return products;
    }
}
