/*
 * Hands the top-10 turnover rows to the shared ChartSeriesParser, with the base flag true.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's top-10 Stock Connect turnover rows ("top10stockconnectturnover").
 */
public class Top10StockConnectParser extends QuoteFieldParser {

    public Top10StockConnectParser() {
        super(app.parser.ChartSeriesParser.getInstance(), true);
    }
}
