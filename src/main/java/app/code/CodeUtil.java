/*
 * Tests a code in a fixed order where the first match wins: futures (by product lookup or symbol
 * group), then the Hong Kong code list, then the SH. and SZ. prefixes, then the US list, with
 * index as the fallback.
 */
package app.code;

import android.text.TextUtils;

import app.chart.MarketUtil;
import app.chart.fullscreen.QuoteCache;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

/**
 * Classifies a quote code by its form and the loaded static data. QuoteHelper.getMarketType reads
 * 0, 10, 21 and 31 as stocks, 1 as a future and anything else as an index.
 */
public class CodeUtil {
    public static final int HK_STOCK = 0;
    public static final int FUTURE = 1;
    public static final int INDEX = 2;
    public static final int SH_STOCK = 10;
    public static final int US_STOCK = 21;
    public static final int SZ_STOCK = 31;

    /** -1 for an empty code; futures are the products of the futures list (the part before a dot names the product). */
    public static int getCodeType(String code) {
        if (TextUtils.isEmpty(code))
            return -1;
        // The product is the text before the first dot, so "AB.C" gives "AB"; a code with no dot,
        // or one that starts with a dot, is used whole.
        String product = code.indexOf(".") > 0 ? code.substring(0, code.indexOf(".")) : code;
        // The futures test runs first, so a code that is also in the Hong Kong list still counts
        // as a future.
        if (QuoteCache.getProductCode(code) != null || MarketUtil.getSymbolGroups().containsKey(product))
            return FUTURE;
        if (DataLoadScreen.getHkCodeIndex(code) != -1)
            return HK_STOCK;
        if (code.startsWith("SH."))
            return SH_STOCK;
        if (code.startsWith("SZ."))
            return SZ_STOCK;
        if (DataLoadScreen.isUsCode(code))
            return US_STOCK;
        return INDEX;
    }
}
