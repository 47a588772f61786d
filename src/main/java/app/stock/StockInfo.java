/*
 * Holds a stock code and a response callback; each of the three constructors keeps only its second
 * and third arguments and ignores the rest.
 */
package app.stock;

import net.torranor.QuoteOptions;
import net.torranor.ResponseCallback;

import market.MarketType;

import java.util.List;

public class StockInfo {
    /**
     * Every constructor overwrites this default with str, so a null str leaves code null.
     */
    public String code = "";
    public ResponseCallback detail;

    /**
     * Stores str and responseCallback; none of the remaining arguments affect the object.
     */
    public StockInfo(int i, String str, ResponseCallback responseCallback, MarketType marketType, List<String> list, List<String> list2, String str2, int i2, String str3, String str4, boolean z, boolean z2, boolean z3, QuoteOptions quoteOptions, boolean z4) {
        this.code = str;
        this.detail = responseCallback;
    }

    /**
     * As with the other two, only str and responseCallback are stored; the market, lists, counts
     * and flags are discarded.
     */
    public StockInfo(int i, String str, ResponseCallback responseCallback, MarketType marketType, String str2, String str3, String str4, int i2, List<String> list, List<String> list2, String str5, int i3, int i4, List<String> list3, List<String> list4, boolean z, boolean z2, boolean z3) {
        this.code = str;
        this.detail = responseCallback;
    }

    /**
     * Same again; the extra arguments have no effect on the instance.
     */
    public StockInfo(int i, String str, ResponseCallback responseCallback, MarketType marketType, List<String> list, List<String> list2, String str2, String str3, String str4, boolean z) {
        this.code = str;
        this.detail = responseCallback;
    }
}
