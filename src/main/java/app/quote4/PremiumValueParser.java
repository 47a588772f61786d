/*
 * Combines two tagged fields for the same source into a premium amount. The singleton keeps one
 * pending PriceValue per source: tag 49 sets the price, and tag 117 turns a percentage into the
 * factor 1 + p/100. When both are set, amount = price × factor, and the entry is removed and
 * returned; otherwise the call returns null.
 */
package app.quote4;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.PriceValue;

import app.trade.AbstractParser;

public class PremiumValueParser extends AbstractParser {

    private static PremiumValueParser instance;

    /**
     * Keyed by source; an entry is held only until its price and factor are both present.
     */
    private Map<String, PriceValue> pending = new HashMap<String, PriceValue>();

    private PremiumValueParser() {
    }

    public static PremiumValueParser getInstance() {
        if (instance == null) {
            instance = new PremiumValueParser();
        }
        return instance;
    }

    @Override
    public Object parseList(List items) {
        return null;
    }

    @Override
    public Object parseItem(String item) {
        PriceValue ratio = pending.get(source);
        if (ratio == null) {
            ratio = new PriceValue();
            pending.put(source, ratio);
        }

        if (tag.equals("49")) {
            ratio.setPrice(Double.valueOf(item));

        } else if (tag.equals("117")) {
            // Example: item "5" gives factor 1.05, and with price 100 the amount becomes 105.
            ratio.setRatio(1 + Double.valueOf(item) / 100);

        }
        // The symbol's pending object keeps the field set by the earlier tag until both price and
        // ratio are present.
        Double price = ratio.getPrice();
        Double rate = ratio.getRatio();
        if (price != null && rate != null) {
            ratio.setAmount(price * rate);
            // After removal, the next update for this source begins a new pair.
            pending.remove(source);
            return ratio;
        } else {
            return null;
        }
    }

}
