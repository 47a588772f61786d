/*
 * Maps each quote field name to the parser that converts its raw value, with one table for symbols
 * starting with "US" and another for all other symbols. The single instance is built lazily, and
 * building it runs registerFormatters. That method collects the parser singletons under group
 * names, then expands each key group from AnalyticsInitializer into the two static tables.
 * formatAll then walks a QuoteStruct's field map and replaces each value that has a parser with
 * the parsed result.
 */
package quote.format;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.config.AnalyticsInitializer;

import app.model2.QuoteStruct;

import app.trade.ActionListParser;
import app.trade.DelimitedPairParser;
import app.trade.DollarRateParser;
import app.trade.KeyedEntryParser;
import app.trade.LongParser;
import app.trade.NamedValueParser;
import app.trade.OrderBookParser;
import app.trade.Parser;
import app.trade.PercentParser;
import app.trade.PipeListParser;
import app.trade.QuadLongParser;
import app.trade.QuadRatioParser;
import app.trade.RangeEditParser;
import app.trade.RatioPairParser;
import app.trade.RatioParser;
import app.trade.RecordListParser;
import app.trade.ShareRatioParser;
import app.trade.StringParser;
import app.trade.TaggedEntryParser;
import app.trade.TradeRecordParser;
import app.trade.TransactionQueueParser;
import app.trade.TripleLongParser;

import app.quote4.DiscountedValueParser;
import app.quote4.HlcIndicatorParser;
import app.quote4.OrderQueueParser;
import app.quote4.OrderRatioAHParser;
import app.quote4.PremiumValueParser;
import app.quote4.VwapParser;

import app.parser.ChartRowParser;
import app.parser.ChartSeriesParser;
import app.parser.DoubleListParser;
import app.parser.PositiveRowParser;
import app.parser.QuoteTableParser;
import app.parser.SortQuoteParser;

import app.chart.DChartFormatter;
import app.chart.MChartFormatter;
import app.chart.WarrantChartFormatter;

public class QuoteFormatRegistry {

    /**
     * Set once by getInstance; the constructor is private, so that method is the only way to
     * create an instance.
     */
    private static QuoteFormatRegistry instance;
    /**
     * Static and public, so these tables stay empty until an instance is built or
     * registerFormatters runs. Calling registerFormatters again overwrites the same keys rather
     * than adding duplicates.
     */
    public static Map<String, Parser> formatters = new HashMap<>();
    public static Map<String, Parser> usFormatters = new HashMap<>();

    /**
     * Each field holds the singleton parser that registerFormatters assigns while filling its name
     * map.
     */
    ChartSeriesParser top5Formatter;
    PremiumValueParser limitUpFormatter;
    DiscountedValueParser limitDownFormatter;
    HlcIndicatorParser fluctuationFormatter;
    OrderQueueParser orderRatioFormatter;
    VwapParser turnOverRateFormatter;
    OrderRatioAHParser orderRatioAHFormatter;
    RecordListParser vcmTriggerFormatter;
    app.trade.OrderBookParser turnoverSummaryFormatter;
    ActionListParser summaryNumericQueuePeekFormatter;
    StringParser stringFormatter;
    PercentParser doubleFormatter;
    LongParser longFormatter;
    RatioPairParser bidAskFormatter;
    QuadRatioParser buySellFormatter;
    TaggedEntryParser bidAskSummaryFormatter;
    KeyedEntryParser bidAskSummaryAShareFormatter;
    RangeEditParser brokerFormatter;
    TransactionQueueParser transQueueFormatter;
    TradeRecordParser transFormatter;
    RatioParser turnoverCBBCFormatter;
    ShareRatioParser turnoverWarrFormatter;
    TripleLongParser priceUDFormatter;
    QuadLongParser priceADUIFormatter;
    PipeListParser memoFormatter;
    DollarRateParser optionFormatter;
    QuoteTableParser anaFormatter;
    DoubleListParser regionFormatter;
    ChartRowParser speBroFormatter;
    PositiveRowParser speFlowFormatter;
    SortQuoteParser speStkFormatter;
    DChartFormatter dChartFormatter;
    MChartFormatter mChartFormatter;
    DelimitedPairParser bidAskQtyFormatter;
    NamedValueParser futureDepthFormatter;
    WarrantChartFormatter warrantChartFormatter;

    private QuoteFormatRegistry() {
        registerFormatters();
    }

    public static QuoteFormatRegistry getInstance() {
        if (instance == null) {
            synchronized (QuoteFormatRegistry.class) {
                // This second check runs inside the lock. It stops a thread that waited on the
                // lock from building another instance after the first thread has finished.
                if (instance == null) {
                    instance = new QuoteFormatRegistry();
                }
            }
        }
        return instance;
    }

    // Maps every key of each group to the formatter registered under the group's name.
    private void fillFormatters(Map<String, Parser> toMap, Map<String, Parser> fromMap, boolean us) {
        // A group name missing from fromMap makes get return null, so every key of that group maps
        // to null, and formatAll later skips those keys. When a key appears in two groups, the
        // group iterated later wins.
        for (Map.Entry<String, String[]> entry : AnalyticsInitializer.getKeyGroups(us).entrySet()) {
            Parser formatter = fromMap.get(entry.getKey());
            for (String s : entry.getValue()) {
                toMap.put(s, formatter);
            }
        }
    }

    public QuoteStruct formatAll(String symbol, QuoteStruct quoteStruct) {
        // Only a non-empty symbol beginning with "US" uses the US table; for example "USXYZ" does,
        // while null, "" or "HKXYZ" use the general table.
        boolean us = !TextUtils.isEmpty(symbol) && symbol.startsWith("US");
        // The results are written back into the map that getFieldMap returns, and the same
        // quoteStruct is returned.
        Map<String, Object> attributes = quoteStruct.getFieldMap();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.startsWith("I") || key.startsWith("i")) System.err.println("");
            Map<String, Parser> fmts = us ? usFormatters : formatters;
            Parser fmt = fmts.get(key);
            // Keys with no parser, including keys mapped to null by fillFormatters, keep their raw
            // value.
            if (fmt != null) {
                Object formatted = null;
                try {
                    // If the parser throws, formatted stays null, so the field is then set to null
                    // rather than left raw.
                    formatted = fmt.parse(symbol, key, value);
                } catch (Exception ignore) {
                }
                try {
                    // Only the value of a key already present is replaced. If the map rejects the
                    // put, the stack trace is printed and the loop goes on to the next entry.
                    attributes.put(key, formatted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return quoteStruct;
    }

    public void registerFormatters() {
        // The names here must match the group names from AnalyticsInitializer exactly, spelling
        // included, or those groups resolve to null parsers. The map is rebuilt on every call.
        Map<String, Parser> formatterMap = new HashMap<>();
        // Each line stores the parser singleton in its field and registers it under its group name
        // in one step.
        formatterMap.put("StringFormatter", stringFormatter = StringParser.getInstance());
        formatterMap.put("DoubleFormatter", doubleFormatter = PercentParser.getInstance());
        formatterMap.put("LongFormatter", longFormatter = LongParser.getInstance());
        formatterMap.put("BidAskFormatter", bidAskFormatter = RatioPairParser.getInstance());
        formatterMap.put("BuySellFormatter", buySellFormatter = QuadRatioParser.getInstance());
        formatterMap.put("BidAskSummarryFormatter", bidAskSummaryFormatter = TaggedEntryParser.getInstance());
        formatterMap.put("BidAskSummarryAShareFormatter", bidAskSummaryAShareFormatter = KeyedEntryParser.getInstance());
        formatterMap.put("BrokerFormatter", brokerFormatter = RangeEditParser.getInstance());
        formatterMap.put("TransQueueFormatter", transQueueFormatter = TransactionQueueParser.getInstance());
        formatterMap.put("TransFormatter", transFormatter = TradeRecordParser.getInstance());
        formatterMap.put("TurnoverCBBCFormatter", turnoverCBBCFormatter = RatioParser.getInstance());
        formatterMap.put("TurnoverWarrFormatter", turnoverWarrFormatter = ShareRatioParser.getInstance());
        formatterMap.put("PriceUDFormatter", priceUDFormatter = TripleLongParser.getInstance());
        formatterMap.put("PriceADUIFormatter", priceADUIFormatter = QuadLongParser.getInstance());
        formatterMap.put("MemoFormatter", memoFormatter = PipeListParser.getInstance());
        formatterMap.put("AnaFormatter", anaFormatter = QuoteTableParser.getInstance());
        formatterMap.put("RegionFormatter", regionFormatter = DoubleListParser.getInstance());
        formatterMap.put("SpeBroFormatter", speBroFormatter = ChartRowParser.getInstance());
        formatterMap.put("SpeFlowFormatter", speFlowFormatter = PositiveRowParser.getInstance());
        formatterMap.put("SpeStkFormatter", speStkFormatter = SortQuoteParser.getInstance());
        formatterMap.put("D_ChartFormatter", dChartFormatter = DChartFormatter.getInstance());
        formatterMap.put("M_ChartFormatter", mChartFormatter = MChartFormatter.getInstance());
        formatterMap.put("BidAskQtyFormatter", bidAskQtyFormatter = DelimitedPairParser.getInstance());
        formatterMap.put("FutureDepthFormatter", futureDepthFormatter = NamedValueParser.getInstance());
        formatterMap.put("Top5Formatter", top5Formatter = ChartSeriesParser.getInstance());
        formatterMap.put("OptionFormatter", optionFormatter = DollarRateParser.getInstance());
        formatterMap.put("LimitUpFormatter", limitUpFormatter = PremiumValueParser.getInstance());
        formatterMap.put("LimitDownFormatter", limitDownFormatter = DiscountedValueParser.getInstance());
        formatterMap.put("FluctuationFormatter", fluctuationFormatter = HlcIndicatorParser.getInstance());
        formatterMap.put("OrderRatioFormatter", orderRatioFormatter = OrderQueueParser.getInstance());
        formatterMap.put("OrderRatioAHFormatter", orderRatioAHFormatter = OrderRatioAHParser.getInstance());
        formatterMap.put("TurnOverRateFormatter", turnOverRateFormatter = VwapParser.getInstance());
        formatterMap.put("WarrantChartFormatter", warrantChartFormatter = WarrantChartFormatter.getInstance());
        formatterMap.put("VcmTriggerFomatter", vcmTriggerFormatter = RecordListParser.getInstance());
        formatterMap.put("TurnoverSummaryFormatter", turnoverSummaryFormatter = app.trade.OrderBookParser.getInstance());
        formatterMap.put("SummaryNumericQueuePeekFormatter", summaryNumericQueuePeekFormatter = ActionListParser.getInstance());
        // Both tables share the same name-to-parser map. They differ only in which field keys
        // getKeyGroups returns for the false and true cases.
        fillFormatters(formatters, formatterMap, false);
        fillFormatters(usFormatters, formatterMap, true);
    }

}
