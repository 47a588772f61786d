/*
 * Passes the bid/ask quantity to DelimitedPairParser through the base per-entry path, one RawEntry
 * per "#" part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's single bid/ask quantity ("bidaskqty"): "bid|ask" as a pair.
 */
public class BidAskQtyParser extends QuoteFieldParser {

    public BidAskQtyParser() {
        super(app.trade.DelimitedPairParser.getInstance(), false);
    }
}
