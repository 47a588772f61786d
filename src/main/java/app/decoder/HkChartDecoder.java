/*
 * Holds the HK chart decoder table as one shared MarketGroup, built once at class load with a
 * fresh empty item map and an empty list.
 */
package app.decoder;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.ItemInfo;
import market.MarketGroup;

/**
 * The HK chart data codes' decoder table; the app has no HK chart provider, so it starts empty and
 * the field decoders (CommonDecoder) read those rows.
 */
public class HkChartDecoder {
    public static final MarketGroup INSTANCE = new MarketGroup("hk-chart", new HashMap<String, ItemInfo>(), new ArrayList<String>());
}
