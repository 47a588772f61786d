/*
 * Because lines is true, HlcIndicatorParser receives all rows at once as a list.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's fluctuation ("fluctuation", from high, low and previous close).
 */
public class FluctuationParser extends QuoteFieldParser {

    public FluctuationParser() {
        super(app.quote4.HlcIndicatorParser.getInstance(), true);
    }
}
