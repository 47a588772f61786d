/*
 * Builds a single static lookup table from field ids to SearchResult descriptors. Each descriptor
 * holds the id again, an optional list of other ids, a field name, a type tag and its own newly
 * built parser from app.quote3. The map is filled by the instance initializer of an anonymous
 * HashMap subclass, which runs once while AppContext is being initialised, so all entries are
 * present before any code reads fields. Single-value quote fields pass null as the id list, while
 * chart, option, pre-market, after-hours and derived entries list the ids they are built around.
 * Reads go by exact string key, and a repeated key keeps only the value put last.
 */
package app.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.network.SearchResult;
import app.quote3.PriceUpDownParser;
import app.quote3.LongParser;
import app.quote3.BidAskParser;
import app.quote3.BooleanParser;
import app.quote3.BuySellParser;
import app.quote3.CbbcTurnoverParser;
import app.quote3.CsvQuoteParser;
import app.quote3.ChartWarrantParser;
import app.quote3.BidAskQtyParser;
import app.quote3.DailyQuotaParser;
import app.quote3.DayChartParser;
import app.quote3.WarrantTurnoverParser;
import app.quote3.SpeBroParser;
import app.quote3.FluctuationParser;
import app.quote3.FutureDepthParser;
import app.quote3.HotSectorParser;
import app.quote3.BrokerQueueParser;
import app.quote3.IndustryAnalysisParser;
import app.quote3.TransSummaryParser;
import app.quote3.LimitDownParser;
import app.quote3.LimitUpParser;
import app.quote3.RegionParser;
import app.quote3.MemoParser;
import app.quote3.AShareSummaryQueueParser;
import app.quote3.MinuteChartParser;
import app.quote3.MonthlyQuotaParser;
import app.quote3.CodeParser;
import app.quote3.OptionParser;
import app.quote3.MoneyFlowParser;
import app.quote3.OrderRatioAhParser;
import app.quote3.OrderRatioParser;
import app.quote3.ShortSellParser;
import app.quote3.SpeStkParser;
import app.quote3.StringParser;
import app.quote3.SummaryQueueParser;
import app.quote3.TickChartParser;
import app.quote3.TimeParser;
import app.quote3.Top10StockConnectParser;
import app.quote3.TransactionParser;
import app.quote3.TurnoverRateParser;
import app.quote3.VcmTriggerPeriodParser;
import app.quote3.DoubleParser;
import fieldmap.FieldNameMap;

/**
 * 字段定义表，按字段编号索引
 */
public class AppContext extends FieldNameMap {

    // holder of fields
    public final static Map<String, SearchResult> fields = new HashMap<String, SearchResult>() {
        {
            // Each put in this table uses the same string for the map key and for the first
            // SearchResult argument, so an entry's own id matches the key it is stored under; a
            // new entry should keep that pairing. The second argument is null here, so no other
            // ids are listed. Id "1" is the only entry tagged "code" and the only one given a
            // CodeParser.
            put("1", new SearchResult("1", null, "code", "code",
                    new CodeParser()));
            // Ids 2 to 4 hold three language variants of the name, all tagged "string" with a
            // StringParser. Every row tagged "string" in this table is paired with a StringParser,
            // so a new text field should copy this pair.
            put("2", new SearchResult("2", null, "tcName", "string",
                    new StringParser()));
            put("3", new SearchResult("3", null, "scName", "string",
                    new StringParser()));
            put("4", new SearchResult("4", null, "enName", "string",
                    new StringParser()));
            // The moving averages for 10, 20, 50 and 250 sit under consecutive ids 5 to 8. Every
            // row calls new on its parser, so no two entries share a parser instance even where
            // the parser class is the same, and replacing one entry's parser cannot affect
            // another.
            put("5", new SearchResult("5", null, "sma10", "double",
                    new DoubleParser()));
            put("6", new SearchResult("6", null, "sma20", "double",
                    new DoubleParser()));
            put("7", new SearchResult("7", null, "sma50", "double",
                    new DoubleParser()));
            put("8", new SearchResult("8", null, "sma250", "double",
                    new DoubleParser()));
            put("9",
                    new SearchResult("9", null, "mthHigh1", "double",
                            new DoubleParser()));
            put("10", new SearchResult("10", null, "mthLow1", "double",
                    new DoubleParser()));
            put("11", new SearchResult("11", null, "wkHigh52", "double",
                    new DoubleParser()));
            put("12", new SearchResult("12", null, "wkLow52", "double",
                    new DoubleParser()));
            put("13", new SearchResult("13", null, "market", "string",
                    new StringParser()));
            put("14", new SearchResult("14", null, "industryRelation", "string",
                    new StringParser()));
            put("15", new SearchResult("15", null, "indexRelation", "string",
                    new StringParser()));
            put("16", new SearchResult("16", null, "securityType", "string",
                    new StringParser()));
            put("17", new SearchResult("17", null, "hv20", "double",
                    new DoubleParser()));
            put("18", new SearchResult("18", null, "marketCap", "double",
                    new DoubleParser()));
            put("19", new SearchResult("19", null, "mNav", "double",
                    new DoubleParser()));
            put("20", new SearchResult("20", null, "exercisePrice", "double",
                    new DoubleParser()));
            put("21", new SearchResult("21", null, "expiryDate", "string",
                    new StringParser()));
            put("22", new SearchResult("22", null, "entitlementRatio",
                    "double", new DoubleParser()));
            put("23", new SearchResult("23", null, "issuerNameTChi", "string",
                    new StringParser()));
            put("24", new SearchResult("24", null, "issuerNameSChi", "string",
                    new StringParser()));
            put("25", new SearchResult("25", null, "issuerNameEng", "string",
                    new StringParser()));
            put("26", new SearchResult("26", null, "lpCode", "string",
                    new StringParser()));
            put("27", new SearchResult("27", null, "warrantType", "string",
                    new StringParser()));
            put("28", new SearchResult("28", null, "callPrice", "double",
                    new DoubleParser()));
            put("29", new SearchResult("29", null, "CBBCType", "string",
                    new StringParser()));
            // The id sequence jumps from 29 to 31 and again from 34 to 36. HashMap.get returns
            // null for a key that was never put, so a lookup of "30" or "35" yields null rather
            // than an entry, and callers reading by id have to handle that.
            put("31", new SearchResult("31", null, "srRU", "double",
                    new DoubleParser()));
            put("32", new SearchResult("32", null, "CBBCRelation", "string",
                    new StringParser()));
            put("33", new SearchResult("33", null, "warrantRelation", "string",
                    new StringParser()));
            put("34", new SearchResult("34", null, "nominal", "double",
                    new DoubleParser()));
            put("36", new SearchResult("36", null, "perChange", "double",
                    new DoubleParser()));
            // The "long" entries use LongParser as their parser. Keep
            // the type tag and parser paired as they are, since every "long" row in this table
            // uses LongParser.
            put("37", new SearchResult("37", null, "turnover", "long",
                    new LongParser()));
            // Id 38, volume, is listed by several composite entries further down: the
            // turnover-rate entry 324S1, the option entry 38O1, and the first position of Data4H,
            // Data4A, Premium4AH and the I100S to I103S day bars. Changing this key would leave
            // those lists naming an id with no entry of its own.
            put("38", new SearchResult("38", null, "volume", "long",
                    new LongParser()));
            put("39", new SearchResult("39", null, "noOfTrans", "long",
                    new LongParser()));
            put("40", new SearchResult("40", null, "change", "double",
                    new DoubleParser()));
            put("41",
                    new SearchResult("41", null, "high", "double",
                            new DoubleParser()));
            put("42",
                    new SearchResult("42", null, "low", "double",
                            new DoubleParser()));
            put("43", new SearchResult("43", null, "peRatio", "double",
                    new DoubleParser()));
            put("44", new SearchResult("44", null, "dps", "double",
                    new DoubleParser()));
            put("45", new SearchResult("45", null, "eps", "double",
                    new DoubleParser()));
            put("46", new SearchResult("46", null, "expectEps", "double",
                    new DoubleParser()));
            put("47", new SearchResult("47", null, "expectDps", "double",
                    new DoubleParser()));
            put("48", new SearchResult("48", null, "expectmNav", "double",
                    new DoubleParser()));
            // Id 49, close, is reused as a listed id by 49C1, 49C2, Fluctuation and 49O1, so its
            // key must stay "49" for those lists to name an entry in this map.
            put("49", new SearchResult("49", null, "close", "double",
                    new DoubleParser()));
            // Id 50 is tagged "string" with a StringParser while the rows around it are doubles.
            // The tag and parser chosen on each row, not the id range, decide which parser an
            // entry receives, so grouping by number implies nothing about type.
            put("50", new SearchResult("50", null, "iep", "string",
                    new StringParser()));
            put("51", new SearchResult("51", null, "iev", "double",
                    new DoubleParser()));
            put("52", new SearchResult("52", null, "ask", "double",
                    new DoubleParser()));
            put("53", new SearchResult("53", null, "bid", "double",
                    new DoubleParser()));
            put("54", new SearchResult("54", null, "open", "double",
                    new DoubleParser()));
            put("55", new SearchResult("55", null, "percentYield", "double",
                    new DoubleParser()));
            put("56", new SearchResult("56", null, "expectPercentYield",
                    "double", new DoubleParser()));
            put("57", new SearchResult("57", null, "expectPeRatio", "double",
                    new DoubleParser()));
            put("58", new SearchResult("58", null, "weightedAverage", "double",
                    new DoubleParser()));
            put("59", new SearchResult("59", null, "volumeRatio", "double",
                    new DoubleParser()));
            put("60", new SearchResult("60", null, "volT", "double",
                    new DoubleParser()));
            put("61", new SearchResult("61", null, "amtT", "double",
                    new DoubleParser()));
            put("62", new SearchResult("62", null, "percentMNav", "double",
                    new DoubleParser()));
            put("63", new SearchResult("63", null, "expectNetProfit", "double",
                    new DoubleParser()));
            put("64", new SearchResult("64", null, "percentIV", "double",
                    new DoubleParser()));
            put("65", new SearchResult("65", null, "conversionCost", "double",
                    new DoubleParser()));
            put("66", new SearchResult("66", null, "delta", "double",
                    new DoubleParser()));
            put("67", new SearchResult("67", null, "gearingRatio", "double",
                    new DoubleParser()));
            put("68",
                    new SearchResult("68", null, "effectiveGearingRatio",
                            "double", new DoubleParser()));
            put("69", new SearchResult("69", null, "daysToExpiry", "double",
                    new DoubleParser()));
            put("70", new SearchResult("70", null, "lastTradingDate", "string",
                    new StringParser()));
            put("71", new SearchResult("71", null, "lpBuyVolume", "double",
                    new DoubleParser()));
            put("72", new SearchResult("72", null, "lpBuyPrice", "double",
                    new DoubleParser()));
            put("73", new SearchResult("73", null, "lpSoldVolume", "double",
                    new DoubleParser()));
            put("74", new SearchResult("74", null, "lpSoldPrice", "double",
                    new DoubleParser()));
            // Id 75 is tagged "long" with a LongParser, whereas the warrant and CBBC outstanding
            // quantities under 102 and 103 are tagged "double" with a DoubleParser, so similar
            // names do not imply a shared type.
            put("75", new SearchResult("75", null, "outstandingQuantity",
                    "long", new LongParser()));
            put("76", new SearchResult("76", null, "perOutstandingQuantity",
                    "double", new DoubleParser()));
            put("77", new SearchResult("77", null, "unitsIssued", "double",
                    new DoubleParser()));
            put("78", new SearchResult("78", null, "shortsell", "long",
                    new LongParser()));
            // Id 419 is put here and put again with the same arguments further down, beside 418
            // and 420. HashMap.put replaces the value of an existing key, so the later
            // SearchResult, with its own fresh DoubleParser, is the one kept. The two rows carry
            // identical content, and a change made only to this row would be overwritten by the
            // later one.
            put("419", new SearchResult("419", null, "shortSellPercent", "double",
                    new DoubleParser()));
            put("79", new SearchResult("79", null, "percentPremium", "double",
                    new DoubleParser()));
            put("80", new SearchResult("80", null, "availableTradingDay",
                    "long", new LongParser()));
            // Id 81 uses the "summaryQueue" tag with a SummaryQueueParser; id 241, dSummaryQueue,
            // carries the same tag and parser class. The OrderRatio entry lists 241, not 81.
            put("81", new SearchResult("81", null, "summaryQueue",
                    "summaryQueue", new SummaryQueueParser()));
            // The tag here is the lower-case "brokerqueue" while the field name is "brokerQueue".
            // Tag and name are separate strings in each row, and tags in this table mix cases
            // ("bidAsk", "bidaskqty", "summaryQueue"), so they have to be copied exactly as
            // written.
            put("83", new SearchResult("83", null, "brokerQueue",
                    "brokerqueue", new BrokerQueueParser()));
            put("84", new SearchResult("84", null, "boardLot", "long",
                    new LongParser()));
            put("85", new SearchResult("85", null, "currency", "string",
                    new StringParser()));
            put("86", new SearchResult("86", null, "spread", "string",
                    new StringParser()));
            // The "bidAsk" tag and BidAskParser appear on id 87 and again on 158,
            // bidAskForceBarNormal, so both entries use the same parser class under the same tag.
            put("87", new SearchResult("87", null, "bidaskforcebar", "bidAsk",
                    new BidAskParser()));
            // Ids 88, 89, 99 and 400 share the "buysell" tag and the BuySellParser.
            put("88", new SearchResult("88", null, "buysellforcebar", "buysell",
                    new BuySellParser()));
            put("89", new SearchResult("89", null, "indBuysellforcebar",
                    "buysell", new BuySellParser()));
            put("90", new SearchResult("90", null, "adrCloseHKD", "double",
                    new DoubleParser()));
            put("91", new SearchResult("91", null, "adrPercentChg", "double",
                    new DoubleParser()));
            // Ids 92 and 160 share the "priceUpDown" tag and the PriceUpDownParser class; 160
            // carries the name priceUpDownNoChangeNoTurnover.
            put("92", new SearchResult("92", null, "priceUpDown", "priceUpDown",
                    new PriceUpDownParser()));
            // The underlying CBBC and warrant turnover fields, 93 and 94, each have a tag of their
            // own, "turnovercbbc" and "turnoverwarr", paired with separate parser classes.
            put("93", new SearchResult("93", null, "underlyingCBBCTurnover",
                    "turnovercbbc", new CbbcTurnoverParser()));
            put("94", new SearchResult("94", null, "underlyingWARTurnover",
                    "turnoverwarr", new WarrantTurnoverParser()));
            put("95", new SearchResult("95", null, "d52WeekNHigh", "double", new DoubleParser()));
            put("96", new SearchResult("96", null, "d52WeekNLow", "double", new DoubleParser()));
            put("97", new SearchResult("97", null, "freeText", "string", new StringParser()));
            put("99", new SearchResult("99", null, "industryBuySellTurnoverRatioBar", "buysell", new BuySellParser()));
            put("100", new SearchResult("100", null, "warPerOutstandingQuantity", "double", new DoubleParser()));
            put("101", new SearchResult("101", null, "CBBCPerOutstandingQuantity", "double", new DoubleParser()));
            put("102", new SearchResult("102", null, "warOutstandingQuantity", "double", new DoubleParser()));
            put("103", new SearchResult("103", null, "CBBCOutstandingQuantity", "double", new DoubleParser()));
            put("104", new SearchResult("104", null, "industryTurnover", "double", new DoubleParser()));
            put("105", new SearchResult("105", null, "industryPerMT", "double", new DoubleParser()));
            put("106", new SearchResult("106", null, "rate", "string", new StringParser()));
            put("107", new SearchResult("107", null, "premium", "double", new DoubleParser()));
            // Ids 109 to 114 form the "memo" group, each with a MemoParser. Their names cover
            // warrant and CBBC new listings and expiries, plus CBBC knock-outs and high-risk
            // lists.
            put("109", new SearchResult("109", null, "warNewListing", "memo", new MemoParser()));
            put("110", new SearchResult("110", null, "CBBCNewListing", "memo", new MemoParser()));
            put("111", new SearchResult("111", null, "warExpiring", "memo", new MemoParser()));
            put("112", new SearchResult("112", null, "CBBCExpiring", "memo", new MemoParser()));
            put("113", new SearchResult("113", null, "CBBCKnockOuts", "memo", new MemoParser()));
            put("114", new SearchResult("114", null, "CBBCHighRisk", "memo", new MemoParser()));
            put("115", new SearchResult("115", null, "previousDayTurnover", "double", new DoubleParser()));
            put("116", new SearchResult("116", null, "perPreviousDayTurnoverOfMT", "double", new DoubleParser()));
            put("117", new SearchResult("117", null, "upLimit", "double", new DoubleParser()));
            put("118", new SearchResult("118", null, "downLimit", "double", new DoubleParser()));
            // Id 119, singleQty, is the only entry tagged "bidaskqty". The option entry 119O1
            // lists it as its one id.
            put("119", new SearchResult("119", null, "singleQty", "bidaskqty", new BidAskQtyParser()));
            // Id 120 is the only entry tagged "futuredepth", paired with a FutureDepthParser.
            put("120", new SearchResult("120", null, "futureQueue", "futuredepth", new FutureDepthParser()));
            put("121", new SearchResult("121", null, "lastQty", "double", new DoubleParser()));
            put("122", new SearchResult("122", null, "lastIndicator", "string", new StringParser()));
            put("123", new SearchResult("123", null, "prvVol", "string", new StringParser()));
            put("124", new SearchResult("124", null, "chgVol", "string", new StringParser()));
            put("125", new SearchResult("125", null, "g_o_i", "double", new DoubleParser()));
            put("126", new SearchResult("126", null, "n_o_i", "double", new DoubleParser()));
            put("127", new SearchResult("127", null, "chgGOI", "double", new DoubleParser()));
            put("128", new SearchResult("128", null, "chgNOI", "double", new DoubleParser()));
            put("129", new SearchResult("129", null, "eas", "string", new StringParser()));
            // Id 131 is the only "time" entry and the only one given a TimeParser. Ids 130 and 132
            // are never put, so the run goes from 129 to 131 and then to 133.
            put("131", new SearchResult("131", null, "time", "time", new TimeParser()));
            put("133", new SearchResult("133", null, "l_high", "double", new DoubleParser()));
            put("134", new SearchResult("134", null, "l_low", "double", new DoubleParser()));
            put("135", new SearchResult("135", null, "ttlVol", "string", new StringParser()));
            put("136", new SearchResult("136", null, "ttlPrvVol", "string", new StringParser()));
            put("137", new SearchResult("137", null, "ttlGOI", "string", new StringParser()));
            put("138", new SearchResult("138", null, "ttlNOI", "string", new StringParser()));
            put("139", new SearchResult("139", null, "ttlChgGOI", "string", new StringParser()));
            put("140", new SearchResult("140", null, "ttlChgNOI", "string", new StringParser()));
            put("145", new SearchResult("145", null, "comboSeriesName", "string", new StringParser()));
            put("148", new SearchResult("148", null, "fpp1M", "double", new DoubleParser()));
            put("149", new SearchResult("149", null, "fpp3M", "double", new DoubleParser()));
            put("150", new SearchResult("150", null, "fpp6M", "double", new DoubleParser()));
            put("151", new SearchResult("151", null, "fpp1Y", "double", new DoubleParser()));
            put("153", new SearchResult("153", null, "avgPerChange", "double", new DoubleParser()));
            put("158", new SearchResult("158", null, "bidAskForceBarNormal", "bidAsk", new BidAskParser()));
            put("160", new SearchResult("160", null, "priceUpDownNoChangeNoTurnover", "priceUpDown", new PriceUpDownParser()));
            put("200", new SearchResult("200", null, "perMoneyness", "double", new DoubleParser()));
            put("201", new SearchResult("201", null, "stock2SpreadTable", "string", new StringParser()));
            put("202", new SearchResult("202", null, "perChgToCallPrc", "string", new StringParser()));
            put("203", new SearchResult("203", null, "chgToCallPrc", "string", new StringParser()));
            put("204", new SearchResult("204", null, "issuerPrice", "double", new DoubleParser()));
            put("205", new SearchResult("205", null, "prosticksModalPoint", "double", new DoubleParser()));
            put("206", new SearchResult("206", null, "prosticksModalCount", "double", new DoubleParser()));
            put("207", new SearchResult("207", null, "prosticksActiveRangeUP", "double", new DoubleParser()));
            put("208", new SearchResult("208", null, "prosticksActiveRangeLow", "double", new DoubleParser()));
            put("209", new SearchResult("209", null, "nbv", "double", new DoubleParser()));
            put("210", new SearchResult("210", null, "currencyFinStmt", "string", new StringParser()));
            put("211", new SearchResult("211", null, "netProfit", "string", new StringParser()));
            put("212", new SearchResult("212", null, "currencyProfitEstSummary", "string", new StringParser()));
            put("215", new SearchResult("215", null, "listCurrency", "string", new StringParser()));
            put("216", new SearchResult("216", null, "listPrice", "string", new StringParser()));
            put("217", new SearchResult("217", null, "listDate", "string", new StringParser()));
            put("218", new SearchResult("218", null, "isc", "double", new DoubleParser()));
            put("219", new SearchResult("219", null, "eventRemindar_ExDate", "string", new StringParser()));
            put("220", new SearchResult("220", null, "eventRemindar_PayDate", "string", new StringParser()));
            put("221", new SearchResult("221", null, "eventRemindar_AnnDate", "string", new StringParser()));
            put("222", new SearchResult("222", null, "eventRemindar_ResultDate", "string", new StringParser()));
            put("223", new SearchResult("223", null, "eventRemindar", "string", new StringParser()));
            put("224", new SearchResult("224", null, "dividendAnnouncement", "string", new StringParser()));
            put("225", new SearchResult("225", null, "disclosureofInterests", "string", new StringParser()));
            put("226", new SearchResult("226", null, "fundRaising", "string", new StringParser()));
            put("227", new SearchResult("227", null, "shortSellDate", "string", new StringParser()));
            put("228", new SearchResult("228", null, "asc", "double", new DoubleParser()));
            put("229", new SearchResult("229", null, "noAdjHistHigh", "double", new DoubleParser()));
            put("230", new SearchResult("230", null, "noAdjHistLow", "double", new DoubleParser()));
            put("231", new SearchResult("231", null, "issuerInitEng", "string", new StringParser()));
            put("232", new SearchResult("232", null, "issuerInitTChi", "string", new StringParser()));
            put("233", new SearchResult("233", null, "issuerInitSChi", "string", new StringParser()));
            put("234", new SearchResult("234", null, "called", "double", new DoubleParser()));
            put("235", new SearchResult("235", null, "turnover_top50", "double", new DoubleParser()));
            put("237", new SearchResult("237", null, "cCloseAt1MthsAgo", "double", new DoubleParser()));
            // Id 323, the three-month close, is put between the one-month and six-month rows
            // although its number is far from theirs. A HashMap does not iterate in insertion
            // order, so placing this row here has no effect on lookups, and iterating fields does
            // not follow the order of these rows.
            put("323", new SearchResult("323", null, "cCloseAt3MthsAgo", "double", new DoubleParser()));
            put("238", new SearchResult("238", null, "cCloseAt6MthsAgo", "double", new DoubleParser()));
            put("239", new SearchResult("239", null, "cCloseAt12MthsAgo", "double", new DoubleParser()));
            // Id 241, dSummaryQueue, is the one id listed by the OrderRatio entry, which pairs it
            // with an OrderRatioParser and the "orderratio" tag rather than a SummaryQueueParser.
            put("241", new SearchResult("241", null, "dSummaryQueue", "summaryQueue", new SummaryQueueParser()));
            put("245", new SearchResult("245", null, "underlyingAssetTC", "string", new StringParser()));
            put("246", new SearchResult("246", null, "underlyingAssetSC", "string", new StringParser()));
            put("247", new SearchResult("247", null, "underlyingAssetEng", "string", new StringParser()));
            put("248", new SearchResult("248", null, "categoryTC", "string", new StringParser()));
            put("249", new SearchResult("249", null, "categorySC", "string", new StringParser()));
            put("250", new SearchResult("250", null, "categoryEng", "string", new StringParser()));
            put("286", new SearchResult("286", null, "stkSuspendReminder", "string", new StringParser()));
            put("289", new SearchResult("289", null, "nav", "double", new DoubleParser()));
            put("290", new SearchResult("290", null, "etfNavDate", "string", new StringParser()));
            put("292", new SearchResult("292", null, "ahftMktStatus", "string", new StringParser()));
            put("299", new SearchResult("299", null, "ratio", "double", new DoubleParser()));
            put("315", new SearchResult("315", null, "prefixGBName", "string", new StringParser()));
            put("316", new SearchResult("316", null, "perMaxRise", "string", new StringParser()));
            put("317", new SearchResult("317", null, "perMaxDecline", "string", new StringParser()));
            // Id 318 is the only "bidasksummaryashare" entry, with an AShareSummaryQueueParser,
            // and is the one id listed by OrderRatioAH.
            put("318", new SearchResult("318", null, "sSummaryQueue", "bidasksummaryashare", new AShareSummaryQueueParser()));
            put("319", new SearchResult("319", null, "raldeLia", "string", new StringParser()));
            put("320", new SearchResult("320", null, "stockIndustry", "string", new StringParser()));
            put("324", new SearchResult("324", null, "freeFloatISC", "double", new DoubleParser()));
            put("325", new SearchResult("325", null, "upLimitPrice", "double", new DoubleParser()));
            put("326", new SearchResult("326", null, "downLimitPrice", "double", new DoubleParser()));
            put("327", new SearchResult("327", null, "reachLimitUpDown", "double", new DoubleParser()));
            put("400", new SearchResult("400", null, "blockTradeTurnoverRatioBar", "buysell", new BuySellParser()));
            put("401", new SearchResult("401", null, "blockTurnover", "long", new LongParser()));
            put("402", new SearchResult("402", null, "blockVolume", "double", new DoubleParser()));
            put("406", new SearchResult("406", null, "pbRatio", "double", new DoubleParser()));
            put("407", new SearchResult("407", null, "p_est_nav", "long", new LongParser()));
            put("409", new SearchResult("409", null, "prem", "double", new DoubleParser()));
            put("417", new SearchResult("417", null, "rsi9", "double", new DoubleParser()));
            put("418", new SearchResult("418", null, "rsi14", "double", new DoubleParser()));
            // This second put of 419 replaces the one made beside id 78. Both carry the name
            // shortSellPercent, the "double" tag and a DoubleParser, so the stored value matches
            // either row; an edit to 419 has to be made here, or in both places, to take effect.
            put("419", new SearchResult("419", null, "shortSellPercent", "double", new DoubleParser()));
            put("420", new SearchResult("420", null, "shortSell5SMA", "double", new DoubleParser()));
            put("421", new SearchResult("421", null, "ETFPremium", "double", new DoubleParser()));
            // Id 422 is tagged "vcmtrigger" and paired with a BooleanParser, the only
            // BooleanParser in the table. Id 432 has the separate "vcmtriggerperiod" tag and a
            // parser class of its own.
            put("422", new SearchResult("422", null, "vcmTrigger", "vcmtrigger", new BooleanParser()));
            put("423", new SearchResult("423", null, "vcmIndicator", "string", new StringParser()));
            put("424", new SearchResult("424", null, "casRefPrice", "double", new DoubleParser()));
            put("425", new SearchResult("425", null, "iepRefPriceUpLimit", "double", new DoubleParser()));
            put("426", new SearchResult("426", null, "iepRefPriceLowLimit", "double", new DoubleParser()));
            put("427", new SearchResult("427", null, "casDirection", "string", new StringParser()));
            put("428", new SearchResult("428", null, "casBalanceQty", "double", new DoubleParser()));
            put("429", new SearchResult("429", null, "casIndicator", "string", new StringParser()));
            put("430", new SearchResult("430", null, "tradeStatusID", "string", new StringParser()));
            put("431", new SearchResult("431", null, "vcmTime", "string", new StringParser()));
            put("432", new SearchResult("432", null, "vcmTriggerPeriod", "vcmtriggerperiod", new VcmTriggerPeriodParser()));
            put("434", new SearchResult("434", null, "etfIOPV", "double", new DoubleParser()));
            put("435", new SearchResult("435", null, "casStatus", "string", new StringParser()));
            put("437", new SearchResult("437", null, "S_HK_SZ_RaldeLia", "string", new StringParser()));
            put("517", new SearchResult("517", null, "dayClose", "string", new StringParser()));
            // Unlike the rows above it, 324S1 passes a list of other ids as its second argument:
            // 324, freeFloatISC, then 38, volume, in that order, under the "turnoverrate" tag with
            // a TurnoverRateParser. Arrays.asList returns a fixed-size list, so this list cannot
            // grow or shrink after construction.
            put("324S1", new SearchResult("324S1", Arrays.asList("324", "38"),
                    "turnoverRate", "turnoverrate", new TurnoverRateParser()));
            // OrderRatioAH lists only 318 through Collections.singletonList, which yields an
            // immutable one-element list. Most single-id entries below use the same call, while
            // multi-id lists use Arrays.asList.
            put("OrderRatioAH", new SearchResult("OrderRatioAH",
                    Collections.singletonList("318"), "orderRatioAH",
                    "orderratioah", new OrderRatioAhParser()));

            // The minute-chart rows from I1 to I60 list the single id 159 and use the name
            // minutebar, the "minutechart" tag and a MinuteChartParser. They differ only in the
            // key, so the key alone distinguishes one of these entries from another.
            put("I1", new SearchResult("I1", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            // I1S is put here and again after I60 with identical arguments. The later put replaces
            // this value, so the stored entry has the same content either way.
            put("I1S", new SearchResult("I1S", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            put("I3", new SearchResult("I3", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            put("I3S", new SearchResult("I3S", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            put("I5", new SearchResult("I5", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            // I5S is put again further down with a different id list, 161 instead of 159, and the
            // name chartTransQueue instead of minutebar. HashMap.put keeps the last value for a
            // key, so after initialization fields.get("I5S") returns that later entry, not this
            // one.
            put("I5S", new SearchResult("I5S", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            put("I5S1", new SearchResult("I5S1", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            put("I5S2", new SearchResult("I5S2", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            put("I10", new SearchResult("I10", Collections.singletonList("159"),
                    "minutebar", "minutechart", new MinuteChartParser()));
            put("I15", new SearchResult("I15",
                    Collections.singletonList("159"), "minutebar",
                    "minutechart", new MinuteChartParser()));
            put("I30", new SearchResult("I30",
                    Collections.singletonList("159"), "minutebar",
                    "minutechart", new MinuteChartParser()));
            put("I60", new SearchResult("I60",
                    Collections.singletonList("159"), "minutebar",
                    "minutechart", new MinuteChartParser()));
            // This row repeats the I1S row given earlier. Since the arguments match, replacing the
            // earlier value leaves I1S with the 159 list, the minutebar name and the "minutechart"
            // tag.
            put("I1S", new SearchResult("I1S",
                    Collections.singletonList("159"), "minutebar",
                    "minutechart", new MinuteChartParser()));
            // The twelve rows from I1SF to I60SF keep the 159 list, the "minutechart" tag and the
            // MinuteChartParser of the minute rows above, but use the name transQueue.
            put("I1SF", new SearchResult("I1SF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I1SSF", new SearchResult("I1SSF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I3SF", new SearchResult("I3SF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I3SSF", new SearchResult("I3SSF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I5SF", new SearchResult("I5SF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I5SSF", new SearchResult("I5SSF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I5SS1F", new SearchResult("I5SS1F",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I5SS2F", new SearchResult("I5SS2F",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I10SF", new SearchResult("I10SF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I15SF", new SearchResult("I15SF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I30SF", new SearchResult("I30SF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            put("I60SF", new SearchResult("I60SF",
                    Collections.singletonList("159"), "transQueue",
                    "minutechart", new MinuteChartParser()));
            // The following rows share the name chartTransQueue but alternate between two id
            // lists: keys ending in NS (I1NS, I5NS, I15NS, I30NS, I60NS) list 82, while I5S, I15S,
            // I30S and I60S list 161. All of them still use the "minutechart" tag and a
            // MinuteChartParser.
            put("I1NS", new SearchResult("I1NS",
                    Collections.singletonList("82"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            // This I5S row is the one left in the map, because it is put after the earlier I5S
            // row; the stored entry therefore lists 161 and is named chartTransQueue. Removing
            // this row would bring back the earlier version with 159 and minutebar.
            put("I5S", new SearchResult("I5S",
                    Collections.singletonList("161"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I5NS", new SearchResult("I5NS",
                    Collections.singletonList("82"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I15S", new SearchResult("I15S",
                    Collections.singletonList("161"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I15NS", new SearchResult("I15NS",
                    Collections.singletonList("82"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I30S", new SearchResult("I30S",
                    Collections.singletonList("161"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I30NS", new SearchResult("I30NS",
                    Collections.singletonList("82"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I60S", new SearchResult("I60S",
                    Collections.singletonList("161"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I60NS", new SearchResult("I60NS",
                    Collections.singletonList("82"), "chartTransQueue",
                    "minutechart", new MinuteChartParser()));
            // TICK lists 161 like the S chart rows, but it is the only "tickchart" entry and the
            // only one given a TickChartParser.
            put("TICK", new SearchResult("TICK",
                    Collections.singletonList("161"), "tickTransQueue",
                    "tickchart", new TickChartParser()));
            // Id 161 lists itself as its one id, the same pattern used by 481 and 482 in the
            // pre-market block. The "transaction" tag and TransactionParser also appear on 82S1,
            // 82S2 and the pre-market and after-hours queue rows.
            put("161", new SearchResult("161",
                    Collections.singletonList("161"), "transQueue",
                    "transaction", new TransactionParser()));
            // 82S1 and 82S2 both list 161, not an id 82. They differ in name: transQueue here,
            // 82S2_transQueue on the next row.
            put("82S1", new SearchResult("82S1",
                    Collections.singletonList("161"), "transQueue",
                    "transaction", new TransactionParser()));
            put("82S2", new SearchResult("82S2", Collections.singletonList("161"),
                    "82S2_transQueue", "transaction", new TransactionParser()));
            // OrderRatio pairs the 241 summary queue with its own "orderratio" tag. OrderRatioAH
            // does the same with 318 and "orderratioah".
            put("OrderRatio", new SearchResult("OrderRatio",
                    Collections.singletonList("241"), "orderRatio",
                    "orderratio", new OrderRatioParser()));
            // 49C1 and 49C2 list the same three ids in the same order: 49 close, 117 upLimit and
            // 315 prefixGBName. They differ only in name, tag and parser class, limitUp with
            // LimitUpParser against limitDown with LimitDownParser.
            put("49C1", new SearchResult("49C1", Arrays.asList("49", "117",
                    "315"), "limitUp", "limitup", new LimitUpParser()));
            put("49C2", new SearchResult("49C2", Arrays.asList("49", "117",
                    "315"), "limitDown", "limitdown", new LimitDownParser()));
            // Fluctuation lists 41 high, 42 low and 49 close, in that order, under its own
            // "fluctuation" tag and FluctuationParser.
            put("Fluctuation", new SearchResult("Fluctuation", Arrays.asList(
                    "41", "42", "49"), "fluctuation", "fluctuation",
                    new FluctuationParser()));
            // The three Data4 rows for money flow, short sell and warrant pass null as the id list
            // and reuse the key as the name, each with a tag and parser class of its own.
            put("Data4MoneyFlow", new SearchResult("Data4MoneyFlow", null,
                    "Data4MoneyFlow", "moneyflow", new MoneyFlowParser()));
            put("Data4ShortSell", new SearchResult("Data4ShortSell", null,
                    "Data4ShortSell", "shortsell", new ShortSellParser()));
            put("Data4Warrant", new SearchResult("Data4Warrant", null,
                    "Data4Warrant", "chartwar", new ChartWarrantParser()));
            // Data4H, Data4A, Premium4AH and the I100S to I103S day bars list the same five ids in
            // this order: 38 volume, 34 nominal, 54 open, 41 high, 42 low. They share the
            // "daychart" tag and DayChartParser. The first three use the key as name, while the
            // I10xS rows use daybar. Each row builds its own list, so no list object is shared
            // between entries.
            put("Data4H", new SearchResult("Data4H", Arrays.asList("38", "34",
                    "54", "41", "42"), "Data4H", "daychart",
                    new DayChartParser()));
            put("Data4A", new SearchResult("Data4A", Arrays.asList("38", "34",
                    "54", "41", "42"), "Data4A", "daychart",
                    new DayChartParser()));
            put("Premium4AH", new SearchResult("Premium4AH", Arrays.asList("38",
                    "34", "54", "41", "42"), "Premium4AH", "daychart",
                    new DayChartParser()));

            // The four I10xS rows differ only in the key itself; they carry identical lists, name,
            // tag and parser class.
            put("I100S", new SearchResult("I100S", Arrays.asList("38", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));
            put("I101S", new SearchResult("I101S", Arrays.asList("38", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));
            put("I102S", new SearchResult("I102S", Arrays.asList("38", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));
            put("I103S", new SearchResult("I103S", Arrays.asList("38", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));
            // The NS day bars put 37, turnover, in the first position where the S rows put 38,
            // volume. The other four ids, 34, 54, 41 and 42, are the same and in the same order.
            put("I100NS", new SearchResult("I100NS", Arrays.asList("37", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));
            put("I101NS", new SearchResult("I101NS", Arrays.asList("37", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));
            put("I102NS", new SearchResult("I102NS", Arrays.asList("37", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));
            put("I103NS", new SearchResult("I103NS", Arrays.asList("37", "34",
                    "54", "41", "42"), "daybar", "daychart",
                    new DayChartParser()));

            // option过来的数据
            put("34O1", new SearchResult("34O1", Collections.singletonList("34"),
                    "optionNorminal", "option", new OptionParser()));
            // Each option row lists exactly one base id and is keyed by that id plus "O1"; for
            // example, 38O1 lists 38 and is named optionVol. All of them use the "option" tag and
            // an OptionParser, so they do not carry the base entry's own tag and parser, such as
            // the LongParser on 38.
            put("38O1", new SearchResult("38O1", Collections.singletonList("38"),
                    "optionVol", "option", new OptionParser()));
            put("40O1", new SearchResult("40O1", Collections.singletonList("40"),
                    "optionChg", "option", new OptionParser()));
            put("41O1",
                    new SearchResult("41O1", Collections.singletonList("41"), "optionHigh",
                            "option", new OptionParser()));
            put("42O1", new SearchResult("42O1", Collections.singletonList("42"),
                    "optionLow", "option", new OptionParser()));
            put("49O1", new SearchResult("49O1", Collections.singletonList("49"),
                    "optionPrv_Close", "option", new OptionParser()));
            put("52O1", new SearchResult("52O1", Collections.singletonList("52"),
                    "optionAsk", "option", new OptionParser()));
            put("53O1", new SearchResult("53O1", Collections.singletonList("53"),
                    "optionBid", "option", new OptionParser()));
            put("54O1", new SearchResult("54O1", Collections.singletonList("54"),
                    "optionOpen", "option", new OptionParser()));
            // 119O1 wraps the "bidaskqty" entry 119 rather than a scalar field, yet it still gets
            // the same "option" tag and OptionParser as its neighbours.
            put("119O1", new SearchResult("119O1", Collections.singletonList("119"),
                    "optionBidAsk", "option", new OptionParser()));
            put("121O1", new SearchResult("121O1", Collections.singletonList("121"),
                    "optionLast_Qty", "option", new OptionParser()));
            put("122O1", new SearchResult("122O1", Collections.singletonList("122"),
                    "optionLastIndicator", "option", new OptionParser()));
            put("123O1", new SearchResult("123O1", Collections.singletonList("123"),
                    "optionPre_Vol", "option", new OptionParser()));
            put("124O1", new SearchResult("124O1", Collections.singletonList("124"),
                    "optionChgVol", "option", new OptionParser()));
            put("125O1", new SearchResult("125O1", Collections.singletonList("125"),
                    "optionGOI", "option", new OptionParser()));
            put("126O1", new SearchResult("126O1", Collections.singletonList("126"),
                    "optionNOI", "option", new OptionParser()));
            put("127O1", new SearchResult("127O1", Collections.singletonList("127"),
                    "optionChgGOI", "option", new OptionParser()));
            put("128O1", new SearchResult("128O1", Collections.singletonList("128"),
                    "optionChgNOI", "option", new OptionParser()));
            // TRANSSUM passes null as its list and is the only "transsummary" row.
            put("TRANSSUM", new SearchResult("TRANSSUM", null, "transSummary",
                    "transsummary", new TransSummaryParser()));
            // HotSectors lists 108, which is defined further down with an empty string as its name
            // and the "string" tag.
            put("HotSectors", new SearchResult("HotSectors", Collections
                    .singletonList("108"), "hotSectors", "hotsector",
                    new HotSectorParser()));

            // DailyQuotaData, MonthlyQuotaData and Top10StockConnectTurnover list Q1, Q2 and Q3
            // respectively. Each uses its key as the name and has its own lower-case tag and
            // parser class.
            put("DailyQuotaData", new SearchResult("DailyQuotaData", Collections
                    .singletonList("Q1"), "DailyQuotaData",
                    "dailyquotadata", new DailyQuotaParser()));
            put("MonthlyQuotaData", new SearchResult("MonthlyQuotaData",
                    Collections.singletonList("Q2"), "MonthlyQuotaData",
                    "monthlyquotadata", new MonthlyQuotaParser()));
            put("Top10StockConnectTurnover", new SearchResult("Top10StockConnectTurnover", Collections.singletonList("Q3"), "Top10StockConnectTurnover",
                    "top10stockconnectturnover", new Top10StockConnectParser()));
            put("451", new SearchResult("451", null,
                    "exchangeCode", "string", new StringParser()));
            put("458",
                    new SearchResult("458", null, "allDividendAnnouncement",
                            "string", new StringParser()));
            // The financial figures from 459 to 465, along with 469, carry the "long" tag with
            // LongParser even where values may be fractional. The tag and parser decide how they
            // are read.
            put("459", new SearchResult("459", null,
                    "operatingReveuePerShare", "long", new LongParser()));
            put("460", new SearchResult("460", null,
                            "bookValuePerShare", "long", new LongParser()));
            put("461", new SearchResult("461", null,
                            "cashFlowYield", "long", new LongParser()));
            put("462",
                    new SearchResult("462", null, "enterpriseValue",
                            "long", new LongParser()));

            put("463", new SearchResult("463", null,
                            "revenue", "long", new LongParser()));
            put("464",
                    new SearchResult("464", null, "MSEarningsPerShare",
                            "long", new LongParser()));
            put("465", new SearchResult("465", null,
                            "MSForwardEstimateEPS", "long", new LongParser()));
            put("466",
                    new SearchResult("466", null, "MSMediumBusinessDesc",
                            "string", new StringParser()));
            // Id 467, preVolume, fills the first position of the I100S_PRE to I103S_PRE lists,
            // where the regular day bars use 38. It is tagged "long" with a LongParser.
            put("467",
                    new SearchResult("467", null, "preVolume", "long",
                            new LongParser()));
            // Id 468, postVolume, fills the first position of the I100S_POST to I103S_POST lists
            // in the same way.
            put("468", new SearchResult("468", null,
                            "postVolume", "long", new LongParser()));
            put("469",
                    new SearchResult("469", null, "CUSIP", "long",
                            new LongParser()));
            put("470",
                    new SearchResult("470", null, "nasdaqFinStatus", "string",
                            new StringParser()));
            put("471",
                    new SearchResult("471", null, "generalInstrumentStatus",
                            "string", new StringParser()));
            put("472", new SearchResult("472", null, "msIndCd", "string",
                    new StringParser()));

            // Ids 494 to 505 hold the strike and range fields under plain numeric keys. Keys 494
            // to 499, 502 and 505 are also used with a "US" suffix by the after-hours rows. The
            // suffix keeps the string keys distinct, so both sets coexist, and each US row lists
            // the plain id as its one element.
            put("494", new SearchResult("494", null, "lowerStrikePrice",
                    "double", new DoubleParser()));
            put("495", new SearchResult("495", null, "upperStrikePrice",
                    "double", new DoubleParser()));
            put("496", new SearchResult("496", null, "inTheRangePayment",
                    "double", new DoubleParser()));
            put("497", new SearchResult("497", null, "outOfTheRangePayment",
                    "double", new DoubleParser()));
            put("498", new SearchResult("498", null, "potentialReturn",
                    "double", new DoubleParser()));
            put("499", new SearchResult("499", null, "upperStrikeDistance",
                    "double", new DoubleParser()));
            put("500", new SearchResult("500", null,
                    "upperStrikeDistanceRate", "double", new DoubleParser()));
            put("501", new SearchResult("501", null, "lowerStrikeDistance",
                    "double", new DoubleParser()));
            put("502", new SearchResult("502", null,
                    "lowerStrikeDistanceRate", "double", new DoubleParser()));
            put("503", new SearchResult("503", null, "strikeDistanceRate",
                    "double", new DoubleParser()));
            put("504", new SearchResult("504", null, "isInTheRange", "string",
                    new StringParser()));
            put("505",
                    new SearchResult("505", null, "strikeWidth", "double",
                            new DoubleParser()));
            // B1 to B9 pass null, use the key as the name, and are grouped by tag. B3, B4, B6 and
            // B7 are "speflow" with a CsvQuoteParser, B5 and B9 are "spebro" with a SpeBroParser,
            // and B1, B2 and B8 each have a tag of their own.
            put("B1", new SearchResult("B1", null, "B1", "industryanalysis",
                    new IndustryAnalysisParser()));
            put("B2", new SearchResult("B2", null, "B2", "spestk", new SpeStkParser()));
            put("B3", new SearchResult("B3", null, "B3", "speflow", new CsvQuoteParser()));
            put("B4", new SearchResult("B4", null, "B4", "speflow", new CsvQuoteParser()));
            put("B5", new SearchResult("B5", null, "B5", "spebro", new SpeBroParser()));
            put("B6", new SearchResult("B6", null, "B6", "speflow", new CsvQuoteParser()));
            put("B7", new SearchResult("B7", null, "B7", "speflow", new CsvQuoteParser()));
            put("B8", new SearchResult("B8", null, "B8", "region", new RegionParser()));
            put("B9", new SearchResult("B9", null, "B9", "spebro", new SpeBroParser()));
            // Id 108 is the only row with an empty name; it is the one id listed by HotSectors.
            put("108", new SearchResult("108", null, "", "string",
                    new StringParser()));
            // Id 302, tradeStatus, is a separate key from 430, tradeStatusID; both are plain
            // string rows.
            put("302", new SearchResult("302", null, "tradeStatus", "string",
                    new StringParser()));
            // 盘前数据
            put("488",
                    new SearchResult("488", null, "preAsk", "double",
                            new DoubleParser()));
            put("489",
                    new SearchResult("489", null, "preBid", "double",
                            new DoubleParser()));
            // The pre-market rows are keyed out of numeric order (488 and 489, then 473 onward).
            // As with the rest of the map, the order of puts has no bearing on lookups.
            put("473", new SearchResult("473", null, "preOpen", "double",
                    new DoubleParser()));
            put("474",
                    new SearchResult("474", null, "preHigh", "double",
                            new DoubleParser()));
            put("475",
                    new SearchResult("475", null, "preLow", "double",
                            new DoubleParser()));
            put("477", new SearchResult("477", null, "preNominal", "double",
                    new DoubleParser()));
            put("479", new SearchResult("479", null, "prePerChange", "double",
                    new DoubleParser()));
            // preNoOfTrans under 480 is tagged "long" with a LongParser, matching noOfTrans under
            // 39 in the regular rows.
            put("480", new SearchResult("480", null, "preNoOfTrans", "long",
                    new LongParser()));
            put("478", new SearchResult("478", null, "preChange", "double",
                    new DoubleParser()));
            // Id 481 lists itself, like 161, and is the id listed by the five _PRE minute rows. Id
            // 482 follows the same self-listing pattern.
            put("481", new SearchResult("481", Collections.singletonList("481"), "preTransQueue",
                    "transaction", new TransactionParser()));
            put("482", new SearchResult("482", Collections
                    .singletonList("482"), "preTranQueueTickNo",
                    "transaction", new TransactionParser()));
            // The _PRE minute rows keep the "minutechart" tag and MinuteChartParser of the regular
            // rows, but they list 481 and use the name preTransQueue, the same name that 481
            // itself carries.
            put("I1S_PRE", new SearchResult("I1S_PRE",
                    Collections.singletonList("481"), "preTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I5S_PRE", new SearchResult("I5S_PRE",
                    Collections.singletonList("481"), "preTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I15S_PRE", new SearchResult("I15S_PRE",
                    Collections.singletonList("481"), "preTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I30S_PRE", new SearchResult("I30S_PRE",
                    Collections.singletonList("481"), "preTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I60S_PRE", new SearchResult("I60S_PRE",
                    Collections.singletonList("481"), "preTransQueue",
                    "minutechart", new MinuteChartParser()));
            // The pre-market day bars list 467 preVolume, 477 preNominal, 473 preOpen, 474 preHigh
            // and 475 preLow. These match, position for position, the 38, 34, 54, 41, 42 list of
            // the regular I100S rows, and both use the DayChartParser class, so a new row of this
            // kind should keep that position order.
            put("I100S_PRE", new SearchResult("I100S_PRE", Arrays.asList("467",
                    "477", "473", "474", "475"), "daybar", "daychart",
                    new DayChartParser()));
            put("I101S_PRE", new SearchResult("I101S_PRE", Arrays.asList("467",
                    "477", "473", "474", "475"), "daybar", "daychart",
                    new DayChartParser()));
            put("I102S_PRE", new SearchResult("I102S_PRE", Arrays.asList("467",
                    "477", "473", "474", "475"), "daybar", "daychart",
                    new DayChartParser()));
            put("I103S_PRE", new SearchResult("I103S_PRE", Arrays.asList("467",
                    "477", "473", "474", "475"), "daybar", "daychart",
                    new DayChartParser()));
            // The "daychart" tag is paired with LongParser here, not DayChartParser, and there is
            // no source list.
            put("485",
                    new SearchResult("485", null, "preTurnover", "daychart",
                            new LongParser()));
            // 盘后数据
            put("505US",
                    new SearchResult("505US", Collections.singletonList("505"),
                            "postAsk", "double", new DoubleParser()));
            // Id 506, postBid, is a plain key with a null list, while postAsk sits under 505US
            // with 505 as its single listed id.
            put("506",
                    new SearchResult("506", null, "postBid", "double",
                            new DoubleParser()));
            put("490", new SearchResult("490", null, "postOpen", "double",
                    new DoubleParser()));
            put("491",
                    new SearchResult("491", null, "postHigh", "double",
                            new DoubleParser()));
            put("492",
                    new SearchResult("492", null, "postLow", "double",
                            new DoubleParser()));
            // Like 505US, the rows 494US, 495US and 496US carry the "double" tag with a
            // DoubleParser and list only their plain numeric id. Their names, postNominal,
            // postChange and postPerChange, come from these rows, not from the entries keyed by
            // the plain ids.
            put("494US", new SearchResult("494US", Collections.singletonList(
                    "494"), "postNominal", "double", new DoubleParser()));
            put("496US", new SearchResult("496US", Collections.singletonList(
                    "496"), "postPerChange", "double", new DoubleParser()));
            // 497US, postNoOfTrans, is tagged "long" with a LongParser, mirroring 480 in the
            // pre-market block.
            put("497US", new SearchResult("497US", Collections.singletonList(
                    "497"), "postNoOfTrans", "long", new LongParser()));
            put("495US",
                    new SearchResult("495US", Collections.singletonList("495"),
                            "postChange", "double", new DoubleParser()));
            // 498US and 499US are the after-hours counterparts of 481 and 482, with the
            // "transaction" tag and TransactionParser. They list the plain ids 498 and 499 rather
            // than their own keys.
            put("498US", new SearchResult("498US", Collections.singletonList("498"),
                    "postTransQueue", "transaction", new TransactionParser()));
            put("499US", new SearchResult("499US", Collections
                    .singletonList("499"), "postTranQueueTickNo",
                    "transaction", new TransactionParser()));
            // The _POST minute rows list 498 and use the name postTransQueue; otherwise they match
            // the _PRE rows in tag and parser class.
            put("I1S_POST", new SearchResult("I1S_POST",
                    Collections.singletonList("498"), "postTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I5S_POST", new SearchResult("I5S_POST",
                    Collections.singletonList("498"), "postTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I15S_POST", new SearchResult("I15S_POST",
                    Collections.singletonList("498"), "postTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I30S_POST", new SearchResult("I30S_POST",
                    Collections.singletonList("498"), "postTransQueue",
                    "minutechart", new MinuteChartParser()));
            put("I60S_POST", new SearchResult("I60S_POST",
                    Collections.singletonList("498"), "postTransQueue",
                    "minutechart", new MinuteChartParser()));
            // The after-hours day bars list 468, 494, 490, 491 and 492, following the same
            // five-position pattern as the pre-market rows. Here 468 postVolume is first, and
            // postOpen, postHigh and postLow fill the last three positions.
            put("I100S_POST", new SearchResult("I100S_POST", Arrays.asList(
                    "468", "494", "490", "491", "492"), "daybar", "daychart",
                    new DayChartParser()));
            put("I101S_POST", new SearchResult("I101S_POST", Arrays.asList(
                    "468", "494", "490", "491", "492"), "daybar", "daychart",
                    new DayChartParser()));
            put("I102S_POST", new SearchResult("I102S_POST", Arrays.asList(
                    "468", "494", "490", "491", "492"), "daybar", "daychart",
                    new DayChartParser()));
            put("I103S_POST", new SearchResult("I103S_POST", Arrays.asList(
                    "468", "494", "490", "491", "492"), "daybar", "daychart",
                    new DayChartParser()));
            // Like 485, this uses the "daychart" tag with LongParser.
            put("502US", new SearchResult("502US", Arrays
                    .asList("502"), "postTurnover", "daychart",
                    new LongParser()));
            // Ids 901 to 903 are plain string rows named maxChangeStock, minChangeStock and
            // maxTurnoverStock, each with a null list.
            put("901", new SearchResult("901", null, "maxChangeStock", "string",
                    new StringParser()));
            put("902", new SearchResult("902", null, "minChangeStock", "string",
                    new StringParser()));
            put("903", new SearchResult("903", null, "maxTurnoverStock",
                    "string", new StringParser()));

        }
    };
}
