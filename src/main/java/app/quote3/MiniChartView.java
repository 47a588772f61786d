package app.quote3;

/**
 * AppContext's parser of the US feed's A-share bid/ask summary queue ("bidasksummaryashare"): the depth levels kept per code.
 */
public class MiniChartView extends QuoteFieldParser {

    public MiniChartView() {
        super(app.trade.KeyedEntryParser.getInstance(), false);
    }
}
