/*
 * Hands the transaction summary to the shared TradeRecordParser, with the base flag false.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's transaction summary ("transsummary"): the trade records summed per id.
 */
public class TransSummaryParser extends QuoteFieldParser {

    public TransSummaryParser() {
        super(app.trade.TradeRecordParser.getInstance(), false);
    }
}
