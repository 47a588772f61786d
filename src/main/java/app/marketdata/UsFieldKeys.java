/*
 * Holds string keys naming US market requests and events, most of them valued the same as the
 * field name. They are public static but not final, so they can be reassigned at run time.
 */
package app.marketdata;

public final class UsFieldKeys {
    public static String usMarketIndustryOverviewSort = "usMarketIndustryOverviewSort";
    public static String usADUI = "usADUI";
    public static String usFullChart = "usFullChart";
    public static String usChartQuote = "usChartQuote";
    public static String usStockName = "usStockName";
    /**
     * Unlike most of its neighbours, the value differs from the field name in spelling and case.
     */
    public static String usEtfSort = "us_etf_sort";

    public static String us458AllCodes = "us458AllCodes";
    /**
     * A prefix ending in "_": appending a suffix S gives "us458code_S". usQuoteChartPrefix below
     * works the same way.
     */
    public static String us458CodePrefix = "us458code_";

    public static String otherEventName = "otherEventName";
    public static String usMarketStatus = "usMarketStatus";

    /**
     * Each Up/Down pair comes as a Sort key and a Quote key with distinct values, so the two
     * directions never share a key.
     */
    public static String usWatchlistUpQuote = "usWatchlistUpQuote";// 自选股-上涨
    public static String usWatchlistDownQuote = "usWatchlistDownQuote";// 自选股-下跌
    public static String usWatchlistUpSort = "usWatchlistUpSort";// 自选股-上涨
    public static String usWatchlistDownSort = "usWatchlistDownSort";// 自选股-下跌
    public static String usQuoteSingle = "usQuoteSingle";// 单个股票行情
    public static String usQuote = "usQuote";// 股票行情
    public static String usQuoteChartPrefix = "usQuoteChart_";
    public static String usQuoteIndustryQuote = "usQuoteIndustryQuote";// 股票行业行情
    public static String usQuoteIndustrySort = "usQuoteIndustrySort";// 股票行业成份

    public static String usDashboardRankSort = "usDashboardRankSort";// dashboard 排行
    public static String usDashboardRankQuote = "usDashboardRankQuote";// dashboard 排行

    public static String usMarketRankingQuote = "usMarketRankingQuote";// 美股市场 排行
    public static String usMarketStocksSort = "usMarketStocksSort";// 美股市场 股票 排行
    public static String usMarketStocksQuote = "usMarketStocksQuote";// 美股市场 股票 排行
    public static String usMarketConstituentSort = "usMarketConstituentSort";// 美股市场 行业成份股 排行
    public static String usMarketConstituentQuote = "usMarketConstituentQuote";// 美股市场 行业成份股 排行

    /**
     * The industry keys follow the same Sort/Quote split per direction, plus an IndustryQuote key
     * each for up and down.
     */
    public static String usMarketIndustryUpSort = "usMarketIndustryUpSort";// 美股市场 上涨
    public static String usMarketIndustryDownSort = "usMarketIndustryDownSort";// 美股市场 下跌
    public static String usMarketIndustryUpQuote = "usMarketIndustryUpQuote";// 美股市场 上涨
    public static String usMarketIndustryDownQuote = "usMarketIndustryDownQuote";// 美股市场 下跌
    public static String usMarketIndustryUpIndustryQuote = "usMarketIndustryUpIndustryQuote";// 美股市场 上涨下跌行业
    public static String usMarketIndustryDownIndustryQuote = "usMarketIndustryDownIndustryQuote";// 美股市场 上涨下跌行业
    public static String usMarketIndustryOverviewADUIQuote = "usMarketIndustryOverviewADUIQuote";// 美股市场 行情
    public static String usMarketIndustryOverviewQuote = "usMarketIndustryOverviewQuote";// 美股市场 行情
    /**
     * The field name is upper case, while the value "usQuotePanel" follows the camel-case pattern
     * of the rest.
     */
    public static String QUOTE_PANEL = "usQuotePanel";// 美股报价面板 (QuotePanelFragment)
}
