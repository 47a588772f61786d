/*
 * Holds a single process-wide QuoteSubscriptionManager and its connection settings. getCore builds
 * the core lazily from whatever app id, token and options the setters have stored, so those
 * setters must run before the first getCore call after a release. Core events come back through
 * the listener into handleCoreEvent, which marks the core initialized and completes a login step,
 * or releases everything on an uninitialized event. release shuts the core down, cancels the timer
 * and wipes the settings. retryInitialization rebuilds the core with the settings preserved, at
 * most maxRetries times, before reporting an init error.
 */
package app.marketdata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.core3.UsCoreHelper;
import app.log.Logger;
import app.quote2.QuoteSubscriptionManager;
import quote.CoreEventListener;
import com.talrotia.library.android.util.LoginManager;
import market.MarketType;
import app.event.CoreEvent;
import net.torranor.ConnectionConfig;
import net.torranor.ServerRegion;

public class CoreManager {
    private static final CoreManager instance = new CoreManager();
    Timer refreshTimer;
    private QuoteSubscriptionManager coreLib;
    private String appId = "";
    private String appToken = "";
    /**
     * Copied into ConnectionConfig at build time: tradeDataEnabled becomes secure, extraFilter the
     * userAgent and secondaryParam the host. Changing them later does not affect a core already
     * built.
     */
    private boolean tradeDataEnabled = false;
    private String extraFilter = "";
    private String secondaryParam = "";
    private String serverHost = "";
    private MarketType coreType = MarketType.US_CORE;
    private boolean initialized = false;
    /**
     * Counts rebuild attempts. release does not reset it, so the limit applies across all retries.
     * With maxRetries 2, the first two retries rebuild the core (counts 1 and 2) and the third
     * reports CODE_INIT_ERROR.
     */
    private int retryCount = 0;
    private int maxRetries = 2;
    List<String> marketHours = Arrays.asList(new String[]{"0400", "2000"});
    int initTimeout = 10;

    public static CoreManager getInstance() {
        return instance;
    }

    private QuoteSubscriptionManager initDataCore() {
        ConnectionConfig settings = new ConnectionConfig();
        settings.region = ServerRegion.US_MS;
        settings.forceRefresh = false;
        settings.secure = tradeDataEnabled;
        settings.debug = !UsCoreHelper.isNotSupported();
        settings.userAgent = extraFilter;
        settings.host = secondaryParam;
        Logger.debug("CoreHelper", "initDataCoreLibrary  " + appId);
        // The core's event listener logs each event and then forwards it to handleCoreEvent.
        this.coreLib = new QuoteSubscriptionManager(coreType, appId, appToken, serverHost, settings, new CoreEventListener() {
            @Override
            public void onCoreEvent(CoreEvent event) {
                Logger.debug("CoreHelper", "CoreHelper " + event.getName() + " - " + event.getData().toString());
                handleCoreEvent(event);
            }
        });
        refreshTimer = new Timer();
        // the timeout task is created but never scheduled
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                checkInitTimeout();
            }
        };

        return coreLib;
    }

    private void resetSettings() {
        setAppId("");
        setAppToken("");
        setTradeDataEnabled(false);
        setExtraFilter("");
        setSecondaryParam("");
    }

    public void release() {
        if (coreLib != null) {
            coreLib.shutdown();
        }
        if (refreshTimer != null) {
            // purge drops cancelled tasks before cancel stops the timer thread; the next
            // initDataCore creates a new Timer.
            refreshTimer.purge();
            refreshTimer.cancel();
        }
        coreLib = null;
        resetSettings();
        initialized = false;
    }

    public QuoteSubscriptionManager getCore() {
        // Builds a new core whenever none exists, including after release, so a call after release
        // with no setters run uses the empty defaults.
        return coreLib == null ? initDataCore() : coreLib;
    }

    public boolean hasCore() {
        return coreLib != null;
    }

    void checkInitTimeout() {
        if (!initialized) {
            retryInitialization();
        }
    }

    public void handleCoreEvent(CoreEvent event) {
        // Only codes from 200 to 299 are acted on; anything else is ignored silently.
        if (event.getCode() >= 200 && event.getCode() < 300) {
            Logger.debug("CoreHelper", event.getName() + " - " + event.getData().toString());
            int code = event.getCode();
            if (code == CoreEvent.CODE_INITIALIZED) {
                setInitialized(true);
                // Marks login step index 1 done, then asks LoginManager to check whether all steps
                // are complete.
                LoginManager.loginStepsDone[1] = true;
                LoginManager.checkLoginCompletion();
            }
            if (code == CoreEvent.CODE_UNINITIALIZED) {
                setInitialized(false);
                // release also clears the app id, token and options, so a later getCore starts
                // from empty settings unless they are set again.
                release();
            }
            if (code == CoreEvent.CODE_HEARTBEAT) {
                if (event.getData() != null) {
                    try {
                        // The heartbeat payload sits at data.data in the event map. A failed cast
                        // or a missing level throws, and the exception is logged instead of
                        // escaping.
                        Map<String, Object> map = (Map<String, Object>) event.getDataMap();
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        String payload = (String) data.get("data");
                        Logger.debug("CoreHelper", "Heartbeat: " + event.getName().toString() + " - " + payload);
                    } catch (Exception e) {
                        Logger.error("CoreHelper", e.toString());
                    }
                }
            }
            if (code == CoreEvent.CODE_UNHANDLED) {

            }
        }
    }

    void retryInitialization() {
        // Stops once an initialized event has arrived, so a late timeout check does nothing.
        if (initialized) return;

        if (++retryCount <= maxRetries) {
            handleCoreEvent(new CoreEvent(
                    CoreEvent.CODE_INIT_TIMEOUT,
                    "InitializeTimeout",
                    coreType.toString(),
                    new HashMap<String, String>() {{
                        put("message", "Init core timeout! Retry to init core!");
                    }}
            ));

            // release() wipes appId, appToken and the options, so they are kept here and set again
            // before initDataCore rebuilds the core.
            String savedAppId = appId;
            String savedAppToken = appToken;
            boolean savedTradeDataEnabled = tradeDataEnabled;
            String savedExtraFilter = extraFilter;
            String savedSecondaryParam = secondaryParam;
            release();
            setAppId(savedAppId);
            setAppToken(savedAppToken);
            setTradeDataEnabled(savedTradeDataEnabled);
            setExtraFilter(savedExtraFilter);
            setSecondaryParam(savedSecondaryParam);

            Logger.error("CoreHelper", "重新初始化");
            initDataCore();
        } else {
            handleCoreEvent(new CoreEvent(
                    CoreEvent.CODE_INIT_ERROR,
                    "InitializeError",
                    coreType.toString(),
                    new HashMap<String, String>() {{
                        put("message", "Init core error! Retried init core " + maxRetries + " times!");
                    }}
            ));
        }
    }

    public void setTradeDataEnabled(boolean tradeDataEnabled) {
        this.tradeDataEnabled = tradeDataEnabled;
    }

    public void setSecondaryParam(String secondaryParam) {
        this.secondaryParam = secondaryParam;
    }

    public void setExtraFilter(String extraFilter) {
        this.extraFilter = extraFilter;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
