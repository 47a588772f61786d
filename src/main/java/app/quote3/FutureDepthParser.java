/*
 * Passes the depth levels to NamedValueParser in per-entry mode, one RawEntry per "#" part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's futures depth ("futuredepth"): the named bid/ask levels.
 */
public class FutureDepthParser extends QuoteFieldParser {

    public FutureDepthParser() {
        super(app.trade.NamedValueParser.getInstance(), false);
    }
}
