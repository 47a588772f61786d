/*
 * Passes the four counts to QuadLongParser in per-entry mode, one RawEntry per "#"-separated part
 * of the value.
 */
package app.quote3;

/**
 * AppContext's parser of field 160 ("priceUpDownNoChangeNoTurnover"): four "|"-separated counts, the advancers, the
 * unchanged, the decliners and the issues without turnover.
 */
public class PriceUpDownParser extends QuoteFieldParser {

    public PriceUpDownParser() {
        super(app.trade.QuadLongParser.getInstance(), false);
    }
}
