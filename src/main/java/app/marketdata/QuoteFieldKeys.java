/*
 * Holds string keys for quote-related data, each paired with a variant whose value is the base
 * value plus "_dl", such as "quoteUs" and "quoteUs_dl".
 */
package app.marketdata;

public final class QuoteFieldKeys {

    /**
     * These are public static but not final, so any code may reassign them, and other classes read
     * the current value rather than a compile-time constant.
     */
    public static String quoteUs = "quoteUs";
    public static String quoteUsDl = "quoteUs_dl";
    public static String stockName = "stockName";
    public static String stockNameDl = "stockName_dl";

    public static String commonSort = "commonSort";
    public static String commonSortDl = "commonSort_dl";
    public static String usTradeStatus = "us_tradeStatus";
    public static String usTradeStatusDl = "us_tradeStatus_dl";

    public static String wlUsStockCollapse = "wl_usStockCollapse";
    public static String wlUsStockCollapseDl = "wl_usStockCollapse_dl";
    public static String mktUsStockCollapse = "mkt_usStockCollapse";
    public static String mktUsStockCollapseDl = "mkt_usStockCollapse_dl";

    public static String usIndustryADUI = "us_industryADUI";
    public static String usIndustryADUIDl = "us_industryADUI_dl";
    public static String mktLeadStock = "mkt_leadStock";
    public static String mktLeadStockDl = "mkt_leadStock_dl";

    public static String chtQuote = "cht_quote";
    public static String chtQuoteDl = "cht_quote_dl";

    public static String commonIndustrySort = "commonIndustrySort";
    public static String commonIndustrySortDl = "commonIndustrySort_dl";
}
