/*
 * Passes the broker queue edits to RangeEditParser in per-entry mode, one RawEntry per
 * "#"-separated part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's broker queue ("brokerqueue"): the bid/ask column edits, merged per code.
 */
public class BrokerQueueParser extends QuoteFieldParser {

    public BrokerQueueParser() {
        super(app.trade.RangeEditParser.getInstance(), false);
    }
}
