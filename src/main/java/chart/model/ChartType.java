/*
 * Keys are the constant names. Renaming a constant changes its stored key, and fromKey then
 * returns null for preferences saved under the old name.
 */
package chart.model;

/**
 * How the main price series is drawn: candles, OHLC bars, a line or a filled area. The key is what
 * the chart prefs store ("whichChartMainTypeSelect").
 */
public enum ChartType {
    CANDLE_STICK, BAR, LINE, AREA;

    public String getKey() {
        return name();
    }

    /** The type saved under the key, or null for an unknown or null key. */
    public static ChartType fromKey(String key) {
        for (ChartType type : values()) {
            if (type.getKey().equals(key)) return type;
        }
        return null;
    }
}
