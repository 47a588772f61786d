/*
 * Passes bid/ask values to RatioPairParser through the base per-entry path, one RawEntry per
 * "#"-separated part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's bid/ask force bars ("bidAsk"): "down|up" into their rounded ratios.
 */
public class BidAskParser extends QuoteFieldParser {

    public BidAskParser() {
        super(app.trade.RatioPairParser.getInstance(), false);
    }
}
