/*
 * Feeds the summary queue to the shared TaggedEntryParser, first wrapping a lone value in a list.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's bid/ask summary queues ("summaryQueue"): the depth levels.
 */
public class SummaryQueueParser extends QuoteFieldParser {

    public SummaryQueueParser() {
        super(app.trade.TaggedEntryParser.getInstance(), false);
    }

    /** The levels come "#"-joined in one value (241: amount|size|side|level), which TaggedEntryParser splits itself: it gets the value whole. */
    @Override
    protected Object convert(String code, String fieldId, Object body) {
        // A List body passes through as it is; any other body becomes a one-element list, so the
        // base class sees a single item holding the whole joined value.
        return super.convert(code, fieldId, body instanceof java.util.List ? body : java.util.Collections.singletonList(body));
    }
}
