/*
 * Static helpers for market data that keep no state of their own. They round prices, search and
 * insert in sorted string lists, map market enums to markets, zones and phases, compare
 * epoch-millisecond timestamps by calendar fields, build period codes and find localized names.
 * Lookups go through config.getResolver(), so results depend on what its maps hold at call time.
 * getPeriodCode relies on selectByPhase, buildDisplayName relies on getStockName, and
 * fillTradingLists relies on both. findByTimestamp reorders the caller's list, and
 * parseMarketStatus reconfigures the mapper shared through JsonUtils.
 */
package market.util;

import android.util.Log;

import androidx.annotation.NonNull;

import app.network.ProcessorConfig;

import app.session.model.SessionData;

import model.ipo.IpoResult;
import model.ipo.Record;

import market.Market;
import market.Market2;

import market.MarketType;

import candle.CandleData;

import app.event.ResponseWrapper;

import event.AppEventData;

import com.fasterxml.jackson.core.JsonParser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MarketUtils {

    /**
     * Rounds to two decimals but keeps the result off exactly 0 or 1 unless the input was exactly
     * 0 or 1. For example, 0.004 gives 0.01, 0.996 gives 0.99 and 3.14159 gives 3.14. Locale.US
     * fixes the decimal point so parseDouble can read the text back.
     */
    public static double roundPrice(double value) {
        if (value == 0) return 0.0;
        if (value == 1) return 1.0;
        String str = String.format(Locale.US, "%.2f", value);
        if (str.equals("0.00")) return 0.01;
        if (str.equals("1.00")) return 0.99;
        return Double.parseDouble(str);
    }

    /**
     * The list must be sorted ascending by String.compareTo; null elements compare as "null". With
     * duplicates, any matching index may come back. For example, ["A","C","E"] and "C" gives mid
     * 1, which matches, so the result is 1.
     */
    public static int binarySearch(List<String> list, String value) {
        int low = 0;
        int high = list.size();
        while (low < high) {
            int mid = (low + high) >> 1;
            int cmp = String.valueOf(list.get(mid)).compareTo(value);
            if (cmp == 0) return mid;
            if (cmp < 0) low = mid + 1;
            else high = mid;
        }
        return -1;
    }

    /**
     * Any type whose name contains "US_" maps to US; every other type maps to HK.
     */
    public static Market toMarket(MarketType mt) {
        return mt.toString().contains("US_") ? Market.US : Market.HK;
    }

    public static CandleData findByTimestamp(List<CandleData> bars, Long timestamp) {
        if (bars.size() == 0) return null;
        CandleData result = null;
        // Collections.reverse reorders the caller's list in place and leaves it reversed. The scan
        // therefore returns the last matching bar of the original order, and a second call scans
        // the other way.
        Collections.reverse(bars);
        for (CandleData bar : bars) {
            if (bar.getTimestamp() != null && bar.getTimestamp().equals(timestamp)) {
                result = bar;
                break;
            }
        }
        return result;
    }

    public static Long applyTimeOfDay(Long timestamp, String hhmm, Market2 market) {
        // hhmm is decimal, such as "0930": 930 / 100 gives hour 9 and 930 % 100 gives minute 30.
        // Non-numeric text throws NumberFormatException.
        long value = Long.parseLong(hhmm, 10);
        int hour = (int) Math.floor(value / 100);
        int minute = (int) Math.floor(value % 100);

        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Because the zone is set after setTime, year, month and day are read in the market's
        // zone. The new hour and minute then apply to that date, seconds become 0 and milliseconds
        // stay as in the input.
        c.setTimeZone(TimeZone.getTimeZone(getZoneId(market)));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);

        return c.getTimeInMillis();
    }

    /**
     * Returns the sixth entry from the end, or 0 when fewer than six exist; markets other than SH
     * and SZ share longListB.
     */
    public static Long getLatestTimestamp(String market, ProcessorConfig config) {
        List<Long> list;
        List<Long> emptyList = new ArrayList<>();
        SessionData resolver = config.getResolver();
        if (market.equals("SH")) {
            list = resolver.timeStampList;
        } else if (market.equals("SZ")) {
            list = resolver.longList;
        } else if (market.equals("AH")) {
            list = resolver.longListB;
        } else {
            list = resolver.longListB; // default
        }
        // For example, ten entries return index 4, and five entries return 0.
        return list.size() < 6 ? Long.valueOf(0L) : list.get(list.size() - 6);
    }

    /**
     * upstream 2 selects the "NS" codes; for intraday bases, upstream 1 selects "SF". isTimestamp
     * picks numeric codes, which ignore phase. Otherwise a phase of "pre", "core" or "post"
     * replaces the code, even on the upstream 2 path. For example, "5I" with upstream 1 gives
     * "I5SF" for phase "" and "I5S_POST" for "post". An unknown base returns unchanged, and a null
     * phase throws when isTimestamp is false.
     */
    public static String getPeriodCode(int upstream, String base, boolean isTimestamp, String phase) {
        String code = base;
        boolean isHKShEx = upstream == 2;
        boolean isShEx = upstream == 1;

        switch (base) {
            case "1M":
                code = isHKShEx ? (isTimestamp ? "105" : "I102NS") : isTimestamp ? "102" : "I102S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I102S_PRE", "I102S", "I102S_POST");
                return code;
            case "1W":
                code = isHKShEx ? (isTimestamp ? "104" : "I101NS") : isTimestamp ? "101" : "I101S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I101S_PRE", "I101S", "I101S_POST");
                return code;
            case "1D":
                code = isHKShEx ? (isTimestamp ? "103" : "I100NS") : isTimestamp ? "100" : "I100S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I100S_PRE", "I100S", "I100S_POST");
                return code;
            case "60I":
                code = isHKShEx ? (isTimestamp ? "60" : "I60NS") : isTimestamp ? "60" : isShEx ? "I60SF" : "I60S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I60S_PRE", "I60S", "I60S_POST");
                return code;
            case "30I":
                code = isHKShEx ? (isTimestamp ? "30" : "I30NS") : isTimestamp ? "30" : isShEx ? "I30SF" : "I30S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I30S_PRE", "I30S", "I30S_POST");
                return code;
            case "15I":
                code = isHKShEx ? (isTimestamp ? "15" : "I15NS") : isTimestamp ? "15" : isShEx ? "I15SF" : "I15S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I15S_PRE", "I15S", "I15S_POST");
                return code;
            case "5I":
                code = isHKShEx ? (isTimestamp ? "5" : "I5NS") : isTimestamp ? "5" : isShEx ? "I5SF" : "I5S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I5S_PRE", "I5S", "I5S_POST");
                return code;
            case "1I":
                code = isHKShEx ? (isTimestamp ? "1" : "I1NS") : isTimestamp ? "1" : isShEx ? "I1SF" : "I1S";
                if (!isTimestamp)
                    code = selectByPhase(phase, code, "I1S_PRE", "I1S", "I1S_POST");
                return code;
        }
        return code;
    }

    public static String getZoneId(Market2 market) {
        // String.valueOf turns a null market into "null", which falls to Hong Kong.
        return String.valueOf(market).contains("US_") ? "America/New_York" : "Asia/Hong_Kong";
    }

    /**
     * Returns the text of "302" inside "US", and only for "QuoteDataReceived" events. Missing or
     * null fields give null, and so does any exception inside the try, such as malformed JSON or a
     * null type; exceptions are also logged.
     */
    public static String parseMarketStatus(ResponseWrapper resp) {
        AppEventData event = resp.toEvent();
        String jsonStr = event.getData();
        try {
            ObjectMapper mapper = JsonUtils.mapper;
            // This enables unquoted field names on the mapper shared through JsonUtils, so every
            // later user of that mapper gets the setting too.
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
            JsonNode json = mapper.readTree(jsonStr);
            if (event.getType().equals("QuoteDataReceived")) {
                if (json.has("US") && !json.get("US").isNull()) {
                    JsonNode node = json.get("US");
                    if (node.has("302") && !node.get("302").isNull()) {
                        return node.get("302").asText();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MarketsHelper", "convert market status err..." + e.toString());
        }
        return null;
    }

    public static String toQuoteType(String value) {
        // Matching ignores case; null or unknown values give "STREAM_SNAP".
        String key = value == null ? "" : value;
        switch (key.toLowerCase()) {
            case "stream":
                return "STREAM";
            case "snap":
                return "SNAP";
            default:
                return "STREAM_SNAP";
        }
    }

    /**
     * Looks up entryMapA first, then gatewayByKey, then serviceMap. Matching on locale is
     * case-sensitive, so "SC" or "EN" fall to the default branch. Returns "" when no entry is
     * found, and defaultName is never read. Throws if locale is null.
     */
    public static String getStockName(String key, String locale, ProcessorConfig config, String defaultName) {
        IpoResult entry = config.getResolver().entryMapA.get(key);
        IpoResult fallback = config.getResolver().gatewayByKey.get(key);
        IpoResult altEntry = config.getResolver().serviceMap.get(key);
        if (entry == null) entry = (fallback != null) ? fallback : altEntry;
        String name = "";
        if (entry != null) {
            switch (locale) {
                case "sc":
                    // Both this branch and the default one fall back to amount, which may itself
                    // be null, so the result can be null rather than "".
                    name = (entry.currency != null) ? entry.currency : entry.amount;
                    break;
                case "en":
                    name = entry.amount;
                    break;
                case "tc":
                default:
                    name = (entry.stockCode != null) ? entry.stockCode : entry.amount;
                    break;
            }
        }
        return name;
    }

    /**
     * The result is "<padded input> <code> - <name><separator><label>". name comes from
     * getStockName with input as key and scLabel as locale. label is the localized future name, or
     * the option name when mode is "OptionsQuote". Only "tc", "en" and "sc" give a non-empty tail,
     * and only "en" adds a space before the label.
     */
    public static String buildDisplayName(String code, String input, String scLabel, String mode, ProcessorConfig config) {
        String stockLabel = getStockName(input, scLabel, config, null);
        boolean isEnglish = scLabel.equals("en");
        String separator = isEnglish ? " " : "";

        String tail = "";
        switch (scLabel) {
            case "tc":
                tail = "TC";
                break;
            case "en":
                tail = "EN";
                break;
            case "sc":
                tail = "SC";
                break;
        }
        String label = config.getScheduler().localizedText.lookupLocalized("ASA_FUTURE_NAME", tail);

        if (mode.equals("OptionsQuote")) {
            label = config.getScheduler().localizedText.lookupLocalized("ASA_OPTION_NAME", tail);
        }

        // left-pad the numeric code with zeros to five characters
        StringBuilder padded = new StringBuilder(String.valueOf(Integer.parseInt(input, 10)));
        while (padded.length() < 5) {
            padded.insert(0, "0");
        }
        return padded.toString() + " " + code + " " + "-" + " " + stockLabel + separator + label;
    }

    public static String selectByPhase(String phase, String base, String pre, String core, String post) {
        String code = base;
        // Matching is case-sensitive: any other phase keeps base, and null throws.
        switch (phase) {
            case "pre":
                code = pre;
                break;
            case "core":
                code = core;
                break;
            case "post":
                code = post;
                break;
        }
        return code;
    }

    public static String buildKey(String base, boolean flag, boolean enabled, int value, boolean active) {
        // For example, buildKey("X", true, false, 3, true) gives "X,T,n,3,T"; buildKeyWithSuffix
        // adds "," and the suffix.
        return base + "," + (flag ? "T" : "F") + "," + (enabled ? "y" : "n") + "," + value + "," + (active ? "T" : "F");
    }

    public static String buildKeyWithSuffix(String base, boolean flag, boolean enabled, int value, boolean active, String suffix) {
        return base + "," + (flag ? "T" : "F") + "," + (enabled ? "y" : "n") + "," + value + "," + (active ? "T" : "F") + "," + suffix;
    }

    /**
     * Walks groupMap's keys in ascending order. Each symbol's value comes from sizeMap when
     * fetchSizeMap is set; otherwise it comes from colorMap, keyed by the symbol's non-empty
     * noteMap entry, or else by the symbol. Only values containing a digit go on. A value such as
     * "12A" passes that check but then throws NumberFormatException when parsed. Values are read
     * via config.getResolver(), while targetList comes from the resolver argument.
     */
    public static void fillTradingLists(SessionData resolver, Map<String, List<String>> groupMap, String key, boolean fetchSizeMap, ProcessorConfig config) {

        ArrayList combinedSymbols = new ArrayList<>();
        combinedSymbols.addAll(groupMap.keySet());

        List<String> sortedSymbols = new ArrayList<>(combinedSymbols);
        Collections.sort(sortedSymbols);

        List<String> targetList = resolver.listMapC.get(key);
        List<String> newItems = new ArrayList<>();

        for (String symbol : sortedSymbols) {
            String value = null;

            if (fetchSizeMap) {
                value = config.getResolver().sizeMap.get(symbol);
            } else {
                boolean hasNote = config.getResolver().noteMap != null && config.getResolver().noteMap.get(symbol) != null && !config.getResolver().noteMap.get(symbol).isEmpty();
                String key2 = hasNote ? config.getResolver().noteMap.get(symbol) : null;
                value = config.getResolver().colorMap.getOrDefault(key2 != null ? key2 : symbol, null);
            }

            if (value != null && value.matches(".*\\d.*")) {
                // The uppercase labels match none of the lowercase cases, so buildDisplayName
                // passes an empty tail and getStockName takes its default branch.
                String n1 = buildDisplayName(symbol, value, "EN", key, config);
                String n2 = buildDisplayName(symbol, value, "SC", key, config);
                String n3 = buildDisplayName(symbol, value, "TC", key, config);
                Integer numericValue = Integer.parseInt(value, 10);
                String t;
                t = getStockName(value, "TC", config, null);
                t = getStockName(value, "SC", config, null);
                t = getStockName(value, "EN", config, null);

                if (targetList != null) {
                    targetList.addAll(newItems);
                } else {
                    targetList = newItems;
                }
            }

        }
    }

    /**
     * Uses Hong Kong time for HK and New York time for any other market, including null. For
     * example, 23:30 New York time on Jan 31 and 00:30 New York time on Feb 1 differ in New York
     * but are both Feb 1 in Hong Kong.
     */
    public static boolean isSameMonth(Long t1, Long t2, Market2 market) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        if (market == Market2.HK) {
            c1.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
            c2.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        } else {
            c1.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            c2.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        }

        c1.setTimeInMillis(t1);
        c2.setTimeInMillis(t2);

        return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }


    /**
     * Depends on MarketType's declaration order: ordinals 3, 4 and 5 give "pre", "core" and
     * "post", so reordering the constants changes the result.
     */
    public static String getPhaseName(MarketType mt) {
        switch (mt.ordinal()) {
            case 3:
                return "pre";
            case 4:
                return "core";
            case 5:
                return "post";
            default:
                return "";
        }
    }

    /**
     * The first two dot-separated parts of key select the outer map and its inner entry. If that
     * entry is missing, the inner "DEFAULT" entry is used. The result is null when the map is null
     * or empty, when the outer key is absent, or when a key without a dot throws and is logged.
     */
    public static Record getTradingTime(String key, ProcessorConfig config) {
        Map<String, HashMap<String, Record>> nestedMap = config.getResolver().nestedHoldingMap;

        try {
            String key2 = key.split("\\.")[0];
            String key3 = key.split("\\.")[1];
            if (nestedMap != null && !nestedMap.isEmpty()) {
                Record tradingTime = (nestedMap.get(key2) != null) ? nestedMap.get(key2).get(key3) : null;
                if (nestedMap.get(key2) != null && tradingTime == null) {
                    tradingTime = nestedMap.get(key2).get("DEFAULT");
                }
                return tradingTime;
            }
        } catch (Exception e) {
            Log.e("getTradingTime ", e.toString());
        }
        return null;
    }

    /**
     * Expects the list sorted ascending by String.compareTo and keeps it sorted. The value
     * always ends up somewhere in the list.
     */
    public static void insertSorted(List<String> list, String value) {
        int low = 0;
        int high = list.size();
        int mid = (low + high) / 2;
        // Finds the lower bound, so value goes before any equal element. For example, ["A","C"]
        // with "B" gives mid 1 ("C" >= "B", so high becomes 1), then mid 0 ("A" < "B", so low
        // becomes 1), and "B" is inserted at index 1.
        while (high > low) {
            int cmp = String.valueOf(list.get(mid)).compareTo(value);
            if (cmp >= 0) {
                high = mid;
            } else {
                low = mid + 1;
            }
            mid = (low + high) / 2;
        }
        list.add(mid, value);
    }

    public static boolean isSameWeek(Long t1, Long t2, Market2 market) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        if (market == Market2.HK) {
            c1.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
            c2.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        } else {
            c1.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            c2.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        }

        c1.setTimeInMillis(t1);
        c2.setTimeInMillis(t2);

        // WEEK_OF_MONTH follows the default locale's first day of week. Because months are also
        // compared, days of one week split across two months count as different weeks.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.WEEK_OF_MONTH) == c2.get(Calendar.WEEK_OF_MONTH);
    }

    public static boolean isSnap(String input) {
        // Matching ignores case; null gives false.
        String key = input == null ? "" : input;
        switch (key.toLowerCase()) {
            case "snap":
                return true;
            default:
                return false;
        }
    }

    /**
     * A trailing K or M in either case multiplies the number before it: "1.5K" gives 1500 and "2m"
     * gives 2000000. Any other last character sends the whole string to parseDouble, so "123"
     * gives 123 and "1.5X" throws. A lone "K", null or blank gives 0.
     */
    public static double parseVolume(String str) {
        if (str == null) return 0.0;
        str = str.trim();
        if (str.length() > 0) {
            double value = 0;
            int length = str.length();
            String numberPart = str.substring(0, length - 1);
            if (numberPart.length() > 0) {
                value = Double.parseDouble(numberPart);
            }
            String suffix = String.valueOf(str.charAt(length - 1));
            switch (suffix) {
                case "K":
                case "k":
                    value *= 1_000.0;
                    break;
                case "M":
                case "m":
                    value *= 1_000_000.0;
                    break;
                default:
                    return Double.parseDouble(str);
            }
            return value;
        }
        return 0.0;
    }

    public static Market2 toMarketZone(@NonNull MarketType mt) {
        String key = mt.toString();
        // For example, "US_POST" becomes "US_CORE" and "SH" or "SZ" becomes "HK". valueOf throws
        // IllegalArgumentException when Market2 has no constant with that name.
        key = key.equals("US_POST") ? "US_CORE" : (key.equals("SH") || key.equals("SZ")) ? "HK" : key;
        return Market2.valueOf(key);
    }
}
