/*
 * Passes the buy/sell values to QuadRatioParser in per-entry mode, one RawEntry for each
 * "#"-separated part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's buy/sell force bars ("buysell"): four "|"-separated amounts into their ratios.
 */
public class BuySellParser extends QuoteFieldParser {

    public BuySellParser() {
        super(app.trade.QuadRatioParser.getInstance(), false);
    }
}
