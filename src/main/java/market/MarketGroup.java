/*
 * Immutable holder whose three public final fields are set once by the constructor. The map and
 * list are stored by reference, not copied, so later changes made through the passed objects stay
 * visible through this group.
 */
package market;

import java.util.List;
import java.util.Map;

import app.network.ItemInfo;

/**
 * A named table of the streaming core's data-code decoders (e.g. "458": 12, 87, 18, 89, 90 for the US
 * feed's asset data): data code -> ItemInfo (code, title, the code the feed answers under, decoder),
 * plus the codes it brings. ProcessorConfig.mergeRegistry merges it into the DataRegistry.
 */
public class MarketGroup {
    public final String name;
    public final Map<String, ItemInfo> items;
    public final List<String> codes;

    public MarketGroup(String name, Map<String, ItemInfo> items, List<String> codes) {
        this.name = name;
        this.items = items;
        this.codes = codes;
    }
}
