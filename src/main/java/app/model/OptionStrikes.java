/*
 * Keeps sides in a TreeMap by strike, so strikes iterate from lowest to highest and getSide
 * returns null for an unknown strike.
 */
package app.model;

import java.util.TreeMap;

/**
 * The option values of one quote by strike (app.trade.DollarRateParser): putSide adds a strike,
 * updateSide sets the call and put values given in an update onto the strike's side.
 */
public class OptionStrikes {
    private final TreeMap<Double, OptionSide> sides = new TreeMap<Double, OptionSide>();

    public OptionSide getSide(Double strike) {
        return sides.get(strike);
    }

    public void putSide(Double strike, OptionSide side) {
        sides.put(strike, side);
    }

    public void updateSide(Double strike, OptionSide update) {
        OptionSide side = sides.get(strike);
        // A new strike stores the update object itself, so later updates change that object in
        // place.
        if (side == null) {
            sides.put(strike, update);
            return;
        }
        // Only non-null values overwrite: an update with call "1.5" and a null put keeps the old
        // put.
        if (update.getCallValue() != null) side.setCallValue(update.getCallValue());
        if (update.getPutValue() != null) side.setPutValue(update.getPutValue());
    }
}
