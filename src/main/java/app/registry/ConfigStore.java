/*
 * A plain HashMap holds the bindings, and put replaces an existing entry, so keeping the first
 * binding per code depends on how callers insert.
 */
package app.registry;

import java.util.HashMap;
import java.util.Map;

import app.network.HandlerBinding;

/**
 * The request handlers of a market's core (ProcessorConfig.registerConfigs): request code -> its
 * HandlerBinding; the first binding given for a code is kept.
 */
public class ConfigStore {
    public final Map<String, HandlerBinding> bindings = new HashMap<String, HandlerBinding>();
}
