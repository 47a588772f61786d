/*
 * A singleton with its own instance field and a private constructor. parse is inherited unchanged
 * from DChartFormatter, so rows come out the same.
 */
package app.chart;

/** The quote-format registry's M_ChartFormatter (minute-bar fields): rows split like the day chart's. */
public class MChartFormatter extends DChartFormatter {

    private static MChartFormatter instance;

    private MChartFormatter() {
    }

    public static MChartFormatter getInstance() {
        if (instance == null) {
            instance = new MChartFormatter();
        }
        return instance;
    }
}
