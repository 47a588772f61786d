package app.quote3;

/**
 * AppContext's parser of the US feed's whole-number fields ("long", and the turnover day-chart ids 485/502US): a Long, decimals cut.
 */
public class AppConfig extends QuoteFieldParser {

    public AppConfig() {
        super(app.trade.LongParser.getInstance(), false);
    }
}
