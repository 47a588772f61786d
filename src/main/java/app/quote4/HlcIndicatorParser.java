/*
 * Builds a high/low/close value in steps, one field per call, for a source and kind. The HlcValue
 * lives in the field map of DataStoreHolder.obtain(source) under kind, so fields from earlier
 * calls stay there. The tag decides which field the item sets, using codes from
 * QuoteFieldCodes.toCode. After each update the value is recalculated and its result returned.
 */
package app.quote4;

import java.util.List;

import app.model.HlcValue;
import fieldmap.QuoteFieldCodes;

import app.store.DataStoreHolder;
import app.trade.AbstractParser;

public class HlcIndicatorParser extends AbstractParser {

    private static HlcIndicatorParser instance;

    private HlcIndicatorParser(){

    }

    public static HlcIndicatorParser getInstance() {
        if (instance == null) {
            instance = new HlcIndicatorParser();
        }
        return instance;
    }

    @Override
    public Object parseList(List<String> items) {
        return null;
    }

    @Override
    public Object parseItem(String item) {
        // A null or blank item returns null before any shared value is created or changed.
        if (item == null || item.trim().equals(""))
            return null;
        // Both lookup and store go through getFieldMap(); the value is kept under kind for later
        // fields.
        HlcValue hlc = (HlcValue) DataStoreHolder
                .obtain(source)
                .getFieldMap()
                .get(kind);
        if (hlc == null) {
            hlc = new HlcValue();
            DataStoreHolder
                    .obtain(source)
                    .getFieldMap()
                    .put(kind, hlc);
        }

        // A tag that matches none of the three codes changes no field but still leads to a
        // recalculation.
        if (tag.equals(QuoteFieldCodes.toCode("high"))) {
            hlc.setHigh(Double.valueOf(item));
        } else if (tag.equals(QuoteFieldCodes.toCode("low"))) {
            hlc.setLow(Double.valueOf(item));
        } else if (tag.equals(QuoteFieldCodes.toCode("close"))) {
            hlc.setClose(Double.valueOf(item));
        }
        // Recalculation runs on every call, even while only one or two of the three fields have
        // been set.
        hlc.recalculate();
        return hlc.getResult();
    }

}
