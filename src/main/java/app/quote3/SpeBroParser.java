/*
 * Hands the special broker rows to the shared ChartRowParser, with the base flag true.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's special broker rows ("spebro").
 */
public class SpeBroParser extends QuoteFieldParser {

    public SpeBroParser() {
        super(app.parser.ChartRowParser.getInstance(), true);
    }
}
