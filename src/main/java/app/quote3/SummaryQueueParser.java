package app.quote3;

/**
 * AppContext's parser of the US feed's bid/ask summary queues ("summaryQueue"): the depth levels.
 */
public class SummaryQueueParser extends QuoteFieldParser {

    public SummaryQueueParser() {
        super(app.trade.TaggedEntryParser.getInstance(), false);
    }
}
