/*
 * Because lines is true, DiscountedValueParser receives the rows as one list.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's limit-down price ("limitdown", from the previous close).
 */
public class LimitDownParser extends QuoteFieldParser {

    public LimitDownParser() {
        super(app.quote4.DiscountedValueParser.getInstance(), true);
    }
}
