/*
 * Parses one summary-queue string per call into a RatioValue kept in DataStoreHolder. The value is
 * stored for the inherited source under the inherited kind, so later calls update the same object.
 * For each level, the entry is looked up or created in the value's DepthSlots, and its bid or ask
 * side is overwritten. recalculate then refreshes the ratio.
 */
package app.quote4;

import java.util.List;

import app.model.DepthEntry;
import app.model.DepthSlots;
import app.model.RatioValue;

import app.store.DataStoreHolder;
import app.trade.AbstractParser;

/**
 * The A-share order ratio (OrderRatioAH, derived from the A-share summary queue, field 318): merges the
 * "#"-separated levels volume|price|side|level[|orders] into one stored RatioValue per source and kind,
 * so that its ratio is (bid volume - ask volume) / (bid volume + ask volume) * 100 over the levels seen.
 */
public class OrderRatioAHParser extends AbstractParser {

    private static OrderRatioAHParser instance;

    private OrderRatioAHParser() {

    }

    /**
     * Lazily creates the one shared instance on first call.
     */
    public static OrderRatioAHParser getInstance() {
        if (instance == null) {
            instance = new OrderRatioAHParser();
        }
        return instance;
    }

    @Override
    public Object parseList(List<String> items) {
        // Lists are not handled; parseList always returns null, so callers have to use parseItem.
        return null;
    }

    @Override
    public Object parseItem(String item) {
        RatioValue ratio = (RatioValue) DataStoreHolder
                .obtain(source)
                .getFieldMap()
                .get(kind);
        // On the first item for this source and kind, an empty value with fresh slots is created
        // and stored, so the next call finds and extends it.
        if (ratio == null) {
            ratio = new RatioValue();
            ratio.setSlots(new DepthSlots());
            DataStoreHolder
                    .obtain(source)
                    .getFieldMap()
                    .put(kind, ratio);
        }
        // E.g. "100|10.5|B|1#200|10.6|A|1" gives two pieces, both for level 1: one fills the bid
        // side, the other the ask side.
        String[] levels = item.split("#");
        for (int i = 0; i < levels.length; i++) {
            String[] values = levels[i].split("\\|");
            // Pieces with fewer than four fields or a blank level are skipped; a fifth field, the
            // order count, is never read.
            if (values.length < 4 || values[3].trim().equals("")) {
                continue;
            }
            int level = Integer.parseInt(values[3].trim());
            // Both sides of a level share one entry.
            DepthEntry entry = ratio.getSlots().getLevel(level);
            if (entry == null) {
                entry = new DepthEntry();
                entry.setLevel(level);
                ratio.getSlots().putEntry(level, entry);
            }
            String side = values[2].trim();
            // Volume and price are stored as the untrimmed text; a side other than "B" or "A"
            // leaves the entry created but unchanged.
            if (side.equals("B")) {
                entry.setBidVolume(values[0]);
                entry.setBidPrice(values[1]);
            } else if (side.equals("A")) {
                entry.setAskVolume(values[0]);
                entry.setAskPrice(values[1]);
            }
        }
        // Runs after every item, so the returned value also reflects levels stored by earlier
        // items.
        ratio.recalculate();
        return ratio;
    }

}
