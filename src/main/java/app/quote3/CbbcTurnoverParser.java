/*
 * Passes the turnover pair to RatioParser in per-entry mode, one RawEntry per "#"-separated part
 * of the value.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's underlying CBBC turnover ("turnovercbbc"): a "|" pair into counts, total and shares.
 */
public class CbbcTurnoverParser extends QuoteFieldParser {

    public CbbcTurnoverParser() {
        super(app.trade.RatioParser.getInstance(), false);
    }
}
