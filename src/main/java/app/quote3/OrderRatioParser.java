/*
 * Because lines is true, OrderQueueParser receives the summary queue rows as one list.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's order ratio ("orderratio", from the summary queue).
 */
public class OrderRatioParser extends QuoteFieldParser {

    public OrderRatioParser() {
        super(app.quote4.OrderQueueParser.getInstance(), true);
    }
}
