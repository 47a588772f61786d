/*
 * Sends the A-share summary queue to KeyedEntryParser as one RawEntry holding the whole value,
 * rather than one entry per "#"-separated level. The constructor fixes the formatter in per-entry
 * mode, and convert only changes how the body is split before the base conversion runs.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's A-share bid/ask summary queue ("bidasksummaryashare"): the depth levels kept per code.
 */
public class AShareSummaryQueueParser extends QuoteFieldParser {

    public AShareSummaryQueueParser() {
        super(app.trade.KeyedEntryParser.getInstance(), false);
    }

    /** The levels come "#"-joined in one value (318: volume|price|side|level), which KeyedEntryParser splits itself: it gets the value whole. */
    @Override
    protected Object convert(String code, String fieldId, Object body) {
        // Wrapping a String in a one-item List makes rows() take it as a single row, so "a#b"
        // stays one entry instead of two. A List body passes unchanged and keeps one entry per
        // item.
        return super.convert(code, fieldId, body instanceof java.util.List ? body : java.util.Collections.singletonList(body));
    }
}
