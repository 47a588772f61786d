/*
 * Calculators get their bars through chartData and their option through options. Both start null
 * and are not assigned in this class. alignListWithDefault turns a calculator's raw value list
 * into chart points keyed by the bar times.
 */
package calc;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.chart.indicator.TiDataMap;
import app.chart.ti.TiLineData;
import app.indicator2.State;
import chart.data.InternalChartData;
import zentazo.TiConfig;

/**
 * Base of the new engine's indicator calculators: the bars and the option (state) to calculate
 * with, and the result as TiData.
 */
public abstract class IndicatorBase<STATE extends State, OPTION extends TiConfig<STATE>> {
    protected InternalChartData chartData;
    protected OPTION options;

    /**
     * The indicator's lines, or null when the option or the bars are missing or too few.
     */
    @Nullable
    public abstract TiDataMap<?> calculate();

    /**
     * Pairs each time with the value at the same index; a missing or null value becomes NaN, so
     * the points before the look-back window are NaN.
     */
    public static List<TiLineData> alignListWithDefault(List<Long> times, @Nullable List<Double> values) {
        // The result always has exactly one point per time, and values beyond the last time are
        // ignored. For example, times [t1, t2, t3] with values [null, 2.0] give NaN, 2.0, NaN; a
        // null list gives all NaN.
        List<TiLineData> points = new ArrayList<>(times.size());
        for (int i = 0; i < times.size(); i++) {
            Double value = values != null && i < values.size() ? values.get(i) : null;
            points.add(new TiLineData(times.get(i), value == null ? Double.NaN : value));
        }
        return points;
    }
}
