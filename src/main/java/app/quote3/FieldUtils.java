package app.quote3;

/**
 * AppContext's parser of the US feed's special broker rows ("spebro").
 */
public class FieldUtils extends QuoteFieldParser {

    public FieldUtils() {
        super(app.parser.ChartRowParser.getInstance(), true);
    }
}
