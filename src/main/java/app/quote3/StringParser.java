/*
 * Hands text fields to app.trade's shared StringParser instance, with the base flag false.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's text fields ("string"): the value as it is.
 */
public class StringParser extends QuoteFieldParser {

    public StringParser() {
        super(app.trade.StringParser.getInstance(), false);
    }
}
