/*
 * Builds one dispatcher's shared state from an NssCore: the market, session settings and proxy
 * come from the core, while the registry, mapping, config and storage stores are created fresh.
 * The merge and register methods fold market groups, search results and handler bindings into
 * those stores, and the getters expose them. Cache and connection start null and are filled only
 * by their setters.
 */
package app.network;

import android.util.Log;

import androidx.annotation.NonNull;

import app.config.CacheStore;
import market.Market2;
import app.flags.AppFlags;
import app.market.CallListener;
import app.market.NssCore;
import app.market.NssCoreService;
import app.market.NssEventBus;
import app.market.SubscriptionState;
import app.registry.AssetMappingCache;
import app.registry.ConfigStore;
import app.registry.DataRegistry;
import app.registry.MappingStore;
import market.MarketGroup;
import app.session.SessionManager;
import app.session.model.SessionData;
import app.storage.ResultCache;
import app.storage.StorageDecodeDispatcher;

import java.net.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Centralized configuration container for an {@link RequestDispatcher} instance.
 */
public class ProcessorConfig {

    public SessionManager scheduler;
    public MappingStore mapping;
    public DataRegistry registry;
    public SessionData resolver;
    public SubscriptionState builder;
    public Market2 url;
    public NssEventBus streamFactory;
    public CallListener listener;
    public NssCoreService settings;
    public Proxy proxy;
    public ConfigStore configStore;
    public CacheStore cache;
    public ResultCache cookies;
    public StorageDecodeDispatcher sessionStore;
    public ConnectionInfo connection;

    /**
     * Builds a ProcessorConfig from the given {@link NssCore}, wiring up all subsystems.
     */
    public ProcessorConfig(@NonNull NssCore core) {
        // Settings stay null when the core has no session config; the event hub, event manager and
        // proxy then stay null as well.
        NssCoreService settings = null;
        if (core.getSessionConfig() != null) {
            settings = core.getSessionConfig();
        }
        url = core.getMarket();
        scheduler = new SessionManager();
        // This object is handed over before registry, mapping and the later stores are assigned,
        // so those fields are still null during this call; the same holds for sessionStore below,
        // whose call comes before resolver and builder are set.
        scheduler.setConfig(this);
        registry = new DataRegistry();
        configStore = new ConfigStore();
        mapping = new MappingStore();
        cookies = new ResultCache();
        sessionStore = new StorageDecodeDispatcher();
        sessionStore.setConfig(this);
        resolver = new SessionData();
        builder = new SubscriptionState();
        if (settings != null) {
            streamFactory = settings.getEventHub();
            listener = settings.getEventManager();
        }
        this.settings = settings;
        // Without session settings, proxy stays null.
        proxy = settings != null ? settings.getProxy() : null;
    }

    /**
     * Merges a {@link MarketGroup} into the primary request registry.
     *
     * @param table the market table to merge
     */
    public void mergeRegistry(MarketGroup table) {
        // Codes are appended with addAll; for a group whose name is already registered, its items
        // are copied key by key into the existing table, so a key present in both ends up with the
        // group's ItemInfo.
        DataRegistry datarecRegister = registry;
        datarecRegister.codes.addAll(table.codes);
        if (datarecRegister.tables.containsKey(table.name)) {
            Map<String, ItemInfo> stringTableMap = datarecRegister.tables.get(table.name);
            for (Map.Entry<String, ItemInfo> stringTableEntry : table.items.entrySet()) {
                stringTableMap.put(stringTableEntry.getKey(), stringTableEntry.getValue());
            }
        } else {
            // A new name stores the group's own items map object, so later merges under that name
            // write into that same map.
            datarecRegister.tables.put(table.name, table.items);
        }
    }

    /**
     * Registers filter mappings from the given map into the mapping store.
     *
     * @param mappings the mappings to register
     */
    public void registerMappings(Map<String, SearchResult> mappings) {
        // Every key is first recorded in entries; unless its match list is skipped, the list is
        // sorted in place, stored in filterLists and indexed. For example, key A with matches [C,
        // B] becomes [B, C], and filterIndex maps B to {A, B} and C to {A, C}, all pointing at A's
        // SearchResult.
        MappingStore filterContainer = mapping;
        Iterator<Map.Entry<String, SearchResult>> iterator = mappings.entrySet().iterator();
        for (Map.Entry<String, SearchResult> stringEntry; iterator.hasNext(); ) {
            stringEntry = iterator.next();
            String filteredKey = stringEntry.getKey();
            SearchResult storage2 = stringEntry.getValue();
            filterContainer.entries.put(filteredKey, storage2);
            List<String> filters = storage2.getMatches();
            // && binds tighter than ||, so this reads as (non-null, size one, equal to the key) or
            // null; an empty list is not skipped and is stored as an empty filter list.
            if (filters != null && filters.size() == 1 && filters.get(0).equals(filteredKey) || filters == null) {
                continue;
            }
            Collections.sort(filters);
            filterContainer.filterLists.put(filteredKey, filters);
            for (String filter : filters) {
                if (filterContainer.filterIndex.get(filter) == null) {
                    filterContainer.filterIndex.put(filter, new HashMap<>());
                }
                Map<String, SearchResult> map = filterContainer.filterIndex.get(filter);
                map.put(filteredKey, storage2);
                // The filter's own name is filled only when absent, so the first SearchResult
                // listing a filter keeps that slot, unless a key equal to that filter name writes
                // it directly above.
                if (map.get(filter) == null) {
                    map.put(filter, storage2);
                }
            }
        }
    }

    /**
     * Merges config entries into the existing config store.
     *
     * @param configs the configuration entries to register
     */
    public void registerConfigs(Map<String, HandlerBinding> configs) {
        // An existing non-null binding wins: the incoming binding is stored only when the code is
        // absent or mapped to null, and the else branch puts back the value already there.
        ConfigStore requestLifecycles = configStore;
        for (String requestLifeCycleCode : configs.keySet()) {
            if (requestLifecycles.bindings.get(requestLifeCycleCode) == null) {
                requestLifecycles.bindings.put(requestLifeCycleCode, configs.get(requestLifeCycleCode));
            } else {
                requestLifecycles.bindings.put(requestLifeCycleCode, requestLifecycles.bindings.get(requestLifeCycleCode));
            }
        }
        Log.i("ProcessorConfig", "set config done");
    }

    public SubscriptionState getBuilder() {
        return builder;
    }

    /**
     * Builds the snapshot from the registry's tables and codes collections as they stand.
     */
    public AssetMappingCache createSnapshot() {
        DataRegistry dr = registry;
        return new AssetMappingCache(dr.tables, dr.codes);
    }

    public SessionData getResolver() {
        return resolver;
    }

    public CacheStore getCache() {
        return cache;
    }

    public SessionManager getScheduler() {
        return scheduler;
    }

    public CallListener getListener() {
        return listener;
    }

    public MappingStore getMapping() {
        return mapping;
    }

    public NssEventBus getStreamFactory() {
        return streamFactory;
    }

    /**
     * Reads the settings' stopping field, so it needs a core that supplied session settings;
     * without them settings is null here.
     */
    public boolean isVerbose() {
        return this.settings.stopping;
    }

    public String getUrl() {
        return url.toString();
    }

    public NssCoreService getSettings() {
        return settings;
    }

    public Map<String, HandlerBinding> getConfigs() {
        return configStore.bindings;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public ResultCache getCookies() {
        return cookies;
    }

    public StorageDecodeDispatcher getSessionStore() {
        return sessionStore;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    /**
     * Sets the cache store and clears the shared {@link AppFlags#active} flag.
     *
     * @param cache instance of {@link CacheStore}
     */
    public void setCache(CacheStore cache) {
        this.cache = cache;
        AppFlags.active = false;
    }

    public void setConnection(ConnectionInfo connection) {
        this.connection = connection;
    }

}
