/*
 * Because lines is true, OrderRatioAHParser receives the rows as one list.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's A/H order ratio ("orderratioah").
 */
public class OrderRatioAhParser extends QuoteFieldParser {

    public OrderRatioAhParser() {
        super(app.quote4.OrderRatioAHParser.getInstance(), true);
    }
}
