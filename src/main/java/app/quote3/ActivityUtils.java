package app.quote3;

/**
 * AppContext's parser of the US feed's advancers/decliners ("priceUpDown"): three "|"-separated counts.
 */
public class ActivityUtils extends QuoteFieldParser {

    public ActivityUtils() {
        super(app.trade.TripleLongParser.getInstance(), false);
    }
}
