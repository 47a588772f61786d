/*
 * Holds the pre-market test and production profiles for the US connection, plus its own group of
 * five ItemInfo entries keyed by id. The test profile and the group come from field initialisers;
 * then the static block picks one of three streaming hosts at random and builds the production
 * profile around it, all once per class initialisation. Both profiles pass US_PRE as the string
 * after the path-map boolean, while the earlier string argument stays US. Both stream URLs use wss
 * on port 80, and the two path maps are identical, so the profiles differ only in the stream URL,
 * the second endpoint URL and that boolean.
 */
package app.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.network.ItemInfo;
import app.quote5.DataPushHelper;
import app.quote5.Code90UsProvider;
import app.quote5.CodeNameListParser;
import app.quote5.Decoder18Parser;
import app.quote5.LongIdListParser;
import market.ConnectionOptions;
import market.EndpointUrls;
import market.MarketGroup;

/**
 * All members are static final, so the references are fixed once the class has initialised; final
 * does not stop the referenced objects from being changed.
 */
public class PreMarketEndpointConfigs {
    /**
     * Test profile with a fixed stream host. The wss scheme means TLS, so the handshake is made on
     * the explicit port 80 rather than the default 443. The second endpoint URL is plain http to
     * the test web host, and the boolean after the map is false; the production profile has https
     * and true.
     */
    public static final CacheStore preMarketUatConfig = new CacheStore(
            "H5",
            "TC",
            new EndpointUrls(
                    "wss://stream-test.feed.example:80/websocket",
                    "http://web-test.feed.example",
                    "https://web.feed.example",
                    "https://charts.feed.example"
            ),
            new ConnectionOptions(true, false),
            "US",
            false,
            new HashMap<String, String>() {{
                // Filled by the instance initialiser of an anonymous HashMap subclass, which makes
                // the map's runtime class that anonymous class. Keys name endpoints and values are
                // host-less paths starting with a slash; the key set matches the production map
                // below.
                put("Login", "/HttpServer/webIQ/jsp/H5_Login.jsp");
                put("IQServlet", "/iq.jnlp");
                put("FileServer", "/HttpServer/FileServer");
                put("TransSummaryServlet", "/HttpServer/TransServer/servlet/TransSummaryServlet");
                put("TransExServlet", "/HttpServer/TransServer/servlet/TransExServlet");
                put("BrokerServlet", "/HttpServer/TransServer/servlet/BrokerServlet");
                put("SecServlet", "/HttpServer/TransServer/servlet/SecServlet");
                put("IndexServlet", "/HttpServer/TransServer/servlet/IndexServlet");
                put("FutServlet", "/HttpServer/TransServer/servlet/FutServlet");
                put("ChartWarServlet", "/HttpServer/TransServer/servlet/ChartWarServlet");
                put("QuotaServlet", "/HttpServer/TransServer/servlet/QuotaServlet");
                put("Top10StockConnectTurnoverServlet", "/HttpServer/TransServer/servlet/Top10StockConnectTurnoverServlet");
                put("HV2Login", "/HttpServer/hv2/jsp/hv2_login.jsp");
                put("NewsSearch", "/HttpServer/2GNewsServer/NewsSearch");
                put("GetNewsMarking", "/HttpServer/2GNewsServer/GetNewsMarking.do");
                put("FutTransServlet", "/HttpServer/TransServer/servlet/FutTransServlet");
                put("ChartServlet", "/HttpServer/TransServer/servlet/ChartServlet");
                put("GetSENews", "/HttpServer/2GNewsServer/GetSENews.do");
                put("GetMarketTips", "/HttpServer/2GNewsServer/GetMarketTips.do");
                put("GetNews", "/HttpServer/2GNewsServer/NGNSHelper/GetNews.do");
                put("GetNewsContent", "/HttpServer/2GNewsServer/NGNSHelper/GetNewsContent.do");
                put("ShortSellServlet", "/HttpServer/TransServer/servlet/ShortSellServlet");
                put("MoneyFlowServlet", "/HttpServer/TransServer/servlet/MoneyFlowServlet");
                put("PortfolioList", "/HttpServer/PortfolioServer/servlet/PortfolioList");
                put("PortfolioMemberList", "/HttpServer/PortfolioServer/servlet/PortfolioMemberList");
                put("PortfolioServlet", "/HttpServer/PortfolioServer/servlet/PortfolioServlet");
                put("AddPortfolioMember", "/HttpServer/PortfolioServer/servlet/AddPortfolioMember");
                put("UpdatePortfolioMember", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioMember");
                put("UpdatePortfolioCode", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioCode");
                put("DelPortfolioMember", "/HttpServer/PortfolioServer/servlet/DelPortfolioMember");
                // Each key ending in 2G has a counterpart without the suffix above, pointing at a
                // different servlet path.
                put("PortfolioServlet2G", "/HttpServer/PortfolioServer/servlet/PortfolioServlet2G");
                put("PortfolioList2G", "/HttpServer/PortfolioServer/servlet/PortfolioList2G");
                put("AddPortfolioMember2G", "/HttpServer/PortfolioServer/servlet/AddPortfolioMember2G");
                put("UpdatePortfolioMember2G", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioMember2G");
                put("DelPortfolioMember2G", "/HttpServer/PortfolioServer/servlet/DelPortfolioMember2G");
                put("PortfolioMemberList2G", "/HttpServer/PortfolioServer/servlet/PortfolioMemberList2G");
                put("UpdatePortfolioCode2G", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioCode2G");
                put("MultiplePortfolioMemberList", "/HttpServer/webIQ/jsp/portfolio-member-list.jsp");
                put("LimitAlertListServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertListServlet");
                put("LimitAlertServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertServlet");
                put("DelLimitAlertServlet", "/HttpServer/PortfolioServer/servlet/DelLimitAlertServlet");
                put("LimitAlertSetListServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertSetListServlet");
                put("LimitAlertSetServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertSetServlet");
                // The path already has a query string, so extra parameters must be joined with an
                // ampersand.
                put("NewsExperts", "/webiq-api/news/get_expert_info.php?platform=webiq");
                // In this class the test WSIP value equals production's, unlike the
                // regular-session test profile. Its query holds two parameters joined by an
                // ampersand.
                put("WSIP", "/HttpServer/webIQ/jsp/WSIP-CORP.jsp?serverGroup=shk_sdk&market=us_basic");
                // Same path as Login under a separate key; editing one entry leaves the other
                // unchanged.
                put("LoginUrl", "/HttpServer/webIQ/jsp/H5_Login.jsp");
                put("AssetsJson", "/webiq-data/assets.json");
                put("ScreensJson", "/webiq-data/screens.json");
            }},
            false,
            "US_PRE",
            "America/New_York",
            "feedco",
            false
    );

    /**
     * Blank final, assigned only in the static block below; the class fails to compile if that
     * assignment is removed or repeated.
     */
    public static final CacheStore preMarketProdConfig;

    /**
     * Same ids, handler classes and ItemInfo arguments as EndpointConfigs.providers, but every
     * handler is created anew here, so the two groups share no handler object. Map keys equal the
     * first ItemInfo argument, and the third argument adds US only for 87, 89 and 90.
     */
    public static final MarketGroup providers = new MarketGroup(
            "458",
            new HashMap<String, ItemInfo>() {{
                put("12", new ItemInfo("12", "", "12", new DataPushHelper()));
                put("87", new ItemInfo("87", "", "87US", new LongIdListParser()));
                put("18", new ItemInfo("18", "", "18", new Decoder18Parser()));
                put("89", new ItemInfo("89", "", "89US", new CodeNameListParser()));
                put("90", new ItemInfo("90", "", "90US", new Code90UsProvider()));
            }},
            new ArrayList<>()
    );

    static {
        // Define wsUrls list and select a random wsUrl
        List<String> wsUrls = Arrays.asList(
                "stream-d.feed.example",
                "stream-e.feed.example",
                "stream-f.feed.example"
        );
        // nextInt(3) yields 0, 1 or 2 with equal chance; a draw of 2, for example, selects
        // stream-f.feed.example. Because this runs once per class initialisation,
        // preMarketProdConfig keeps that host for as long as the class stays loaded. The bound is
        // the list size, so hosts can be added or removed without touching this line.
        String wsSubUrl = wsUrls.get(new Random().nextInt(wsUrls.size()));
        String wsUrl = "wss://" + wsSubUrl + ":80/websocket";

        // Initialize preMarketProdConfig
        preMarketProdConfig = new CacheStore(
                "H5",
                "TC",
                new EndpointUrls(
                        wsUrl,
                        "https://web.feed.example",
                        "https://web.feed.example",
                        "https://charts.feed.example"
                ),
                new ConnectionOptions(true, false),
                "US",
                false,
                new HashMap<String, String>() {{
                    // Key for key the same as the test map. A new endpoint must be added to both
                    // maps for both profiles to have it.
                    put("Login", "/HttpServer/webIQ/jsp/H5_Login.jsp");
                    put("IQServlet", "/iq.jnlp");
                    put("FileServer", "/HttpServer/FileServer");
                    put("TransSummaryServlet", "/HttpServer/TransServer/servlet/TransSummaryServlet");
                    put("TransExServlet", "/HttpServer/TransServer/servlet/TransExServlet");
                    put("BrokerServlet", "/HttpServer/TransServer/servlet/BrokerServlet");
                    put("SecServlet", "/HttpServer/TransServer/servlet/SecServlet");
                    put("IndexServlet", "/HttpServer/TransServer/servlet/IndexServlet");
                    put("FutServlet", "/HttpServer/TransServer/servlet/FutServlet");
                    put("ChartWarServlet", "/HttpServer/TransServer/servlet/ChartWarServlet");
                    put("QuotaServlet", "/HttpServer/TransServer/servlet/QuotaServlet");
                    put("Top10StockConnectTurnoverServlet", "/HttpServer/TransServer/servlet/Top10StockConnectTurnoverServlet");
                    put("HV2Login", "/HttpServer/hv2/jsp/hv2_login.jsp");
                    put("NewsSearch", "/HttpServer/2GNewsServer/NewsSearch");
                    put("GetNewsMarking", "/HttpServer/2GNewsServer/GetNewsMarking.do");
                    put("FutTransServlet", "/HttpServer/TransServer/servlet/FutTransServlet");
                    put("ChartServlet", "/HttpServer/TransServer/servlet/ChartServlet");
                    put("GetSENews", "/HttpServer/2GNewsServer/GetSENews.do");
                    put("GetMarketTips", "/HttpServer/2GNewsServer/GetMarketTips.do");
                    put("GetNews", "/HttpServer/2GNewsServer/NGNSHelper/GetNews.do");
                    put("GetNewsContent", "/HttpServer/2GNewsServer/NGNSHelper/GetNewsContent.do");
                    put("ShortSellServlet", "/HttpServer/TransServer/servlet/ShortSellServlet");
                    put("MoneyFlowServlet", "/HttpServer/TransServer/servlet/MoneyFlowServlet");
                    put("PortfolioList", "/HttpServer/PortfolioServer/servlet/PortfolioList");
                    put("PortfolioMemberList", "/HttpServer/PortfolioServer/servlet/PortfolioMemberList");
                    put("PortfolioServlet", "/HttpServer/PortfolioServer/servlet/PortfolioServlet");
                    put("AddPortfolioMember", "/HttpServer/PortfolioServer/servlet/AddPortfolioMember");
                    put("UpdatePortfolioMember", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioMember");
                    put("UpdatePortfolioCode", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioCode");
                    put("DelPortfolioMember", "/HttpServer/PortfolioServer/servlet/DelPortfolioMember");
                    put("PortfolioServlet2G", "/HttpServer/PortfolioServer/servlet/PortfolioServlet2G");
                    put("PortfolioList2G", "/HttpServer/PortfolioServer/servlet/PortfolioList2G");
                    put("AddPortfolioMember2G", "/HttpServer/PortfolioServer/servlet/AddPortfolioMember2G");
                    put("UpdatePortfolioMember2G", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioMember2G");
                    put("DelPortfolioMember2G", "/HttpServer/PortfolioServer/servlet/DelPortfolioMember2G");
                    put("PortfolioMemberList2G", "/HttpServer/PortfolioServer/servlet/PortfolioMemberList2G");
                    put("UpdatePortfolioCode2G", "/HttpServer/PortfolioServer/servlet/UpdatePortfolioCode2G");
                    put("MultiplePortfolioMemberList", "/HttpServer/webIQ/jsp/portfolio-member-list.jsp");
                    put("LimitAlertListServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertListServlet");
                    put("LimitAlertServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertServlet");
                    put("DelLimitAlertServlet", "/HttpServer/PortfolioServer/servlet/DelLimitAlertServlet");
                    put("LimitAlertSetListServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertSetListServlet");
                    put("LimitAlertSetServlet", "/HttpServer/PortfolioServer/servlet/LimitAlertSetServlet");
                    put("NewsExperts", "/webiq-api/news/get_expert_info.php?platform=webiq");
                    // Same value as the test profile's entry.
                    put("WSIP", "/HttpServer/webIQ/jsp/WSIP-CORP.jsp?serverGroup=shk_sdk&market=us_basic");
                    put("LoginUrl", "/HttpServer/webIQ/jsp/H5_Login.jsp");
                    put("AssetsJson", "/webiq-data/assets.json");
                    put("ScreensJson", "/webiq-data/screens.json");
                }},
                true,
                "US_PRE",
                "America/New_York",
                "feedco",
                false
        );
    }
}
