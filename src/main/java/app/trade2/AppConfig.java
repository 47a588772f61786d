package app.trade2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide settings and code lists, shared as mutable statics. The final lists are final only
 * as references, so their contents can still change.
 */
public class AppConfig {
    public static int pageSize = 10;
    public static boolean enabledFlag = true;
    public static int retryCount = 0;
    /**
     * "[DOMAIN]" is a placeholder that gets substituted to form the trade host.
     */
    public static String tradeDomainTemplate = "trade.[DOMAIN].com.hk";
    /**
     * Markets of the logged-in account, set by TfaLoginHelper from its exchange list.
     */
    public static boolean supportsAShares, supportsGlobalMarkets, supportsUsMarket, otherMarketEnabled,
            noExtraExchanges, hasExtraExchanges;
    /**
     * Screen switches; each is off until set.
     */
    public static boolean isTradePage, isRemindBoxEnabled, flagH, flagL, usQuoteEnabled, realtimeEnabled,
            extendedSearchEnabled, globalAlwaysEnabled;
    public static boolean initDone = false;
    public static boolean firstRun = true;
    public static boolean dataLoaded = false;
    public static boolean refreshPending = false;
    public static boolean reloginRequired = false;
    public static boolean tradeReady = false;
    public static boolean quoteReady = false;
    public static boolean exiting = false;
    public static final List<String> filledStatusCodes;
    public static final List<String> cancelledStatusCodes;

    public static final List<String> rejectedStatusCodes;
    public static final List<String> pendingStatusCodes;
    public static final Map<String, String> exchangePrefixMap;
    public static final List<String> ashgExchangeList;
    public static final Map<String, String> currencyAliasMap;
    public static final List<String> marketList;
    public static final List<String> hkgExchangeList;

    public static final List<String> blockedExchanges;
    public static List<String> unmodifiableExchanges;

    static {
        // "F" is added twice, so the list holds a duplicate. contains() checks are unaffected, but
        // size and indexOf see both entries.
        filledStatusCodes = new ArrayList<String>();
        filledStatusCodes.add("F");
        filledStatusCodes.add("F");
        cancelledStatusCodes = new ArrayList<String>();
        cancelledStatusCodes.add("CN");
        rejectedStatusCodes = new ArrayList<String>();
        rejectedStatusCodes.add("X");
        rejectedStatusCodes.add("Rej");
        rejectedStatusCodes.add("SRej");
        pendingStatusCodes = new ArrayList<String>();
        pendingStatusCodes.add("P");
        pendingStatusCodes.add("Q");
        pendingStatusCodes.add("I");
        pendingStatusCodes.add("W");
        pendingStatusCodes.add("WConfirm");
        exchangePrefixMap = new HashMap<String,String>();
        // HKG symbols take no prefix, while ASHG symbols are prefixed with "ASHG.".
        exchangePrefixMap.put("HKG", "");
        exchangePrefixMap.put("ASHG", "ASHG.");

        ashgExchangeList = new ArrayList<String>();
        ashgExchangeList.add("ASHG");

        currencyAliasMap = new HashMap<String,String>();
        // Maps the code "RMB" to "CNY".
        currencyAliasMap.put("RMB", "CNY");

        marketList = new ArrayList<String>();
        marketList.add("ASHG");
        marketList.add("HKG");

        hkgExchangeList = new ArrayList<>();
        hkgExchangeList.add("HKG");

        blockedExchanges = new ArrayList<>();
        unmodifiableExchanges = new ArrayList<>();
        // unmodifiableStatuses is declared after this block, but as a final static it is still
        // assigned here. A read of it earlier than this point would see null.
        unmodifiableStatuses = new ArrayList<>();
    }

    public static final List<String> unmodifiableStatuses;


    /**
     * The trade notice switch; off until set.
     */
    public static boolean noticeEnabled;
    /**
     * Exchanges whose orders may be modified when the exchange setting is missing or failed.
     */
    public static final List<String> defaultModifyExchanges = new ArrayList<>(hkgExchangeList);
}
