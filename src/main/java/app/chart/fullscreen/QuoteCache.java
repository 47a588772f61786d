/*
 * Caches reference data loaded by DataLoadScreen in two lazily filled static maps, one for futures
 * products and one for indices. Each map is keyed by both an item's code and its alternate code.
 * The public lookups turn a code into a product code, name, display code or alternate code,
 * filling the relevant map on first use. A map is filled only while it is empty, so if its source
 * has no entries the load is retried on every lookup.
 */
package app.chart.fullscreen;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import index.FutureItem;
import index.IndexItem;

public class QuoteCache {
    private static Map<String, FutureItem> productMap = new HashMap<>();
    private static Map<String, IndexItem> indexMap = new HashMap<>();

    /**
     * Returns null when the code is neither a known product code nor a known alternate code.
     */
    public static String getProductCode(String code) {
        FutureItem item = getProductMap().get(code);
        return item==null?null: item.getProductCode();
    }
    private static Map<String, FutureItem> getProductMap() {
        if (productMap.isEmpty()) {
            synchronized (productMap) {
                List<FutureItem> items = DataLoadScreen.getProsticksChartList();
                for (FutureItem item : items) {
                    productMap.put(item.getCode(), item);
                    // Items with an alternate code are reachable under both keys; a later item
                    // with the same key replaces an earlier one.
                    if (!TextUtils.isEmpty(item.getAlternateCode())) {
                        productMap.put(item.getAlternateCode(), item);
                    }
                }
            }
        }
        return productMap;
    }

    public static String getProductName(String code) {
        FutureItem item = getProductMap().get(code);
        // Unknown codes fall back to the code itself, unlike getProductCode and getIndexName,
        // which return null.
        return item==null?code: item.getName();
    }
    private static Map<String, IndexItem> getIndexMap() {
        if (indexMap.isEmpty()) {
            synchronized (indexMap) {
                List<IndexItem> items = getIndexList();
                if (items != null) {
                    for (IndexItem item : items) {
                        // Only index items whose type is "1" or "2" are cached; all others are
                        // skipped.
                        if (item.getType().equals("1") || item.getType().equals("2")) {
                            indexMap.put(item.getCode(), item);
                            if (!TextUtils.isEmpty(item.getAlternateCode())) {
                                indexMap.put(item.getAlternateCode(), item);
                            }
                        }

                    }
                }
            }
        }
        return indexMap;
    }

    public static String getIndexName(String code) {
        IndexItem item = getIndexMap().get(code);
        return item==null?null: item.getName();
    }

    /**
     * An alternate code is first mapped to the item's primary code, then every "HSIS." is removed,
     * so "HSIS.HSI" becomes "HSI". Unknown codes are only stripped, and null or empty input comes
     * back unchanged.
     */
    public static String getDisplayCode(String code) {
        IndexItem item = getIndexMap().get(code);
        if (item!=null) code = item.getCode();
        if (!TextUtils.isEmpty(code)) {
            if (code.contains("HSIS.")) {
                code = code.replace("HSIS.", "");
            }
        }
        return code;
    }

    /**
     * A Stock market type, or a code missing from the matching map, yields null.
     */
    public static String getAlternateCode(String code, QuoteHelper.MarketType marketType) {
        String alternate = null;
        if (QuoteHelper.MarketType.Index == marketType) {
            IndexItem item = getIndexMap().get(code);
            if (item != null) {
                alternate = item.getAlternateCode();
            }
        } else if (QuoteHelper.MarketType.Future == marketType) {
            FutureItem item = getProductMap().get(code);
            if (item != null) {
                alternate = item.getAlternateCode();
            }
        }
        return alternate;
    }

    /**
     * When the feature is not disabled and quotes are delayed, only the China and Global lists are
     * combined, skipping any that are null; otherwise all lists are returned as DataLoadScreen
     * gives them.
     */
    public static List<IndexItem> getIndexList() {
        List<IndexItem> list = new ArrayList<>();
        if (!AppHelper.isFeatureDisabled() && AppHelper.isDelayedQuote()) {
            if (DataLoadScreen.getChinaList() != null)
                list.addAll(DataLoadScreen.getChinaList());
            if (DataLoadScreen.getGlobalList() != null)
                list.addAll(DataLoadScreen.getGlobalList());
        }else{
            list = DataLoadScreen.getAllLists();
        }
        return list;
    }
}
