package app.quote3;

/**
 * AppContext's parser of the US feed's region rows ("region").
 */
public class MainPager extends QuoteFieldParser {

    public MainPager() {
        super(app.parser.DoubleListParser.getInstance(), true);
    }
}
