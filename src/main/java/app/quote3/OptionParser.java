/*
 * Passes the option series values to DollarRateParser in per-entry mode, one RawEntry per "#"
 * part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's option series fields ("option", the xxO1 ids).
 */
public class OptionParser extends QuoteFieldParser {

    public OptionParser() {
        super(app.trade.DollarRateParser.getInstance(), false);
    }
}
