/*
 * Keeps the app's reference market data in static collections and fills them from delimited text
 * or JSON payloads. registerParsers stores one Parser per payload key in parserRegistry; a caller
 * fetches a parser by key and hands it the raw payload, each parser writes into the static maps
 * and lists, and the static lookups then read them. getParserRegistry runs registerParsers on the
 * singleton when the registry is empty, and the option lookups call loadConfig to parse a stored
 * or bundled payload lazily once settingStore exists. reset and the clear methods empty the
 * collections; some parsers clear their own targets first, others only add to them.
 */
package com.talrotia.library.storage.staticdata;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import app.chart.MarketUtil;
import index.FutureItem;
import index.IndexItem;
import marketdata.BrokerSearchResult;
import model.CalendarEntry;
import model.QuoteDetail;
import model.QuoteItem;
import model.SecurityInfo;
import app.stock.StockItem;
import model.TimeRange;
import model.UsEtfHelper;
import app.resources.ResIds;
import app.model2.SymbolInfo;
import app.trade.Parser;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All data lives in static fields. An instance is needed only because most parser classes are
 * inner classes that must be created from an enclosing object, and because formatDate, which the
 * date parsers call, is an instance method.
 */
public class DataLoadScreen {

    /**
     * Created on the first getInstance call and then reused; getParserRegistry goes through it to
     * run registerParsers.
     */
    private static DataLoadScreen instance;
    /**
     * Set to a new OptionListParser by registerParsers. loadConfig parses only while this is
     * non-null, so before registerParsers runs, the option lookups find nothing and keep returning
     * null or -1.
     */
    private static OptionListParser settingStore;
    public static List<String> stockCodes = new ArrayList<String>();
    public static List<Long> stockTimestamps = new ArrayList<Long>();
    /**
     * SecurityInfo per code, shared by WarrantParser and PlainCodeParser. Both set the type on the
     * same object, so for a code that both payloads list, the parser that runs last decides the
     * type.
     */
    private static Map<String, SecurityInfo> derivativeInfos = new HashMap<String, SecurityInfo>();
    /**
     * SecurityInfo per full dotted code, written by Format60Parser; a repeated code updates the
     * same object.
     */
    private static Map<String, SecurityInfo> extraInfos = new HashMap<String, SecurityInfo>();
    /**
     * Filled in pairs by CodeNameParser so that lookupCodeMapping can answer in either direction;
     * a name shared by two codes maps back to the one read later.
     */
    public static Map<String, String> codeToName = new HashMap<String, String>();
    public static Map<String, String> nameToCode = new HashMap<String, String>();
    /**
     * Written by CodeNameParser under each entry's name field: 1 for SSE, 0 for SZSE. Any other
     * exchange value adds nothing.
     */
    public static Map<String, Integer> marketByCode = new HashMap<String, Integer>();
    /**
     * Per table key, the band thresholds in the order SpreadParser read them. findSpreadLevel
     * scans this list, and applySpreads uses it together with the SPREAD_MAP table under the same
     * key.
     */
    public static Map<String, List<Double>> spreadLevels = new HashMap<String, List<Double>>();
    @Keep
    public static Map<String, Map<Double, Double>> SPREAD_MAP = new HashMap<String, Map<Double, Double>>();
    /**
     * Member code to underlying code, written by WarrantParser and read by getUnderlyingCode when
     * the warrant path is taken.
     */
    private static Map<String, String> warrantUnderlying = new HashMap<String, String>();
    /**
     * Code to 0, 1 or 2 as set by WarrantParser: underlyings and untagged members get 0, WAR_INL,
     * CALL and PUT members get 1, BULL and BEAR members get 2. A non-empty map, together with "8"
     * in AppHelper.selectedCodes, switches the option lookups over to the warrant maps.
     */
    public static Map<String, Integer> warrantTypes = new HashMap<String, Integer>();
    /**
     * Underlying codes that have members and are not all digits, as found by WarrantParser;
     * entries accumulate until reset(false).
     */
    private static List<String> nonNumericCodes = new Vector<String>();
    /**
     * The whole pipe-split payload of CodeArrayParser, or null before that parser runs and after
     * reset(false); getCodeArray turns null into an empty array.
     */
    public static String[] codeArray;
    /**
     * Filled by StockInfoParser, which clears both first; two-character codes never enter them.
     */
    public static Map<String, StockItem> stockInfos = new HashMap<String, StockItem>();
    public static List<String> primaryCodes = new Vector<String>();
    public static Long timestamp = Long.valueOf(0);
    /**
     * Group codes in first-seen order from the latest GroupParser run, including groups still held
     * back for too few members. groupMembers lists only the groups that reached their size.
     */
    public static List<String> groupKeys = new ArrayList<String>();
    private static Map<String, List<String>> groupMembers = new HashMap<String, List<String>>();
    /**
     * Group code to the suffix given with its members, read by getCategory. When several members
     * of a group carry a suffix, the last one read wins.
     */
    private static Map<String, String> groupSuffixes = new HashMap<String, String>();
    /**
     * Trading dates as sorted yyyyMMdd strings; the fixed width makes string order match date
     * order.
     */
    private static Vector<String> tradingDates = new Vector<String>();
    /**
     * Code to type to TimeRange, written by DetailParser. A later entry for the same code and type
     * overwrites the times in the existing TimeRange.
     */
    private static Map<String, Map<String, TimeRange>> detailMaps = new HashMap<String, Map<String, TimeRange>>();
    /**
     * Replaced by the break-time field of each DetailParser entry that has one, so it ends as the
     * last non-empty value read.
     */
    private static String defaultTime = "1230";
    /**
     * Appended by PlainCodeParser without a duplicate check; isPlainCode does a linear contains.
     */
    public static List<String> plainCodes = new Vector<>();
    /**
     * Parser per payload key; the linked map keeps the order of registration. Empty until
     * registerParsers runs.
     */
    private static Map<String, Parser> parserRegistry = new LinkedHashMap<String, Parser>();

    /**
     * Chart name to its items, sorted by QuoteItem's own ordering. Each ChartDataParser run
     * replaces the whole list of every chart it names.
     */
    public static final Map<String, List<QuoteItem>> chartDataMap = new HashMap<String, List<QuoteItem>>();
    private static Map<String, List<String>> extraGroups = new HashMap<String, List<String>>();
    private static Map<String, String> extraNames = new HashMap<String, String>();
    private static Map<String, List<String>> pendingGroupMembers = new HashMap<>();
    /**
     * Filled together by AliasParser so that both isAlias and getAlias work; a repeated code or
     * alias keeps the last pairing.
     */
    public static Map<String, String> codeToAlias = new HashMap<String, String>();
    private static Map<String, String> aliasToCode = new HashMap<String, String>();
    /**
     * Filled together by SymbolParser from the first and third fields of each entry;
     * lookupSymbolMapping reads both.
     */
    public static Map<String, String> codeToSymbol = new HashMap<String, String>();
    public static Map<String, String> symbolToCode = new HashMap<String, String>();
    /**
     * Member to group from GroupMemberParser; a member named in several groups ends up with the
     * group read last. getGroupOf resolves aliases before reading it.
     */
    public static Map<String, String> memberToGroup = new HashMap<>();
    public static Map<String, String[]> groupMemberArrays = new HashMap<>();
    /**
     * Part after the dot to full code, from Format60Parser; for "SH.600000" the key is "600000".
     */
    private static Map<String, String> suffixToCode = new HashMap<String, String>();
    /**
     * Format60Parser adds both the short and the full form of each code, so isKnownCode accepts
     * either.
     */
    private static List<String> knownCodes = new Vector<String>();
    private static List<SecurityInfo> extraInfoList = new Vector<SecurityInfo>();
    /**
     * Sorted codes from SortedCodeParser. stockInfoList keeps payload order and stockInfoMap gives
     * lookup by code; getStockField reads that map for type 1.
     */
    public static List<String> secondaryCodes = new Vector<String>();
    private static List<StockItem> stockInfoList = new Vector<>();
    private static Map<String, StockItem> stockInfoMap = new HashMap<>();
    /**
     * Sorted yyyyMMdd strings from SecondaryDateParser; cleared by clearDates.
     */
    private static Vector<String> secondaryDates = new Vector<String>();
    /**
     * Full dotted codes from Format70Parser; isChaCode adds the SZ. prefix to its argument before
     * searching here.
     */
    private static List<String> chaCodes = new Vector<String>();
    private static Map<String, SecurityInfo> chaInfos = new HashMap<String, SecurityInfo>();
    private static List<SecurityInfo> chaInfoList = new Vector<SecurityInfo>();
    private static Map<String, String> codeToChaName = new HashMap<String, String>();
    private static Map<String, Integer> unusedFlags = new HashMap<String, Integer>();
    private static Map<String, String[]> unusedArrays = new HashMap<String, String[]>();
    /**
     * Filled by TertiaryCodeParser, which clears all three first; getStockField reads the map for
     * type 2.
     */
    private static Map<String, StockItem> tertiaryInfos = new HashMap<String, StockItem>();
    private static List<StockItem> tertiaryInfoList = new Vector<StockItem>();
    public static List<String> tertiaryCodes = new Vector<>();
    private static Vector<String> futureDates = new Vector<String>();
    /**
     * Entries from CalendarParser, in payload order.
     */
    private static List<CalendarEntry> calendarEntries = new ArrayList<CalendarEntry>();
    /**
     * From IndexParser. Only the English name is set on each item, which is why getStockField
     * returns it for type 3 whatever field is asked for.
     */
    public static Map<String, StockItem> indexInfos = new HashMap<String, StockItem>();
    public static List<String> indexCodes = new Vector<>();
    /**
     * Code to short display name from ShortNameParser; cleared by reset(true).
     */
    private static Map<String, String> shortNames = new HashMap<String, String>();
    private static List<String> shortKeys = new Vector<String>();
    /**
     * Dates from FormattedDateParser, formatted with the compact flag of formatDate and then
     * sorted.
     */
    private static Vector<String> formattedDates = new Vector<String>();
    /**
     * Code to name and name to code from JsonNameParser. Once jsonNames has entries, isUsCode and
     * getDisplayName rely on it instead of the "US." prefix.
     */
    private static Map<String, String> jsonNames = new HashMap<String, String>();
    private static Map<String, String> jsonCodes = new HashMap<String, String>();
    /**
     * WAR_INL member codes from WarrantParser; isWarrantInl searches this list on the warrant
     * path.
     */
    private static List<String> warrantInlCodes = new Vector<String>();
    /**
     * Option counterparts of warrantUnderlying, warrantTypes and warrantInlCodes. OptionListParser
     * fills them through loadConfig, and clearOptionMaps empties them whenever a warrant-path
     * lookup runs.
     */
    private static Map<String, String> optionUnderlying = new HashMap<String, String>();
    private static List<String> optionInlCodes = new Vector<String>();
    public static Map<String, Integer> optionTypes = new HashMap<String, Integer>();
    /**
     * Filled by StockDetailParser: details by code, aliases to code, and three parallel lists of
     * code-and-name pairs, holding the Traditional, Simplified and English names in that order.
     */
    public static Map<String, BrokerSearchResult> stockDetails = new HashMap<String, BrokerSearchResult>();
    public static Map<String, String> detailAliases = new HashMap<String, String>();
    public static ArrayList<String[]> detailPairs = new ArrayList<String[]>();
    public static ArrayList<String[]> detailNamePairs = new ArrayList<String[]>();
    public static ArrayList<String[]> detailCodePairs = new ArrayList<String[]>();
    /**
     * Built by linkChartData. chartLinks maps a Chart item's code to its ProsticksChart partner,
     * and chartReverseLinks maps the partner's code back to the Chart item.
     */
    private static Map<String, QuoteItem> chartLinks = new HashMap<String, QuoteItem>();
    private static Map<String, QuoteItem> chartReverseLinks = new HashMap<String, QuoteItem>();
    /**
     * Language key (tc, sc or eng), then section key from the JSON, then the kept index items.
     * MarketListParser rebuilds it, and getMarketList picks the language from the current setting.
     */
    public static Map<String, Map<String, List<IndexItem>>> marketLists = new HashMap<String, Map<String, List<IndexItem>>>();
    /**
     * Items from ProsticksChartParser; getProsticksChartList returns this list only when no Chart
     * data is loaded.
     */
    public static List<FutureItem> prosticksChartList = new Vector<FutureItem>();
    /**
     * Codes in payload order and SymbolInfo by code, both rebuilt by SymbolInfoParser on each
     * call.
     */
    public static List<String> jsonSymbols = new ArrayList<>();
    public static Map<String, SymbolInfo> symbolInfos = new HashMap<>();
    /**
     * QuoteDetail by code from QuoteInfoParser.
     */
    public static HashMap<String, QuoteDetail> quoteInfos = new HashMap<>();
    /**
     * Codes from UsEtfSortParser. That parser may put a new list object here, so a reference
     * obtained earlier from getUsEtfSortCodes can stop seeing updates.
     */
    private static List<String> usEtfSortCodes = new Vector<String>();

    /**
     * The date and detail getters hand out the live collections, so a caller's changes alter the
     * shared state.
     */
    public static Map<String, Map<String, TimeRange>> getDetailMaps() {
        return detailMaps;
    }

    public static Vector<String> getTradingDates() {
        return tradingDates;
    }

    public static Vector<String> getSecondaryDates() {
        return secondaryDates;
    }

    public static Vector<String> getFutureDates() {
        return futureDates;
    }

    public static Vector<String> getFormattedDates() {
        return formattedDates;
    }

    public static String getDisplayName(String code) {
        if (TextUtils.isEmpty(code))
            return "";
        String displayName = null;
        if (jsonNames != null)
            displayName = jsonNames.get(code);
        // A name from jsonNames wins. Otherwise the first match of the regular expression "US.",
        // in which the dot matches any character, is removed, and literal dots become spaces:
        // "US.BRK.B" gives "BRK B". Null or empty input gives an empty string.
        return displayName == null ? code.replaceFirst("US.", "").replace(".", " ") : displayName;
    }

    public static String getUnderlyingCode(String code) {
        // Warrant path, taken only when "8" is selected and WarrantParser data exists. It empties
        // the option maps first, so a later call that falls through to getOptionUnderlying has to
        // reload them through loadConfig.
        if (AppHelper.selectedCodes.contains("8") && warrantTypes != null && !warrantTypes.isEmpty()) {
            clearOptionMaps();
            if (warrantUnderlying.size() == 0)
                return null;
            return warrantUnderlying.get(code);
        }
        return getOptionUnderlying(code);
    }

    public static String getOptionUnderlying(String code) {
        // Loads option data lazily. If loadConfig adds nothing, for example because settingStore
        // is null or the payload is empty, the method returns null and the next call tries loading
        // again.
        if (optionUnderlying == null || optionUnderlying.size() == 0)
            loadConfig();
        if (optionUnderlying.size() == 0)
            return null;
        return optionUnderlying.get(code);
    }

    public static List<String> getUsEtfSortCodes() {
        return usEtfSortCodes;
    }

    /**
     * Pairs each ProsticksChart item with the Chart item that has the same type ("1" or "2") and
     * the same link key, and records the pair in both link maps. Nothing happens unless both
     * charts are loaded. ChartDataParser calls this after every payload, so links accumulate
     * across runs until reset(false).
     */
    private static void linkChartData() {
        final String key1 = "Chart";
        final String key2 = "ProsticksChart";
        List<QuoteItem> chartList = getChartData(key1);
        List<QuoteItem> prosticksChartList = getChartData(key2);
        if (chartList == null || prosticksChartList == null)
            return;
        // Chart items are first indexed by link key per type, so each ProsticksChart item is
        // matched with one map lookup. A later Chart item with the same type and key replaces the
        // earlier one in the index, and items of any other type are never linked.
        Map<String, QuoteItem> type1Items = new HashMap<>();
        Map<String, QuoteItem> type2Items = new HashMap<>();
        for (int i = 0, size = chartList.size(); i < size; i++) {
            QuoteItem chartItem = chartList.get(i);
            if (chartItem.getType().equals("1"))
                type1Items.put(chartItem.getLinkKey(), chartItem);
            else if (chartItem.getType().equals("2"))
                type2Items.put(chartItem.getLinkKey(), chartItem);
        }
        for (int j = 0, size = prosticksChartList.size(); j < size; j++) {
            QuoteItem prosticksItem = prosticksChartList.get(j);
            String normalizedCode = prosticksItem.getLinkKey(); // 代码
            if (prosticksItem.getType().equals("1")) {
                QuoteItem chartItem = type1Items.get(normalizedCode);
                if (chartItem != null) {
                    chartLinks.put(chartItem.getCode(), prosticksItem);
                    chartReverseLinks.put(prosticksItem.getCode(), chartItem);
                }
            } else if (prosticksItem.getType().equals("2")) {
                QuoteItem chartItem = type2Items.get(normalizedCode);
                if (chartItem != null) {
                    chartLinks.put(chartItem.getCode(), prosticksItem);
                    chartReverseLinks.put(prosticksItem.getCode(), chartItem);
                }
            }
        }
    }

    /** The ProsticksChart item linked to a Chart item's code (linkChartData), or null. */
    public static QuoteItem getChartLink(String code) {
        return chartLinks.get(code);
    }

    public static Map<String, String> getJsonNames() {
        return jsonNames;
    }

    /**
     * Empties the index, short-name, US name and ETF sort data; only reset(true) calls it.
     */
    private static void clearIndexLists() {
        indexCodes.clear();
        indexInfos.clear();
        shortNames.clear();
        shortKeys.clear();
        jsonNames.clear();
        jsonCodes.clear();
        usEtfSortCodes.clear();
    }

    /**
     * Linear scan with equals; the result is false before CodeArrayParser has run and after
     * reset(false).
     */
    public static boolean isInCodeArray(String cde) {
        if (codeArray == null)
            return false;
        for (int i = 0; i < codeArray.length; i++)
            if (codeArray[i].equals(cde))
                return true;
        return false;
    }

    /**
     * The flag picks one of two disjoint sets: true clears only the index and US name data, while
     * false clears the other parsed data but leaves the index lists. Neither clears the date
     * lists, the option maps, or data that its parser rebuilds on each run, such as the secondary
     * and tertiary codes, quoteInfos and symbolInfos.
     */
    public static void reset(boolean resetIndexList) {
        if (resetIndexList) {
            clearIndexLists();
        } else {
            stockCodes.clear();
            stockTimestamps.clear();
            nonNumericCodes.clear();
            primaryCodes.clear();
            groupKeys.clear();
            plainCodes.clear();
            knownCodes.clear();
            extraInfoList.clear();
            chaCodes.clear();
            chaInfoList.clear();
            calendarEntries.clear();
            detailPairs.clear();
            detailNamePairs.clear();
            detailCodePairs.clear();
            // historyCodes belongs to AppHelper and may be null, hence the check.
            if (AppHelper.historyCodes != null)
                AppHelper.historyCodes.clear();
            // Set back to null, so isInCodeArray returns false and getCodeArray returns an empty
            // array until the next CodeArrayParser run.
            codeArray = null;
            derivativeInfos.clear();
            extraInfos.clear();
            codeToName.clear();
            nameToCode.clear();
            marketByCode.clear();
            spreadLevels.clear();
            SPREAD_MAP.clear();
            warrantUnderlying.clear();
            warrantTypes.clear();
            stockInfos.clear();
            groupMembers.clear();
            groupSuffixes.clear();
            detailMaps.clear();
            chartDataMap.clear();
            extraGroups.clear();
            extraNames.clear();
            pendingGroupMembers.clear();
            codeToAlias.clear();
            aliasToCode.clear();
            codeToSymbol.clear();
            symbolToCode.clear();
            memberToGroup.clear();
            groupMemberArrays.clear();
            suffixToCode.clear();
            chaInfos.clear();
            codeToChaName.clear();
            unusedFlags.clear();
            unusedArrays.clear();
            stockDetails.clear();
            detailAliases.clear();
            chartLinks.clear();
            chartReverseLinks.clear();
            marketLists.clear();
            prosticksChartList.clear();
            warrantInlCodes.clear();
            MarketUtil.clearSymbolGroups();
            if (AppHelper.getSessionRanges() != null) {
                AppHelper.getSessionRanges().clear();
            }
        }
    }

    public static boolean isAlias(String code) {
        return aliasToCode.get(code) != null;
    }

    /**
     * Leaves formattedDates alone; clearAllDates clears all four date lists.
     */
    public static void clearDates() {
        secondaryDates.clear();
        futureDates.clear();
        tradingDates.clear();
    }

    public static boolean isKnownCode(String code) {
        return knownCodes.contains(code);
    }// 是已知的股票代码嗎

    private static void clearOptionMaps() {
        optionUnderlying.clear();
        optionTypes.clear();
        optionInlCodes.clear();
    }

    public static boolean isPlainCode(String code) {
        return plainCodes == null ? false : plainCodes.contains(code);
    }

    public static void clearAllDates() {
        clearDates();
        clearFormattedDates();
    }

    public static boolean isOptionDataEmpty() {
        // True only when neither the warrant data nor the option data has entries.
        return (warrantTypes == null || warrantTypes.isEmpty()) && (optionTypes == null || optionTypes.isEmpty());
    }

    public static void clearFormattedDates() {
        formattedDates.clear();
    }

    public static boolean isWarrantInl(String code) {
        // Same switch as getUnderlyingCode. With warrant data present and "8" selected, the option
        // maps are emptied and the WAR_INL list from WarrantParser answers; otherwise the option
        // list is loaded on demand.
        if (AppHelper.selectedCodes.contains("8") && warrantTypes != null && !warrantTypes.isEmpty()) {
            clearOptionMaps();
            return warrantInlCodes == null ? false : warrantInlCodes.contains(code);
        }
        return isOptionInlCode(code);
    }

    // Prepends the prefix unless the code already starts with it
    private static String withPrefix(String c,String underLy){
        // With the prefix "SZ.", "000001" becomes "SZ.000001", "SZ.000001" stays as it is, and
        // null stays null.
        return c != null && !c.startsWith(underLy) ? underLy + c : c;
    }

    private static boolean isOptionInlCode(String code) {
        // Loads option data on first use. An empty result keeps the answer false and lets the next
        // call try again.
        if (optionInlCodes == null || optionInlCodes.size() == 0)
            loadConfig();
        return optionInlCodes == null ? false : optionInlCodes.contains(code);
    }

    public static String[] getCodeArray() {
        // Never returns null, so callers can iterate without a check.
        return codeArray == null ? new String[]{} : codeArray;
    }

    public static boolean isChaCode(String code) {
        // chaCodes holds full codes, so a bare code gets the SZ. prefix before the search; only SZ
        // codes can match by their bare form.
        return chaCodes.contains(withPrefix(code, "SZ."));
    }

    public static String lookupCodeMapping(String code) {
        // Looks both ways: a code gives its name, and if the input is not a code, a name gives its
        // code. Returns null for null or empty input and while codeToName is empty, for example
        // before CodeNameParser has run.
        if (code == null || code.equals("") || codeToName.size() <= 0)
            return null;
        if (codeToName.containsKey(code) || nameToCode.containsKey(code)) {
            if (codeToName.containsKey(code)) {
                return codeToName.get(code);
            } else if (nameToCode.containsKey(code)) {
                return nameToCode.get(code);
            } else
                return null;
        } else
            return null;
    }

    public static boolean isUsCode(String code) {
        // With JsonNameParser data loaded, membership in that map alone decides and the prefix is
        // ignored. Without it, any code starting with "US." counts.
        if (jsonNames != null && !jsonNames.isEmpty())
            return jsonNames.containsKey(code);
        else if (!TextUtils.isEmpty(code))
            return code.startsWith("US.");
        return false;
    }

    // A bare six-digit code as typed (getExchangeIndex, the alert and portfolio inputs) counts too: 6... SH, 0.../3... SZ.
    public static boolean isShCode(String code) {
        // matches requires the whole string to fit: "600519" and "SH.600519" pass, while "6005190"
        // and "SZ.600519" fail.
        return !TextUtils.isEmpty(code) && (code.startsWith("SH.") || code.matches("6\\d{5}"));
    }

    public static boolean isSzCode(String code) {
        // "000001" and "300750" pass as bare codes, and any code with the SZ. prefix passes
        // whatever follows it.
        return !TextUtils.isEmpty(code) && (code.startsWith("SZ.") || code.matches("[03]\\d{5}"));
    }

    // HK codes are plain numbers of up to five digits: 0 for one of them, -1 otherwise.
    public static int getHkCodeIndex(String code) {
        if (TextUtils.isEmpty(code))
            return -1;
        // "00700" gives 0, while "123456" (six digits) and "0070A" give -1. The empty check runs
        // first because isDigitsOnly accepts an empty string.
        return code.length() <= 5 && TextUtils.isDigitsOnly(code) ? 0 : -1;
    }

    public static String getAlias(String code) {
        return codeToAlias.get(code);
    }

    public static boolean isUsEtfSortCode(String code) {

        if (!TextUtils.isEmpty(code)) {
            // On the sort-list path the list is refreshed through UsEtfHelper and checked again.
            // If it is empty by then, the answer is false rather than a fallback to
            // UsEtfHelper.isUsEtf, which handles every other case.
            if (AppHelper.selectedCodes.contains("us_etf_sort") && usEtfSortCodes != null && !usEtfSortCodes.isEmpty()) {
                UsEtfHelper.refresh("us_etf_sort");
                if (usEtfSortCodes != null && !usEtfSortCodes.isEmpty())
                    return usEtfSortCodes.contains(code);
                return false;
            }
            return UsEtfHelper.isUsEtf(code);
        }
        return false;
    }

    public static String getCodeFromAlias(String alias) {
        return aliasToCode.get(alias);
    }

    private static void loadConfig() {
        // Takes the payload stored under preference key "8", falls back to the bundled raw
        // resource, and uses an empty string if reading that fails; OptionListParser then fills
        // the option maps. That parser does not read the two key arguments. An empty payload
        // leaves the maps empty, so the callers run this again on every lookup.
        String raw = StartupManager.getTempPref("8");
        if (TextUtils.isEmpty(raw)) {
            try {
                raw = AppHelper.readRawResource(ResIds.defaultWarrants);
            } catch (Exception e) {
                raw = "";
            }
        }
        if (settingStore != null)
            settingStore.parse("8", "108", raw);
    }

    public static String getNameByCode(String code) {
        // Null when CodeNameParser data is missing or the code is unknown.
        if (codeToName.size() == 0) {
            return null;
        }
        return codeToName.get(code);
    }

    public static List<String> getKnownCodes() {
        return knownCodes;
    }

    public static BrokerSearchResult getStockDetail(String code, boolean isOption) {
        // With isOption set, a direct code hit comes first and an alias is tried second; without
        // it, only aliases from the sixth StockDetailParser field resolve. For an alias "ABC"
        // mapped to "700", both modes return the detail of "700".
        if (code != null && !code.equals("")) {
            if (isOption) {
                if (stockDetails != null && stockDetails.containsKey(code)) {
                    return stockDetails.get(code);
                } else if (detailAliases != null && detailAliases.containsKey(code)) {
                    return stockDetails.get(detailAliases.get(code));
                }
            } else {
                if (detailAliases != null && detailAliases.containsKey(code))
                    return stockDetails.get(detailAliases.get(code));
            }
        }
        return null;
    }

    public static List<IndexItem> getChinaList() {
        return getMarketList("china");
    }

    public static String lookupSymbolMapping(String symbol) {
        // Same two-way lookup as lookupCodeMapping, over the code and symbol maps from
        // SymbolParser.
        if (symbol == null || symbol.equals("") || codeToSymbol.size() <= 0)
            return null;
        if (codeToSymbol.containsKey(symbol) || symbolToCode.containsKey(symbol)) {
            if (codeToSymbol.containsKey(symbol))
                return codeToSymbol.get(symbol);
            else if (symbolToCode.containsKey(symbol))
                return symbolToCode.get(symbol);
            else
                return null;
        } else
            return null;
    }

    private static double round3(double x) {
        // Rounds to three decimals: 10.0049 becomes 10004.9, which rounds to 10005 and gives
        // 10.005. applySpreads uses it after each step so repeated additions do not build up
        // binary fraction error.
        return Math.round(x * 1000) / 1000.0;
    }

    public static Map<String, List<String>> getGroupMembers() {
        return groupMembers;
    }

    public static Map<String, Parser> getParserRegistry() {
        // The registry is filled on first use through the singleton, which also installs a new
        // settingStore.
        if (parserRegistry == null || parserRegistry.isEmpty())
            getInstance().registerParsers();
        return parserRegistry;
    }

    public static int getCategory(String code) {
        // A suffix stored by GroupParser for the code takes priority and is parsed as an int, with
        // 0 for text that is not a number. Otherwise fixed prefixes decide: "CHH1" gives 1, "CH2X"
        // gives 3, "CUS9" gives 4, "MTW0" gives 2, and anything else, or an empty code, gives 0.
        if (TextUtils.isEmpty(code))
            return 0;
        int type = 0;
        if (groupSuffixes.containsKey(code)) {
            type = StringUtil.parseIntOrDefault(groupSuffixes.get(code), 0);
        } else if (code.startsWith("CHH") || code.startsWith("GLD")) {
            type = 1;
        } else if (code.startsWith("CUS") || code.startsWith("CU1")) {
            type = 4;
        } else if (code.startsWith("CHN") || code.startsWith("CH2")) {
            type = 3;
        } else if (code.startsWith("VHS") || code.startsWith("MCA") || code.startsWith("MC5") || code.startsWith("MTW") || code.startsWith("M1W") || code.startsWith("CHI") || code.startsWith("CH1")) {
            type = 2;
        }
        return type;
    }

    public static List<QuoteItem> getFuturesPriceDepth() {
        return getChartData("FuturesPriceDepth");
    }

    public static List<QuoteItem> getFuturesQuote() {
        return getChartData("FuturesQuote");
    }

    public static List<FutureItem> getProsticksChartList() {
        // With Chart data loaded, a new list is built from it with an empty last field on each
        // item; otherwise the live list from ProsticksChartParser is returned.
        List<QuoteItem> chartList = chartDataMap.get("Chart");
        if (chartList == null)
            return prosticksChartList;
        List<FutureItem> list = new ArrayList<FutureItem>();
        for (QuoteItem item : chartList) {
            list.add(new FutureItem(item.getTcName(), item.getScName(), item.getEnName(), item.getCode(), item.getDisplayCode(), ""));
        }
        return list;
    }

    public static String getGroupOf(String code) {
        // An alias is first replaced by its code, so a lookup by alias and a lookup by code give
        // the same group.
        if (isAlias(code))
            return getGroupOf(getCodeFromAlias(code));
        return memberToGroup.get(code);
    }

    public static List<IndexItem> getGlobalList() {
        return getMarketList("global");
    }

    public static List<CalendarEntry> getCalendarEntries() {
        return calendarEntries;
    }

    public static List<IndexItem> getAllLists() {
        // The language is chosen as in getMarketList. That language's map must contain all three
        // sections, local, china and global; the result is a new list holding them in that order.
        Map<String, List<IndexItem>> lists = marketLists.get(SettingHelper.checkLan(SettingHelper.TC) ? "tc" : SettingHelper.checkLan(SettingHelper.SC) ? "sc" : "eng");
        if (lists == null)
            return null;
        List<IndexItem> anyTypes = new ArrayList<IndexItem>();
        anyTypes.addAll(lists.get("local"));
        anyTypes.addAll(lists.get("china"));
        anyTypes.addAll(lists.get("global"));
        return anyTypes;
    }

    public static List<String> getCodeListByType(int type) {
        // 0 gives the primary codes, 1 the secondary, 2 the tertiary and 3 the index codes; any
        // other value gives null.
        if (type == 0)
            return primaryCodes;
        if (type == 1)
            return secondaryCodes;
        if (type == 2)
            return tertiaryCodes;
        if (type == 3)
            return indexCodes;
        return null;
    }

    public static String getStockField(int type, String code, int field) {
        // type chooses the map in the same way as getCodeListByType. For type 3 the English name
        // is returned whatever field is; otherwise field 0, 1 and 2 give the Traditional,
        // Simplified and English name slots, and any other field gives null. StockInfoParser and
        // its siblings store their second payload field in the Traditional slot.
        StockItem item = null;
        if (type == 0)
            item = stockInfos.get(code);
        else if (type == 1)
            item = stockInfoMap.get(code);
        else if (type == 2)
            item = tertiaryInfos.get(code);
        else if (type == 3)
            item = indexInfos.get(code);
        if (item == null)
            return null;
        if (type == 3)
            return item.getEngName();
        switch (field) {
            case 0:
                return item.getTcName();
            case 1:
                return item.getScName();
            case 2:
                return item.getEngName();
        }
        return null;
    }

    public static String getIndexName(String code) {
        StockItem item = indexInfos.get(code);
        if (item != null)
            return item.getEngName();
        return null;
    }

    public static DataLoadScreen getInstance() {
        // Created lazily by the first caller.
        if (instance == null)
            instance = new DataLoadScreen();
        return instance;
    }

    public static List<IndexItem> getLocalList() {
        return getMarketList("local");
    }

    public static List<String> getChaCodes() {
        return chaCodes;
    }

    private static List<IndexItem> getMarketList(String type) {
        // The language comes from the current setting: Traditional first, then Simplified, with
        // English as the default. The result is null when the market lists or that language are
        // missing.
        if (marketLists == null)
            return null;
        Map<String, List<IndexItem>> lists = marketLists.get(SettingHelper.checkLan(SettingHelper.TC) ? "tc" : SettingHelper.checkLan(SettingHelper.SC) ? "sc" : "eng");
        if (lists == null)
            return null;
        return lists.get(type);
    }

    public static List<QuoteItem> getChartData(String chartName) {
        return chartDataMap.get(chartName);
    }

    public static int getOptionType(String code) {
        // Warrant path as in getUnderlyingCode, returning the WarrantParser type; otherwise the
        // option type is returned. Both paths give -1 for an unknown code.
        if (AppHelper.selectedCodes.contains("8")) {
            if (warrantTypes != null && !warrantTypes.isEmpty()) {
                clearOptionMaps();
                if (warrantTypes.size() == 0 || warrantTypes.get(code) == null)
                    return -1;
                return warrantTypes.get(code);
            }
        }
        return getOptionTypeDirect(code);
    }

    public static int getOptionTypeDirect(String code) {
        // Loads option data on demand; the result is -1 when the code is absent or nothing could
        // be loaded.
        if (optionTypes == null || optionTypes.size() == 0) {
            loadConfig();
        }
        if (optionTypes.size() == 0 || optionTypes.get(code) == null)
            return -1;
        return optionTypes.get(code);
    }

    public static Double getMinSpread() {
        // Smallest spread, not threshold, in table "0": with {0.25=0.001, 0.5=0.005, 10.0=0.01}
        // the result is 0.001. NaN when that table has not been parsed.
        Map<Double, Double> map = SPREAD_MAP.get("0");
        if (map == null)
            return Double.NaN;
        List<Double> levels = new ArrayList<Double>(map.values());
        Collections.sort(levels);
        return levels.get(0);
    }

    public static Double getSpreadFor(String code, String price) {
        Map<Double, Double> map = SPREAD_MAP.get("0");
        // SH., A. and SZ. codes get a fixed 0.01, whatever the table says.
        if (!TextUtils.isEmpty(code) && (code.startsWith("SH.") || code.startsWith("A.") || code.startsWith("SZ.")))
            return 0.01;
        if (TextUtils.isEmpty(price))
            return null;
        // A price that does not parse falls back to the getMinSpread value, used as the price
        // itself.
        Double doublePrice = StringUtil.parseDoubleOrDefault(price, getMinSpread());
        if (map != null) {
            // Picks the smallest threshold at or above the price. With {0.25=0.001, 0.5=0.005,
            // 10.0=0.01}, a price of "0.3" picks 0.5 and returns 0.005, and "0.5" also picks 0.5.
            // A price above every threshold leaves level null, which is not a key, so the result
            // is null.
            List<Double> levels = new ArrayList<Double>(map.keySet());
            Collections.sort(levels);
            Double level = null;
            for (int i = 0; i < levels.size(); i++) {
                if (doublePrice <= levels.get(i)) {
                    level = levels.get(i);
                    break;
                }
            }
            return map.containsKey(level) ? map.get(level) : null;
        }
        return null;
    }

    /**
     * Walks the thresholds in list order and returns the first one the price is below; for a
     * negative dir, a price equal to a threshold also counts. The last threshold catches all
     * higher prices. With [0.25, 0.5, 10.0], a price of 0.5 gives 0.5 for dir -1 and 10.0 for dir
     * 1. A null or empty list gives null. The walk assumes ascending order, which SpreadParser
     * keeps only if the payload lists thresholds that way.
     */
    public static Double findSpreadLevel(List<Double> thresholds, Double price, int dir) {
        if (thresholds == null)
            return null;
        for (int i = 0; i < thresholds.size(); i++) {
            if (dir < 0) {
                if (price <= thresholds.get(i) || i == thresholds.size() - 1)
                    return thresholds.get(i);
            } else {
                if (price < thresholds.get(i) || i == thresholds.size() - 1)
                    return thresholds.get(i);
            }
        }
        return null;
    }// 查找loop

    /**
     * Moves the price by shiftSpreads ticks, looking up the band again after every tick so the
     * step size changes when a band boundary is crossed. With thresholds [0.25, 0.5, 10.0] and
     * spreads 0.001, 0.005 and 0.01, price 0.499 with shift 2 steps to 0.504 and then to 0.514;
     * price 0.5 with shift -1 gives 0.495. A shift of 0 returns the price unchanged.
     */
    public static Double applySpreads(String code, Double price, int shiftSpreads) {
        List<Double> thresholds = spreadLevels.get(code);
        // Returns null when the code has no thresholds. The loops below rely on SPREAD_MAP holding
        // a table under the same code.
        if (findSpreadLevel(thresholds, price, shiftSpreads) == null)
            return null;
        if (shiftSpreads > 0) {
            for (int i = 0; i < shiftSpreads; i++) {
                // Each tick passes the current price, so the band is chosen from where the price
                // has moved to.
                Double level = findSpreadLevel(thresholds, price, shiftSpreads);
                Double spread = SPREAD_MAP.get(code).get(level);
                price = round3(price + spread);
            }
        } else {
            for (int i = 0; i > shiftSpreads; i--) {
                Double level = findSpreadLevel(thresholds, price, shiftSpreads);
                Double spread = SPREAD_MAP.get(code).get(level);
                if (spread != null)
                    price = round3(price - spread);
            }
        }
        return price;
    }

    /**
     * Parses option lists into optionTypes, optionUnderlying and optionInlCodes. Entries are
     * separated by "|". In each entry, the first comma field starts with the underlying code, and
     * every further field is a member code followed by space-separated tags. For "700 X,12345
     * CALL,67890 BULL", 700 gets 0, 12345 gets 1 and 67890 gets 2, and both members point to 700.
     * Nothing is cleared first, so entries add to what is already there.
     */
    class OptionListParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (int j = 0; j < tokens.length; j++) {
                String[] sub = tokens[j].split(",");
                Map<String, List<String>> unklar = new HashMap<String, List<String>>();
                String primaryKey = sub[0].split(" ")[0];
                optionTypes.put(primaryKey, 0);
                Pattern normPatter = Pattern.compile("[0-9]+");
                if (sub.length != 1) {
                    List<String> satUndWarrants = new ArrayList<String>();
                    List<String> satUndCalls = new ArrayList<String>();
                    List<String> satUndPuts = new ArrayList<String>();
                    List<String> satUndBulls = new ArrayList<String>();
                    List<String> satUndBears = new ArrayList<String>();
                    for (int i = 1; i < sub.length; i++) {
                        String subSub = sub[i];
                        String[] subSubSub = subSub.split(" ");
                        optionUnderlying.put(subSubSub[0], primaryKey);
                        satUndWarrants.add(subSubSub[0]);
                        // The tag tests run in this order on the whole member field, so a field
                        // holding both WAR_INL and CALL counts as WAR_INL; only WAR_INL members go
                        // into optionInlCodes.
                        if (subSub.contains("WAR_INL")) {
                            optionTypes.put(subSubSub[0], 1);
                            optionInlCodes.add(subSubSub[0]);
                        } else if (subSub.contains("CALL")) {
                            satUndCalls.add(subSubSub[0]);
                            optionTypes.put(subSubSub[0], 1);
                        } else if (subSub.contains("PUT")) {
                            satUndPuts.add(subSubSub[0]);
                            optionTypes.put(subSubSub[0], 1);
                        } else if (subSub.contains("BULL")) {
                            satUndBulls.add(subSubSub[0]);
                            optionTypes.put(subSubSub[0], 2);
                        } else if (subSub.contains("BEAR")) {
                            satUndBears.add(subSubSub[0]);
                            optionTypes.put(subSubSub[0], 2);
                        } else {
                            optionTypes.put(subSubSub[0], 0);
                        }
                    }
                    if (satUndWarrants.size() != 0)
                        unklar.put("ALL", satUndWarrants);
                    if (satUndCalls.size() != 0)
                        unklar.put("CALL", satUndCalls);
                    if (satUndPuts.size() != 0)
                        unklar.put("PUT", satUndPuts);
                    if (satUndBulls.size() != 0)
                        unklar.put("BULL", satUndBulls);
                    if (satUndBears.size() != 0)
                        unklar.put("BEAR", satUndBears);
                }
            }
            return null;
        }
    }

    /**
     * Entries are "code,name,exchange" joined by "|". Each entry needs at least three fields, or
     * the index throws out of parse. The maps are added to, not cleared.
     */
    class CodeNameParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (int i = 0; i < tokens.length; i++) {
                String code = tokens[i].split(",")[0];
                String name = tokens[i].split(",")[1];
                String exchange = tokens[i].split(",")[2];
                codeToName.put(code, name);
                nameToCode.put(name, code);
                if (exchange.equals("SSE"))
                    marketByCode.put(name, 1);
                else if (exchange.equals("SZSE"))
                    marketByCode.put(name, 0);
            }
            return null;
        }
    }

    /**
     * Entries are "code,english,traditional,simplified,region,aliases" joined by "|". The sixth
     * field must be non-empty, because String.split drops trailing empty fields and the index
     * would then be out of range. Each entry adds one detail, three name pairs, and one alias link
     * per space-separated alias.
     */
    class StockDetailParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            Map<String, StockItem> plainMap = new HashMap<String, StockItem>();
            String[] tokens = rawStr.split("\\|");
            for (int i = 0; i < tokens.length; i++) {
                String[] sub = tokens[i].split(",");
                String code = sub[0];
                String eng = sub[1];
                String chi = sub[2];
                String sc = sub[3];
                String selectName = sub[4];
                String[] array = sub[5].split(" ");
                BrokerSearchResult detail = new BrokerSearchResult();
                detail.setCode(code);
                detail.setScName(sc);
                detail.setTcName(chi);
                detail.setEngName(eng);
                detail.setRegion(selectName);
                stockDetails.put(code, detail);
                // An empty Traditional or Simplified name falls back to the English one, so every
                // pair has a name.
                String[] tcPair = new String[]{code, chi == null || chi.equals("") ? eng : chi};
                String[] scPair = new String[]{code, sc == null || sc.equals("") ? eng : sc};
                String[] engPair = new String[]{code, eng};
                detailPairs.add(tcPair);
                detailNamePairs.add(scPair);
                detailCodePairs.add(engPair);
                for (int j = 0; j < array.length; j++) {
                    String alias = array[j];
                    detailAliases.put(alias, code);
                }
            }
            return plainMap;
        }
    }

    /**
     * The payload is "key:bands$key:bands"; bands are joined by "|" and may hold several
     * "&"-joined elements, each of the form "threshold spread". For "0:0.25 0.001|0.5 0.005",
     * table "0" gets thresholds [0.25, 0.5] with spreads 0.001 and 0.005. Lists and maps already
     * present under a key are appended to.
     */
    class SpreadParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\$");
            for (int i = 0; i < tokens.length; i++) {
                String sub = tokens[i].split(":")[0];
                List<Double> thresholds = spreadLevels.get(sub);
                if (thresholds == null) {
                    thresholds = new ArrayList<Double>();
                    spreadLevels.put(sub, thresholds);
                }
                Map<Double, Double> map = SPREAD_MAP.get(sub);
                if (map == null) {
                    map = new HashMap<Double, Double>();
                    SPREAD_MAP.put(sub, map);
                }
                String[] array = tokens[i].split(":")[1].split("\\|");
                for (int j = 0; j < array.length; j++) {
                    String oper = array[j];
                    String[] strings = oper.split("&");
                    for (int k = 0; k < strings.length; k++) {
                        String elem = strings[k];
                        // For "x,0.01,0.25 0.001", the second field 0.01 becomes a threshold with
                        // spread 0.0, and the third field "0.25 0.001" goes on as a normal
                        // element.
                        if (elem.contains(",")) {
                            // the leading level carries no spread; the rest is parsed below
                            String rest = elem.split(",")[2];
                            Double min = Double.valueOf(elem.split(",")[1]);
                            Double maxi = Double.valueOf(0.0);
                            thresholds.add(min);
                            map.put(min, maxi);
                            elem = rest;
                        }
                        // Only number format errors are caught and logged, which skips the
                        // element; an element without a space still throws out of parse.
                        try {
                            Double min = Double.valueOf(elem.split(" ")[0]);
                            Double maxi = Double.valueOf(elem.split(" ")[1]);
                            thresholds.add(min);
                            map.put(min, maxi);
                        } catch (NumberFormatException e) {
                            System.err.println("formatter7: " + rawStr);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same entry layout as OptionListParser, written to the warrant maps. In addition, every
     * underlying and every tagged member gets a SecurityInfo type: underlying 0, WAR_INL 1, PUT 3,
     * CALL 4, BULL 5, BEAR 6. Untagged members get a warrantTypes value of 0 but no SecurityInfo
     * from this loop. Nothing is cleared first.
     */
    class WarrantParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] array = rawStr.split("\\|");
            for (int j = 0; j < array.length; j++) {
                String[] strings = array[j].split(",");
                Map<String, List<String>> unklar = new HashMap<String, List<String>>();
                String subSub = strings[0].split(" ")[0];
                warrantTypes.put(subSub, 0);
                SecurityInfo info = derivativeInfos.get(subSub);
                if (info == null) {
                    info = new SecurityInfo();
                    derivativeInfos.put(subSub, info);
                }
                info.setType(0);
                Pattern normPatter = Pattern.compile("[0-9]+");
                if (strings.length != 1) {
                    // Only underlyings that have members are checked: "700" passes the digit test
                    // and is not recorded, while "ABC" is recorded.
                    if (!normPatter.matcher(subSub).matches())
                        nonNumericCodes.add(subSub);
                    List<String> satUndWarrants = new ArrayList<String>();
                    List<String> satUndCalls = new ArrayList<String>();
                    List<String> satUndPuts = new ArrayList<String>();
                    List<String> satUndBulls = new ArrayList<String>();
                    List<String> satUndBears = new ArrayList<String>();
                    for (int i = 1; i < strings.length; i++) {
                        String subSubSub = strings[i];
                        String[] subSubSubSub = subSubSub.split(" ");
                        warrantUnderlying.put(subSubSubSub[0], subSub);
                        satUndWarrants.add(subSubSubSub[0]);
                        if (subSubSub.contains("WAR_INL")) {
                            warrantTypes.put(subSubSubSub[0], 1);
                            warrantInlCodes.add(subSubSubSub[0]);
                            info = derivativeInfos.get(subSubSubSub[0]);
                            if (info == null) {
                                info = new SecurityInfo();
                                derivativeInfos.put(subSubSubSub[0], info);
                            }
                            info.setType(1);
                        } else if (subSubSub.contains("CALL")) {
                            satUndCalls.add(subSubSubSub[0]);
                            warrantTypes.put(subSubSubSub[0], 1);
                            info = derivativeInfos.get(subSubSubSub[0]);
                            if (info == null) {
                                info = new SecurityInfo();
                                derivativeInfos.put(subSubSubSub[0], info);
                            }
                            info.setType(4);
                        } else if (subSubSub.contains("PUT")) {
                            satUndPuts.add(subSubSubSub[0]);
                            warrantTypes.put(subSubSubSub[0], 1);
                            info = derivativeInfos.get(subSubSubSub[0]);
                            if (info == null) {
                                info = new SecurityInfo();
                                derivativeInfos.put(subSubSubSub[0], info);
                            }
                            info.setType(3);
                        } else if (subSubSub.contains("BULL")) {
                            satUndBulls.add(subSubSubSub[0]);
                            warrantTypes.put(subSubSubSub[0], 2);
                            info = derivativeInfos.get(subSubSubSub[0]);
                            if (info == null) {
                                info = new SecurityInfo();
                                derivativeInfos.put(subSubSubSub[0], info);
                            }
                            info.setType(5);
                        } else if (subSubSub.contains("BEAR")) {
                            satUndBears.add(subSubSubSub[0]);
                            warrantTypes.put(subSubSubSub[0], 2);
                            info = derivativeInfos.get(subSubSubSub[0]);
                            if (info == null) {
                                info = new SecurityInfo();
                                derivativeInfos.put(subSubSubSub[0], info);
                            }
                            info.setType(6);
                        } else {
                            warrantTypes.put(subSubSubSub[0], 0);
                        }
                    }
                    if (satUndWarrants.size() != 0)
                        unklar.put("ALL", satUndWarrants);
                    if (satUndCalls.size() != 0)
                        unklar.put("CALL", satUndCalls);
                    if (satUndPuts.size() != 0)
                        unklar.put("PUT", satUndPuts);
                    if (satUndBulls.size() != 0)
                        unklar.put("BULL", satUndBulls);
                    if (satUndBears.size() != 0)
                        unklar.put("BEAR", satUndBears);
                }
            }
            return null;
        }
    }

    class CodeArrayParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            // Replaces codeArray with the pipe-split payload; an empty payload leaves the previous
            // array in place.
            codeArray = rawStr.split("\\|");
            return null;
        }
    }

    class TradingDateParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            // The dates are cleared before the empty check, so an empty payload empties the list.
            // Each token is epoch milliseconds, formatted as yyyyMMdd by formatDate of the
            // enclosing instance.
            tradingDates.clear();
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] array = rawStr.split("\\|");
            for (int i = 0; i < array.length; i++)
                tradingDates.add(formatDate("yyyyMMdd", array[i]));
            Collections.sort(tradingDates);
            return null;
        }
    }

    /**
     * Entries are "code,type" or "code,type,f2,f3,f4,f5,f6", joined by "|". Only the seven-field
     * form carries times: fields two to six set the open, morning close, break, afternoon open and
     * close times. Any other length writes empty strings into the range, clearing times stored
     * earlier for that code and type. Being static, this class can be created without an enclosing
     * instance.
     */
    public static class DetailParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] array = rawStr.split("\\|");
            for (int i = 0; i < array.length; i++) {
                String[] strings = array[i].split(",");
                String code = strings[0];
                String type = strings[1];
                String start = "";
                String startMorn = "";
                String end = "";
                String endAfter = "";
                String holiday = "";
                if (strings.length == 7) {
                    start = strings[2];
                    startMorn = strings[3];
                    end = strings[4];
                    endAfter = strings[5];
                    holiday = strings[6];
                }
                Map<String, TimeRange> map = detailMaps.get(code);
                if (map == null) {
                    map = new HashMap<String, TimeRange>();
                    detailMaps.put(code, map);
                }
                TimeRange range = map.get(type);
                if (range == null) {
                    range = new TimeRange();
                    map.put(type, range);
                }
                // defaultTime follows the break-time field of the last seven-field entry whose
                // value is not empty.
                if (!end.equals(""))
                    defaultTime = end;
                range.setOpenTime(start);
                range.setMorningCloseTime(startMorn);
                range.setBreakTime(end);
                range.setAfternoonOpenTime(endAfter);
                range.setCloseTime(holiday);
            }
            return null;
        }
    }

    /**
     * Appends each pipe-separated code and gives its SecurityInfo type 0, overwriting any type
     * WarrantParser set on the same object.
     */
    class PlainCodeParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] array = rawStr.split("\\|");
            for (int i = 0; i < array.length; i++) {
                plainCodes.add(array[i]);
                SecurityInfo info = derivativeInfos.get(array[i]);
                if (info == null) {
                    info = new SecurityInfo();
                    derivativeInfos.put(array[i], info);
                }
                info.setType(0);
            }
            return null;

        }
    }

    class GroupMemberParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            // The payload is "group:m1|m2$group:...". The array for a group is replaced on each
            // run, while memberToGroup only grows.
            String[] tokens = rawStr.split("\\$");
            for (int i = 0; i < tokens.length; i++) {
                String sub = tokens[i].split(":")[0];
                String[] tokens2 = tokens[i].split(":")[1].split("\\|");
                groupMemberArrays.put(sub, tokens2);
                for (int j = 0; j < tokens2.length; j++) {
                    memberToGroup.put(tokens2[j], sub);
                }
            }
            return null;
        }
    }

    /**
     * The payload is "section:chart@group=item,item$group=...#chart@...", and each item is
     * "linkKey|code|type|enName|displayCode", which needs all five fields. The chart data must sit
     * between the first and second colon; anything after a second colon is not read. Each chart's
     * items, from all of its groups, are sorted and replace the stored list, and then
     * linkChartData rebuilds the links. Static, so no enclosing instance is needed.
     */
    static class ChartDataParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String section = rawStr.split(":")[0];
            String[] array = rawStr.split(":")[1].split("#");
            for (int i = 0; i < array.length; i++) {
                List<QuoteItem> items = new ArrayList<QuoteItem>();
                String chartName = array[i].split("@")[0];
                String q = array[i].split("@")[1];
                String[] data = q.split("\\$");
                for (int j = 0; j < data.length; j++) {
                    String[] strings = data[j].split("=");
                    String name = strings[0];
                    String[] pairing = strings[1].split(",");
                    for (int k = 0; k < pairing.length; k++) {
                        QuoteItem priceItem = new QuoteItem();
                        String[] prices = pairing[k].split("\\|");
                        String time = prices[0];
                        String duration = prices[1];
                        String inst = prices[2];
                        String note = prices[3];
                        String qty = prices[4];
                        priceItem.setGroup(name);
                        priceItem.setLinkKey(time);
                        priceItem.setCode(duration);
                        priceItem.setType(inst);
                        priceItem.setEnName(note);
                        priceItem.setDisplayCode(qty);
                        items.add(priceItem);
                    }
                }
                Collections.sort(items);
                Map<String, List<QuoteItem>> map = chartDataMap;
                List<QuoteItem> list = map.get(chartName);
                map.put(chartName, items);
            }
            linkChartData();
            return null;
        }
    }

    /**
     * The payload is "GROUP:PFX.member|PFX.member,suffix$...". Groups below a size are parked in
     * this instance's additionalGroupMembers and merged with the members of a later run for the
     * same group. The parked state lives only as long as this parser object, so it is lost when
     * registerParsers creates a new one.
     */
    class GroupParser implements Parser {
        private Map<String, List<String>> additionalGroupMembers;

        public GroupParser() {
            this.additionalGroupMembers = new HashMap<>();
        }

        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            // groupKeys reflects this run only, parked groups included.
            groupKeys.clear();
            String[] tokens = rawStr.split("\\$");
            for (int i = 0; i < tokens.length; i++) {
                String code = tokens[i].split(":")[0];
                if (!groupKeys.contains(code))
                    groupKeys.add(code);
                String[] members = tokens[i].split(":")[1].split("\\|");
                List<String> tempList = groupMembers.get(code);
                if (tempList == null) {
                    // A group not yet published resumes its parked list, if there is one; if it is
                    // still too small, it is parked again below. A published group's list is
                    // extended in place.
                    tempList = this.additionalGroupMembers.get(code);
                    if (tempList == null) {
                        tempList = new ArrayList<String>();
                    } else {
                        this.additionalGroupMembers.remove(code);
                    }
                }
                for (int j = 0; j < members.length; j++) {
                    String member = members[j];
                    // Only the part after the first dot is kept: "SH.600000" gives "600000", and
                    // "SH.600000,2" gives "600000,2", which the next lines split into member
                    // 600000 and suffix 2, stored for the whole group. A member without a dot
                    // throws.
                    member = member.split("\\.")[1];
                    String[] chrsstcs = member.split("\\,");
                    if (chrsstcs.length == 2) {
                        String c = member.split("\\,")[0];
                        String s = member.split("\\,")[1];
                        groupSuffixes.put(code, s);
                        if (!tempList.contains(c))
                            tempList.add(c);
                    } else {
                        if (!tempList.contains(member))
                            tempList.add(member);
                    }
                }
                Collections.sort(tempList);
                // groups with too few members are held back until more members arrive
                if (code.equals("GLD") || code.equals("HKA") || code.equals("HLA") || code.equals("SWB") || code.equals("BCA") || code.equals("VHS") || code.equals("CUS")) {
                    // The named groups are published from three members, all other groups from
                    // four. For example, "ABC:SH.1|SH.2" parks [1, 2]; a later "ABC:SH.3|SH.4"
                    // merges them into four members and publishes the list.
                    if (tempList.size() < 3) {
                        this.additionalGroupMembers.put(code, tempList);
                        continue;
                    }
                } else {
                    if (tempList.size() < 4) {
                        this.additionalGroupMembers.put(code, tempList);
                        continue;
                    }
                }
                groupMembers.put(code, tempList);
            }
            return null;
        }
    }

    class AliasParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            // Entries are "code|alias|..." joined by "#". Entries with fewer than three fields are
            // skipped, and fields after the second are not read.
            String[] tokens = rawStr.split("#");
            for (int i = 0; i < tokens.length; i++) {
                String[] strings = tokens[i].split("\\|");
                if (strings.length >= 3) {
                    String code = strings[0];
                    String alias = strings[1];
                    codeToAlias.put(code, alias);
                    aliasToCode.put(alias, code);
                }
            }
            return null;
        }
    }

    class SymbolParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            // Entries are joined by "#" and need at least four "|" fields: the first is the code
            // and the third is the symbol.
            String[] tokens = rawStr.split("#");
            for (int i = 0; i < tokens.length; i++) {
                String[] strings = tokens[i].split("\\|");
                if (strings.length >= 4) {
                    String code = strings[0];
                    String alias = strings[2];
                    codeToSymbol.put(code, alias);
                    symbolToCode.put(alias, code);
                }
            }
            return null;
        }
    }

    class SecondaryDateParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            // Same as TradingDateParser, for the secondary dates.
            secondaryDates.clear();
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (int i = 0; i < tokens.length; i++)
                secondaryDates.add(formatDate("yyyyMMdd", tokens[i]));
            Collections.sort(secondaryDates);
            return null;
        }
    }

    class FutureDateParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            // Same as TradingDateParser, for the future dates.
            futureDates.clear();
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (int i = 0; i < tokens.length; i++)
                futureDates.add(formatDate("yyyyMMdd", tokens[i]));
            Collections.sort(futureDates);
            return null;
        }
    }

    /**
     * Entries are "code,type,name,shortCode,altCode[,remark]" joined by "|". Codes without a dot
     * are skipped; any other entry needs at least five fields. A type other than A is logged but
     * still stored, and a remark is read only when there are exactly six fields. A repeated code
     * updates the same SecurityInfo and adds it to extraInfoList again.
     */
    class Format60Parser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (String s : tokens) {
                String[] strings = s.split(",");
                String code = strings[0];
                if (!code.contains("."))
                    continue;
                String shortName = code.split("\\.")[1];
                suffixToCode.put(shortName, code);
                String type = strings[1];
                knownCodes.add(shortName);
                knownCodes.add(code);
                if (!type.equals("A")) {
                    System.err.println("Format60 : " + code);
                }
                String name = strings[2];
                String shortCode = strings[3];
                String code1 = strings[4];
                SecurityInfo etf = extraInfos.get(code);
                if (etf == null) {
                    etf = new SecurityInfo();
                    extraInfos.put(code, etf);
                }
                etf.setName(name);
                etf.setShortCode(shortCode);
                etf.setAltCode(code1);
                etf.setType(0);
                if (strings.length == 6) {
                    etf.setRemark(strings[5]);
                }
                extraInfoList.add(etf);
            }
            return null;
        }
    }

    /**
     * Like Format60Parser, but splitting with limit -1 keeps trailing empty fields, so
     * "SZ.000001,CHA,Name," has four fields with an empty short code. Three fields give only a
     * name, four add the short code, five or more add the alternate code, and six or more add a
     * remark. Types other than CHA, A and SMA are logged, not dropped.
     */
    class Format70Parser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (String s : tokens) {
                String[] strings = s.split(",", -1);
                if (strings.length <= 0) {
                    continue;
                }
                String code = strings[0];
                if (!code.contains("."))
                    continue;
                String shortName = code.split("\\.")[1];
                String type = strings[1];
                chaCodes.add(code);
                String name = "";
                String shortCode = "";
                String code1 = "";
                if (!(type.equals("CHA") || type.equals("A") || type.equals("SMA"))) {
                    System.err.println("Format70 : " + code + "/" + type);
                }
                SecurityInfo etf = chaInfos.get(code);
                if (etf == null) {
                    etf = new SecurityInfo();
                    chaInfos.put(code, etf);
                }
                if (strings.length == 3) {
                    name = strings[2];
                    shortCode = "";
                    code1 = "";
                } else if (strings.length == 4) {
                    name = strings[2];
                    shortCode = strings[3];
                    code1 = "";
                } else if (strings.length >= 5) {
                    name = strings[2];
                    shortCode = strings[3];
                    code1 = strings[4];
                } else {
                    System.err.println("get name have some errors in DataLoadScreen's Formatter60. data = " + s);
                }
                etf.setName(name);
                etf.setShortCode(shortCode);
                etf.setAltCode(code1);
                etf.setType(0);
                if (strings.length >= 6)
                    etf.setRemark(strings[5]);
                chaInfoList.add(etf);
            }
            return null;
        }
    }

    /**
     * Entries are "code,f1,f2,f3" joined by "|": f1 goes into the Traditional slot, f2 into
     * Simplified and f3 into English. The list and map are cleared first, and codes of exactly two
     * characters are skipped.
     */
    class StockInfoParser implements Parser {

        int counter = 0;

        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            final String sstr = rawObj.toString();
            if (sstr.trim().equals(""))
                return null;
            primaryCodes.clear();
            stockInfos.clear();
            String[] topPileOSubs = sstr.split("\\|");
            for (int i = 0; i < topPileOSubs.length; i++) {
                StockItem stockInfo = new StockItem();
                String[] subPiles = topPileOSubs[i].split(",");
                String code = subPiles[0];
                String dispCode = subPiles[1];
                String name = subPiles[2];
                String last = subPiles[3];
                if (code.length() != 2) {
                    primaryCodes.add(code);
                    stockInfo.setScName(name);
                    stockInfo.setTcName(dispCode);
                    stockInfo.setEngName(last);
                    stockInfo.setCode(code);
                    stockInfos.put(code, stockInfo);
                }
            }
            return null;
        }
    }

    /**
     * Same layout as StockInfoParser, without the two-character filter. The code list is sorted
     * afterwards, while stockInfoList keeps payload order.
     */
    class SortedCodeParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            secondaryCodes.clear();
            stockInfoList.clear();
            stockInfoMap.clear();
            String[] tokens = rawStr.split("\\|");
            for (String tok : tokens) {
                String[] strings = tok.split(",");
                String code = strings[0];
                String dispCode = strings[1];
                String name = strings[2];
                String last = strings[3];
                StockItem info = new StockItem();
                info.setCode(code);
                info.setTcName(dispCode);
                info.setEngName(last);
                info.setScName(name);
                stockInfoMap.put(code, info);
                stockInfoList.add(info);
                secondaryCodes.add(code);
            }
            Collections.sort(secondaryCodes);
            return null;
        }
    }

    /**
     * Same as SortedCodeParser, for the tertiary collections.
     */
    class TertiaryCodeParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            tertiaryCodes.clear();
            tertiaryInfoList.clear();
            tertiaryInfos.clear();
            String[] tokens = rawStr.split("\\|");
            for (String tok : tokens) {
                String[] strings = tok.split(",");
                String code = strings[0];
                String dispCode = strings[1];
                String name = strings[2];
                String last = strings[3];
                StockItem info = new StockItem();
                info.setCode(code);
                info.setTcName(dispCode);
                info.setEngName(last);
                info.setScName(name);
                tertiaryInfos.put(code, info);
                tertiaryInfoList.add(info);
                tertiaryCodes.add(code);
            }
            Collections.sort(tertiaryCodes);
            return null;
        }
    }

    class CalendarParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            // Entries are "title,description,date,time[,tags]" joined by "|". The list is cleared
            // first, even for an empty payload. Entries with fewer than four fields are skipped,
            // and the optional fifth field holds space-separated tags.
            calendarEntries.clear();
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (String tok : tokens) {
                String rawTally = null;
                String[] strings = tok.split(",");
                if (strings.length < 4)
                    continue;
                String title = strings[0];
                String desc = strings[1];
                String dateStr = strings[2];
                String time = strings[3];
                // A missing fifth field leaves rawTally null, so the entry gets no tags.
                try {
                    rawTally = strings[4];
                } catch (ArrayIndexOutOfBoundsException ie) {
                }
                CalendarEntry calEntry = new CalendarEntry();
                calEntry.setTitle(title);
                calEntry.setDate(dateStr);
                calEntry.setDescription(desc);
                calEntry.setTime(time);
                if (rawTally != null) {
                    String[] venArr = rawTally.split(" ");
                    calEntry.setTags(venArr);
                }
                calendarEntries.add(calEntry);
            }
            return null;
        }
    }

    class SymbolInfoParser implements Parser {

        @Override
        public Object parse(String key, String credId, Object rawObj) {
            // Both collections are cleared before any check, so null or empty input leaves them
            // empty. Each "|" entry must give exactly three parts (code, name and title) or it is
            // skipped. Returns the map.
            jsonSymbols.clear();
            symbolInfos.clear();
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] oneValuesToTesthConvTab = rawStr.split("\\|");
            for (int i1 = 0; i1 < oneValuesToTesthConvTab.length; i1++) {
                String[] strings;
                // For quoted fields, the sequences comma-quote and quote-comma become underscores
                // before the split on underscore, so AAPL,"Apple, Inc.",Tech yields three parts
                // with the comma kept in the name. An underscore inside the data changes the part
                // count and the entry is dropped.
                if(oneValuesToTesthConvTab[i1].contains("\"")){
                    strings = oneValuesToTesthConvTab[i1].replace(",\"","_").replace("\",","_").split("_");
                }else{
                    strings = oneValuesToTesthConvTab[i1].split(",");
                }
                if(strings==null || strings.length!=3){
                    continue;
                }
                SymbolInfo symbolInfo = new SymbolInfo();
                symbolInfo.setCode(strings[0]);
                symbolInfo.setName(strings[1]);
                symbolInfo.setTitle(strings[2]);
                jsonSymbols.add(strings[0]);
                symbolInfos.put(strings[0], symbolInfo);
            }
            return symbolInfos;
        }
    }

    class IndexParser implements Parser {
        int counter = 0;

        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String sstr = rawObj.toString();
            if (sstr.trim().equals(""))
                return null;
            // Entries are "code,englishName" joined by "|". Both collections are cleared first,
            // and two-character codes are skipped.
            indexCodes.clear();
            indexInfos.clear();
            String[] topPileOSubs = sstr.split("\\|");
            for (int i = 0; i < topPileOSubs.length; i++) {
                StockItem stockInfo = new StockItem();
                String[] subPiles = topPileOSubs[i].split(",");
                String code = subPiles[0];
                String last = subPiles[1];
                if (code.length() != 2) {
                    indexCodes.add(code);
                    stockInfo.setEngName(last);
                    stockInfo.setCode(code);
                    indexInfos.put(code, stockInfo);
                }
            }
            return null;
        }
    }

    /**
     * Checks the payload and stores nothing; it is registered so that its key still has a parser.
     */
    class NoOpParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            return null;
        }
    }

    class QuoteInfoParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            // Cleared after the empty check, so an empty payload keeps the old data. Each "|"
            // entry is split as a CSV line and needs five fields; an exception in one entry is
            // printed and the rest still load.
            quoteInfos.clear();
            String[] tokens = rawStr.split("\\|");
            if (tokens != null) {
                for (String s : tokens) {
                    try {
                        String[] strings = StringUtil.splitCsvLine(s);
                        if (strings != null && strings.length >= 5) {
                            String code = strings[0];
                            quoteInfos.put(code, new QuoteDetail(code, strings[1], strings[2], strings[3], strings[4]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    class MarketListParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            // Reads the first object of a JSON array, which holds tc, sc and eng objects, each
            // mapping section names to objects with an items array. marketLists is cleared first,
            // even for null input. Section names come from the first language read, tc, and are
            // looked up again in sc and eng. Any JSON error stops parsing and keeps the languages
            // already stored.
            marketLists.clear();
            if (rawObj == null)
                return null;
            String inp = rawObj.toString();
            List<String> keys = new ArrayList<String>();
            try {
                JSONArray arr = new JSONArray(inp);
                if (arr.length() > 0) {
                    JSONObject list = arr.getJSONObject(0);
                    String[] strings = new String[]{"tc", "sc", "eng"};
                    for (int i = 0; i < strings.length; i++) {
                        JSONObject group = list.getJSONObject(strings[i]);
                        Map<String, List<IndexItem>> indexMap = new HashMap<String, List<IndexItem>>();
                        if (group != null) {
                            if (keys.size() == 0) {
                                for (Iterator<String> it = group.keys(); it.hasNext(); ) {
                                    keys.add(it.next());
                                }
                            }
                            for (int j = 0; j < keys.size(); j++) {
                                JSONObject subIndexObject = group.getJSONObject(keys.get(j));
                                JSONArray subIndexArray = subIndexObject.getJSONArray("items");
                                List<IndexItem> list2 = new ArrayList<IndexItem>();
                                for (int k = 0; k < subIndexArray.length(); k++) {
                                    JSONObject subSubObject = subIndexArray.getJSONObject(k);
                                    // An item is kept when the feature check passes or its code is
                                    // empty. Otherwise all three conditions must hold: DJI.DJI
                                    // needs premium, GLOBAL.SPI needs trial, and codes starting
                                    // with SZSE. need ad-free.
                                    if (subSubObject != null && (
                                            (AppHelper.isFeatureDisabled() || TextUtils.isEmpty(subSubObject.getString("code")))
                                                    || (((AppStateFlags.isPremium()) || !"DJI.DJI".equalsIgnoreCase(subSubObject.getString("code"))) &&
                                                    (AppStateFlags.isTrial() || !"GLOBAL.SPI".equalsIgnoreCase(subSubObject.getString("code"))))
                                                    && (AppStateFlags.isAdFree() || !subSubObject.getString("code").startsWith("SZSE.")))) {
                                        list2.add(new IndexItem(subSubObject.getString("code"), subSubObject.getString("name"), subSubObject.getString("longName"), subSubObject.getString("header"), subSubObject.getString("hasDetail"), subSubObject.getString("realtime")));
                                    }
                                }
                                indexMap.put(keys.get(j), list2);
                            }
                        }
                        marketLists.put(strings[i], indexMap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    class ProsticksChartParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            // Reads a JSON array of objects with six string fields. The list is cleared first, and
            // an error keeps the items read before it.
            prosticksChartList.clear();
            if (rawObj == null)
                return null;
            String inp = rawObj.toString();
            try {
                JSONArray arr = new JSONArray(inp);
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = (JSONObject) arr.get(i);
                        FutureItem f = new FutureItem(item.getString("tcname"), item.getString("scname"), item.getString("enname"), item.getString("code"), item.getString("displayCode"), item.getString("prosticksCode"));
                        prosticksChartList.add(f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    class ShortNameParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String sstr = rawObj.toString();
            if (sstr.trim().equals(""))
                return null;
            // Entries are "code,shortName" joined by "|". Both collections are cleared after the
            // empty check, and two-character codes are skipped.
            shortNames.clear();
            shortKeys.clear();
            String[] topPileOSubs = sstr.split("\\|");
            for (int i = 0; i < topPileOSubs.length; i++) {
                String[] subPiles = topPileOSubs[i].split(",");
                String code = subPiles[0];
                String dispCode = subPiles[1];
                if (code.length() != 2) {
                    shortKeys.add(code);
                    shortNames.put(code, dispCode);
                }
            }
            return null;
        }
    }

    class FormattedDateParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            // Like TradingDateParser, but formats with the compact flag of formatDate set.
            formattedDates.clear();
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            String[] tokens = rawStr.split("\\|");
            for (int i = 0; i < tokens.length; i++) {
                formattedDates.add(formatDate("yyyyMMdd", tokens[i], true));
            }

            Collections.sort(formattedDates);
            return null;
        }
    }

    class JsonNameParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String rawStr = rawObj.toString();
            if (rawStr.trim().equals(""))
                return null;
            // Reads a JSON object of code to name and fills both directions. A value that is not a
            // string throws inside the try, leaving the pairs read before it. Returns jsonNames.
            try {
                jsonNames.clear();
                jsonCodes.clear();
                JSONObject jsonObject = new JSONObject(rawStr);
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String item = it.next();
                    String itemName = (String) jsonObject.get(item);
                    jsonNames.put(item, itemName);
                    jsonCodes.put(itemName, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonNames;
        }
    }

    class UsEtfSortParser implements Parser {
        @Override
        public Object parse(String key, String credId, Object rawObj) {
            if (rawObj == null)
                return null;
            String inp = rawObj.toString();
            // Splits on the platform line separator. With more than three lines, the lines from
            // the fourth on replace the contents of the existing list; otherwise the whole text is
            // split on commas into a new list object via StockDisplayUtil.
            String[] values = inp.split(System.lineSeparator());
            if (values != null && values.length > 3) {
                usEtfSortCodes.clear();
                for (int i = 3; i < values.length; i++) {
                    usEtfSortCodes.add(values[i]);
                }
            } else {
                usEtfSortCodes = StockDisplayUtil.splitToList(inp, ",");
            }
            return null;
        }
    }

    /**
     * value is epoch milliseconds. Text that Long.parseLong rejects, such as "1.7E+12", is first
     * rewritten by BigDecimal.toPlainString to "1700000000000"; a fraction or non-numeric text
     * still throws. The first compact flag, when given and true, selects the other StringUtil
     * formatter variant.
     */
    public String formatDate(String format, String value, boolean... compact) {
        Date date = null;
        Long longDate = null;
        try {
            longDate = Long.parseLong(value);
        } catch (Exception e) {
            longDate = Long.parseLong(new BigDecimal(value).toPlainString());
        }
        date = new Date(longDate);
        boolean isCompact = false;
        if (compact != null && compact.length > 0)
            isCompact = compact[0];
        DateFormat sdf = null;
        if (isCompact)
            sdf = StringUtil.getSimpleDateFormat(format, 1);
        else
            sdf = StringUtil.getSimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Creates one parser of each kind and stores it under its payload key; settingStore gets its
     * own OptionListParser, which is not in the registry. Calling this again replaces every
     * parser, which drops the groups GroupParser had parked.
     */
    public void registerParsers() {
        settingStore = new OptionListParser();
        CodeNameParser delrepp = new CodeNameParser();
        StockDetailParser loadFomPara = new StockDetailParser();
        SpreadParser easyProfile = new SpreadParser();
        WarrantParser warrantPreloadPara = new WarrantParser();
        CodeArrayParser easyCodeArray = new CodeArrayParser();
        TradingDateParser tradingDateParser = new TradingDateParser();
        DetailParser detailParser = new DetailParser();
        PlainCodeParser plainPara = new PlainCodeParser();
        GroupMemberParser groupMemberParser = new GroupMemberParser();
        ChartDataParser chartDataParser = new ChartDataParser();
        GroupParser groupParser = new GroupParser();
        AliasParser aliasParser = new AliasParser();
        SymbolParser symbolParser = new SymbolParser();
        SecondaryDateParser secondaryDateParser = new SecondaryDateParser();
        Format60Parser formatter60 = new Format60Parser();
        Format70Parser formatter70 = new Format70Parser();
        FutureDateParser futureDateParser = new FutureDateParser();
        StockInfoParser stockInfoParser = new StockInfoParser();
        SortedCodeParser sortedCodeParser = new SortedCodeParser();
        TertiaryCodeParser tertiaryCodeParser = new TertiaryCodeParser();
        CalendarParser calendarParser = new CalendarParser();
        SymbolInfoParser symbolInfoParser = new SymbolInfoParser();
        IndexParser indexParser = new IndexParser();
        NoOpParser nullParser = new NoOpParser();
        QuoteInfoParser quoteInfoParser = new QuoteInfoParser();
        // Keys are the payload identifiers that callers use to look parsers up, and the linked map
        // keeps them in this put order.
        parserRegistry.put("4", delrepp);
        parserRegistry.put("5", loadFomPara);
        parserRegistry.put("7", easyProfile);
        parserRegistry.put("8", warrantPreloadPara);
        parserRegistry.put("9", easyCodeArray);
        parserRegistry.put("17", tradingDateParser);
        parserRegistry.put("18", detailParser);
        parserRegistry.put("19", plainPara);
        parserRegistry.put("41", groupMemberParser);
        parserRegistry.put("43", chartDataParser);
        parserRegistry.put("37", groupParser);
        parserRegistry.put("39", aliasParser);
        parserRegistry.put("40", symbolParser);
        parserRegistry.put("60", formatter60);
        parserRegistry.put("65", secondaryDateParser);
        parserRegistry.put("70", formatter70);
        parserRegistry.put("75", futureDateParser);
        parserRegistry.put("77", stockInfoParser);
        parserRegistry.put("78", sortedCodeParser);
        parserRegistry.put("79", tertiaryCodeParser);
        parserRegistry.put("81", calendarParser);
        parserRegistry.put("index_json", new MarketListParser());
        parserRegistry.put("future_json", new ProsticksChartParser());
        parserRegistry.put("458", symbolInfoParser);
        parserRegistry.put("90_US", indexParser);
        parserRegistry.put("93_US", nullParser);
        parserRegistry.put("94_US", quoteInfoParser);
        parserRegistry.put("89_US", new ShortNameParser());
        parserRegistry.put("87_US", new FormattedDateParser());
        parserRegistry.put("MS_IB", new JsonNameParser());
        parserRegistry.put("us_etf_sort", new UsEtfSortParser());
    }
}
