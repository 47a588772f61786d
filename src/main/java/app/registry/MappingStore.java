/*
 * Three public hash maps start empty and are filled and read directly by callers; they describe
 * the same fields from three directions, so writers must keep them consistent.
 */
package app.registry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.SearchResult;

/**
 * The field table of a market's core (ProcessorConfig.registerMappings, from AppContext.fields): field
 * id -> its SearchResult (name, kind, parser); for derived fields the sorted source ids they read; and
 * per source id the derived fields that read it.
 */
public class MappingStore {
    public final Map<String, SearchResult> entries = new HashMap<String, SearchResult>();
    /**
     * Keyed by derived field id, and each value is its list of source ids.
     */
    public final Map<String, List<String>> filterLists = new HashMap<String, List<String>>();
    /**
     * The outer key is a source id, and the inner map holds SearchResult entries for the derived
     * fields that read it.
     */
    public final Map<String, Map<String, SearchResult>> filterIndex = new HashMap<String, Map<String, SearchResult>>();
}
