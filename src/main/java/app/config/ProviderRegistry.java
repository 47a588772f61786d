/*
 * Holds one group keyed 108 with four ItemInfo entries, ids 70, 71, 73 and 75, each with its own
 * handler, and an empty trailing list. After that field initialiser the static block runs,
 * creating three more ItemInfo objects with their handlers without storing any of them in a field.
 */
package app.config;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.ItemInfo;
import app.quote5.DataPushHelper;
import app.quote5.EtfListParser;
import app.quote5.ListingExchangeParser;
import app.quote5.LongListParser;
import app.quote5.Decoder18Parser;
import app.quote5.StockParser;
import market.MarketGroup;

public class ProviderRegistry {

    public static final MarketGroup registry = new MarketGroup(
            "108",
            new HashMap<String, ItemInfo>() {{
                put("70", new ItemInfo("70", "", "70", new StockParser()));
                put("71", new ItemInfo("71", "", "71", new EtfListParser()));
                put("73", new ItemInfo("73", "", "73", new ListingExchangeParser()));
                put("75", new ItemInfo("75", "", "75", new LongListParser()));
            }},
            new ArrayList<>()
    );

    static {
        // Built and discarded; only the providers' constructors run
        new HashMap<String, ItemInfo>() {{
            put("12", new ItemInfo("12", "", "12", new DataPushHelper()));
            put("75", new ItemInfo("75", "", "75", new LongListParser()));
            put("18", new ItemInfo("18", "", "18", new Decoder18Parser()));
        }};
        // This list is allocated and dropped at once and has no other effect.
        new ArrayList<>();
    }
}
