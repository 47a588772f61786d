/*
 * Hands the region rows to the shared DoubleListParser instance, with the base flag true.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's region rows ("region").
 */
public class RegionParser extends QuoteFieldParser {

    public RegionParser() {
        super(app.parser.DoubleListParser.getInstance(), true);
    }
}
