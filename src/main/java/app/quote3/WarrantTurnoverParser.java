/*
 * Hands the warrant turnover pair to the shared ShareRatioParser, with the base flag false.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's underlying warrant turnover ("turnoverwarr"): a "|" pair into counts, total and shares.
 */
public class WarrantTurnoverParser extends QuoteFieldParser {

    public WarrantTurnoverParser() {
        super(app.trade.ShareRatioParser.getInstance(), false);
    }
}
