/*
 * Stores the map and list passed to it as final references without copying them, so any change
 * made through the originals shows here too.
 */
package app.registry;

import java.util.List;
import java.util.Map;

import app.network.ItemInfo;

/**
 * A view of the DataRegistry (ProcessorConfig.createSnapshot) that asa.AsaInitiator decodes the asset
 * data with: per group name (the data's market code) its data code -> ItemInfo table, and the codes.
 * It shares the registry's maps, so later merges show in it.
 */
public class AssetMappingCache {
    public final Map<String, Map<String, ItemInfo>> assets;
    public final List<String> codes;

    /**
     * Nothing is checked, and null arguments are stored as given.
     */
    public AssetMappingCache(Map<String, Map<String, ItemInfo>> assets, List<String> codes) {
        this.assets = assets;
        this.codes = codes;
    }
}
