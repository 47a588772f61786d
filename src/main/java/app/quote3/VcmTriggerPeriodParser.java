/*
 * Hands the VCM trigger period to the shared RecordListParser, with the base flag false.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's VCM trigger period ("vcmtriggerperiod").
 */
public class VcmTriggerPeriodParser extends QuoteFieldParser {

    public VcmTriggerPeriodParser() {
        super(app.trade.RecordListParser.getInstance(), false);
    }
}
