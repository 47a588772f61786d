/*
 * Ties one market's streaming session together. The constructor builds a ProcessorConfig around
 * the core and adds one controller each for quote, chart and sort subscriptions. attachEvents
 * registers three listeners: login events, connection events, and subscription requests. Each
 * listener looks up the NssCore for the event's market through the shared service and updates that
 * core's status string and connection state. A typical run is sendCommand, then an HTTP login
 * success that stores ConnectionInfo and publishes CONNECT, then initConnection opening the
 * WebSocket with a LoginRequest, then RECONNECT starting the ASA initiator, then ASA_LOAD
 * announcing the server and subscribing US market status. attachEvents must run before any of
 * these events arrive, and sendCommand makes sure of that through resetSession.
 */
package app.market;

import android.util.Log;

import app.analytics.NssEvent;
import app.analytics.LoginAppEvent;
import asa.AsaInitiator;
import app.auth.LoginRequest;
import app.chart2.ChartRequest;
import app.chart2.QuoteSubscriber;
import app.chart2.Subscriber;
import app.chart2.SortQuoteSubscriber;
import app.chart2.SortSubscriber;
import app.chart3.BaseRequest;
import app.chart3.BatchRequest;
import app.chart3.SnapshotRequest;
import app.core.ThreadHelper;
import app.core2.LoginParams;
import app.decoder.CommonDecoder;
import app.decoder.HkChartDecoder;
import app.decoder.HkDecoders;
import app.decoder.HkQuoteDecoder;
import app.decoder.HkSortDecoder;
import app.decoder.MarketChannel;
import app.decoder.UsCoreDecoders;
import app.decoder.UsPreDecoders;
import app.event.CoreEvent;
import app.event.ResponseWrapper;
import market.MarketType;
import app.flags.AppFlags;
import app.session.UserSession;
import app.network.ConnectionInfo;
import app.network.ProcessorConfig;
import market.Market2;
import app.session.CommandSender;
import app.session.Connection;
import app.session.RequestFactory;
import app.session.model.SessionData;
import app.socket.SocketConnection;
import app.storage.ResultCache;
import disposable.Cancellable;
import market.util.MarketUtils;
import app.websocket.WebSocketConnection;
import okhttp3.WebSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listeners registered by one instance act on whichever instance config returns for the event's
 * market, so they can update a core other than the one that registered them.
 */
public class NssCore {

    /**
     * Gives access, through getInstance, to the shared object that maps a market to its NssCore
     * and releases old contexts.
     */
    public NssCoreService config;

    /**
     * Name of the last phase a listener reached, such as "init", "Authenticated", "NssMaintenance"
     * or "NssDisconnected". The maintenance branch compares against it so that the maintenance
     * event is published once per run of MAINTENANCE events.
     */
    public String status = "";
    public QuoteSubscriberController quoteSubscriber;
    public Market2 market;

    public ChartSubscriberController chartSubscriber;

    public SortSubscriberController sortSubscriber;


    /**
     * Handles for the market status subscription and the three attachEvents listeners. Each is
     * cancelled before it is replaced, so registering again never leaves two live listeners, and
     * destroySession cancels all four.
     */
    public Cancellable
            marketStatusSub = null,
            loginSub= null,
            nssSub= null,
            quoteSub= null;

    /**
     * Replaced by a new initiator on every RECONNECT event. The DISCONNECT branch reads it to
     * unsubscribe that initiator's live codes.
     */
    public AsaInitiator asaInitiator;

    /**
     * Built around this core, and the source of the scheduler, stream factory, resolver, cookie
     * cache and builder used by every method below.
     */
    public ProcessorConfig nssClient;

    /**
     * Nothing connects here. The network work starts later, when attachEvents, sendCommand and
     * initConnection run.
     */
    public NssCore(Market2 m, NssCoreService config, AsaInitiator asaInitiator, boolean isNewApp) {
        this.config = config;
        this.market = m;
        // Created before the three controllers, so nssClient already exists when each controller
        // receives the core.
        nssClient = new ProcessorConfig(this);
        this.asaInitiator = asaInitiator;
        this.sessionFlag = isNewApp;
       
        
        quoteSubscriber = new QuoteSubscriberController(this);
        chartSubscriber = new ChartSubscriberController(this);
        sortSubscriber = new SortSubscriberController(this);
    }
    
    /**
     * The builder's emitters (isSubscribed, isRunning, lastCode) are what the listeners push state
     * into.
     */
    public SubscriptionState getSubscribers() {
        return nssClient.getBuilder();
    }
    

    
    /**
     * May return null when no core is registered for the market. Every listener checks for that
     * and drops the event.
     */
    public NssCore getNssCoreFor(Market2 m) {
        return config.getInstance().getContext(m);
    }

    public NssCoreService getSessionConfig() {
        return config.getInstance();
    }

    /**
     * Always resets the session first, even when command or json is null, in which case nothing
     * else happens. Because resetSession calls attachEvents, the login listener is registered
     * before the HTTP_LOGIN_SUCCESS event below is published. When user is null, a UserSession is
     * built from json and command. An exception from that step or from publishing is logged and
     * swallowed, so no login event goes out.
     */
    public void sendCommand(String json, String command, UserSession user) {

        // Clears resolver and cookie cache, then attaches listeners on the first call only.
        resetSession();

        if (command != null && json != null) {
            CommandSender f = this.nssClient.getScheduler().commandSender;
            // Logs the raw json and command at error level.
            Log.e("CommandController", json + "  | " + command);
            try {
                if (user == null) {
                    user = new UserSession(json, command);
                }
                // The event carries the user's market, and the login listener uses that market to
                // choose which NssCore stores the connection.
                f.responseHandler.target.getStreamFactory()
                        .publishDataEvent(new LoginAppEvent(LoginAppEvent.HTTP_LOGIN_SUCCESS,
                                null, user.getMarket(), user));
            } catch (Exception e2) {
                Log.e("CommandController", e2.toString(), e2);
            }
        }
    }

    /*
     * Posts the session teardown to the main thread.
     */
    public void disconnectAsync(boolean sessionUpdated) {
        // SessionCloser receives this core and the flag and runs later on the main looper, so the
        // caller returns before the teardown happens.
        ThreadHelper.mainHandler.post(new SessionCloser(this, sessionUpdated));
    }

    /*** Create socket object if needed, then connect with the current user*** */
    public void initConnection() {
        // A new socket is created only when the handler reports no connection. A connected socket
        // is kept and reused. The new WebSocketConnection gets the manager's endpoint and handler,
        // and a back reference to the manager.
        if (!nssClient.getScheduler().connectionHandler.isConnected()) {
            Log.i("NssCore", "init connection");
            Connection manager = nssClient.getScheduler().connectionHandler;
            WebSocketConnection connection = new WebSocketConnection(manager.endpoint);
            manager.socket = connection;
            connection.setHandler(manager.handler);
            ((WebSocketConnection) manager.socket).manager = manager;
        }
        
        // getConnection holds the ConnectionInfo that a login success event stored. Until one has
        // been handled it is null, and no connect is attempted.
        if (nssClient.getConnection() != null) {
            Log.i("NssCore", "user object exists");
            
            WebSocketConnection b2 = (WebSocketConnection) nssClient.getScheduler().connectionHandler.socket;
            // Set before every connect, whichever socket object is in place.
            b2.retryLimit = 9999;

            // The login request bundles the stored connection info, the client URL, the cached
            // preference values and the client info.
            b2.connect(new LoginRequest(this.nssClient.getConnection(),
                    this.nssClient.getUrl(),
                    this.nssClient.getCache().preferences.values,
                    this.nssClient.getCache().clientInfo));
        } else {
            Log.i("NssCore", "user object is null");
        }
    }

    /**
     * attached guards attachEvents so listeners are registered once per instance. sessionFlag
     * keeps the constructor's isNewApp value.
     */
    public boolean attached = false, sessionFlag;
    /**
     * Counts ASA_LOAD events handled for this core.
     */
    public int asaLoadCount = 0;
    /**
     * Heartbeat timeout ladder: 0, then 1, 2, 3, 4, after which each further timeout is treated as
     * a lost connection. Nothing in this class sets it back to zero.
     */
    public int timeoutCount = 0;
    /**
     * maintenanceCount and reconnectCount work as a pair. Each MAINTENANCE event raises
     * maintenanceCount and schedules a task that raises reconnectCount, and only a task that finds
     * them equal reconnects.
     */
    public int maintenanceCount = 0;
    public int reconnectCount = 0;

    /**
     * A single Timer thread, so maintenance tasks run on it one after another and not on the main
     * thread.
     */
    public Timer timer = new Timer();

    /**
     * Registers the login, connection and data subscription listeners once.
     */
    public final void attachEvents() {
        // The flag is set before any subscription is made. Every later call, including the one
        // inside each resetSession, returns without touching the listeners, even after
        // destroySession has cancelled them.
        if (!this.attached) {
            this.attached = true;
            this.status = "init";
            Log.i("NssCore", "init, attach events");

            /**
             * Handling UserSession login events
             */
            if (this.loginSub != null) {
                // Drops any earlier login listener so events are not handled twice.
                this.loginSub.cancel();
               
            }
            // Registered for this core's market. The handler still resolves the target core from
            // the event's own market.
            this.loginSub = this.nssClient.getStreamFactory()
                    .subscribeDataEventForMarket(this.market, 
                            new NssEventBus.DataEventListener() {

                        @Override
                        public void onDataEvent(LoginAppEvent appEvent) {
                            NssCore instance = getNssCoreFor(appEvent.getMarket());
                            if (instance == null) {
                                return;
                            }
                            ProcessorConfig processor = instance.nssClient;
                            // Login success path: merge the decoders, release old contexts, store
                            // the new ConnectionInfo, set status, and publish CONNECT. The
                            // connection listener turns that CONNECT into initConnection.
                            if (appEvent.getType() == LoginAppEvent.HTTP_LOGIN_SUCCESS) {
                                // Decoders are merged before the connection is stored and opened,
                                // so incoming frames can be decoded.
                                instance.registerMarketEvents(appEvent.getMarket());
                                
                                // Release all old references
                                if (instance.getSessionConfig() != null) {
                                    instance.getSessionConfig().releaseContextAsync(appEvent.getMarket());
                                }

                                // The event data must be a UserSession. Any other type throws
                                // ClassCastException out of the handler.
                                UserSession user = (UserSession) appEvent.getData();
                                // The token is passed for both the second and the third argument.
                                ConnectionInfo info = new ConnectionInfo(
                                        user.getUserId(),
                                        user.getToken(),
                                        user.getToken(),
                                        user.getHost(),
                                        user.getRegion()
                                        );
                                // The reconnecting flag is copied from the user. markInactive runs
                                // before the info is stored.
                                info.setReconnecting(user.isReconnecting());
                                info.markInactive();

                                processor.setConnection(info);

                                instance.status = "Authenticated";
                                // The CONNECT event carries the UserSession as its data.
                                processor.getStreamFactory().publishNssEvent(new NssEvent(
                                        NssEvent.CONNECT,
                                        "HttpLoginSuccess",
                                        appEvent.getMarket().toString(),
                                        appEvent.getData()
                                        ));
                            } else if (appEvent.getType() == LoginAppEvent.SNAPSHOT_LOGIN_SUCCESS) {
                                // Snapshot login stores ConnectionInfo with empty strings in place
                                // of the token and publishes no CONNECT, so no socket is opened
                                // here. It loads any empty trading day lists instead and emits
                                // isSubscribed as true.
                                instance.registerMarketEvents(appEvent.getMarket());

                                UserSession user = (UserSession) appEvent.getData();

                                ConnectionInfo info = new ConnectionInfo(
                                        user.getUserId(),
                                        "",
                                        "",
                                        user.getHost(),
                                        user.getRegion()
                                        );
                                info.setReconnecting(false);
                                info.markInactive();

                                processor.setConnection(info);

                                instance.status = "Authenticated";
                                // The core passed is the one that registered this listener, not
                                // the looked-up instance.
                                refreshSubscriptions(NssCore.this);

                                instance.nssClient.getBuilder().isSubscribed.emit(true);
                            } else if (appEvent.getType() == LoginAppEvent.HTTP_LOGIN_FAILED) {

                                // Login failure changes no state. It only publishes LOGIN_FAILED
                                // with a message map.
                                processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                        CoreEvent.LOGIN_FAILED,
                                        "HttpLoginFailed",
                                        appEvent.getMarket().toString(),
                                        new HashMap<String, Object>() {
                                            {
                                                this.put("message", "HttpLogin failed");
                                            }
                                        }));
                            } else if (appEvent.getType() == LoginAppEvent.NSS_LOGIN_SUCCESS) {
                                // An NSS login success becomes a RECONNECT connection event, which
                                // the connection listener handles by rebuilding the ASA initiator.
                                processor.getStreamFactory().publishNssEvent(
                                        new NssEvent(NssEvent.RECONNECT, "NssLoginSucess", appEvent.getMarket().toString(), null));
                            } else if (appEvent.getType() == LoginAppEvent.NSS_LOGIN_FAILED) {
                                
                                // Uses the same LOGIN_FAILED type as the HTTP failure and is told
                                // apart only by the name "AuthenticationFailed".
                                processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                        CoreEvent.LOGIN_FAILED,
                                        "AuthenticationFailed",
                                        appEvent.getMarket().toString(),
                                        new HashMap<String, Object>() {
                                            {
                                                this.put("message", "Authentication failed");
                                            }
                                        }));
                            } else if (appEvent.getType() == LoginAppEvent.NSS_LOGIN_DUPLICATED) {
                                
                                processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                        CoreEvent.LOGIN_DUPLICATED,
                                        "LoginDuplicated",
                                        appEvent.getMarket().toString(),
                                        new HashMap<String, Object>() {
                                            {
                                                this.put("message", "Login duplicated");
                                            }
                                        }));
                                // destroySession queues a disconnect and cancels all four
                                // subscriptions of the instance, including this listener if the
                                // instance is this core. Because attached stays true, a later
                                // attachEvents call does not register them again.
                                instance.destroySession();
                            } else if (appEvent.getType() == LoginAppEvent.NSS_LOGIN_UNKNOWN) {
                                
                                // An unknown login result is reported as LOGIN_ERROR and leaves
                                // the connection alone.
                                processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                        CoreEvent.LOGIN_ERROR,
                                        "NssLoginUnknown",
                                        appEvent.getMarket().toString(),
                                        new HashMap<String, Object>() {
                                            {
                                                this.put("message", "Login error");
                                            }
                                        }));
                            }
                        }
                    });

            /**
             * Handling NSS connection events
             */
            if (this.nssSub != null) {
                // Drops any earlier connection listener before the new one is registered.
                this.nssSub.cancel();
            }
            this.nssSub = this.nssClient.getStreamFactory()
                    .subscribeNssEventForMarket(this.market, 
                            new NssEventBus.NssEventListener() {
                        @Override
                        public void onNssEvent(NssEvent appEvent) {
                            Market2 market = appEvent.getMarket();
                            NssCore instance = getNssCoreFor(market);
                            if (instance == null) {
                                return;
                            }
                            ProcessorConfig processor = instance.nssClient;
                            // CONNECT opens the socket only when it is neither registered nor
                            // connected, so repeated CONNECT events while a socket is up do
                            // nothing beyond setting the status.
                            if (appEvent.getType() == NssEvent.CONNECT) {
                                instance.status = "NssConnect";
                                if (!instance.isLoggedIn() && !instance.isConnected()) {
                                    instance.initConnection();
                                }
                            } else if (appEvent.getType() == NssEvent.CONNECTED) {
                                instance.status = "NssConnected";
                            } else if (appEvent.getType() == NssEvent.ASA_PROGRESS) {
                                instance.status = "NssAsaProgress";
                                
                            } else if (appEvent.getType() == NssEvent.ASA_LOAD) {
                                // ASA_LOAD sets the status, counts the load, publishes NEWS_LOAD
                                // (which this listener handles by only setting status), emits
                                // isRunning as true, and publishes SERVER_CONNECTED and
                                // ASA_LOADED. For the US markets it then subscribes to market
                                // status.
                                instance.status = "NssAsaLoad";
                                instance.asaLoadCount++;
                                processor.getStreamFactory().publishNssEvent(new NssEvent(
                                        NssEvent.NEWS_LOAD,
                                        "NssAsaLoad",
                                        market.toString(),
                                        (int)Calendar.getInstance().getTimeInMillis() * 1000));

                                instance.nssClient.getBuilder().isRunning.emit(true);
                                processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                        CoreEvent.SERVER_CONNECTED,
                                        "ServerConnected", 
                                        market.toString(),
                                        new HashMap<String, String>() {
                                            {
                                                this.put("message", "Server connected");
                                            }
                                        }));
                                processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                        CoreEvent.ASA_LOADED,
                                        "NssAsaLoad",
                                        market.toString(),
                                        (int)Calendar.getInstance().getTimeInMillis() * 1000));
                                
                                // subscribeMarketStatus repeats this market check itself.
                                if (market == Market2.US_PRE || market == Market2.US_CORE) {
                                    subscribeMarketStatus(processor, market);
                                }

                            } else if (appEvent.getType() == NssEvent.NEWS_LOAD) {
                                instance.status = "NssNewsLoad";

                            } else if (appEvent.getType() == NssEvent.MAINTENANCE) {
                                // The maintenance event is published only on entry into this
                                // status. Later MAINTENANCE events while still in it only schedule
                                // another task.
                                if (!instance.status.equals("NssMaintenance")) {
                                    instance.status = "NssMaintenance";
                                    processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                            CoreEvent.SERVER_MAINTENANCE,
                                            "NssMaintenance",
                                            market.toString(),
                                            new HashMap<String, Object>() {
                                                {
                                                    this.put("message", "Server is under maintenance");
                                                }
                                            }));
                                }
                                // maintenanceCount and reconnectCount, like isConnected,
                                // resetSession and retryConnection inside the task, belong to the
                                // core that registered this listener. status and the event go to
                                // the looked-up instance.
                                maintenanceCount++;
                                NssCore instance2 = instance;
                                // Only the last scheduled task reconnects
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Example: two MAINTENANCE events at 0 s and 3 s leave
                                        // maintenanceCount at 2. The first task, at 8 s, raises
                                        // reconnectCount to 1 and skips. The second, at 11 s,
                                        // raises it to 2, finds 2 == 2, and reconnects if the
                                        // socket still reports connected.
                                        reconnectCount++;
                                        // The reconnect clears the session data first.
                                        // retryConnection then closes the socket so it can be
                                        // opened again.
                                        if (maintenanceCount == reconnectCount && instance2 != null && isConnected()) {
                                            resetSession();
                                            retryConnection();
                                        }
                                    }
                                };
                                // Each task waits 8000 ms after its own MAINTENANCE event.
                                timer.schedule(task, 8000L);
                            } else if (appEvent.getType() != NssEvent.ERROR) {
                                
                                // ERROR events skip every branch below. For HEARTBEAT the event
                                // data must be non-null, because its toString is put into the
                                // published map.
                                if (appEvent.getType() == NssEvent.HEARTBEAT) {
                                    
                                    processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                            CoreEvent.SERVER_HEARTBEAT, 
                                            "ServerHeartbeat", 
                                            market.toString(), 
                                            new HashMap<String, Object>() {
                                                {
                                                    this.put("message","Server Heartbeat");
                                                    this.put("data", appEvent.getData().toString());
                                                }
                                            }));
                                } else if (appEvent.getType() == NssEvent.HEARTBEAT_TIMEOUT) {
                                    // Trace of timeoutCount per timeout: 0→1 with status
                                    // NssUnstable, 1→2, 2→3 and 3→4 with status NssUnstable. From
                                    // 4 onward the status is NssDisconnected and the socket is
                                    // closed for retry if still connected. On the 1→2 step the
                                    // status stays NssHeartbeatTimeout.
                                    instance.status = "NssHeartbeatTimeout";

                                    processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                            CoreEvent.CONNECTION_UNSTABLE, 
                                            "NssHeartbeatTimeout", 
                                            market.toString(), 
                                            new HashMap<String, Object>() {
                                                {
                                                    this.put("message", "Server connection is unstable");
                                                }
                                            }));

                                    if (instance.timeoutCount == 0) {
                                        Log.e("NssCore", "first timeout, it is unstable now");
                                        instance.timeoutCount = 1;
                                        instance.status = "NssUnstable";
                                    } else if (instance.timeoutCount < 2) {
                                        Log.e("NssCore", "timeout again, very unstable");
                                        instance.timeoutCount++;
                                    } else if (instance.timeoutCount < 4) {
                                        Log.e("NssCore", "timeout again, unreliable connection");
                                        instance.status = "NssUnstable";
                                        instance.timeoutCount++;
                                    } else {
                                        Log.e("NssCore", "we treat it as lost connection, try to reconnect");
                                        instance.status = "NssDisconnected";
                                        // retryConnection only closes the socket. The count stays
                                        // at 4, so every later timeout takes this branch again.
                                        if (instance.isConnected()) {
                                            instance.retryConnection();
                                        }
                                    }

                                    // After the update the count is below 2 only on the very first
                                    // timeout, so this second warning is published once.
                                    if (instance.timeoutCount < 2) {
                                        // show warning
                                        processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                                CoreEvent.CONNECTION_UNSTABLE, 
                                                "ServerConnectionUnstable", 
                                                market.toString(), 
                                                new HashMap<String, Object>() {
                                                    {
                                                        this.put("message", "Server connection unstable");
                                                    }
                                                }));
                                    }

                                } else if (appEvent.getType() != NssEvent.MESSAGE) {
                                    // MESSAGE events are ignored here too.
                                    if (appEvent.getType() == NssEvent.RECONNECT) {
                                        // RECONNECT turns the push watchdog back on and broadcasts
                                        // CLEANUP. It then builds a new AsaInitiator from a fresh
                                        // processor snapshot and subscribes every searchlist code
                                        // according to what kind of code it is.
                                        instance.status = "NssReconnect";
                                        Log.i("NssCore", "Reconnect    " + market);
                                        Log.i("NssCore", "start watch dog");
                                        processor.getScheduler().pushChannel.enabled = true;
                                        Log.i("NssCore", "broadcast cleanup event");
                                        processor.getStreamFactory().publishNssEvent(new NssEvent(
                                                NssEvent.CLEANUP,
                                                "NssReconnect",
                                                market.toString(),
                                                null));

                                        // The new initiator replaces the old one, so reloadAll,
                                        // completedAt and the other counters read below come from
                                        // this new object.
                                        AsaInitiator initiator = new AsaInitiator(market);
                                        instance.asaInitiator = initiator;
                                        initiator.dataSource = processor;
                                        initiator.mappingCache = processor.createSnapshot();
                                        if (AppFlags.DEBUG) {
                                            Log.i("AsaInitiator", "asaConfig:  " + initiator.mappingCache);
                                        }
                                        // codesByDomain maps each domain key to the codes that are
                                        // the keys of that domain's inner map in the asset tables.
                                        for (Map.Entry entry : initiator.mappingCache.assets.entrySet()) {
                                            initiator.searchlistEntries.put((String) entry.getKey(),
                                                    new ArrayList<>(((Map) entry.getValue()).keySet()));
                                        }
                                        // Copied so the initiator's list does not share the
                                        // snapshot's collection. The routing below and the
                                        // DISCONNECT branch use it.
                                        initiator.liveCodes = new ArrayList<>(initiator.mappingCache.codes);
                                        if (AppFlags.DEBUG) {
                                            Log.i("AsaInitiator", "initDecoders: ${_codeList}");
                                        }
                                        // Every request subscribed below goes through this
                                        // Subscriber.
                                        initiator.storage = new Subscriber("asa-initiator", initiator);
                                        // current is the initiator just built. When its reloadAll
                                        // is set, decoding restarts from zero and the resolver's
                                        // stored data is cleared.
                                        AsaInitiator current = instance.asaInitiator;
                                        if (current.reloadAll) {
                                            current.decodedCount = 0;
                                            current.dataSource.getResolver().clear();
                                        }
                                        // Nothing is subscribed when the initiator has no
                                        // searchlists.
                                        if (instance.asaInitiator.hasSearchlists()) {
                                            AsaInitiator active = instance.asaInitiator;
                                            Log.i("AsaInitiator", "start initiator");
                                            active.decodedCount = 0;
                                            // The age is checked only when reloadAll is not
                                            // already set. The difference must exceed 3600000 ms,
                                            // so data exactly one hour old still counts as cached.
                                            if (!active.reloadAll) {
                                                // Cached data older than an hour is reloaded
                                                if (Calendar.getInstance().getTimeInMillis() - active.completedAt > 3600000L) {
                                                    Log.i("AsaInitiator", "cache expired, reload all asa");
                                                    active.reloadAll = true;
                                                } else {
                                                    Log.i("AsaInitiator", "snapshot quote load from cached");
                                                }
                                            }
                                            // Counts every code in every domain, so a code listed
                                            // under two domains counts twice. For example,
                                            // {A:[x,y], B:[x]} gives 3.
                                            active.totalCount = 0;
                                            for (Map.Entry<String, List<String>> entry : active.searchlistEntries.entrySet()) {
                                                for (String code : entry.getValue()) {
                                                    active.totalCount++;
                                                }
                                            }
                                            // Each code is routed by the first test it passes. A
                                            // code in dataTypes gets a SnapshotRequest with its
                                            // asset path and empty headers. A live code gets a
                                            // batch request. Otherwise, under reloadAll, it gets a
                                            // fetch request, and failing that it is counted as
                                            // cached.
                                            int cachedCount = 0;
                                            for (Map.Entry<String, List<String>> entry : active.searchlistEntries.entrySet()) {
                                                String key = entry.getKey();
                                                for (String code : entry.getValue()) {
                                                    if (active.dataTypes.contains(code)) {
                                                        String path = active.assetPaths.get(code);
                                                        RequestFactory factory = active.dataSource.getScheduler().requestFactory;
                                                        HashMap<String, String> headers = new HashMap<>();
                                                        BaseRequest request = new SnapshotRequest(path, code, key, headers, factory.client.getCache().clientInfo, false);
                                                        // The session id is copied from the request factory
                                                        // after the request is built.
                                                        request.sessionId = factory.sessionId;
                                                        active.storage.subscribe(request);
                                                    } else if (active.liveCodes.contains(code)) {
                                                        BatchRequest request = active.dataSource.getScheduler().requestFactory
                                                                .newBatchRequest(Collections.singletonList(code),
                                                                        Collections.singletonList(key));
                                                        active.storage.subscribe(request);
                                                    } else if (active.reloadAll) {
                                                        BatchRequest request = active.dataSource.getScheduler().requestFactory
                                                                .newFetchRequest(Collections.singletonList(code),
                                                                        Collections.singletonList(key));
                                                        active.storage.subscribe(request);
                                                    } else {
                                                        cachedCount++;
                                                        Log.i("AsaInitiator", "already exists in cache");
                                                    }
                                                }
                                            }
                                            // cachedCount grows only while reloadAll is false, so
                                            // this test passes only when totalCount is zero, such
                                            // as searchlists whose code lists are all empty. In
                                            // that case ASA_LOAD is published at once with
                                            // completedAt as its data.
                                            if (cachedCount == active.totalCount && active.reloadAll) {
                                                active.reloadAll = false;
                                                Log.i("AsaInitiator", "no asa will be subscribed again, asa loaded");
                                                active.dataSource.getStreamFactory()
                                                        .publishNssEvent(new NssEvent(NssEvent.ASA_LOAD, null,
                                                                active.market.toString(), Integer.valueOf(active.completedAt)));
                                            }
                                        }
                                    } else if (appEvent.getType() == NssEvent.CLEANUP) {
                                        // The cleanup event broadcast on reconnect only records
                                        // its phase here.
                                        instance.status = "NssCleanup";
                                    } else if (appEvent.getType() == NssEvent.DISCONNECT) {
                                        // DISCONNECT marks the current initiator for a full reload
                                        // and unsubscribes a sync request for each of its live
                                        // codes. It then clears the resolver and cookie cache as
                                        // resetSession does, but without attachEvents, turns off
                                        // the push watchdog, publishes SERVER_DISCONNECTED and
                                        // emits isRunning as false.
                                        instance.status = "NssDisconnect";

                                        AsaInitiator initiator = instance.asaInitiator;
                                        if (initiator != null) {
                                            Log.i("AsaInitiator", "initiator inactive");
                                            initiator.reloadAll = true;
                                            for (Map.Entry<String, List<String>> entry : initiator.searchlistEntries.entrySet()) {
                                                String key = entry.getKey();
                                                for (String code : entry.getValue()) {
                                                    if (initiator.liveCodes.contains(code)) {
                                                        BatchRequest request = initiator.dataSource.getScheduler().requestFactory
                                                                .newSyncRequest(Collections.singletonList(code),
                                                                        Collections.singletonList(key));
                                                        initiator.storage.unsubscribe(request);
                                                    }
                                                }
                                            }
                                        }

                                        Log.i("NssCore", "clear storage");
                                        // The same clearing steps as resetSession, done in the
                                        // same order.
                                        processor.getResolver().clear();
                                        ResultCache cache = processor.getCookies();
                                        cache.counter = 0;
                                        cache.sessions.clear();
                                        cache.groups.clear();

                                        Log.i("NssCore", "clear watch dog");
                                        // Counterpart of the watchdog being enabled on RECONNECT.
                                        processor.getScheduler().pushChannel.enabled = false;
                                        
                                        processor.getStreamFactory().publishCoreEvent(new CoreEvent(
                                                CoreEvent.SERVER_DISCONNECTED,
                                                "NssDisconnect",
                                                market.toString(),
                                                new HashMap<String, Object>() {
                                                    {
                                                        this.put("message", "Server disconnected");
                                                    }
                                                }));

                                        instance.nssClient.getBuilder().isRunning.emit(false);
                                    }
                                }
                            }
                        }
                    });

            /**
             * Handling NSS quote, chart and sort subscriptions
             */
            if (this.quoteSub != null) {
                // Drops any earlier request listener before the new one is registered.
                this.quoteSub.cancel();
            }
            // Routes quote, chart and sort requests for this market to the matching controller of
            // the target core.
            this.quoteSub = this.nssClient.getListener().subscribeForMarket(this.market,
                    new LoginParams.RequestListener() {
                        @Override
                        public void onEvent(ResponseWrapper e) {
                            NssCore core = getNssCoreFor(e.getMarketType());
                            // Runs on every request event, before the null check and for the
                            // registering core. Each run makes a request only for trading day
                            // lists that are still empty.
                            refreshSubscriptions(NssCore.this);
                            if (core == null) {
                                return;
                            }
                            // The data must be a HashMap. Domain, path and extra info default to
                            // "" when absent. The stock list and field ids are passed on as they
                            // are and may be null.
                            if (e.getType() == ResponseWrapper.QUOTE_SUBSCRIBE) {
                                Log.i("NssCore", "Quote data subscribe");
                                String domain = "";
                                String path = "";
                                boolean isSnapshotSubscriber = false;
                                String extraInfo = "";
                                HashMap<String, Object> params = (HashMap) e.getData();
                                if (params.get("subscribeDomain") != null) {
                                    domain = String.valueOf(params.get("subscribeDomain"));
                                }
                                if (params.get("subscribePath") != null) {
                                    path = String.valueOf(params.get("subscribePath"));
                                }
                                // isSnapshotSubscriber becomes true only when present and Boolean
                                // true. A value of another type throws ClassCastException.
                                if (params.get("isSnapshotSubscriber") != null && ((Boolean) params.get("isSnapshotSubscriber"))) {
                                    isSnapshotSubscriber = true;
                                }
                                if (params.get("subscribeExtraInfo") != null) {
                                    extraInfo = String.valueOf(params.get("subscribeExtraInfo"));
                                }
                                core.quoteSubscriber.subscribe(
                                        e.getName(),
                                        (List) params.get("subscribeStockList"),
                                        domain,
                                        path,
                                        (List) params.get("subscribeStockFieldID"),
                                        extraInfo,
                                        isSnapshotSubscriber);
                            } else if (e.getType() == ResponseWrapper.QUOTE_RESUBSCRIBE) {
                                // Nothing happens while the controller is inactive.
                                Log.i("NssCore", "Quote data resubscribe");
                                String domain = "";
                                String path = "";
                                boolean isSnapshotSubscriber = false;
                                String extraInfo = "";
                                HashMap<String, Object> params = (HashMap) e.getData();
                                if (params.get("subscribeDomain") != null) {
                                    domain = String.valueOf(params.get("subscribeDomain"));
                                }
                                if (params.get("subscribePath") != null) {
                                    path = String.valueOf(params.get("subscribePath"));
                                }
                                if (params.get("isSnapshotSubscriber") != null && ((Boolean) params.get("isSnapshotSubscriber"))) {
                                    isSnapshotSubscriber = true;
                                }
                                if (params.get("subscribeExtraInfo") != null) {
                                    extraInfo = String.valueOf(params.get("subscribeExtraInfo"));
                                }
                                QuoteSubscriberController controller = core.quoteSubscriber;
                                String id = e.getName();
                                List stockList = (List) params.get("subscribeStockList");
                                List stockFieldID = (List) params.get("subscribeStockFieldID");
                                Log.i("QuoteSubscriberController", "Resubscribing !!");
                                // For a live subscriber that exists, it is stopped, given only the
                                // non-null codes or fields, and restarted under the same id. A
                                // missing one is created. For a snapshot, any existing subscriber
                                // is stopped but left in the map, then subscribeSnapshot runs.
                                if (controller.active) {
                                    QuoteSubscriber subscriber = controller.subscribers.get(id);
                                    if (!isSnapshotSubscriber) {
                                        if (subscriber != null) {
                                            subscriber.stop();
                                            if (stockList != null) {
                                                subscriber.setCodes(stockList);
                                            }
                                            if (stockFieldID != null) {
                                                subscriber.setFields(stockFieldID);
                                            }
                                            subscriber.start();
                                        } else {
                                            controller.subscribe(id, stockList, domain, path, stockFieldID, extraInfo,
                                                    isSnapshotSubscriber);
                                        }
                                    } else {
                                        if (subscriber != null) {
                                            subscriber.stop();
                                        }
                                        controller.subscribeSnapshot(id, stockList, domain, path, stockFieldID, extraInfo,
                                                isSnapshotSubscriber);
                                    }
                                }
                            } else if (e.getType() == ResponseWrapper.QUOTE_UNSUBSCRIBE) {
                                // Cancels any pending creation stored under "newQuoteSubscriber-"
                                // plus the id, then stops the subscriber and removes it. An
                                // exception is logged, and any later step is skipped.
                                Log.i("NssCore", "Quote data unsubscribe");
                                QuoteSubscriberController controller = core.quoteSubscriber;
                                String id = e.getName();
                                Log.i("QuoteSubscriberController", "Unsubscribing !!");
                                try {
                                    if (controller.subscriptions.get("newQuoteSubscriber-" + id) != null) {
                                        Cancellable subscription = controller.subscriptions.get("newQuoteSubscriber-" + id);
                                        subscription.cancel();
                                    }
                                    QuoteSubscriber subscriber = controller.subscribers.get(id);
                                    if (subscriber != null) {
                                        subscriber.stop();
                                        controller.subscribers.remove(id);
                                    }
                                } catch (Exception err) {
                                    Log.e("QuoteSubscriberController", err.getMessage());
                                }
                            } else if (e.getType() == ResponseWrapper.CHART_SUBSCRIBE) {
                                // Each flag becomes true only when its value equals the String
                                // "true", so a Boolean true does not match. Period, range, data
                                // type and session are cast directly and may be null. The snapshot
                                // and delay flags default to false.
                                Log.i("NssCore", "Chart data subscribe");
                                boolean subscribeChartSessionCombine = false;
                                boolean subscribeChartIsTradingDayOnly = false;
                                HashMap<String, Object> params = (HashMap<String, Object>) e.getData();
                                if (params.get("subscribeChartSessionCombine") != null
                                    && params.get("subscribeChartSessionCombine").equals("true")) {
                                    subscribeChartSessionCombine = true;
                                }
                                if (params.get("subscribeChartIsTradingDayOnly") != null
                                    && params.get("subscribeChartIsTradingDayOnly").equals("true")) {
                                    subscribeChartIsTradingDayOnly = true;
                                }
                                Boolean isSnapshotSubscriber = (Boolean) params.get("isSnapshotSubscriber");
                                Boolean isDelay = (Boolean) params.get("isDelay");
                                core.chartSubscriber.subscribe(e.getName(), 
                                        (List) params.get("subscribeStockList"), 
                                        (String) params.get("subscribeChartDataPeriod"), 
                                        (Integer) params.get("subscribeChartDataRange"), 
                                        (String) params.get("subscribeChartDataType"),
                                        (String) params.get("subscribeChartSession"),
                                        subscribeChartSessionCombine,
                                        subscribeChartIsTradingDayOnly,
                                        isSnapshotSubscriber != null ? isSnapshotSubscriber : false,
                                        isDelay != null ? isDelay : false);
                            } else if (e.getType() == ResponseWrapper.CHART_RESUBSCRIBE) {
                                // The two string flags and the optional values are read as in the
                                // chart subscribe branch.
                                Log.i("NssCore", "Chart data resubscribe");
                                boolean subscribeChartSessionCombine = false;
                                boolean subscribeChartIsTradingDayOnly = false;
                                HashMap<String, Object> params = (HashMap<String, Object>) e.getData();
                                if (params.get("subscribeChartSessionCombine") != null
                                    && params.get("subscribeChartSessionCombine").equals("true")) {
                                    subscribeChartSessionCombine = true;
                                }
                                if (params.get("subscribeChartIsTradingDayOnly") != null
                                    && params.get("subscribeChartIsTradingDayOnly").equals("true")) {
                                    subscribeChartIsTradingDayOnly = true;
                                }
                                Boolean isSnapshotSubscriber = (Boolean) params.get("isSnapshotSubscriber");
                                Boolean isDelay = (Boolean) params.get("isDelay");
                                ChartSubscriberController controller = core.chartSubscriber;
                                String id = e.getName();
                                List stockList = (List) params.get("subscribeStockList");
                                String period = (String) params.get("subscribeChartDataPeriod");
                                Integer range = (Integer) params.get("subscribeChartDataRange");
                                String dataType = (String) params.get("subscribeChartDataType");
                                String session = (String) params.get("subscribeChartSession");
                                boolean snapshot = isSnapshotSubscriber != null ? isSnapshotSubscriber : false;
                                boolean delay = isDelay != null ? isDelay : false;
                                Log.i("ChartSubscriberController", "Resubscribing !!");
                                ChartRequest subscriber = controller.chartSubscribers.get(id);
                                // A snapshot resubscribe stops the existing subscriber and marks
                                // it as a snapshot before the update below.
                                if (snapshot) {
                                    if (controller.chartSubscribers.get(id) != null) {
                                        subscriber.stop();
                                    }
                                    if (subscriber != null) {
                                        subscriber.snapshot = true;
                                    }
                                }
                                // Only non-null values and true flags are written, so a false flag
                                // never clears coreSession, today or delayed once they have been
                                // set. A missing subscriber is created with all values.
                                if (subscriber != null) {
                                    subscriber.stop();
                                    if (stockList != null) {
                                        subscriber.stockCodes = stockList;
                                    }
                                    if (period != null) {
                                        subscriber.interval = period;
                                    }
                                    if (range != null) {
                                        subscriber.limit = range;
                                    }
                                    if (dataType != null) {
                                        // The data type string is converted to a quote type before
                                        // it is stored.
                                        subscriber.requestType = MarketUtils.toQuoteType(dataType);
                                    }
                                    if (session != null) {
                                        subscriber.session = session;
                                    }
                                    if (subscribeChartSessionCombine) {
                                        subscriber.coreSession = true;
                                    }
                                    if (subscribeChartIsTradingDayOnly) {
                                        subscriber.today = true;
                                    }
                                    if (delay) {
                                        subscriber.delayed = true;
                                    }
                                    subscriber.start();
                                } else {
                                    controller.subscribe(id, stockList, period, range, dataType, session,
                                            subscribeChartSessionCombine, subscribeChartIsTradingDayOnly, snapshot, delay);
                                }
                            } else if (e.getType() == ResponseWrapper.CHART_UNSUBSCRIBE) {
                                // Cancels any pending creation stored under "newChartSubscriber-"
                                // plus the id, then lets the controller unsubscribe it. Exceptions
                                // are logged.
                                Log.i("NssCore", "Chart data unsubscribe");
                                ChartSubscriberController controller = core.chartSubscriber;
                                String id = e.getName();
                                Log.i("ChartSubscriberController", "Unsubscribing !!");
                                try {
                                    if (controller.observers.get("newChartSubscriber-" + id) != null) {
                                        Cancellable subscription = controller.observers.get("newChartSubscriber-" + id);
                                        subscription.cancel();
                                    }
                                    controller.unsubscribe(id);
                                } catch (Exception err) {
                                    Log.e("ChartSubscriberController", err.getMessage());
                                }
                            } else if (e.getType() == ResponseWrapper.SORT_SUBSCRIBE) {
                                // startIdx and numRecords go through String.valueOf and then
                                // Integer.parseInt, so a missing value becomes "null" and throws
                                // NumberFormatException. A missing code is passed on as the string
                                // "null".
                                String domain = "";
                                String path = "";
                                int reqId = 22;
                                Map<String, Object> info = (Map<String, Object>) e.getData();
                                if (info.get("subscribeDomain") != null) {
                                    domain = String.valueOf(info.get("subscribeDomain"));
                                }
                                if (info.get("subscribePath") != null) {
                                    path = String.valueOf(info.get("subscribePath"));
                                }

                                // The market defaults to US_CORE. HK, SH and SZ select request id
                                // 6, and every other market selects 22. For example, market SZ
                                // gives 6.
                                MarketType marketType = MarketType.US_CORE;
                                if (info.get("market") != null) {
                                    marketType = (MarketType) info.get("market");
                                }
                                if (marketType == MarketType.HK
                                    || marketType == MarketType.SH
                                    || marketType == MarketType.SZ) {
                                    reqId = 6;
                                } else {
                                    reqId = 22;
                                }
                                core.sortSubscriber.subscribeSort(e.getName(), 
                                        domain, 
                                        path, 
                                        String.valueOf(info.get("code")), 
                                        (List) info.get("quoteFields"), 
                                        (List) info.get("sortFields"), 
                                        reqId,
                                        String.valueOf(info.get("sortOrder")), 
                                        Integer.parseInt(String.valueOf(info.get("startIdx"))), 
                                        Integer.parseInt(String.valueOf(info.get("numRecords"))), 
                                        (List) info.get("filters"), 
                                        (List) info.get("customCodes"), 
                                        (SortSubscriber) info.get("sortSubscriber"), 
                                        (Boolean) info.get("isSortOnly"), 
                                        (Boolean) info.get("isSnapshotSubscriber"),
                                        (Boolean) info.get("isCommonIndustrySort"));
                            } else if (e.getType() == ResponseWrapper.SORT_RESUBSCRIBE) {
                                String domain = "";
                                String path = "";
                                Map<String, Object> info = (Map<String, Object>) e.getData();
                                if (info.get("subscribeDomain") != null) {
                                    domain = String.valueOf(info.get("subscribeDomain"));
                                }
                                if (info.get("subscribePath") != null) {
                                    path = String.valueOf(info.get("subscribePath"));
                                }

                                // When reqId is missing or -1, the chosen id is written back into
                                // the caller's map, so later resubscribes with the same map reuse
                                // it. For example, market HK with reqId -1 stores 6, and a missing
                                // market stores 22.
                                if (info.get("reqId") == null || Integer.parseInt(String.valueOf(info.get("reqId"))) == -1) {
                                    MarketType marketType = MarketType.US_CORE;
                                    info.put("reqId", 22);
                                    if (info.get("market") != null) {
                                        marketType = (MarketType) info.get("market");
                                    }
                                    if (marketType == MarketType.HK
                                            || marketType == MarketType.SH
                                            || marketType == MarketType.SZ) {
                                        info.put("reqId", 6);
                                    }
                                }
                                SortSubscriberController controller = core.sortSubscriber;
                                String id = e.getName();
                                String code = String.valueOf(info.get("code"));
                                List quoteFields = (List) info.get("quoteFields");
                                List sortFields = (List) info.get("sortFields");
                                int reqId = Integer.parseInt(String.valueOf(info.get("reqId")));
                                String sortOrder = String.valueOf(info.get("sortOrder"));
                                int startIdx = Integer.parseInt(String.valueOf(info.get("startIdx")));
                                int numRecords = Integer.parseInt(String.valueOf(info.get("numRecords")));
                                List filters = (List) info.get("filters");
                                List customCodes = (List) info.get("customCodes");
                                SortSubscriber sortSubscriber = (SortSubscriber) info.get("sortSubscriber");
                                // These three flags are unboxed, so each must be present in the
                                // map. A missing one throws NullPointerException.
                                boolean isSortOnly = (Boolean) info.get("isSortOnly");
                                boolean isSnapshotSubscriber = (Boolean) info.get("isSnapshotSubscriber");
                                boolean isCommonIndustrySort = (Boolean) info.get("isCommonIndustrySort");
                                Log.i("SortSubscriberController", "Resubscribing !!");
                                SortQuoteSubscriber subscriber = controller.quoteSubscribers.get(id);
                                // For a live resubscribe, an existing subscriber has its
                                // subscriptions dropped and its fields rewritten in place, then
                                // subscribes again. The fields map as follows: symbol is the code,
                                // codes are the quote fields, depth is reqId, sortKey is
                                // sortOrder, pageSize is startIdx, sequence is numRecords,
                                // extraCodes are the filters and extraOptions are the custom
                                // codes. A missing subscriber is created through subscribeSort.
                                if (!isSnapshotSubscriber) {
                                    if (subscriber != null) {
                                        subscriber.unsubscribeAll();
                                        subscriber.sortSubscriber.symbol = code;
                                        subscriber.codes = quoteFields;
                                        subscriber.quoteSubscriber.setCodes(quoteFields);
                                        subscriber.sortSubscriber.codes = sortFields;
                                        SortSubscriber sort = subscriber.sortSubscriber;
                                        sort.depth = reqId;
                                        sort.sortKey = sortOrder;
                                        sort.pageSize = startIdx;
                                        sort.sequence = numRecords;
                                        sort.extraCodes = filters;
                                        sort.extraOptions = customCodes;
                                        subscriber.subscribe();
                                    } else {
                                        controller.subscribeSort(id, domain, path, code, quoteFields, sortFields, reqId,
                                                sortOrder, startIdx, numRecords, filters, customCodes, sortSubscriber,
                                                isSortOnly, isSnapshotSubscriber, isCommonIndustrySort);
                                    }
                                } else {
                                    // The old subscriber stops its subscriptions but stays in the
                                    // map.
                                    if (subscriber != null) {
                                        subscriber.unsubscribeAll();
                                    }
                                    // Filters are joined with "|" inside parentheses and custom
                                    // codes with ",". For example, filters [a,b] and codes [X,Y]
                                    // give "(a|b)" and "X,Y". Both lists must be non-null for
                                    // String.join.
                                    StringBuilder filterBuilder = new StringBuilder("(");
                                    filterBuilder.append(String.join("|", filters));
                                    filterBuilder.append(")");
                                    StringBuilder codeBuilder = new StringBuilder(String.join(",", customCodes));
                                    controller.requestSnapshot(id, domain, path,
                                            new SortParams(controller, reqId, code, sortFields, sortOrder,
                                                    startIdx, numRecords, filterBuilder, codeBuilder),
                                            isSnapshotSubscriber, isCommonIndustrySort);
                                }
                            } else if (e.getType() == ResponseWrapper.SORT_UNSUBSCRIBE) {
                                Map<String, Object> info = (Map<String, Object>) e.getData();
                                SortSubscriberController controller = core.sortSubscriber;
                                String id = e.getName();
                                Log.i("SortSubscriberController", "Unsubscribing !!");
                                try {
                                    // Cancels any pending creation stored under
                                    // "newSortQuoteSubscriber-" plus the id, then drops and
                                    // removes the subscriber. Exceptions are logged.
                                    if (controller.pendingTasks.get("newSortQuoteSubscriber-" + id) != null) {
                                        Cancellable subscription = controller.pendingTasks.get("newSortQuoteSubscriber-" + id);
                                        subscription.cancel();
                                    }
                                    SortQuoteSubscriber subscriber = controller.quoteSubscribers.get(id);
                                    if (subscriber != null) {
                                        subscriber.unsubscribeAll();
                                        controller.quoteSubscribers.remove(id);
                                    }
                                } catch (Exception err) {
                                    Log.e("SortSubscriberController", err.getMessage());
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Loads the trading day lists that are still empty for the core's market.
     */
    public static void refreshSubscriptions(NssCore core){
        // Each load is an HTTP request made through the connection handler's backup path and
        // waited for on the calling thread.
        SessionData streamStorage = core.nssClient.getResolver();
        // A list is fetched only while it is empty, so once it has loaded, later calls make no
        // request. An empty result leaves the list empty, and the next call tries again. The US
        // markets load only longListB, and HK loads all three.
        if (streamStorage.longListB.size() == 0){
            if (core.market == Market2.US_PRE || core.market == Market2.US_CORE){
                core.nssClient.getResolver().longListB = core.loadTradingDays("https://quotes-us.vendor.example/uscontent/common/commonList.php?code=87");
            }else if (core.market == Market2.HK){
                core.nssClient.getResolver().longListB = core.loadTradingDays("https://quotes.vendor.example/content/trade/commonList.php?code=17");
            }
        }
        if (core.market == Market2.HK) {
            if (streamStorage.timeStampList.size() == 0){
                core.nssClient.getResolver().timeStampList = core.loadTradingDays("https://quotes.vendor.example/content/trade/commonList.php?code=65");
            }
            if (streamStorage.longList.size() == 0){
                core.nssClient.getResolver().longList = core.loadTradingDays("https://quotes.vendor.example/content/trade/commonList.php?code=75");
            }
        }
    }

    /**
     * Returns the values from the second comma-separated column of the fourth line, split on "|".
     * For example, a body whose fourth line is "X,100|200|abc" yields [100, 200], and "abc" is
     * logged and skipped. A null or empty body, fewer than four lines, or a fourth line without a
     * comma all give an empty list.
     */
    public final List<Long> loadTradingDays(String str) {
        String string = this.nssClient.getScheduler().connectionHandler.backupHttpRequest(str);
        if (string != null && !string.equals("")) {
            // Only "\n" splits lines. The trim below removes a trailing "\r" or spaces from each
            // value.
            List<String> stringList = Arrays.asList(string.split("\n"));
            long j;
            // The fourth line holds the day list in its second comma-separated column
            if (stringList.size() > 3 && Arrays.asList(stringList.get(3).split(",")).size() > 1) {

                // Columns after the second are ignored.
                String[] strings = Arrays.asList(stringList.get(3).split(",")).get(1).split("\\|");
                ArrayList<Long> timestampList = new ArrayList<>();

                for (String stockTimestamp : strings) {
                    try {
                        j = Long.parseLong(stockTimestamp.trim());
                        timestampList.add(j);
                    } catch (NumberFormatException e) {
                        Log.e("getTradingDay NumberFormatException", e.toString());
                    }
                }

                return timestampList;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Subscribes under one fixed id to code "US" with field "302" and emits each non-empty parsed
     * status to the builder's lastCode. Other markets are ignored.
     */
    public final void subscribeMarketStatus(ProcessorConfig processor, Market2 market) {
        if (market == Market2.US_PRE || market == Market2.US_CORE) {
            final List<String> stockList = new ArrayList<>(Collections.singletonList("US"));
            final List<String> stockFieldID = new ArrayList<>(Collections.singletonList("302"));

            HashMap request = new HashMap<String, Object>(){{
                put("subscribeStockList", stockList);
                put("subscribeStockFieldID", stockFieldID);
            }};

            // The old handle is cancelled and the listener's entry for the fixed id removed first,
            // so that only one market status subscription exists.
            if (this.marketStatusSub != null) {
                this.marketStatusSub.cancel();
                
            }

            this.nssClient.getListener().unsubscribe("quoteDataSubscribe-market-status-us-internal", market);
            LoginParams.RequestListener events = (message) -> {
                try {
                    // A parse error is logged, and an empty or null status is dropped, so lastCode
                    // keeps its last value.
                    String status = MarketUtils.parseMarketStatus(message);
                    if (status == null || status.isEmpty()) {
                        return;
                    }
                    processor.getBuilder().lastCode.emit(status);
                } catch (Exception err) {
                    Log.e("NssCore",
                            err.toString(), err);
                }
            };

            ResponseWrapper responseWrapper = new ResponseWrapper(ResponseWrapper.QUOTE_RESUBSCRIBE,
                    "quoteDataSubscribe-market-status-us-internal",
                    market.toString(),
                    request);
            this.marketStatusSub = processor.getListener().subscribeRequest(responseWrapper, events);
        }
    }

    /**
     * US_CORE and US_PRE each merge one registry and one channel config. HK merges five registries
     * in a fixed order and three channel configs. The common mappings are registered for every
     * market, so any other market gets only those. Called on each HTTP or snapshot login success.
     */
    public void registerMarketEvents(Market2 market) {
        ProcessorConfig processor = nssClient;
        if (market == Market2.US_CORE) {
            processor.mergeRegistry(UsCoreDecoders.DEFAULT);
        } else if (market == Market2.US_PRE) {
            processor.mergeRegistry(UsPreDecoders.DEFAULT);
        } else if (market == Market2.HK) {
            processor.mergeRegistry(HkDecoders.PRIMARY);
            processor.mergeRegistry(HkQuoteDecoder.INSTANCE);
            processor.mergeRegistry(HkChartDecoder.INSTANCE);
            processor.mergeRegistry(HkSortDecoder.INSTANCE);
            processor.mergeRegistry(HkDecoders.SECONDARY);
        }
        processor.registerMappings(CommonDecoder.INSTANCE);
        if (market == Market2.US_CORE) {
            processor.registerConfigs(MarketChannel.US_CORE);
        } else if (market == Market2.US_PRE) {
            processor.registerConfigs(MarketChannel.US_PRE);
        } else if (market == Market2.HK) {
            processor.registerConfigs(MarketChannel.HK_PRIMARY);
            processor.registerConfigs(MarketChannel.HK_SECONDARY);
            processor.registerConfigs(MarketChannel.HK_TERTIARY);
        }
    }
    
    public Market2 getMarket() {
        return this.market;
    }

    /**
     * False when no socket exists yet. Otherwise it is the socket's registered flag, which
     * retryConnection sets back to false. The socket must be a WebSocketConnection.
     */
    public boolean isLoggedIn() {
        SocketConnection socket = nssClient.getScheduler().connectionHandler.socket;
        return socket != null ? ((WebSocketConnection) socket).registered : false;
    }
    
    /**
     * Asks the connection handler, not the socket, so it can be true while registered is false.
     */
    public boolean isConnected() {
        
        return nssClient.getScheduler().connectionHandler.isConnected();
    }
    
    /**
     * Clears the stored data and the counter, sessions and groups of the cookie cache before
     * attachEvents. Only the first attachEvents call per instance registers listeners.
     */
    public final void resetSession() {
        nssClient.getResolver().clear();
        ResultCache cache = nssClient.getCookies();
        cache.counter = 0;
        cache.sessions.clear();
        cache.groups.clear();

        this.attachEvents();
    }

    /**
     * The disconnect is queued on the main thread, while the four subscriptions are cancelled
     * right away. attached stays true.
     */
    public void destroySession() {
        Log.i("NssCore", "destroy session");
        this.disconnectAsync(true);
        Log.i("NssCore", "unsubscribe events");
        if (this.marketStatusSub != null) {
            this.marketStatusSub.cancel();
        }
        if (this.loginSub != null) {
            this.loginSub.cancel();
            
        }
        if (this.nssSub != null) {
            this.nssSub.cancel();
            
        }
        if (this.quoteSub != null) {
            this.quoteSub.cancel();
            
        }
    }

    /**
     * Closes the current WebSocket with code 3500 and drops its reference, then clears registered
     * so isLoggedIn reports false. The socket object itself must already exist.
     */
    public void retryConnection() {
        WebSocketConnection b = (WebSocketConnection) nssClient.getScheduler().connectionHandler.socket;
        int statusCode = 3500;
        // The close code is stored on the connection before the close call.
        b.closeCode = statusCode;
        
        WebSocket webSocket = b.webSocket;
        if (webSocket != null) {
            webSocket.close(statusCode, "retry connection");
            b.webSocket = null;
        }
        
        b.registered = false;
    }

}
