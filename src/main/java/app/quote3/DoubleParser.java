/*
 * Passes decimal values to PercentParser in per-entry mode, one RawEntry per "#"-separated part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's decimal fields ("double"): a Double, a trailing "%" dropped.
 */
public class DoubleParser extends QuoteFieldParser {

    public DoubleParser() {
        super(app.trade.PercentParser.getInstance(), false);
    }
}
