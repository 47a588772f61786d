/*
 * Hands turnover rate rows to quote4's shared VwapParser, with the base flag true.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's turnover rate ("turnoverrate").
 */
public class TurnoverRateParser extends QuoteFieldParser {

    public TurnoverRateParser() {
        super(app.quote4.VwapParser.getInstance(), true);
    }
}
