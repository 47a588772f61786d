/*
 * Pairs a volume and a price total, arriving in separate calls, into one derived value. A
 * VwapValue is stored in DataStoreHolder.obtain(source)'s field map under kind, and each call sets
 * one of its fields. Once both fields are set, it computes the vwap field and returns the object;
 * until then it returns null. The value is never removed, so every later update is recomputed
 * against the last value of the other field.
 */
package app.quote4;

import java.util.List;

import app.model.VwapValue;

import app.store.DataStoreHolder;
import app.trade.AbstractParser;

/**
 * Combines volume (tag 38) and price total (tag 324) from one shared VwapValue per source and
 * kind.
 */
public class VwapParser extends AbstractParser {

    private static VwapParser instance;

    private VwapParser() {

    }

    public static VwapParser getInstance() {
        if (instance == null) {
            instance = new VwapParser();
        }
        return instance;
    }

    @Override
    public Object parseList(List items) {
        return null;
    }

    @Override
    public Object parseItem(String item) {
        VwapValue percent = (VwapValue) DataStoreHolder
                .obtain(source)
                .getFieldMap()
                .get(kind);
        // Created on first use and stored, so later calls for the same source and kind update this
        // same object.
        if (percent == null) {
            percent = new VwapValue();
            DataStoreHolder
                    .obtain(source)
                    .getFieldMap()
                    .put(kind, percent);
        }

        if (tag.equals("38")) {
            // Long.valueOf throws NumberFormatException on a non-integer item, so the parse ends
            // there.
            percent.setVolume(Long.valueOf(item));
        } else if (tag.equals("324")) {
            percent.setPrice(Double.valueOf(item));
        }
        Long totalVolume = percent.getVolume();
        Double totalPrice = percent.getPrice();
        if (totalVolume != null && totalPrice != null) {
            // The Long is unboxed and widened to double: volume 1000 and price 2500.0 give 0.4,
            // and a price of 0 gives Infinity instead of an exception.
            percent.setVwap(totalVolume / totalPrice);
            return percent;
        } else {
            return null;
        }
    }

}
