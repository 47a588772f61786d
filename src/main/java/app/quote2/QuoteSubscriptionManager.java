package app.quote2;

import android.util.Log;

import action.ResetAction;
import app.config.AppContext;
import app.event.CoreEvent;
import app.event.ResponseWrapper;
import app.network.HttpRequest;
import app.network.Response2;
import app.network.SearchFilters;
import app.network.SearchResult;
import net.torranor.AuthParams;
import net.torranor.ConnectionConfig;
import net.torranor.ResponseCallback;
import net.torranor.ServerRegion;
import channel.ReplyChannel;
import market.Market2;
import quote.CoreEventListener;
import quote.MarketStatusListener;
import subscription.SubscriptionHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Front of the US streaming quote core (the "TalroTiaDataCoreLibrary" that CoreManager builds).
 * Streaming requests go over the core feed WebSocket as the app's command lines
 * "-1,eventId,seq,count,names,values" (1 login, 2 heartbeat, 13 subscribe, 12 unsubscribe, 20 chart,
 * 30 sort, 31 unsort); the feed answers "kind,seq,rc,key,payload" lines (L login, H heartbeat,
 * Q quote "fid=value|..", C chart, S sort "fids|row|row", M maintenance). Snapshot requests are HTTP
 * GETs of the snapshot API's url, repeated every period seconds until cancelled. Each named
 * subscription delivers ResponseWrapper objects to its callback: quote data as
 * Map&lt;code, Map&lt;fieldId, value&gt;&gt; (number fields typed as AppContext.fields gives them), sort results as SearchFilters (codes, added, removed).
 */
public class QuoteSubscriptionManager {
    /** Read by the sort and chart controllers: deliver the raw ("...Raw") streams as well. */
    public static boolean rawDataEnabled = false;
    public static boolean hkFieldFlag = false;
    /** The feed's address; EndpointConfigs names the same hosts. */
    public static String defaultFeedUrl = "wss://stream-a.feed.example/websocket";

    private final Object coreType;
    private final String appId, appToken, serverHost;
    private final ConnectionConfig settings;
    private final CoreEventListener listener;
    private OkHttpClient http;
    private WebSocket socket;
    private boolean loggedIn, stopped;
    private int seq = 1, retries;
    private final Timer timer = new Timer(true);

    /** A named request: its callback, codes and fields, the sort command and the last sort order. */
    static final class Sub {
        final String name;
        final ResponseCallback callback;
        List<String> codes = new ArrayList<>(), fields = new ArrayList<>();
        String[] sort;
        int seq;
        List<String> lastOrder;
        Sub(String name, ResponseCallback callback) { this.name = name; this.callback = callback; }
    }

    private final Map<String, Sub> quoteSubs = new ConcurrentHashMap<>(), sortSubs = new ConcurrentHashMap<>();
    private final Map<String, TimerTask> snapshots = new ConcurrentHashMap<>();
    private final List<String> pending = new ArrayList<>();

    /* State the NSS core's event bus (NssEventBus.subscribeCoreEvent) keeps on this front. */
    private final Map<Market2, Boolean> serverConnected = new ConcurrentHashMap<>(), authenticated = new ConcurrentHashMap<>();
    private final Map<Market2, String> ahftStatus = new ConcurrentHashMap<>(), ahftCodes = new ConcurrentHashMap<>();
    /** Market name -> that market server's ReplyChannel. */
    private final Map<String, Object> subscriberQueues = new ConcurrentHashMap<>();
    /** Subscription name -> the Cancellable (SubscriptionHandle) that ends it. */
    private final Map<String, Object> quoteCallbacks = new ConcurrentHashMap<>();
    /** The feed's connection period (New York time, HHmm; CoreManager's market hours) and whether now is inside it. */
    static final String[] CONNECTION_PERIOD = {"0400", "2000"};
    private Boolean inConnectionPeriod;
    /** The core's market servers; each market's queue takes the ResetAction sent once a session is authenticated. */
    public final CoreClient coreClient = new CoreClient();

    public QuoteSubscriptionManager(Object coreType, String appId, String appToken, String serverHost,
                                    ConnectionConfig settings, CoreEventListener listener) {
        this.coreType = coreType;
        this.appId = appId;
        this.appToken = appToken;
        this.serverHost = serverHost;
        this.settings = settings;
        this.listener = listener;
        Market2 own = marketOf(coreType);
        if (own != null) coreClient.addServer(own).queue.receive(message -> {
            if (message instanceof ResetAction) reset((ResetAction) message);
        });
    }

    public ServerRegion getMarketType() {
        return settings.region;
    }

    /* ---------------- the feed socket ---------------- */

    /** Opens the feed socket and logs in with the core's app id and token (the symbol is subscribed once logged in). */
    public synchronized void connect(String symbol, String exchange, String extra) {
        stopped = false;
        if (socket != null) return;
        if (http == null) http = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        String url = serverHost == null || serverHost.isEmpty() ? defaultFeedUrl
                : serverHost.contains("://") ? serverHost : "wss://" + serverHost + "/websocket";
        socket = http.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                send(ws, 1, Arrays.asList("userId", "token"), Arrays.asList(appId, appToken));
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                for (String line : text.split("\n")) if (!line.isEmpty()) receive(ws, line);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) { lost(ws, code, reason); }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) { lost(ws, -1, String.valueOf(t)); }
        });
    }

    private synchronized void lost(WebSocket ws, int code, String reason) {
        if (ws != socket) return;
        socket = null;
        loggedIn = false;
        event(224, "ServerDisconnected", reason);
        // A dropped socket is reopened (the core retries its connection) unless the core was shut down.
        if (!stopped && retries++ < 9999) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() { connect(null, null, null); }
            }, Math.min(5000, 200L * retries));
        }
    }

    private void event(int code, String name, String message) {
        if (listener == null) return;
        Map<String, Object> data = new HashMap<>();
        data.put("message", message);
        data.put("data", Collections.singletonMap("data", message));
        listener.onCoreEvent(new app.event.CoreEvent(code, name, String.valueOf(coreType), data));
    }

    private synchronized int send(WebSocket ws, int event, List<String> names, List<String> values) {
        int s = seq++;
        String line = "-1," + event + "," + s + "," + 3 + "," + String.join("|", names) + "," + String.join("|", values) + "\n";
        if (ws == null) ws = socket;
        if (ws != null && (loggedIn || event == 1)) ws.send(line);
        else pending.add(line);
        return s;
    }

    private void receive(WebSocket ws, String line) {
        String[] f = line.split(",", 5);
        if (f.length < 5) return;
        switch (f[0]) {
            case "L":
                if (f[2].equals("0")) {
                    List<String> queued;
                    synchronized (this) {
                        loggedIn = true;
                        retries = 0;
                        queued = new ArrayList<>(pending);
                        pending.clear();
                    }
                    event(208, "AuthenticationSuccess", f[4]);
                    // After a (re)login every live subscription is sent again; queued lines that duplicate them are dropped.
                    resubscribe();
                    for (String q : queued) if (!q.startsWith("-1,13,") && !q.startsWith("-1,30,")) ws.send(q);
                    event(200, "LoginSuccess", f[4]);
                } else {
                    event(f[2].equals("2") ? 203 : 209, f[2].equals("2") ? "LoginDuplicated" : "AuthenticationFailed", f[4]);
                }
                break;
            case "H": event(225, "ServerHeartbeat", f[4]); break;
            case "M": event(222, "ServerUnderMaintenance", f[4]); break;
            case "Q": quote(f[3], f[4]); break;
            case "S": sort(Integer.parseInt(f[3]), f[4]); break;
            case "C": chart(f[3], f[4]); break;
            default: Log.i("QuoteSubscription", line);
        }
    }

    private void resubscribe() {
        for (Sub s : quoteSubs.values()) if (!s.codes.isEmpty()) send(null, 13, s.codes, s.fields);
        for (Sub s : sortSubs.values()) if (s.sort != null) s.seq = send(null, 30, SORT_NAMES, Arrays.asList(s.sort));
    }

    private void quote(String code, String payload) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String kv : payload.split("\\|")) {
            int i = kv.indexOf('=');
            if (i > 0) fields.put(kv.substring(0, i), typed(code, kv.substring(0, i), kv.substring(i + 1)));
        }
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        data.put(code, fields);
        for (Sub s : quoteSubs.values()) {
            if (s.codes.contains(code)) deliver(s, ResponseWrapper.quoteDataReceived, data);
        }
    }

    private void sort(int reqSeq, String payload) {
        for (Sub s : sortSubs.values()) if (s.seq == reqSeq) deliverSort(s, Arrays.asList(payload.split("\\|")));
    }

    private void chart(String code, String payload) {
        int i = payload.indexOf(';');
        Map<String, Object> data = new LinkedHashMap<>(), byPeriod = new LinkedHashMap<>();
        byPeriod.put(payload.substring(0, Math.max(i, 0)), new ArrayList<>(Arrays.asList(payload.substring(i + 1).split("\\|"))));
        data.put(code, byPeriod);
        for (Sub s : quoteSubs.values()) if (s.codes.contains(code) && s.sort == null) deliver(s, ResponseWrapper.chartDataReceived, data);
    }

    /** Sort rows (field ids, then CSV rows with the code first) become the ordered codes, the codes added and removed since the last result, and their quote fields. */
    private void deliverSort(Sub s, List<String> lines) {
        if (lines.isEmpty()) return;
        String[] fids = lines.get(0).split(",");
        List<String> order = new ArrayList<>();
        Map<String, Map<String, Object>> quotes = new LinkedHashMap<>();
        for (String row : lines.subList(1, lines.size())) {
            String[] v = row.split(",", -1);
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k < fids.length && k < v.length; k++) m.put(fids[k], typed(v[0], fids[k], v[k]));
            String code = String.valueOf(m.get("1"));
            order.add(code);
            quotes.put(code, m);
        }
        List<String> added = new ArrayList<>(order), removed = new ArrayList<>();
        if (s.lastOrder != null) {
            added.removeAll(s.lastOrder);
            removed.addAll(s.lastOrder);
            removed.removeAll(order);
        }
        s.lastOrder = order;
        deliver(s, ResponseWrapper.sortQuoteDataReceived, new SearchFilters(order, added, removed, new ArrayList<>(), null, order.size()));
        deliver(s, ResponseWrapper.quoteDataReceived, quotes);
    }

    /** A number field's value typed as the field table (AppContext.fields) types the HK feed's rows: 37 turnover a Long, 34 a Double; a blank one null. */
    private static Object typed(String code, String fid, String raw) {
        SearchResult field = AppContext.fields.get(fid);
        if (field == null || field.getOrigin() == null || !("long".equals(field.getSummary()) || "double".equals(field.getSummary()))) return raw;
        HttpRequest request = new HttpRequest(fid);
        request.setMethod(fid);
        request.setBody(raw);
        Response2 parsed = field.getOrigin().handleUpload(code, request);
        return parsed == null ? raw : parsed.payload;
    }

    private void deliver(Sub s, int code, Object data) {
        if (s.callback == null) return;
        try {
            s.callback.onResponse(new ResponseWrapper(code, s.name, String.valueOf(coreType), data));
        } catch (Exception e) {
            Log.e("QuoteSubscription", s.name, e);
        }
    }

    /* ---------------- streaming quotes ---------------- */

    public void requestQuoteSnapshot(String name, ResponseCallback callback, Object market, List<String> codes, List<String> fields) {
        Sub s = new Sub(name, callback);
        s.codes = new ArrayList<>(codes);
        s.fields = new ArrayList<>(fields);
        quoteSubs.put(name, s);
        if (socket == null) connect(null, null, null);
        if (!s.codes.isEmpty()) send(null, 13, s.codes, s.fields);
    }

    public void subscribe(String name, ResponseCallback callback, Object market, List<String> codes, List<String> fields) {
        requestQuoteSnapshot(name, callback, market, codes, fields);
    }

    public void subscribeQuote(String name, ResponseCallback callback, Object subscriber, List<String> codes, List<String> fields) {
        requestQuoteSnapshot(name, callback, subscriber, codes, fields);
    }

    /** Drops the named quote subscription; codes no other subscription still watches are unsubscribed at the feed. */
    public void unsubscribeQuoteByName(String name, Object market) {
        Sub s = quoteSubs.remove(name);
        if (s == null || s.codes.isEmpty()) return;
        List<String> codes = new ArrayList<>(s.codes);
        for (Sub o : quoteSubs.values()) codes.removeAll(o.codes);
        if (!codes.isEmpty()) send(null, 12, codes, s.fields.isEmpty() ? Collections.singletonList("1") : s.fields);
    }

    public void unsubscribe(String name, Object market) { unsubscribeQuoteByName(name, market); }

    public void unsubscribeQuote(String name, Object subscriber) { unsubscribeQuoteByName(name, subscriber); }

    /** Market status (field 302 of "US") pushed to the listener as its text. */
    public void subscribeUsMarketCode(String name, final MarketStatusListener statusListener) {
        requestQuoteSnapshot(name, r -> {
            Map<String, Map<String, Object>> d = (Map<String, Map<String, Object>>) r.getData();
            for (Map<String, Object> m : d.values()) if (m.get("302") != null) statusListener.onStatusChanged(String.valueOf(m.get("302")));
        }, coreType, Collections.singletonList("US"), Collections.singletonList("302"));
    }

    public void clearCodeSubscription(String name) { unsubscribeQuoteByName(name, coreType); }

    public void unsubscribeStatus(String name) { unsubscribeQuoteByName(name, coreType); }

    /* ---------------- streaming sorts ---------------- */

    static final List<String> SORT_NAMES = Arrays.asList("category", "sortFieldID", "sort", "from", "size", "customCodes", "filters");

    public void subscribeSortSnapshot(String name, ResponseCallback callback, Object market, String category, int reqId,
                                      List<String> sortFields, String order, int from, int size, List<String> filters, List<String> customCodes) {
        Sub s = new Sub(name, callback);
        s.sort = new String[]{category, sortFields == null || sortFields.isEmpty() ? "36" : sortFields.get(0), order,
                String.valueOf(from), String.valueOf(size), customCodes == null || customCodes.isEmpty() ? "" : String.join(",", customCodes),
                filters == null ? "" : encode(String.join(",", filters))};
        sortSubs.put(name, s);
        if (socket == null) connect(null, null, null);
        s.seq = send(null, 30, SORT_NAMES, Arrays.asList(s.sort));
    }

    public void subscribeSorted(String name, ResponseCallback callback, Object market, String category, int reqId,
                                List<String> sortFields, String order, int from, int size, List<String> filters, List<String> customCodes) {
        subscribeSortSnapshot(name, callback, market, category, reqId, sortFields, order, from, size, filters, customCodes);
    }

    public void subscribeSort(String name, ResponseCallback callback, Object subscriber, String category, int reqId,
                              List<String> sortFields, String order, int from, int size, List<String> filters, List<String> customCodes) {
        subscribeSortSnapshot(name, callback, subscriber, category, reqId, sortFields, order, from, size, filters, customCodes);
    }

    public void unsubscribeSortByName(String name, Object market) {
        Sub s = sortSubs.remove(name);
        if (s != null && s.sort != null) send(null, 31, Collections.singletonList(String.valueOf(s.seq)), Collections.singletonList("0"));
    }

    public void unsubscribeSorted(String name, Object market) { unsubscribeSortByName(name, market); }

    public void unsubscribeSort(String name, Object subscriber) { unsubscribeSortByName(name, subscriber); }

    /* ---------------- HTTP snapshots ---------------- */

    /** GETs the API's url with the codes and fields; repeats every period seconds (0 = once) until cancelled. */
    public void subscribeChartSnapshot(String name, ResponseCallback callback, Object market, AuthParams api,
                                       List<String> codes, Map<String, Object> params, int period) {
        Map<String, Object> p = new LinkedHashMap<>(params == null ? new HashMap<>() : params);
        if (codes != null) p.put("code", String.join(",", codes));
        if (api != null && api.getFieldIds() != null && !p.containsKey("fieldIds")) p.put("fieldIds", api.getFieldIds());
        schedule(name, callback, api == null ? null : api.getUrl(), p, period, false);
    }

    /** The market status snapshot ("US", field 302). */
    public void subscribeChartSnapshot(String name, ResponseCallback callback) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("code", "US");
        p.put("fieldIds", "302");
        schedule(name, callback, "http://snapshot.example/snapshot/us_tradeStatus", p, 0, false);
    }

    public void requestSnapshot(String name, ResponseCallback callback, Object market, AuthParams api,
                                List<String> codes, Map<String, Object> params, int period) {
        subscribeChartSnapshot(name, callback, market, api, codes, params, period);
    }

    public void requestQuoteSnapshot(String name, ResponseCallback callback, Object subscriber, String url,
                                     List<String> codes, Map<String, Object> params, int period) {
        Map<String, Object> p = new LinkedHashMap<>(params);
        p.put("code", String.join(",", codes));
        schedule(name, callback, url, p, period, false);
    }

    /** Sorted-list snapshot: params as SnapshotApiRegistry.buildSnapshotParams makes them (reqID, category, sortFieldID...). */
    public void subscribeSnapshotWithFlag(String name, ResponseCallback callback, Object market, AuthParams api,
                                          Map<String, Object> params, int period, boolean flag) {
        schedule(name, callback, api == null ? null : api.getUrl(), params, period, true);
    }

    public void requestSortedSnapshot(String name, ResponseCallback callback, Object market, AuthParams api,
                                      Map<String, Object> params, int period, boolean flag) {
        subscribeSnapshotWithFlag(name, callback, market, api, params, period, flag);
    }

    public void requestSnapshotByParams(String name, ResponseCallback callback, Object market, AuthParams api,
                                        Map<String, Object> params, int period, boolean flag) {
        subscribeSnapshotWithFlag(name, callback, market, api, params, period, flag);
    }

    public void requestSortSnapshot(String name, ResponseCallback callback, Object subscriber, String url,
                                    Map<String, Object> params, int period, boolean flag) {
        schedule(name, callback, url, params, period, true);
    }

    private synchronized void schedule(String name, ResponseCallback callback, String url, Map<String, Object> params, int period, boolean sorted) {
        cancelAutoSnapshot(name);
        if (url == null || url.isEmpty()) return;
        final Sub s = new Sub(name, callback);
        final String full = withQuery(url, params);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                List<String> lines = get(full);
                if (lines == null || lines.size() < 3) return;
                if (sorted) {
                    deliverSort(s, lines.subList(2, lines.size()));
                } else {
                    String[] fids = lines.get(2).split(",");
                    Map<String, Map<String, Object>> data = new LinkedHashMap<>();
                    for (String row : lines.subList(3, lines.size())) {
                        String[] v = row.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1); // a quoted field keeps its commas (table 90's "code,name" items)
                        Map<String, Object> m = new LinkedHashMap<>();
                        for (int k = 0; k < fids.length && k < v.length; k++) m.put(fids[k], typed(v[0], fids[k], v[k].replaceAll("^\"|\"$", "")));
                        data.put(v[0], m);
                    }
                    deliver(s, ResponseWrapper.quoteDataReceived, data);
                }
            }
        };
        snapshots.put(name, task);
        if (period > 0) timer.schedule(task, 0, period * 1000L);
        else timer.schedule(task, 0);
    }

    /** A sort command's filters, URL-encoded: their "|" alternatives would split the command's values. */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String withQuery(String url, Map<String, Object> params) {
        StringBuilder b = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object v = e.getValue();
                if (v == null) continue;
                String text = v instanceof List ? String.join(",", (List<String>) v) : String.valueOf(v);
                try {
                    b.append(b.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(URLEncoder.encode(text, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ignored) {
                }
            }
        }
        return b.toString();
    }

    private static List<String> get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            List<String> lines = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            }
            return lines;
        } catch (Exception e) {
            Log.e("QuoteSubscription", url + ": " + e);
            return null;
        }
    }

    public synchronized void cancelAutoSnapshot(String name) {
        TimerTask t = snapshots.remove(name);
        if (t != null) t.cancel();
    }

    public void cancelSnapshot(String name) { cancelAutoSnapshot(name); }

    public void cancelSortedSnapshot(String name) { cancelAutoSnapshot(name); }

    public void removeQuoteSnapshot(String name) { cancelAutoSnapshot(name); }

    public void removeSortSnapshot(String name) { cancelAutoSnapshot(name); }

    public void cancelRequest(String name) { cancelAutoSnapshot(name); }

    /* ---------------- charts ---------------- */

    /** Chart bars of the codes for a period ("5I", "D"...) from the feed; repeated every period seconds by the timer form. */
    public void subscribeChartOnce(String name, ResponseCallback callback, Object session, List<String> codes, String period,
                                   int count, Object daysFrame, boolean intraday, boolean afterHours, Object extra) {
        Sub s = new Sub(name, callback);
        s.codes = new ArrayList<>(codes);
        quoteSubs.put(name, s);
        if (socket == null) connect(null, null, null);
        send(null, 20, s.codes, Arrays.asList(period, String.valueOf(count)));
    }

    public void startSnapshotTimer(final String name, final ResponseCallback callback, final Object session, final List<String> codes,
                                   final String period, final int count, boolean intraday, boolean afterHours, boolean delayed, int refresh) {
        subscribeChartOnce(name, callback, session, codes, period, count, null, intraday, afterHours, null);
    }

    /** Asks again for the chart of an existing chart subscription. */
    public void chartSubscribeSnapshot(String name, Object session) {
        Sub s = quoteSubs.get(name);
        if (s != null) send(null, 20, s.codes, Arrays.asList("D", "200"));
    }

    public void subscribeSnapshotOnce(String name, Object session) { chartSubscribeSnapshot(name, session); }

    /** Closes the socket and cancels every snapshot. */
    public synchronized void shutdown() {
        stopped = true;
        for (String n : new ArrayList<>(snapshots.keySet())) cancelAutoSnapshot(n);
        quoteSubs.clear();
        sortSubs.clear();
        quoteCallbacks.clear();
        if (socket != null) socket.close(1000, "close user session");
        socket = null;
        loggedIn = false;
        timer.cancel();
    }

    public boolean isActive() {
        return loggedIn;
    }

    /* ---------------- the NSS core's front (NssEventBus.subscribeCoreEvent) ---------------- */

    /** What NssEventBus.subscribeCoreEvent takes; only an AuthCallback is handled there. */
    public interface CoreEventCallback {
    }

    /** A core event callback for one market of this front; listener (may be null) sees every event of the market. */
    public static class AuthCallback implements CoreEventCallback {
        public final QuoteSubscriptionManager owner;
        public final Market2 market;
        public final Listener listener;

        public interface Listener {
            void onEvent(CoreEvent event);
        }

        public AuthCallback(QuoteSubscriptionManager owner, Market2 market, Listener listener) {
            this.owner = owner;
            this.market = market;
            this.listener = listener;
        }
    }

    /** The core's servers, one per market, each with its message queue. */
    public static class CoreClient {
        public static class Server {
            public final Market2 market;
            public final ReplyChannel queue = new ReplyChannel();

            Server(Market2 market) { this.market = market; }
        }

        private final Map<Market2, Server> servers = new ConcurrentHashMap<>();

        public Server getServer(Market2 market) {
            return market == null ? null : servers.get(market);
        }

        public Server addServer(Market2 market) {
            return servers.computeIfAbsent(market, Server::new);
        }
    }

    static Market2 marketOf(Object type) {
        try {
            return type == null ? null : Market2.valueOf(String.valueOf(type));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void setConnectionFlag(QuoteSubscriptionManager owner, Market2 market, boolean connected) {
        if (market != null) owner.serverConnected.put(market, connected);
    }

    /** A market is ready once the bus marked it connected; before any mark this front's own market counts as ready while logged in. */
    public boolean isServerReady(Market2 market) {
        Boolean flag = market == null ? null : serverConnected.get(market);
        return flag != null ? flag : market != null && market == marketOf(coreType) && loggedIn;
    }

    /** Sends the lines queued while the feed was not logged in; reopens a dropped socket that still has work. */
    public static void retryPendingRequests(QuoteSubscriptionManager owner) {
        List<String> queued;
        WebSocket ws;
        synchronized (owner) {
            ws = owner.socket;
            if (ws == null) {
                if (!owner.stopped && (!owner.pending.isEmpty() || !owner.quoteSubs.isEmpty() || !owner.sortSubs.isEmpty()))
                    owner.connect(null, null, null);
                return;
            }
            if (!owner.loggedIn) return;
            queued = new ArrayList<>(owner.pending);
            owner.pending.clear();
        }
        for (String q : queued) ws.send(q);
    }

    public static CoreEventListener getDefaultHandler(QuoteSubscriptionManager owner) {
        return owner.listener;
    }

    /** Tells the listener when the feed's connection period is reached (231) or left (230); once per change. */
    public static void checkConnectionPeriods(QuoteSubscriptionManager owner) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        String hhmm = String.format(java.util.Locale.US, "%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        boolean inside = hhmm.compareTo(CONNECTION_PERIOD[0]) >= 0 && hhmm.compareTo(CONNECTION_PERIOD[1]) < 0;
        if (owner.inConnectionPeriod != null && owner.inConnectionPeriod == inside) return;
        owner.inConnectionPeriod = inside;
        if (inside) owner.event(231, "ConnectionPeriodReached", hhmm);
        else owner.event(230, "OutOfConnectionPeriod", hhmm);
    }

    /** When the market's server is reconnected, this front's stock codes are sent to the feed again and sort results start over. */
    public static void handleResetStockCodes(QuoteSubscriptionManager owner, CoreEvent event, Market2 market) {
        if (event == null || market != marketOf(owner.coreType)) return;
        if (event.getCode() != CoreEvent.serverReconnected) return;
        for (Sub s : owner.sortSubs.values()) s.lastOrder = null;
        if (owner.loggedIn) owner.resubscribe();
    }

    public static boolean isAuthenticated(QuoteSubscriptionManager owner, Market2 market) {
        return Boolean.TRUE.equals(owner.authenticated.get(market));
    }

    public static void setAuthenticated(QuoteSubscriptionManager owner, Market2 market, boolean authenticated) {
        owner.authenticated.put(market, authenticated);
    }

    public static Map<String, Object> getSubscriberQueues(QuoteSubscriptionManager owner) {
        return owner.subscriberQueues;
    }

    public static Map<String, Object> getQuoteCallbacks(QuoteSubscriptionManager owner) {
        return owner.quoteCallbacks;
    }

    /** Subscribes the code's after-hours futures trading status (field 292, ahftMktStatus) for the market, kept as "nssMainAppContextMarketCode-market". */
    public void subscribeAhftStatus(String code, final Market2 market) {
        final String name = "nssMainAppContextMarketCode-" + market;
        ahftCodes.put(market, code);
        requestQuoteSnapshot(name, r -> {
            Map<String, Map<String, Object>> d = (Map<String, Map<String, Object>>) r.getData();
            Map<String, Object> m = d == null ? null : d.get(code);
            if (m != null && m.get("292") != null) ahftStatus.put(market, String.valueOf(m.get("292")));
        }, market, Collections.singletonList(code), Collections.singletonList("292"));
        quoteCallbacks.put(name, (SubscriptionHandle) () -> {
            quoteCallbacks.remove(name);
            unsubscribeQuoteByName(name, market);
        });
    }

    /** The last after-hours futures trading status subscribeAhftStatus received for the market (null before any). */
    public String getAhftStatus(Market2 market) {
        return ahftStatus.get(market);
    }

    /**
     * A ResetAction on this market's queue (sent once the session is authenticated, after the bus cancelled the
     * market's status subscription): the live subscriptions are sent again, only queued lines that are not
     * subscriptions stay, and the market's after-hours futures status is subscribed afresh.
     */
    private void reset(ResetAction action) {
        synchronized (this) {
            pending.removeIf(q -> q.startsWith("-1,13,") || q.startsWith("-1,30,"));
        }
        if (loggedIn) {
            resubscribe();
            retryPendingRequests(this);
        }
        Market2 market = action.callback instanceof AuthCallback ? ((AuthCallback) action.callback).market : marketOf(coreType);
        String code = market == null ? null : ahftCodes.get(market);
        if (code != null && !quoteCallbacks.containsKey("nssMainAppContextMarketCode-" + market)) subscribeAhftStatus(code, market);
    }
}
