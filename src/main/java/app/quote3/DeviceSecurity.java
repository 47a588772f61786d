package app.quote3;

/**
 * AppContext's parser of the US feed's underlying warrant turnover ("turnoverwarr"): a "|" pair into counts, total and shares.
 */
public class DeviceSecurity extends QuoteFieldParser {

    public DeviceSecurity() {
        super(app.trade.ShareRatioParser.getInstance(), false);
    }
}
