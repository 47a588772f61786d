/*
 * Tracks chart subscriptions for one client configuration: addListener files each Subscriber under
 * a symbol and period in the client's ResultCache, where Connection later finds the matching
 * ResultCounter and delivers data to the subscribers listed in it. hasEntry, findEntry and
 * hasPeriod read that same cache, so bind must set client before any of them runs. A separate
 * SessionCache holds per-symbol ToggleSettings whose level release counts down.
 */
package app.session;

import app.chart2.ChartRequest;
import app.chart2.Subscriber;
import app.network.ProcessorConfig;
import app.network.Response2;
import app.network.ResultCounter;
import app.network.SubscriptionEntry;
import app.network.ToggleSettings;
import app.storage.ResultCache;

import core.BaseInterceptor;

import java.util.HashMap;
import java.util.Map;

/**
 * 通道注册表
 */
public class ChannelRegistry extends BaseInterceptor {
    public final Map<String, ChartRequest> pending;
    public ProcessorConfig client;
    public final SessionCache cache;

    public ChannelRegistry() {
        this.pending = new HashMap();
        this.cache = new SessionCache();
    }


    @Override
    public void bind(ProcessorConfig processorConfig) {
        this.client = processorConfig;
    }

    /**
     * Returns null for an unknown symbol; otherwise lowers the level by one and returns the entry,
     * removing it from the cache when the level reaches 0 (level 2 leaves 1 and keeps it, level 1
     * drops it).
     */
    public ToggleSettings release(String symbol) {
        SessionCache sessionCache = this.cache;
        ToggleSettings toggleSettings = null;
        if (sessionCache.sessions.containsKey(symbol)) {
            toggleSettings = sessionCache.sessions.get(symbol);
            toggleSettings.setLevel(toggleSettings.getLevel() - 1);
            if (toggleSettings.getLevel() == 0) {
                toggleSettings = sessionCache.sessions.remove(symbol);
            }
        }
        return  toggleSettings;
    }

    public ResultCounter findEntry(String str, String str2) {
        return this.client.getCookies().find(str, str2);
    }

    public void addListener(Subscriber subscriber, String symbol, String period) {
        ResultCache resultCache = this.client.getCookies();
        // The symbol and period maps are created on first use, so a new period starts with a
        // ResultCounter holding an empty Response2.
        if (!resultCache.sessions.containsKey(symbol)) {
            resultCache.sessions.put(symbol, new HashMap());
        }
        if (!resultCache.sessions.get(symbol).containsKey(period)) {
            resultCache.sessions.get(symbol).put(period, new ResultCounter(null, new Response2(null)));
        }
        int i = 0;
        // Subscribers are matched by identity, so the same object is listed once per symbol and
        // period however often it registers.
        for (SubscriptionEntry subscriptionEntry : resultCache.sessions.get(symbol).get(period).getTasks()) {
            if (subscriptionEntry.getPayload() == subscriber) {
                i++;
            }
        }
        if (i <= 0) {
            SubscriptionEntry subscriptionEntry = new SubscriptionEntry(false, subscriber);
            resultCache.sessions.get(symbol).get(period).getTasks().add(subscriptionEntry);
        }
    }


    public boolean hasEntry(String str, String str2) {
        return this.client.getCookies().find(str, str2) != null;
    }

    public boolean hasPeriod(String symbol, String period) {

        ResultCache resultCache = this.client.getCookies();
        return resultCache.sessions.containsKey(symbol) && resultCache.sessions.get(symbol).containsKey(period);
    }
}
