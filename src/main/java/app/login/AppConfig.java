/*
 * Holds process-wide static state for login and trading: session flags, the selected account and
 * symbol fields, symbol collections, and server URLs built from
 * app.trade2.AppConfig.tradeDomainTemplate. Every field is static, and most are public and
 * mutable, so all classes share one copy. When the class loads, the static block overwrites five
 * of the selection fields' empty-string defaults with URLs whose [DOMAIN] placeholder is replaced
 * by localeName.
 */
package app.login;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig {
    // Session info
    public static String sessionKey;
    public static String userId;
    public static boolean rememberLogin;
    public static boolean debugMode;

    public static String accountNumber = "";
    public static String accountType = "";
    public static String currency = "";
    public static String market = "";
    public static String symbol = "";
    public static String exchange = "";
    public static String orderType = "";
    public static String priceType = "";
    public static String lastError = "";
    public static String defaultTabCode = "TC";
    public static String secondaryTabCode = "SC";
    public static String languageCode = "EN";
    /**
     * Substituted for [DOMAIN] only once, at class load; a later assignment leaves the URLs
     * already resolved in the static block unchanged.
     */
    public static String localeName = "talrotia";

    /**
     * Its literal parts contain no [DOMAIN], so the replace that produces currency can change it
     * only if the template value itself holds that placeholder.
     */
    public static final String baseUrl = "https://" + app.trade2.AppConfig.tradeDomainTemplate + "/i/";

    public static final String websocketUrl = "wss://"+ app.trade2.AppConfig.tradeDomainTemplate+"/api";
    public static final String registrationUrl = "https://" + app.trade2.AppConfig.tradeDomainTemplate+"/mobile/reg/";
    public static final String versionUrl = "https://"+ app.trade2.AppConfig.tradeDomainTemplate+"/mobile/resources/[DOMAIN]/version.txt";
    public static final String imagesUrl = "https://"+ app.trade2.AppConfig.tradeDomainTemplate+"/mobile/resources/[DOMAIN]/images/";
    public static final String disclaimerUrl = "https://"+ app.trade2.AppConfig.tradeDomainTemplate+"/mobile/resources/[DOMAIN]/disclaimer/";
    /**
     * These paths are appended to baseUrl as is; none of them passes through the [DOMAIN]
     * replacement.
     */
    public static final String acctransUrl = baseUrl+ "acctrans/main";
    public static final String acctransV2Url = baseUrl+ "acctransV2/main";
    public static final String estatementUrl = baseUrl+ "estmt/main";
    public static final String corpActionUrl = baseUrl+ "corpaction/main";
    public static final String ipoUrl = baseUrl + "ipo/main";
    public static final String ipoOverviewUrl = baseUrl + "ipo/main#/nav/overview";

    /**
     * The trade server's bases, read under these names: currency + API name (TfaRequests),
     * symbol + image name (Welcome), orderType as version.txt (TradeApi.sendDefaultRequest),
     * lastError + disclaimer name (DisclaimerDialog), market as the socket (TradeConnection).
     */
    static {
        // Static initializers run in source order, so this block sees the URL constants and
        // localeName already set; moved above localeName's declaration, it would pass null to
        // replace and class loading would fail.
        currency = baseUrl.replace("[DOMAIN]", localeName);
        symbol = imagesUrl.replace("[DOMAIN]", localeName);
        orderType = versionUrl.replace("[DOMAIN]", localeName);
        lastError = disclaimerUrl.replace("[DOMAIN]", localeName);
        market = websocketUrl.replace("[DOMAIN]", localeName);
    }

    public static String authCookie = null;

    public static boolean loggedIn = false;
    public static boolean sessionActive = false;

    public static ArrayList<String> recentSymbols = new ArrayList<>();
    public static ArrayList<String> favoriteSymbols = new ArrayList<>();
    public static HashMap<String, ArrayList<String>> symbolsByMarket = new HashMap<>();
    public static HashMap<String, ArrayList<String>> symbolsByExchange = new HashMap<>();
    public static ArrayList<String> watchlist = new ArrayList<>();

    public static String exchangeCode = "ET";
    public static String pendingMessage = "";
}
