/*
 * Carries one order or query request as public fields with defaults. Each of the three
 * constructors fills a different subset, and every field it skips keeps its initializer: for
 * example, page stays -1, maxPages stays 9999 and the lists start empty. Each constructor sets
 * hasMore explicitly.
 */
package net.torranor;

import java.util.ArrayList;
import java.util.List;

import market.MarketType;

public class OrderParams {
    // 常见基础字段
    public int requestId = 0;
    public String name = "";
    public ResponseCallback callback;
    // 市场类型
    public MarketType market = MarketType.US_CORE;
    // 股票列表
    public List<String> symbols = new ArrayList<>();
    // 字段列表
    public List<String> fields = new ArrayList<>();
    public String orderType = "";
    public int quantity = 0;
    public String price = "";
    public String currency = "";
    public boolean filled = false;
    public boolean cancelled = false;
    public boolean amended = false;
    public boolean hasMore;
    public QuoteOptions options = new QuoteOptions();

    // 账户 & 订单字段
    public String accountId = "";
    public String status = "";
    public String side = "";


    public String remark = "";
    public int page = -1;                // 分页索引
    public List<String> pageSymbols = new ArrayList<>();
    public List<String> pageFields = new ArrayList<>();
    public String refNo = "";
    public int pageSize = 0;             // 每页大小
    public int maxPages = 9999;
    public List<String> extras = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    public boolean sortable = false;
    public boolean loaded = false;


    // 构造（15个参数）
    public OrderParams(int requestId, String name, ResponseCallback callback, MarketType market, List<String> list, List<String> symbols,
                       String orderType, int quantity, String price, String currency,
                       boolean filled, boolean canceled, boolean updated, QuoteOptions options, boolean hasMore) {
        this.requestId = requestId;
        this.name = name;
        this.callback = callback;
        this.market = market;
        // The fifth argument, list, is stored in symbols, and the sixth, named symbols, is stored
        // in fields.
        this.symbols = list;
        this.fields = symbols;
        this.orderType = orderType;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.filled = filled;
        this.cancelled = canceled;
        this.amended = updated;
        this.options = options;
        this.hasMore = hasMore;
    }

    // 构造（10个参数）
    public OrderParams(int requestId, String name, ResponseCallback callback, MarketType market,
                       List<String> list, List<String> symbols, String accountId, String status, String side, boolean hasMore) {
        // This form leaves the order fields at their defaults, such as an empty orderType, a
        // quantity of 0 and a fresh QuoteOptions.
        this.requestId = requestId;
        this.name = name;
        this.callback = callback;
        this.market = market;
        this.symbols = list;
        this.fields = symbols;
        this.accountId = accountId;
        this.status = status;
        this.side = side;
        this.hasMore = hasMore;
    }

    // 构造（18个参数）
    public OrderParams(int requestId, String name, ResponseCallback callback, MarketType market, String accountId,
                       String status, String remark, int page, List<String> symbols, List<String> pageFields,
                       String refNo, int pageSize, int maxPages, List<String> fields, List<String> tags, boolean sortable,
                       boolean hasMore, boolean loaded) {
        // In this form, symbols and fields keep their empty defaults. The symbols argument is
        // stored in pageSymbols and the fields argument in extras.
        this.requestId = requestId;
        this.name = name;
        this.callback = callback;
        this.market = market;
        this.accountId = accountId;
        this.status = status;
        this.remark = remark;
        this.page = page;
        this.pageSymbols = symbols;
        this.pageFields = pageFields;
        this.refNo = refNo;
        this.pageSize = pageSize;
        this.maxPages = maxPages;
        this.extras = fields;
        this.tags = tags;
        this.sortable = sortable;
        this.hasMore = hasMore;
        this.loaded = loaded;
    }
}
