/*
 * Because lines is true, PremiumValueParser receives the rows as one list.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's limit-up price ("limitup", from the previous close).
 */
public class LimitUpParser extends QuoteFieldParser {

    public LimitUpParser() {
        super(app.quote4.PremiumValueParser.getInstance(), true);
    }
}
