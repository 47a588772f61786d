/*
 * Keeps one process-wide map from key to channel. getLiveData creates a channel on the first
 * lookup and returns that same channel to every later caller, and with only casts it to the type
 * the caller expects. Channels are never removed, so a key keeps its last value for new observers.
 */
package com.talrotia.library.android.util;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event bus: one MutableLiveData per key, made on first use, so a screen can post to a
 * key ("quote_panel_change", "TradeDay", LiveDataKeys...) that another screen observes.
 */
public class LiveDataRegistry {
    private static final LiveDataRegistry instance = new LiveDataRegistry();
    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static LiveDataRegistry getInstance() {
        return instance;
    }

    /**
     * Synchronized because the HashMap is not thread-safe; two threads asking for a new key at
     * once still get one shared channel.
     */
    public synchronized MutableLiveData getLiveData(String key) {
        MutableLiveData<Object> data = channels.get(key);
        if (data == null) {
            data = new MutableLiveData<>();
            channels.put(key, data);
        }
        return data;
    }

    /** The key's channel typed for its values; the type is not checked. */
    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> with(String key, Class<T> type) {
        // One key used with two types shares a single channel, so a type mismatch only shows when
        // an observer reads a value as the wrong type.
        return (MutableLiveData<T>) getLiveData(key);
    }
}
