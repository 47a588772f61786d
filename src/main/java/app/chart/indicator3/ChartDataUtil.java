package app.chart.indicator3;

/** Code and period helpers of the chart screens. */
public class ChartDataUtil {

    /** US codes carry the "US." prefix (DataLoadScreen.isUsCode falls back to the same rule). */
    public static boolean isUsStock(String code) {
        return code != null && code.startsWith("US.");
    }
}
