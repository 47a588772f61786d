/*
 * Keeps one NssCore per market, plus a per-market enabled flag and the AsaInitiator settings each
 * core uses. A static instance field records the first service built. The constructor claims that
 * field only while it is empty. It then wires in the given event bus and call listener and
 * subscribes to data and NSS events; later constructions skip all of that setup. createContext
 * builds a core with endpoint configs picked by market and test-server flag. shutdown tears
 * everything down and empties the static field so a new service can claim it.
 */
package app.market;

import android.util.Log;

import app.analytics.NssEvent;
import app.analytics.LoginAppEvent;
import asa.AsaInitiator;
import app.config.CacheStore;
import app.config.EndpointConfigs;
import config.HkEndpointConfigs;
import app.config.PreMarketEndpointConfigs;
import market.Market2;
import app.session.UserSession;
import subscription.DisposableBag;
import subscription.SubscriptionHandle;
import app.core.ThreadHelper;

import java.net.Proxy;
import java.util.HashMap;

public class NssCoreService {

    /**
     * Only createContext adds entries; hasContext and getContext read them, and shutdown destroys
     * each core's session before clearing the map.
     */
    public final HashMap<Market2, NssCore> contexts = new HashMap<>();
    /**
     * Only createContext writes here, always true; isContextEnabled reads a missing key as false.
     */
    public final HashMap<Market2, Boolean> contextEnabled = new HashMap<>();
    /**
     * Keyed by the settings market, not the context market: US_CORE stores its settings under
     * US_PRE, so those two markets share one AsaInitiator.
     */
    public final HashMap<Market2, AsaInitiator> marketSettings = new HashMap<>();
    public final HashMap<String, String> extras = new HashMap<>();
    /**
     * Set by the first constructor to run while it is null, and reset to null by shutdown.
     */
    public static NssCoreService instance;
    public UserSession userSession;
    public NssEventBus eventHub = new NssEventBus();
    public CallListener eventManager = new CallListener();
    public DisposableBag disposables = new DisposableBag();

    /**
     * Picks UAT rather than production endpoint configs in createContext; only the constructor
     * that claims the static instance sets it.
     */
    public boolean useTestServer = false;
    public boolean stopping = false;
    public Proxy proxy = null;

    public NssCoreService(NssEventBus eventBus, CallListener eventManager, boolean useTestServer) {
        // Any service built while another holds the instance keeps the default bus and listener,
        // useTestServer false, and registers no subscriptions.
        if (instance == null) {
            this.stopping = false;
            instance = this;

            this.eventHub = eventBus;
            this.eventManager = eventManager;
            this.useTestServer = useTestServer;
            // Must run after eventHub is assigned, or the subscriptions would attach to the bus
            // made by the field initializer instead of the one passed in.
            registerEventListeners();
        }
    }

    /**
     * Steps run in order: mark stopping, end the bus and call-listener subscriptions, destroy
     * every core's session, then clear the maps, the session and the static instance.
     */
    public void shutdown() {
        this.stopping = true;
        eventHub.disposables.dispose();
        eventManager.disposables.clear();
        eventManager.disposables.dispose();

        // Null handles are skipped; the map is cleared right after, so no handle is cancelled
        // twice.
        for (SubscriptionHandle subRef : eventManager.subscriptions.values()) {
            if (subRef != null) {
                subRef.cancel();
            }
        }

        eventManager.subscriptions.clear();

        disposables.clear();

        contexts.forEach((market, nssCore) -> {
            nssCore.destroySession();
        });
        contexts.clear();
        contextEnabled.clear();
        marketSettings.clear();

        userSession = null;
        extras.clear();
        // Clearing the static field lets the next constructor claim it and register listeners
        // again.
        instance = null;
    }

    public boolean hasContext(Market2 market) {
        return (contexts.get(market) != null);
    }

    /**
     * Returns null for a market with no context.
     */
    public NssCore getContext(Market2 market) {
        return contexts.get(market) != null ? contexts.get(market) : null;
    }

    public NssCoreService getInstance() {
        return instance != null ? instance : null;
    }

    /**
     * Returns true only when a new context is stored. It returns false when the market already has
     * a context or is not in MarketRegistry.markets. An empty map passes the first test.
     */
    public boolean createContext(Market2 market) {
        if (contexts.size() < 1 || !contexts.containsKey(market)) {
            if (MarketRegistry.markets.contains(market)) {
                Log.i("NssCoreService", "Create nss context of market " + market.toString());

                /* Create new context */
                final Market2 USA_RT = Market2.US_CORE;
                final Market2 USA_PRE = Market2.US_PRE;
                this.isContextEnabled(USA_RT);
                this.isContextEnabled(USA_PRE);
                boolean settingsReused = false;

                Market2 settingsMarket;
                AsaInitiator contextSettings;

                // Example: after US_PRE is created its AsaInitiator is stored under US_PRE, so
                // creating US_CORE next finds it there and builds its core with settingsReused
                // true.
                if (market == USA_RT) {
                    settingsMarket = USA_PRE;
                } else {
                    settingsMarket = market;
                }

                // The first context for a settings market builds a fresh AsaInitiator, which is
                // stored once the core is registered.
                if((contextSettings = marketSettings.get(settingsMarket)) == null) {
                    contextSettings = new AsaInitiator(settingsMarket);
                } else {
                    settingsReused = true;
                }

                NssCore nssCore = new NssCore(market, this, contextSettings, settingsReused);
                CacheStore nssContextConfig;
                // US_CORE gets EndpointConfigs, US_PRE the pre-market configs and HK the HK
                // configs; any other registered market ends up with a null cache.
                if (market == USA_RT) {
                    nssContextConfig = useTestServer ?
                            EndpointConfigs.uatConfig :
                            EndpointConfigs.prodConfig;
                } else {
                    nssContextConfig = null;
                }

                if (market == USA_PRE) {
                    nssContextConfig = useTestServer ?
                            PreMarketEndpointConfigs.preMarketUatConfig :
                            PreMarketEndpointConfigs.preMarketProdConfig;
                }

                if (market == Market2.HK) {
                    nssContextConfig = useTestServer ?
                            HkEndpointConfigs.uatConfig :
                            HkEndpointConfigs.prodConfig;
                }

                nssCore.nssClient.setCache(nssContextConfig);
                contexts.put(market, nssCore);
                contextEnabled.put(market, true);
                // A reused AsaInitiator is put back under the same key unchanged.
                marketSettings.put(settingsMarket, contextSettings);
                return true;
            }
        }
        return false;
    }

    public void releaseContextAsync(Market2 market) {
        // Runs releaseContext on ThreadHelper.executor; cancel(true) on the Future interrupts the
        // task if it is already running.
        final java.util.concurrent.Future<?> task = ThreadHelper.executor.submit(() -> NssCoreService.this.releaseContext(market));
        // Each call replaces the stored canceller, so only the latest release task can be
        // cancelled through it.
        pendingTask = () -> task.cancel(true);
    }

    /** The last release task handed to the executor (a forced session close cancels it). */
    public disposable.Cancellable pendingTask;

    public disposable.Cancellable getPendingTask() {
        return pendingTask;
    }

    private void releaseContext(Market2 market) {
    }

    public Proxy getProxy() {
        return proxy;
    }

    public boolean isContextEnabled(Market2 market) {
        // The null test comes first because unboxing a missing Boolean would throw
        // NullPointerException.
        return contextEnabled.get(market) != null && contextEnabled.get(market);
    }

    /**
     * Handles go into this service's bag; the bus also records each subscription in its own bag
     * through onSubscribe, and shutdown empties both.
     */
    public final void registerEventListeners() {
        disposables.add(
                this.eventHub.subscribeDataEvent(this::handleDataEvent)
        );
        disposables.add(
                this.eventHub.subscribeNssEvent(event -> {
                    // NSS event codes are only logged here; any code not listed is ignored.
                    if (event.getCode() == NssEvent.NSS_CONNECT) {
                        Log.i("NssCoreService", NssEvent.NSS_CONNECT + " NssEvent.NssConnect");
                    } else if (event.getCode() == NssEvent.NSS_CONNECTED) {
                        Log.i("NssCoreService", NssEvent.NSS_CONNECTED + " NssEvent.NssConnected");
                    } else if (event.getCode() == NssEvent.NSS_ASA_PROGRESS) {
                        Log.i("NssCoreService", NssEvent.NSS_ASA_PROGRESS + " NssEvent.NssAsaProgress");
                    } else if (event.getCode() == NssEvent.NSS_ASA_LOAD) {
                        Log.i("NssCoreService", NssEvent.NSS_ASA_LOAD + " NssEvent.NssAsaLoad");
                    } else if (event.getCode() == NssEvent.NSS_NEWS_LOAD) {
                        Log.i("NssCoreService", NssEvent.NSS_NEWS_LOAD + " NssEvent.NssNewsLoad");
                    } else if (event.getCode() == NssEvent.NSS_MAINTENANCE) {
                        Log.i("NssCoreService", NssEvent.NSS_MAINTENANCE + " NssEvent.NssMaintenance");
                    } else if (event.getCode() == NssEvent.NSS_TIME) {
                        Log.i("NssCoreService", NssEvent.NSS_TIME + " NssEvent.NssTime");
                    } else if (event.getCode() == NssEvent.NSS_HEARTBEAT) {
                        Log.i("NssCoreService", NssEvent.NSS_HEARTBEAT + " NssEvent.NssHeartbeat");
                    } else if (event.getCode() == NssEvent.NSS_HEARTBEAT_TIMEOUT) {
                        Log.i("NssCoreService", NssEvent.NSS_HEARTBEAT_TIMEOUT + " NssEvent.NssHeartbeatTimeout");
                    } else if (event.getCode() == NssEvent.NSS_DATA) {
                        Log.i("NssCoreService", NssEvent.NSS_DATA + " NssEvent.NssData");
                    }
                })
        );
    }

    /**
     * Only HTTP_LOGIN_SUCCESS changes state, storing the event's data as the current session; the
     * data must be a UserSession or the cast throws.
     */
    private void handleDataEvent(LoginAppEvent event) {
        NssCore core = contexts.get(event.getMarket());
        if (event.getCode() == LoginAppEvent.HTTP_LOGIN_SUCCESS) {
            this.userSession = (UserSession) event.getData();
        } else if (event.getCode() == LoginAppEvent.HTTP_LOGIN_FAILED) {
        } else if (event.getCode() == LoginAppEvent.NSS_LOGIN_SUCCESS) {
        } else if (event.getCode() == LoginAppEvent.NSS_LOGIN_FAILED) {
        } else if (event.getCode() == LoginAppEvent.NSS_LOGIN_DUPLICATED) {
        } else if (event.getCode() == LoginAppEvent.NSS_LOGIN_UNKNOWN) {
        }
    }

    public NssEventBus getEventHub() {
        return this.eventHub;
    }

    public CallListener getEventManager() {
        return this.eventManager;
    }
}
