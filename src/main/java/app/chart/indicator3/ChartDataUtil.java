package app.chart.indicator3;

/** Code and period helpers of the chart screens. */
public class ChartDataUtil {

    /** The current trade day (AppHelper.getPrimaryDataCode), read by the chart, news and start screens; null until loaded. */
    public static String prefixDefault;

    /** US codes carry the "US." prefix (DataLoadScreen.isUsCode falls back to the same rule). */
    public static boolean isUsStock(String code) {
        return code != null && code.startsWith("US.");
    }

    /** The trade days of the SH, secondary (SZ) and US markets (AppHelper.getSecondary/Tertiary/QuaternaryDataCode), set with prefixDefault. */
    public static String prefixSh;
    public static String prefixSecondary;
    public static String prefixUs;

    /** Chart types of the intraday charts start with "I" (I5, I5A...); day/week/month types don't. */
    public static boolean isIntraday(String type) {
        return type != null && type.startsWith("I");
    }

    /** The trade days as SymbolGroups (Kotlin) reads them. */
    public static String prefixDefault() {
        return prefixDefault;
    }

    public static String getPrefixSh() {
        return prefixSh;
    }

    public static String getPrefixSecondary() {
        return prefixSecondary;
    }

    public static String getPrefixUs() {
        return prefixUs;
    }
}
