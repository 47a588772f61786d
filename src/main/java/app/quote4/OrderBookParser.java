/*
 * Parses an order-book depth update into DepthEntry objects kept in a shared RatioValue. Records
 * are split on '#' and fields on '|'. A record with exactly five fields and a non-blank position
 * fills the bid or ask side of the entry for that position. Entries go into the RatioValue's
 * DepthSlots, and the RatioValue is stored per source and kind in DataStoreHolder, so it carries
 * over between calls. The RatioValue itself is returned after recalculate.
 */
package app.quote4;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.DepthEntry;
import app.model.DepthSlots;
import app.model.RatioValue;

import app.store.DataStoreHolder;
import app.trade.AbstractParser;

public class OrderBookParser extends AbstractParser {

    private static OrderBookParser instance;

    private OrderBookParser(){

    }

    public static OrderBookParser getInstance() {
        if (instance == null) {
            instance = new OrderBookParser();
        }
        return instance;
    }

    @Override
    public Object parseList(List<String> items) {
        return null;
    }

    @Override
    public Object parseItem(String item) {
        RatioValue ratio = (RatioValue) DataStoreHolder
                .obtain(source)
                .getFieldMap()
                .get(kind);
        if (ratio == null) {
            ratio = new RatioValue(5);
            ratio.setSlots(new DepthSlots());
            DataStoreHolder
                    .obtain(source)
                    .getFieldMap()
                    .put(kind, ratio);
        }

        // Example: "x|10.5|B|1|300#x|10.6|A|1|200" gives one entry at position 1 with bid 10.5 ×
        // 300 and ask 10.6 × 200; field 0 is never read.
        String[] listObj = item.split("#");
        // Local to this call, so bid and ask sides are paired only within a single update string.
        Map<Integer, DepthEntry> byPosition = new HashMap<Integer, DepthEntry>();
        for (int i = 0; i < listObj.length; i++) {
            String[] tabObj = listObj[i].split("\\|");
            //safe check
            if (tabObj.length == 5) {
                //depth entry
                DepthEntry entry;
                String o = tabObj[3];
                if (o != null && !o.trim().equals("")) {
                    //position
                    Integer position = Integer.parseInt(tabObj[3]);
                    entry = byPosition.get(position);
                    if (entry == null) {
                        entry = new DepthEntry();
                        byPosition.put(position, entry);
                    }
                    String price = tabObj[1];
                    String orderType = tabObj[2].trim();
                    String numOfOrder = tabObj[4];

                    // A side other than "B" or "A" still creates an entry at the position,
                    // carrying nothing but the position.
                    if (orderType.equals("B")) {
                        entry.setBidPrice(price);
                        entry.setBidVolume(numOfOrder);
                    } else if (orderType.equals("A")) {
                        entry.setAskPrice(price);
                        entry.setAskVolume(numOfOrder);
                    }
                    entry.setPosition(position);

                    // Records at the same position within one update share one entry, so the bid
                    // and ask sides are kept together.
                    ratio.getSlots().put(position, entry);
                }
            }
        }
        ratio.recalculate();
        return ratio;
    }

}
