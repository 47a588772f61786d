/*
 * Two public mutable collections start empty with each instance; callers fill and read them
 * directly and nothing here synchronizes access.
 */
package app.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ItemInfo;

/**
 * The data-code decoders a market's core knows (ProcessorConfig.mergeRegistry): every code brought by
 * a MarketGroup, and per group name its table of data code -> ItemInfo.
 */
public class DataRegistry {
    /**
     * Being a list, it keeps insertion order and accepts the same code more than once.
     */
    public final List<String> codes = new ArrayList<String>();
    public final Map<String, Map<String, ItemInfo>> tables = new HashMap<String, Map<String, ItemInfo>>();
}
