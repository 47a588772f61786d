/*
 * A singleton with its own instance field and a private constructor. parse is inherited unchanged,
 * so warrant rows split exactly as day-chart rows do.
 */
package app.chart;

/** The quote-format registry's WarrantChartFormatter (Data4Warrant): rows split like the day chart's. */
public class WarrantChartFormatter extends DChartFormatter {

    private static WarrantChartFormatter instance;

    private WarrantChartFormatter() {
    }

    public static WarrantChartFormatter getInstance() {
        if (instance == null) {
            instance = new WarrantChartFormatter();
        }
        return instance;
    }
}
