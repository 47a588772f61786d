package app.quote3;

/**
 * AppContext's parser of the US feed's buy/sell force bars ("buysell"): four "|"-separated amounts into their ratios.
 */
public class Code90UsProvider extends QuoteFieldParser {

    public Code90UsProvider() {
        super(app.trade.QuadRatioParser.getInstance(), false);
    }
}
