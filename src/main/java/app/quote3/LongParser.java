/*
 * Routes each value by its text. A value containing "." goes through a DoubleParser, and any other
 * value goes through the base per-entry path with app.trade.LongParser as formatter.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's "long" fields (and the turnover day-chart ids 485/502US): a value sent
 * whole a Long, one sent with a decimal point a Double (as DoubleParser gives it), its fraction kept; the readers
 * of 37, 38, 78... cast them to Long, QuotePanelFragment formats 459-465 with their decimals and casts 462, 463 to Double.
 */
public class LongParser extends QuoteFieldParser {

    /**
     * Held once per instance and reused for every fractional value.
     */
    private final DoubleParser fractional = new DoubleParser();

    public LongParser() {
        super(app.trade.LongParser.getInstance(), false);
    }

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        // The check is only for a "." anywhere in the text. "12.5" becomes a Double, and "125"
        // goes to the long formatter.
        return body.toString().contains(".") ? fractional.convert(code, fieldId, body) : super.convert(code, fieldId, body);
    }
}
