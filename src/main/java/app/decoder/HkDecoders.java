/*
 * Gives the HK market two decoder tables. PRIMARY keeps the object ProviderRegistry.registry
 * referred to when this class loaded, so a later reassignment there is not seen here. SECONDARY is
 * a fresh group owned by this class alone.
 */
package app.decoder;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.ProviderRegistry;
import app.network.ItemInfo;
import market.MarketGroup;

/**
 * The HK market's data-code decoders: PRIMARY is the "108" provider table (ProviderRegistry);
 * SECONDARY is the "458" table, which has no HK provider in the app and starts empty.
 */
public class HkDecoders {
    public static final MarketGroup PRIMARY = ProviderRegistry.registry;
    public static final MarketGroup SECONDARY = new MarketGroup("458", new HashMap<String, ItemInfo>(), new ArrayList<String>());
}
