/*
 * Because lines is true, WarrantChartFormatter receives the warrant chart rows as one list of
 * strings.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's warrant chart rows ("chartwar").
 */
public class ChartWarrantParser extends QuoteFieldParser {

    public ChartWarrantParser() {
        super(app.chart.WarrantChartFormatter.getInstance(), true);
    }
}
