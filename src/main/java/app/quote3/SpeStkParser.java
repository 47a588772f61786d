/*
 * Hands the special stock rows to the shared SortQuoteParser, with the base flag true.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's special stock rows ("spestk").
 */
public class SpeStkParser extends QuoteFieldParser {

    public SpeStkParser() {
        super(app.parser.SortQuoteParser.getInstance(), true);
    }
}
